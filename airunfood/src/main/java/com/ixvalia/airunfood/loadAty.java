/*
 * Runs a three-page swipe intro whose last page has a button that records the intro as seen and
 * opens the next screen. initViewPager builds the pages and wires that button, then initPointer
 * gathers the indicator dots from the activity layout. onPageSelected restyles those dots each
 * time a page is chosen, using the same position index as the views list.
 */
package com.ixvalia.airunfood;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class loadAty extends Activity implements ViewPager.OnPageChangeListener {
    //声明成员变量
    private ViewPager loadPager;
    private TextView startLife;
    //ViewPager的集合
    private List<View> views;
    private ViewPagerAdapter adapter;
    //3张点的图片id集合
    private int[] pointRes = {R.id.point1, R.id.point2, R.id.point3};
    private ImageView[] imags;
    private String ACTION = "com.ixvalia.airunfood.intent.action.jiataiWeb";
    //OnCreate方法

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_load_aty);
        //初始化ViewPagerD对象和它的适配器对象
        initViewPager();
        //初始化底部的点适配器
        initPointer();
    }

    //初始化ViewPager和它的适配器
    public void initViewPager() {
        //拿到当前的上下文，并获得他的布局填充器
        LayoutInflater mInflater = LayoutInflater.from(this);
        views = new ArrayList<View>();

        // The pages are inflated without a parent and handed to the adapter. Their order here is
        // the swipe order, so index 2 is the last page, the one holding the start button.
        views.add(mInflater.inflate(R.layout.loadview1, null));
        views.add(mInflater.inflate(R.layout.loadview2, null));
        views.add(mInflater.inflate(R.layout.loadview3, null));
        adapter = new ViewPagerAdapter(views, this);
        loadPager = (ViewPager) findViewById(R.id.loadViewPager);
        loadPager.setOnPageChangeListener(this);
        loadPager.setAdapter(adapter);

        //得到viewpager的第3个view，并获取到第3个view中的开始生活按钮
        startLife= (TextView) views.get(2).findViewById(R.id.startNewLife);
        //给开始按钮设置事件响应监听
        startLife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //isFirstLoad为false，以后启动就不再显示引导页面
                //拿到相当于数据库的接口
                SharedPreferences sharePref=getSharedPreferences("data",0);
                //拿到数据库操作文件的编辑接口
                SharedPreferences.Editor editor=sharePref.edit();
                //操作完成后提交数据,并设置相应的值
                editor.putBoolean("isFirstLoad",false);
                editor.commit();
                //跳转到下一个页面，并设置finish()
                Intent intent=new Intent(ACTION);
                startActivity(intent);
                // Finishing removes the intro from the back stack, so pressing Back on the next
                // screen does not return here.
                finish();
            }
        });
    }

    //初始加载底部的点适配器
    public void initPointer() {
        //得到底部点布局的imagwView数量
        imags = new ImageView[views.size()];
        //循环取到imagview对象
        for (int i = 0; i < views.size(); i++) {
            imags[i] = (ImageView) findViewById(pointRes[i]);
        }
    }//end of initPointer()

    //实现三个监听方法,状态改变后的方法
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageScrollStateChanged(int state) {

    }

    //新的页面选中后的方法
    public void onPageSelected(int currentPoint) {
        for (int numb = 0; numb < pointRes.length; numb++) {
            if (currentPoint == numb) {
                // The selected position gets the nomal drawable and every other dot gets light, so
                // only one dot differs at a time.
                imags[numb].setImageResource(R.drawable.nomal);
            } else {
                imags[numb].setImageResource(R.drawable.light);
            }
        }
    }

}//end of loadAty
