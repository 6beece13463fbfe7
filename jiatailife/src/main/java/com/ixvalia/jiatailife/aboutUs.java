/*
 * Shows one of three fixed text pages (about us, usage instructions, or disclaimer), chosen by the
 * integer extra "flag" on the launching intent. The back button finishes the activity.
 */
package com.ixvalia.jiatailife;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class aboutUs extends Activity {

    private Button back;
    private TextView titleBar;
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        back = (Button) findViewById(R.id.backToSelf);
        titleBar = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutUs.this.finish();
            }
        });

        Intent intent = getIntent();
        // A missing flag defaults to 1, so an intent without the extra opens the about-us page.
        // Values outside 1 to 3 leave the title and content views as the layout set them.
        int flag = intent.getIntExtra("flag", 1);
        switch (flag) {
            case 1:
                titleBar.setText("关于我们");
                // The four leading spaces indent the first line of the resource text.
                content.setText("    " + getResources().getString(R.string.aboutcontent));

                break;
            case 2:
                titleBar.setText("使用说明");
                // Unlike the other two pages, the usage text is written inline instead of being
                // loaded from string resources. It describes ordering vegetables in the app and
                // paying by WeChat.
                content.setText("\"鲜蔬到家\"是一款网上买菜的移动应用，您可以再App上下单、使用微信支付订单。由鲜蔬商贸专业的配送团队将品种多样、物美价廉，绿色无公害的农副产品送到千家万户，使消费者感受全新的服务模式，让老百姓生活的成本更低，安全性更高，生活的更方便，更快捷，更健康。赶快去体验网络购菜的方便与快捷吧！");
                break;
            case 3:
                titleBar.setText("免责声明");
                content.setText(getResources().getString(R.string.taskdefine));
                break;
            default:
                break;
        }
    }
}
