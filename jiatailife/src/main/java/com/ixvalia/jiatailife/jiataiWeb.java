/*
 * Activity that shows the shop web app in a WebView and hands its app payment step to WeChat. Page
 * loads are watched in onPageStarted: pay_app.html stores the oid query value, and a later
 * pay_app_kb.html steps the WebView back and starts getWXMsg for that stored oid. The worker
 * thread fetches prepay data, MD5-signs the pay fields and posts a Message to hander. Its what-1
 * branch creates iwxapi and sends the PayReq, while codes 2 to 5 show toasts.
 */
package com.ixvalia.jiatailife;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class jiataiWeb extends Activity {

    private WebView loadwebview;
    /**
     * Null until hander handles what 1; seeWXVersion relies on that.
     */
    private IWXAPI iwxapi;

    /**
     * Shared between the two pay pages: set by pay_app.html and read when pay_app_kb.html loads.
     * It keeps its value until the next pay_app.html.
     */
    private String oid;

    private Boolean flags = true;

    /**
     * Created during Activity construction on the main thread, so its messages are handled there.
     */
    private myHander hander = new myHander();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_jiatai_web);

        initmyWebView();

        // Runs after the page load has started; a failed check only shows a dialog.
        if (!checkNetWork()) {
            alertNotHaveNetwork();
        }
    }

    public void initmyWebView() {

        loadwebview = (WebView) findViewById(R.id.loadWeb);

        WebSettings websrt = loadwebview.getSettings();

        websrt.setAllowUniversalAccessFromFileURLs(false);

        websrt.setDomStorageEnabled(true);
        websrt.setJavaScriptEnabled(true);
        websrt.setJavaScriptCanOpenWindowsAutomatically(true);

        loadwebview.setSaveEnabled(false);

        loadwebview.requestFocus();

        // The path of this start page matches neither pay path, so loading it triggers nothing.
        String url = "http://www.vegmkt.example/xian-wechat/payment/app/index.do";
        loadwebview.loadUrl(url);


        loadwebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL, on any host, is loaded in this WebView, and returning true keeps it
                // from being handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Example: a load of /xian-wechat/pay_app.html?oid=88 stores oid 88, and a
                // following /xian-wechat/pay_app_kb.html then requests prepay.do?oid=88.
                URL parseurl = null;
                try {
                    parseurl = new URL(url);
                    String path = parseurl.getPath();
                    Log.d("Msg","URL:"+path);
                    // Paths must match exactly; getPath leaves out the query string.
                    if (path.equals("/xian-wechat/pay_app.html")) {
                        // 从页面地址的oid参数取得订单号
                        oid = Uri.parse(url).getQueryParameter("oid");
                    } else if (path.equals("/xian-wechat/pay_app_kb.html")) {
                        // goBack leaves the kb page for the previous history entry. That load
                        // passes through here too, but only the two pay paths act.
                        loadwebview.goBack();
                        Toast.makeText(getApplicationContext(), "获取订单中....", Toast.LENGTH_LONG).show();
                        // If pay_app.html was never seen, oid is still null and the URL ends in
                        // oid=null.
                        getWXMsg("http://www.vegmkt.example/xian-wechat/payment/app/prepay.do?oid=" + oid);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back moves through WebView history first. The default handling, which closes the
        // Activity, runs only when there is nowhere to go back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && loadwebview.canGoBack()) { //表示按返回键
            loadwebview.goBack(); //后退
            flag = true; //已处理
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 访问网络取得微信支付
     */
    private void getWXMsg(final String url) {

        // Network work runs on a new thread because I/O on the main thread throws
        // NetworkOnMainThreadException; results return only as hander messages.
        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpURLConnection conn = null;
                try {
                    URL url1 = new URL(url);
                    conn = (HttpURLConnection) url1.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(8000);
                    // A connect or read timeout throws SocketTimeoutException, an IOException,
                    // which is reported as what 4.
                    conn.setReadTimeout(5000);
                    if (conn.getResponseCode() == 200) {
                        BufferedReader bufread = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = null;
                        StringBuilder sbuilder = new StringBuilder();
                        while ((line = bufread.readLine()) != null) {
                            sbuilder.append(line);
                        }
                        // An empty body gives what 3; toString never yields null.
                        String readLine = sbuilder.toString();
                        if (readLine != null && readLine.length() > 0) {
                            JSONObject jsonObject = new JSONObject(readLine);
                            // Throws JSONException instead of returning null if data is absent or
                            // not an object, which becomes what 2.
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            // A retcode inside data marks a failed prepay and is reported as what
                            // 2.
                            if (jsonObject1 != null && !jsonObject1.has("retcode")) {
                                String appid = jsonObject1.getString("appid");
                                // getString throws for a missing appid, so this branch reports an
                                // empty one as what 5; the return still runs finally.
                                if(appid == null || appid.length() <= 0){
                                    Message msg5 = new Message();
                                    msg5.what = 5;
                                    hander.sendMessage(msg5);
                                    return;
                                }
                                String nonceStr = jsonObject1.getString("noncestr");
                                String packageValue = jsonObject1.getString("package");
                                String partnerId = jsonObject1.getString("partnerid");
                                String prepayId = jsonObject1.getString("prepayid");
                                // Unix time in seconds as text, e.g. 1234567890123 ms becomes
                                // "1234567890".
                                String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();

                                // Keys appear in ascending order, joined by &, e.g.
                                // appid=A&noncestr=N&package=P&partnerid=Q&prepayid=R&timestamp=1234567890.
                                String start = "appid=" + appid +
                                        "&noncestr=" + nonceStr +
                                        "&package=" + packageValue +
                                        "&partnerid=" + partnerId +
                                        "&prepayid=" + prepayId +
                                        "&timestamp=" + timeStamp;
                                // The key is appended only for hashing and is not stored in the
                                // wxdomain. The lowercase hex digest is upper-cased, e.g. a1b2 to
                                // A1B2.
                                String sign = MD5.getMessageDigest((start + "&key=YOUR_API_KEY").getBytes()).toUpperCase();

                                // Argument order follows the wxdomain constructor, not the sign
                                // string.
                                wxdomain mywx = new wxdomain(appid, nonceStr, partnerId, packageValue
                                        , prepayId, timeStamp, sign);
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = mywx;
                                hander.sendMessage(msg);
                            }else{
                                Log.e("NewMsg", "jsonObject1出现异常");
                                Message msg2 = new Message();
                                msg2.what = 2;
                                hander.sendMessage(msg2);
                            }
                        }else{
                            Log.e("NewMsg", "读取到的字符串为空");
                            Message msg3 = new Message();
                            msg3.what = 3;
                            hander.sendMessage(msg3);
                        }
                    }else{
                        Log.e("NewMsg", "请求服务器没有成功");
                        Message msg4 = new Message();
                        msg4.what = 4;
                        hander.sendMessage(msg4);
                    }
                } catch (MalformedURLException e) {
                    // No message is sent here, so the user only sees the earlier toast.
                    e.printStackTrace();
                    Log.e("NewMsg", "创建URL出现异常");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("NewMsg", "打开读取流的数据出错！");
                    // Connection and stream failures share what 4 with a non-200 status.
                    hander.sendEmptyMessage(4);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("NewMsg", "新创建json对象的术后出错");
                    hander.sendEmptyMessage(2);
                } finally {
                    // Runs on every exit, including the empty-appid return.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * 查看是否具有使用微信支付的API
     */
    public void seeWXVersion() {
        // 570425345: 支持微信支付的最低 API 版本
        boolean isPaySupported = iwxapi.getWXAppSupportAPI() >= 570425345;
        // The result only chooses the toast; the caller sends the pay request either way, and
        // iwxapi must already exist.
        Toast.makeText(this, isPaySupported ? "当前微信版本适合微信支付" : "微信版本过低，不能微信支付哦！", Toast.LENGTH_SHORT).show();
    }


    class myHander extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1 carries a wxdomain to pay; 2 is bad data or a JSON error, 3 an empty reply, 4
            // an HTTP or I/O failure, 5 an empty appid.
            switch (msg.what) {

                case 1:
                    wxdomain info = (wxdomain) msg.obj;
                    // A fresh IWXAPI replaces the previous one on every successful fetch.
                    iwxapi = WXAPIFactory.createWXAPI(jiataiWeb.this, "YOUR_WX_APP_ID");
                    PayReq req = new PayReq();
                    req.appId = info.getAppId();
                    req.nonceStr = info.getNonceStr();
                    req.packageValue = info.getPackageValue();
                    req.partnerId = info.getPartnerId();
                    req.prepayId = info.getPrepayId();
                    req.timeStamp = info.getTimeStamp();
                    req.sign = info.getSign();
                    // Registered before seeWXVersion and sendReq, which use this instance.
                    iwxapi.registerApp("YOUR_WX_APP_ID");
                    seeWXVersion();
                    iwxapi.sendReq(req);
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "jsonObject1出现异常", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "当前订单已失效", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), "此订单已失效请重新下单哦！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    public void alertNotHaveNetwork() {
        AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);
        myBuilder.setTitle("当前网络状态");
        myBuilder.setMessage("网络中断！请检查您的网络连接！");
        // Both buttons close the dialog; 取消 has no further effect.
        myBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                // Opens the data-roaming settings screen; nothing here reruns when the user
                // returns.
                startActivity(intent);
            }
        });
        AlertDialog dialog = myBuilder.create();
        // Only a button can close it; back and outside taps are ignored.
        dialog.setCancelable(false);
        dialog.show();
    }

    public Boolean checkNetWork() {
        // CONNECTIVITY_SERVICE is a static Context constant, read here through the instance.
        ConnectivityManager conner = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        if (conner == null) {
            return false;
        } else {
            NetworkInfo netinfo = conner.getActiveNetworkInfo();
            // No active network, or one that is not connected, gives false; only a connected
            // active network gives true.
            if (netinfo == null) {
                return false;
            } else if (netinfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        }
    }
}
