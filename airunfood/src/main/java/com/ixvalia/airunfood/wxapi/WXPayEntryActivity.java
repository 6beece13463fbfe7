/*
 * Receives the result of a WeChat payment handed back to the app and shows it in a dialog.
 * onCreate builds the WeChat API object and passes the launching intent to handleIntent, and
 * onNewIntent does the same for intents that arrive while the activity is already running. The SDK
 * then calls onReq or onResp on this activity as the handler. onResp picks a message from the
 * response error code, and the back button closes the screen.
 */
package com.ixvalia.airunfood.wxapi;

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

import com.ixvalia.airunfood.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	
	private IWXAPI api;
	private Button back;
	private TextView content;
	private ImageView imgs;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay_entry);
		
		back=(Button)findViewById(R.id.result_back);
		initBtn();
		
		// The API object must exist before handleIntent runs, and onNewIntent reuses it, so it is
		// created here each time the activity is created.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_ENTRY_APP_ID");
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
		// setIntent keeps getIntent in step with the newest intent; otherwise getIntent would
		// still return the intent that first started the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}


	/**
	 * Requests from WeChat are ignored; only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
		
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onResp(BaseResp resp) {
		// 5: response to a WeChat pay request
		if(resp.getType()==5)
		{
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("支付结果:");
			// Codes 0, -1 and -2 map to payment success, payment error and user-cancelled
			// messages; any other code leaves the dialog with only its title.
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
	
	public void initBtn(){
		content=(TextView)findViewById(R.id.pay_result);
		imgs=(ImageView)findViewById(R.id.pay_result_img);
	}
}
