/*
 * Splash screen that counts down in the wait_minutes label and then opens the next screen by
 * implicit intent. It opens ACTION_LOAD while the "isFirstLoad" flag in the "data" preferences is
 * true or absent, and ACTION_FACE once the flag is false. The countdown runs in the waitMinutes
 * task, executed once from onCreate, and its onPostExecute makes the choice; a tap on the label
 * makes the same choice at once. The tap and onDestroy cancel the task first, and a cancelled
 * AsyncTask never reaches onPostExecute, so only one path starts a screen.
 */
package com.ixvalia.jiatailife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class waityAty extends Activity {

    private TextView wait_minute;

    private Boolean isFirstLoad;

    private String ACTION_FACE = "com.ixvalia.jiatailife.intent.action.jiataiWeb";
    private String ACTION_LOAD = "com.ixvalia.jiatailife.action.intent.loadAty";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_waity_aty);
        wait_minute = (TextView) findViewById(R.id.wait_minutes);
        wait_minute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences share = getSharedPreferences("data", Context.MODE_PRIVATE);
                isFirstLoad = share.getBoolean("isFirstLoad", true);
                if (isFirstLoad) {
                    // Cancelling here keeps the countdown from starting a second screen after this
                    // one.
                    waitMinutes.cancel(true);
                    startActivity(new Intent(ACTION_LOAD));
                    waityAty.this.finish();
                } else {
                    waitMinutes.cancel(true);
                    startActivity(new Intent(ACTION_FACE));
                    waityAty.this.finish();
                }
            }
        });
        // An AsyncTask executes at most once, so this field serves one activity instance only.
        waitMinutes.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开页面时停止倒计时，不再打开下一页
        waitMinutes.cancel(true);
    }

    AsyncTask<Void, Integer, Void> waitMinutes =
            new AsyncTask<Void, Integer, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Publishes 4, 3, 2, 1 a second apart, so the label never shows 0 and the
                    // choice comes about four seconds after onCreate.
                    int times = 4;
                    while (times > 0) {
                        try {
                            publishProgress(times);
                            Thread.sleep(1000);
                            times--;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // cancel(true) interrupts the sleep, and the loop ends here; because
                            // the task is cancelled, onPostExecute is skipped.
                            break;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    SharedPreferences share = getSharedPreferences("data", Context.MODE_PRIVATE);
                    isFirstLoad = share.getBoolean("isFirstLoad", true);
                    if (isFirstLoad) {
                        startActivity(new Intent(ACTION_LOAD));
                        waityAty.this.finish();
                    } else {
                        startActivity(new Intent(ACTION_FACE));
                        waityAty.this.finish();
                    }
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    wait_minute.setText(values[0] + " 跳过");
                }
            };
}
