/*
 * Receives WeChat SDK callbacks and shows the payment result in a dialog. onCreate inflates the
 * result layout, creates the WeChat API object and hands it the launching intent, which the SDK
 * parses and routes back to onReq or onResp. onNewIntent routes later intents the same way. The
 * back button closes the activity.
 */
package com.ixvalia.jiatailife.wxapi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.jiatailife.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Set in onCreate; onNewIntent calls it, so it must exist before any new intent arrives.
	 */
	private IWXAPI api;
    private Button back;
    private ImageView imgs;
    private TextView content;
    private TextView title;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay_entry);
		back = (Button) findViewById(R.id.result_back);
		// Must run after setContentView, because findViewById searches the inflated layout.
		initBtn();
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    	api.handleIntent(getIntent(), this);
    	back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() returning the newest intent rather than the one that first launched
		// the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onResp(BaseResp resp) {
		// type 5: WeChat pay response
		if (resp.getType() == 5) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果:");
			// 0, -1 and -2 get messages. Any other code falls to default, so the dialog shows with
			// only its title.
			switch (resp.errCode) {
			case 0:
				builder.setMessage("恭喜您支付成功！");
				break;
			case -1:
				builder.setMessage("支付出现错误！");
				break;
			case -2:
				builder.setMessage("用户取消！");
				break;
			default:
				break;
			}
			builder.show();
		}
	}
	
	public void initBtn() {
		content = (TextView) findViewById(R.id.pay_result);
		imgs = (ImageView) findViewById(R.id.pay_result_img);
	}
}
