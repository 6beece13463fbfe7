package com.ixvalia.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import shopstub.PrepayServer;

/** The seven jobs of a shop app, run through its own activities as its manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsTest {
    /**
     * Robolectric gives each test a fresh application, so stored preferences and started
     * activities do not carry over from one test to the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();

    /** The address that the web shop opens. */
    protected abstract String shopUrl();

    /** The pages that the shop starts, in turn, to pay the order oid. */
    protected abstract String[] payPages(String oid);

    @Test
    public void splashCountsDownThenOpensGuideOnFirstRun() throws Exception {
        // This first splash is set up and destroyed at once; its onDestroy must cancel the
        // countdown, or its onPostExecute would start a second guide and the final assertNull
        // would fail.
        controller(app.getPackageManager().getLaunchIntentForPackage(pkg)).setup().pause().stop().destroy();
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(pkg));
        TextView wait = splash.findViewById(id("wait_minutes"));
        // Waiting for the first tick shows that the countdown starts at 4 and that progress
        // reaches the label on the main thread.
        await(() -> "4 跳过".contentEquals(wait.getText()));
        await(splash::isFinishing);
        // No preference is stored yet, so isFirstLoad defaults to true and the guide activity is
        // expected.
        assertEquals(pkg + ".loadAty", next().getClass().getName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void splashTapSkipsToWebShopAfterFirstRun() {
        app.getSharedPreferences("data", 0).edit().putBoolean("isFirstLoad", false).commit();
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(pkg));
        // The tap is handled synchronously, so no await is needed before checking the started
        // activity.
        splash.findViewById(id("wait_minutes")).performClick();
        assertEquals(pkg + ".jiataiWeb", next().getClass().getName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void guideDotsFollowPageAndStartOpensWebShop() {
        // With no preference stored, tapping the splash leads to the guide, which next() then
        // opens.
        open(app.getPackageManager().getLaunchIntentForPackage(pkg)).findViewById(id("wait_minutes")).performClick();
        Activity guide = next();
        ViewPager pager = guide.findViewById(id("loadViewPager"));
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            for (int dot = 0; dot < 3; dot++) {
                ImageView point = guide.findViewById(id("point" + (dot + 1)));
                // Trace: on page 1 the second dot must come from "nomal", and the first and third
                // from "light".
                String drawable = dot == page ? "nomal" : "light";
                assertEquals(app.getResources().getIdentifier(drawable, "drawable", pkg),
                        shadowOf(point.getDrawable()).getCreatedFromResId());
            }
        }
        guide.findViewById(id("startNewLife")).performClick();
        // The start button must store isFirstLoad false, so a later splash goes straight to the
        // web shop.
        assertFalse(app.getSharedPreferences("data", 0).getBoolean("isFirstLoad", true));
        assertEquals(pkg + ".jiataiWeb", next().getClass().getName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void webShopLoadsShopKeepsLinksAndGoesBack() {
        Activity shop = open(pkg + ".jiataiWeb");
        WebView web = shop.findViewById(id("loadWeb"));
        ShadowWebView shadow = shadowOf(web);
        assertEquals(shopUrl(), shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        // The shop address is plain http, so the manifest must allow cleartext traffic.
        assertTrue((app.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
        // A network is reported by default, so the no-network alert must not appear here.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String link = shopUrl() + "?page=goods";
        // Links must stay inside the WebView: the client returns true and loads the link itself,
        // which then becomes the last loaded URL.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(shopUrl());
        shadow.pushEntryToHistory(link);
        // With two history entries, the back key must be consumed and step back to the shop page
        // rather than close the activity.
        assertTrue(shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(shopUrl(), web.getUrl());
    }

    @Test
    public void noNetworkAlertOpensRoamingSettingsOrCloses() {
        // With no active network, the shop must show its no-network alert as it opens.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open(pkg + ".jiataiWeb");
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("好的", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks post their handling to the main looper, so the looper is idled
        // before the effect is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // A second shop instance gives a fresh alert for the other button, which must only dismiss
        // it and start nothing.
        open(pkg + ".jiataiWeb");
        alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weChatPayGetsOrderSignsItAndAnswersUnpaid() throws Exception {
        PrepayServer shopServer = new PrepayServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(shopServer.port()));
        try {
            Activity shop = open(pkg + ".jiataiWeb");
            WebView web = shop.findViewById(id("loadWeb"));
            WebViewClient client = shadowOf(web).getWebViewClient();

            Intent answer = pay(client, web, "201612160000000001");
            // Rebuilds the string the app must sign, with the fields in key order and then the
            // key; the check passes only if the app signs with this same key.
            String signed = "appid=" + answer.getStringExtra("appId")
                    + "&noncestr=" + answer.getStringExtra("nonceStr")
                    + "&package=" + answer.getStringExtra("packageValue")
                    + "&partnerid=" + answer.getStringExtra("partnerId")
                    + "&prepayid=" + answer.getStringExtra("prepayId")
                    + "&timestamp=" + answer.getStringExtra("timeStamp") + "&key=YOUR_API_KEY";
            // %032X gives upper-case hex padded to 32 digits, because BigInteger drops leading
            // zeros: a digest starting with byte 0x0a must read "0A…", not "A…".
            assertEquals(String.format("%032X", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(signed.getBytes()))), answer.getStringExtra("sign"));
            assertEquals("Sign=WXPay", answer.getStringExtra("packageValue"));
            assertTrue(ShadowToast.showedToast("当前微信版本适合微信支付"));
            assertEquals(answer.getStringExtra("prepayId"),
                    pay(client, web, "201612160000000001").getStringExtra("prepayId"));
            assertNotEquals(answer.getStringExtra("prepayId"),
                    pay(client, web, "201612160000000002").getStringExtra("prepayId"));

            // Opening the answer runs the app's pay result screen with errCode -2, which must
            // report a cancel.
            open(answer);
            assertEquals("用户取消！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            for (String invalid : new String[] {"20161216abcdefghij", "42"}) {
                // Reset so that the await below cannot match the toast left by the previous id.
                ShadowToast.reset();
                startPayPages(client, web, invalid);
                await(() -> "jsonObject1出现异常".equals(ShadowToast.getTextOfLatestToast()));
                assertNull(shadowOf(app).getNextStartedActivity());
            }

            shopServer.stop();
            startPayPages(client, web, "201612160000000003");
            await(() -> "error".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Clears the proxy so later tests in the same JVM connect directly; stop is called
            // again here in case an assertion failed before the earlier stop.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            shopServer.stop();
        }
    }

    @Test
    public void payResultShowsEachAnswerAndBackCloses() {
        // Index i stands for errCode -i: 0 is success, -1 an error, -2 a cancel.
        String[] messages = {"恭喜您支付成功！", "支付出现错误！", "用户取消！"};
        Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity").putExtra("type", 5);
        // The first answer comes with creation; the others arrive through newIntent on the same
        // activity, and each must raise a new dialog.
        ActivityController<?> result = controller(new Intent(answer).putExtra("errCode", 0)).setup();
        for (int i = 0; i < messages.length; i++) {
            if (i > 0) {
                result.newIntent(new Intent(answer).putExtra("errCode", -i));
            }
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("支付结果:", dialog.getTitle().toString());
            assertEquals(messages[i], dialog.getMessage().toString());
        }
        result.get().findViewById(id("result_back")).performClick();
        assertTrue(result.get().isFinishing());
    }

    @Test
    public void aboutShowsEachFlagAndBackCloses() {
        String[] titles = {"关于我们", "使用说明", "免责声明"};
        // null marks the flag whose content is only checked to begin with the quoted app name.
        String[] contents = {"    " + text("aboutcontent"), null, text("taskdefine")};
        for (int flag = 1; flag <= 3; flag++) {
            Activity about = open(new Intent().setClassName(pkg, pkg + ".aboutUs").putExtra("flag", flag));
            assertEquals(titles[flag - 1], ((TextView) about.findViewById(id("title"))).getText().toString());
            String content = ((TextView) about.findViewById(id("content"))).getText().toString();
            if (contents[flag - 1] != null) {
                assertEquals(contents[flag - 1], content);
            } else {
                assertTrue(content.startsWith("\"" + text("app_name") + "\""));
            }
            about.findViewById(id("backToSelf")).performClick();
            assertTrue(about.isFinishing());
        }
    }

    /**
     * The app reacts to page starts, so firing onPageStarted for each pay page, in order, drives
     * it without loading anything.
     */
    private void startPayPages(WebViewClient client, WebView web, String oid) {
        for (String page : payPages(oid)) {
            client.onPageStarted(web, page, null);
        }
    }

    private Intent pay(WebViewClient client, WebView web, String oid) {
        startPayPages(client, web, oid);
        // peek leaves the intent queued; it is popped only once the background request has led to
        // a started activity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", pkg);
    }

    private String text(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", pkg));
    }

    /**
     * Resolving through the package manager lets launcher and action intents reach the class that
     * the manifest names; an intent that nothing resolves gives null info and a
     * NullPointerException.
     */
    private ActivityController<? extends Activity> controller(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        try {
            return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Activity open(Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible.
        return controller(intent).setup().get();
    }

    private Activity open(String activity) {
        return open(new Intent().setClassName(pkg, activity));
    }

    /** Opens the activity that the last one started, resolving its intent through the manifest. */
    private Activity next() {
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    private static void await(BooleanSupplier condition) {
        // Messages posted to the main looper from background threads, such as AsyncTask progress
        // and results, run only when the looper is idled; the condition is polled every 50 ms for
        // up to 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
