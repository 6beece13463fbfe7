/*
 * Runs a three-page swipeable intro with a row of indicator dots that tracks the selected page.
 * onCreate calls initViewPager before initPointer, because initPointer sizes its dot array from
 * the page list that initViewPager builds. The button on the last page writes isFirstLoad as false
 * into the "data" preferences, starts the activity for the custom action and finishes the intro.
 */
package com.ixvalia.jiatailife;

import android.app.Activity;
import android.content.Context;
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

    private ViewPager loadPager;

    private List<View> views;

    private ViewPagerAdapter adapter;

    //导航点的ID
    private int[] pointRes = new int[]{
            R.id.point1, R.id.point2, R.id.point3
    };
    //导航点的队列
    private ImageView[] imags;

    private TextView startLife;

    /**
     * This is an implicit intent action, so startActivity opens whichever activity declares it.
     */
    private String ACTION = "com.ixvalia.jiatailife.intent.action.jiataiWeb";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_load_aty);

        initViewPager();
        initPointer();
    }

    //初始化滑动视图
    public void initViewPager() {
        LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList<View>();
        views.add(inflater.inflate(R.layout.loadview1, null));
        views.add(inflater.inflate(R.layout.loadview2, null));
        views.add(inflater.inflate(R.layout.loadview3, null));

        adapter = new ViewPagerAdapter(views, this);

        loadPager = (ViewPager) findViewById(R.id.loadViewPager);
        loadPager.setOnPageChangeListener(this);//设置监听
        loadPager.setAdapter(adapter);
        // The button lives inside the third inflated page rather than the activity layout, so it
        // is found through views.get(2). This ties it to the page order above.
        startLife = (TextView) views.get(2).findViewById(R.id.startNewLife);
        startLife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences share = getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = share.edit();
                editor.putBoolean("isFirstLoad", false);
                // commit writes synchronously, so the flag is stored before the next activity
                // starts.
                editor.commit();

                startActivity(new Intent(ACTION));
                loadAty.this.finish();
            }
        });
    }

    //初始化导航点
    public void initPointer() {
        // Each dot is found in the activity layout by the id at the same index in pointRes. A page
        // added without a matching id would index past the end of pointRes.
        imags = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {
            imags[i] = (ImageView) findViewById(pointRes[i]);
        }
    }

    //监听事件  当滑动页面是调用
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    //重要的方法
    @Override
    public void onPageSelected(int position) {
        //遍历导航点队列
        for (int numb = 0; numb < pointRes.length; numb++) {
            // The selected page's dot gets the nomal drawable and every other dot gets light; for
            // example, selecting page 1 gives light, nomal, light.
            if (position == numb) {
                imags[numb].setImageResource(R.drawable.nomal);
            } else {
                imags[numb].setImageResource(R.drawable.light);
            }
        }
    }

    /**
     * Scroll state changes are not acted on.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
