/*
 * Splash Activity that counts down 4 seconds on a background AsyncTask. It shows the remaining
 * seconds beside 跳过 on a TextView that also skips the wait. Whether the countdown ends or the user
 * taps, isFirstLoad from the "data" SharedPreferences picks the next screen: the load action if
 * true, the jiataiWeb action otherwise. This Activity then finishes.
 */
package com.ixvalia.airunfood;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 等待页面
 */
public class waityAty extends Activity {
    private String ACTION_LOAD = "com.ixvalia.airunfood.action.intent.loadAty";
    private String ACTION_FACE = "com.ixvalia.airunfood.intent.action.jiataiWeb";
    private TextView wait_minute;
    private Boolean isFirstLoad;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_waity_aty);
        wait_minute = (TextView) findViewById(R.id.wait_minutes);
        wait_minute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //拿到相当于数据库的SharedPreferences
                SharedPreferences sharePre=getSharedPreferences("data",0);
                // A missing isFirstLoad reads as true, so a first install goes to the load screen.
                isFirstLoad=sharePre.getBoolean("isFirstLoad",true);
               if (isFirstLoad){
                    // cancel(true) interrupts the sleeping worker, and a cancelled AsyncTask calls
                    // onCancelled instead of onPostExecute, so the next screen is not started
                    // twice.
                    waitMinutes.cancel(true);
                    Intent loadIntent=new Intent(ACTION_LOAD);
                    startActivity(loadIntent);
                    finish();
                }else {
                    waitMinutes.cancel(true);
                    Intent intent_wait = new Intent(ACTION_FACE);
                    startActivity(intent_wait);
                    finish();
                }
            }
        });
        // An AsyncTask can be executed only once. This field is built per Activity instance, so a
        // recreated Activity gets a fresh task.
        waitMinutes.execute();
    }//end of onCreate()

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开页面时停止倒计时，不再打开下一页
        waitMinutes.cancel(true);
    }


    AsyncTask<Void, Integer, Void> waitMinutes = new AsyncTask<Void, Integer, Void>() {

        @Override
        protected Void doInBackground(Void... params) {
            // Publishes 4, 3, 2, 1, sleeping a second after each, so onPostExecute follows about 4
            // seconds after start.
            int i = 4;
            while (i > 0) {
                try {
                    publishProgress(i);
                    //休眠的时间间隔
                    Thread.sleep(1000);
                    i--;
                } catch (InterruptedException e) {
                    // An interrupt from cancel(true) lands here and ends the loop early.
                    e.printStackTrace();
                    //被中断时结束倒计时
                    break;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //拿到相当于数据库的SharedPreferences文件
            SharedPreferences sharePre=getSharedPreferences("data",0);
            //获得初始的isFirstLoad值,值为true
            isFirstLoad=sharePre.getBoolean("isFirstLoad",true);
            if (isFirstLoad){
                Intent intent=new Intent(ACTION_LOAD);
                startActivity(intent);
                finish();
            }else {
                Intent intent = new Intent(ACTION_FACE);
                startActivity(intent);
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            //在UI线程中更新UI
            super.onProgressUpdate(values);
            // values[0] is the count just published, e.g. 3 shows "3 跳过".
            wait_minute.setText(values[0] + " 跳过");
        }

    };


}
