/*
 * Full-screen Activity that shows the shop site in a WebView and turns a visit to its WeChat pay
 * page into a native WeChat payment. When a load of the /xian-wechat/pay_weixin.html path starts,
 * the oid query value is saved, the WebView is sent back to the shop home, and getWXMsg fetches
 * prepay data for that order on a new thread. That thread builds and MD5-signs the payment fields,
 * then posts a Message to hander. What 1 carries a wxdomain and launches WeChat through iwxapi,
 * while 2 to 5 only show a toast. iwxapi is created in the what-1 branch, so seeWXVersion can run
 * only after it.
 */
package com.ixvalia.airunfood;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.WindowManager;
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
    //声明Messge的标记位
    private Boolean flags = true;
    //声明显示网页内容的组建
    private WebView loadwebview;
    //声明自定义消息handler
    private myHander hander = new myHander();
    //获取服务器传回来的自己的订单号
    private String oid;
    /**
     * Null until the handler first receives what 1; seeWXVersion reads it, so it depends on that
     * assignment happening first.
     */
    private IWXAPI iwxapi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_jiatai_web);
        // The page load starts before the network check, and the check does not stop it. With no
        // connection, the dialog appears over whatever the WebView shows.
        initmyWebView();
        boolean haveNetwork = checkNetWork();
        if (!haveNetwork) {
            alertNotHaveNetwork();
        }
    }

    //加载显示网页
    public void initmyWebView() {
        //找到网页显示的控件
        loadwebview = (WebView) findViewById(R.id.loadWeb);
        WebSettings websrt = loadwebview.getSettings();
        //不让本地文件里的JavaScript访问其他来源
        websrt.setAllowUniversalAccessFromFileURLs(false);
        //可以打开本地存储
        websrt.setDomStorageEnabled(true);
        //启用executing Javascript
        websrt.setJavaScriptEnabled(true);
        //启用WebView 使用Javascript window.open 打开新的窗口。
        //此API使得JavaScript的打开窗口的方法（window.open）支持，
        //如果true，用带有JavaScript的window.open方法页面可以打开新窗口
        websrt.setJavaScriptCanOpenWindowsAutomatically(true);
        //不保存控件状态
        loadwebview.setSaveEnabled(false);
        //获取webView的焦点
        loadwebview.requestFocus();
        //加载网页到loadwebview上面显示，
        String mainurl = "http://www.ab.example/xian-wechat/";
        // The path of this home URL, /xian-wechat/, differs from the pay path matched in
        // onPageStarted, so reloading it there does not start another fetch.
        loadwebview.loadUrl(mainurl);
        //设置WebViewClient类
        loadwebview.setWebViewClient(new WebViewClient() {
            //其次
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same view and returning true keeps every link, on any
                // host, inside this WebView rather than passing it to another app.
                view.loadUrl(url);
                //True if the host application wants to leave the current WebView and handle the url itself
                return true;
            }

            //先启动
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for every navigation, including the home reload issued below. Example: for
                // a URL with path /xian-wechat/pay_weixin.html and query oid=123, getPath gives
                // that path, which matches, and getQueryParameter gives 123.
                super.onPageStarted(view, url, favicon);
                URL parseurl;
                try {
                    parseurl = new URL(url);
                    String path = parseurl.getPath();
                    Log.d("Msg", "URL:" + path);
                    // The match is exact. The query string is not part of the path, but a trailing
                    // slash or a different case would not match.
                    if (path.equals("/xian-wechat/pay_weixin.html")) {
                        //取出URL中oid参数的订单号
                        oid = Uri.parse(url).getQueryParameter("oid");
                        // If the URL has no oid parameter, oid is null and the request URL below
                        // ends in oid=null.
                        Log.d("Msg", "Url:" + oid);
                        //返回主页面
                        loadwebview.loadUrl("http://www.ab.example/xian-wechat/");
                        Toast.makeText(getApplicationContext(), "获取订单中....", Toast.LENGTH_LONG).show();
                        // The HTTP request runs on its own thread because network I/O on the main
                        // thread throws NetworkOnMainThreadException.
                        getWXMsg("http://www.ab.example/xian-wechat/payment/app/prepay.do?oid=" + oid);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's history first. Only when there is no earlier page does the
        // default handling run, which finishes the Activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && loadwebview.canGoBack()) {
            loadwebview.goBack();   //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //获取微信支付的订单信息
    private void getWXMsg(final String url) {
        // Each call starts a new thread that is never cancelled, so two pay-page visits send two
        // requests; results come back only through hander messages.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String serial = null;
                BufferedReader reader;
                StringBuilder resulstr;
                URL realURL;
                HttpURLConnection connection = null;

                try {
                    //实例化URL类
                    realURL = new URL(url);
                    //得到connection对象。
                    connection = (HttpURLConnection) realURL.openConnection();
                    //设置请求方式
                    connection.setRequestMethod("GET");
                    //设置连接的超时时间
                    connection.setConnectTimeout(8000);
                    //设置读取的超时时间
                    connection.setReadTimeout(5000);
                    //返回请求的状态
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        //得到输入流
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        //创建字符串保存读取的内容
                        resulstr = new StringBuilder();
                        while ((serial = reader.readLine()) != null) {
                            resulstr.append(serial);
                        }
                        // toString never returns null, so the test below only checks for
                        // emptiness; an empty body gives what 3.
                        serial = resulstr.toString();

                        //判断serial 是否读取到了Json的数据
                        if (serial != null && serial.length() > 0) {
                            //转载成JSON对象
                            JSONObject jsonObject = new JSONObject(serial);
                            // getJSONObject throws JSONException rather than returning null when
                            // data is missing or is not an object, and the catch turns that into
                            // what 2.
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                            // A data object that contains retcode is treated as a failed prepay
                            // and reported as what 2.
                            if (jsonObject1 != null && !jsonObject1.has("retcode")) {
                                //依次获取jsonObject1里面数据
                                String appid = jsonObject1.getString("appid");
                                // getString throws for a missing appid, which gives what 2, so in
                                // practice this test catches an empty appid and reports it as what
                                // 5.
                                if (appid == null || appid.length() <= 0) {
                                    Message msg5 = new Message();
                                    msg5.what = 5;
                                    hander.sendMessage(msg5);
                                    return;
                                }
                                String nonstr = jsonObject1.getString("noncestr");
                                String packagevalue = jsonObject1.getString("package");
                                String partnerid = jsonObject1.getString("partnerid");
                                String prepayid = jsonObject1.getString("prepayid");
                                // Seconds since the epoch as a decimal string, e.g. 1234567890123
                                // ms gives "1234567890".
                                String timestamp = (Long.valueOf(System.currentTimeMillis() / 1000)).toString();

                                //生成MD5的Sign数字签名
                                String stringToSign
                                        = "appid=" + appid + "&noncestr=" + nonstr
                                        + "&package=" + packagevalue + "&partnerid=" + partnerid + "&prepayid="
                                        + prepayid + "&timestamp=" + timestamp;
                                //商家的支付密钥，可以在微信商户平台上生成，由商家自己设定。
                                String key = "YOUR_API_KEY";
                                // The pairs above are in ascending key order, joined by &, and the
                                // key is appended last. It goes into the hash but never into the
                                // wxdomain, e.g.
                                // appid=A&noncestr=N&package=P&partnerid=Q&prepayid=R&timestamp=1234567890&key=K
                                // is what gets hashed.
                                String stringSignTemp = stringToSign + "&key=" + key;

                                String sign = MD5.getMessageDigest(stringSignTemp.getBytes());
                                // The lowercase hex from MD5 is upper-cased, e.g. a1b2 becomes
                                // A1B2, and this is the sign copied into the PayReq.
                                String finalsign = sign.toUpperCase();

                                //发送消息给handler
                                wxdomain mywx = new wxdomain(appid, nonstr, partnerid, packagevalue, prepayid, timestamp, finalsign);
                                // obj carries the wxdomain; only case 1 of the handler reads it.
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = mywx;
                                hander.sendMessage(msg);
                            } else {
                                //出现异常，通知handler
                                Log.e("NewMsg", "jsonObject1出现异常");
                                // What 2 covers both a retcode in data and any JSON parse failure
                                // below, so the toast cannot tell them apart.
                                Message msg2 = new Message();
                                msg2.what = 2;
                                hander.sendMessage(msg2);
                            }

                        } else {
                            Log.e("NewMsg", "读取到的字符串为空");
                            Message msg3 = new Message();
                            msg3.what = 3;
                            hander.sendMessage(msg3);
                        }
                    } else {
                        Log.e("NewMsg", "请求服务器没有成功");
                        Message msg4 = new Message();
                        msg4.what = 4;
                        hander.sendMessage(msg4);
                    }
                } catch (MalformedURLException e) {
                    // This branch sends no message, so the user only sees the earlier toast.
                    e.printStackTrace();
                    Log.e("NewMsg", "创建URL出现异常");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("NewMsg", "打开读取流的数据出错！");
                    // Connection and stream errors share what 4 with a non-200 status.
                    hander.sendEmptyMessage(4);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("NewMsg", "新创建json对象的术后出错");
                    hander.sendEmptyMessage(2);
                } finally {
                    // Runs on every exit, including the early return for an empty appid, so the
                    // connection is disconnected each time.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }
        }.start();
    }

    //判断用户微信的版本号
    public void seeWXVersion() {
        // Only informs the user with a toast; the caller sends the pay request whatever the
        // result. iwxapi must already be set.
        boolean mystate = false;
        int mybuildVersion = 0;
        mybuildVersion = iwxapi.getWXAppSupportAPI();
        if (mybuildVersion >= 0x22000001) {
            mystate = true;
        } else {
            mystate = false;
        }
        Toast.makeText(this, mystate ? "当前微信版本适合微信支付" : "微信版本过低，不能微信支付哦！", Toast.LENGTH_SHORT).show();
    }

    //如果没有网络的话，提示用户对话框
    public void alertNotHaveNetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("当前网络状态");
        builder.setMessage("网络中断！请检查您的网络连接！");
        // Both buttons dismiss the dialog; 取消 does nothing else.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳到网络设置界面
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                // 好的 opens the system data-roaming settings screen. The Activity stays underneath,
                // and nothing here runs again when the user returns.
                startActivity(intent);
            }
        });

        AlertDialog dia = builder.create();
        // The dialog is not cancelable, so back or an outside tap cannot close it; only a button
        // can.
        dia.setCancelable(false);
        dia.show();
    }

    //判断网络是否有连网
    public Boolean checkNetWork() {
        Boolean haveNetwork = false;
        //获取网络连接管理器
        ConnectivityManager con = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports connected. A missing service
        // or no active network gives false.
        if (con == null) {
            //没有连接
            haveNetwork = false;
        } else {
            //得到网络连接信息
            NetworkInfo netinfo = con.getActiveNetworkInfo();
            if (netinfo == null) {
                haveNetwork = false;
            } else {
                //判断当前网络是否已经连接
                if (netinfo.isConnected()) {
                    haveNetwork = true;
                } else {
                    haveNetwork = false;
                }
            }
        }
        return haveNetwork;
    }//end of checkNetWork

    //编写自己的消息Handler
    class myHander extends Handler {
        /**
         * Runs on the main thread because hander is created while the Activity is constructed
         * there. This lets the worker thread's results reach toasts and the WeChat API on the UI
         * thread.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 1 is success with a wxdomain, 2 is bad data or a JSON error, 3 is an empty
            // reply, 4 is an HTTP or I/O failure, 5 is an empty appid.
            switch (msg.what) {
                case 1:
                    //进行微信支付请求的发起
                    wxdomain info = (wxdomain) msg.obj;
                    Log.d("Msg", "appid:" + info.getAppId());
                    Log.d("Msg", "NonceSt:" + info.getNonceStr());
                    Log.d("Msg", "PackageValue:" + info.getPackageValue());
                    Log.d("Msg", "PartnerId:" + info.getPartnerId());
                    Log.d("Msg", "Sign:" + info.getSign());
                    Log.d("Msg", "TimeStamp:" + info.getTimeStamp());
                    Log.d("Msg", "PrepayId:" + info.getPrepayId());

                    String wxid = "YOUR_WECHAT_APP_ID";
                    // A new IWXAPI is created on every successful fetch and replaces the previous
                    // one in iwxapi.
                    iwxapi = WXAPIFactory.createWXAPI(jiataiWeb.this, wxid);

                    PayReq req = new PayReq();
                    req.appId = info.getAppId();
                    req.nonceStr = info.getNonceStr();
                    req.packageValue = info.getPackageValue();
                    req.partnerId = info.getPartnerId();
                    req.prepayId = info.getPrepayId();
                    req.timeStamp = info.getTimeStamp();
                    req.sign = info.getSign();

                    // The app is registered before the version check and sendReq, which both use
                    // this instance.
                    iwxapi.registerApp(wxid);
                    //判断微信的版本号
                    seeWXVersion();
                    //发送支付请求给微信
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


}//end of jiataiWeb
