package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.SharePreferredActivity;
import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.guideline.Guideline;
import com.galtenor.kxqp.widget.CustomToggleButton;
import com.galtenor.stubserver.LocalAppServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** About's QR dialog, feedback, more settings, launcher icon, the web page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private LocalAppServer server;

    @Before
    public void setUp() throws Exception {
        StartApp.hostStorage();
        server = new LocalAppServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aboutsQrDialogShowsACodeThatReadsBackAsTheDownloadLink() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.tv_offical).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("download_qrcode");
        ImageView image = (ImageView) ((ViewGroup) dialog.getView()).getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), px)))).getText();
        assertEquals(SharePreferredActivity.getPreferredUrl(about), read);
    }

    /** The host, as Android does, refuses a connection made on the main thread (NetworkOnMainThreadException). */
    private static final java.net.ProxySelector NO_NETWORK_ON_MAIN = new java.net.ProxySelector() {
        @Override
        public java.util.List<java.net.Proxy> select(java.net.URI uri) {
            if (android.os.Looper.getMainLooper().isCurrentThread()) {
                throw new android.os.NetworkOnMainThreadException();
            }
            return java.util.Collections.singletonList(java.net.Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
        }
    };

    @Test
    public void twoFeedbacksReachTheServerFromOffTheMainThreadAndEmptyFeedbackIsRefused() throws Exception {
        java.net.ProxySelector host = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(NO_NETWORK_ON_MAIN);
        try {
            FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            ((ViewGroup) feedback.findViewById(R.id.rl_type)).getChildAt(0).performClick();
            feedback.findViewById(R.id.button_feedback_submit).performClick();
            assertEquals(feedback.getString(R.string.error_feedback_content), ShadowToast.getTextOfLatestToast());

            for (String text : new String[] {"双开后闪退", "登录不上"}) {
                feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
                ((ViewGroup) feedback.findViewById(R.id.rl_type)).getChildAt(0).performClick();
                ((EditText) feedback.findViewById(R.id.editTextFeedback)).setText(text);
                feedback.findViewById(R.id.button_feedback_submit).performClick();
                assertEquals(View.VISIBLE, feedback.findViewById(R.id.finish).getVisibility());
            }
            java.util.List<String> sent = server.getReceived(CommonData.SERVER_BASE + "/feedback/submit");
            for (int i = 0; i < 100 && sent.size() < 2; i++) {
                Thread.sleep(50);
            }
            assertEquals(2, sent.size());
            assertTrue(sent.toString(), java.net.URLDecoder.decode(sent.toString(), "UTF-8").contains("content=双开后闪退"));
            assertTrue(sent.toString(), java.net.URLDecoder.decode(sent.toString(), "UTF-8").contains("content=登录不上"));
        } finally {
            java.net.ProxySelector.setDefault(host);
        }
    }

    /** The style page's grid once the first preview image has loaded. */
    private static android.widget.GridView styleGrid() throws InterruptedException {
        android.widget.GridView grid = Robolectric.buildActivity(StyleSettingActivity.class).setup().get().findViewById(R.id.gv);
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return grid;
    }

    @Test
    public void theStylePageShowsTwoStylesAndKeepsTheTappedOne() throws Exception {
        android.widget.GridView grid = styleGrid();
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();

        android.widget.GridView again = styleGrid();
        assertEquals(View.GONE, again.getAdapter().getView(0, null, again).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.VISIBLE, again.getAdapter().getView(1, null, again).findViewById(R.id.iv_selected).getVisibility());
    }

    @Test
    public void theStylePageFillsItsGridOnTheMainThread() throws Exception {
        com.bumptech.glide.Glide.tearDown(); // no preview kept in memory from an earlier test
        StyleSettingActivity page = Robolectric.buildActivity(StyleSettingActivity.class).create().get();
        android.widget.GridView grid = page.findViewById(R.id.gv);
        // the main looper does not run while this waits, so only the loader's thread could fill it
        for (int i = 0; i < 40 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
        }
        assertNull(grid.getAdapter());
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void aSwitchedSettingStaysSwitchedAfterARestartButStreamAdsNeedVip() {
        MoreSettingActivity more = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        CustomToggleButton img = more.findViewById(R.id.stream_ad_switch_img);
        assertTrue(on(img));
        img.performClick();
        more.findViewById(R.id.rl_stream_ad).performClick();
        more.finish();

        MoreSettingActivity again = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        assertFalse(on(again.findViewById(R.id.stream_ad_switch_img)));
        assertTrue(on(again.findViewById(R.id.stream_ad_switch)));
    }

    @Test
    public void choosingAnotherLauncherIconSwitchesTheOneLauncherEntry() {
        ChangeAppIconActivity change = Robolectric.buildActivity(ChangeAppIconActivity.class).setup().get();
        assertEquals("[com.galtenor.kxqp.ui.Launcher2Activity]", launcherEntries(change).toString());
        RecyclerView icons = change.findViewById(R.id.app_icon_recycler);
        icons.measure(0, 0);
        icons.layout(0, 0, 1000, 1000);
        icons.getChildAt(1).performClick();
        change.findViewById(R.id.sure_commit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        withText(confirm.getWindow().getDecorView(), change.getString(R.string.sure)).performClick();

        assertEquals("[com.galtenor.kxqp.ui.LauncherCalculator]", launcherEntries(change).toString());
    }

    /** What the launcher lists for the app. */
    private static java.util.List<String> launcherEntries(android.content.Context context) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (android.content.pm.ResolveInfo info : context.getPackageManager().queryIntentActivities(new Intent(
                Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName()), 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    @Test
    public void aLocalPageGetsTheAppsAnswersFromTheBridge() throws Exception {
        AliWebViewActivity web = Robolectric.buildActivity(AliWebViewActivity.class, new Intent()
                .putExtra("click_url", CommonData.NEWBIE_URL)).setup().get();
        WebView view = findWebView(web.getWindow().getDecorView());
        assertEquals(CommonData.NEWBIE_URL, Shadows.shadowOf(view).getLastLoadedUrl());
        AliWebViewActivity.JsBridge bridge = (AliWebViewActivity.JsBridge) Shadows.shadowOf(view).getJavascriptInterface("android");
        int versionCode = web.getPackageManager().getPackageInfo(web.getPackageName(), 0).versionCode;
        JSONObject info = new JSONObject(bridge.getPhoneInfo());
        assertEquals(versionCode, info.getInt("vercode"));
        assertEquals(bridge.localVersionName(), info.getString("vername"));
        assertEquals("false", bridge.getLoginStatus());
    }

    @Test
    public void anOutsidePageGetsNoBridgeAndALocalPageOpensOutsideLinksInTheBrowser() {
        String outsideUrl = "https://www.example.com/news.html";
        AliWebViewActivity outside = Robolectric.buildActivity(AliWebViewActivity.class, new Intent()
                .putExtra("click_url", outsideUrl)).setup().get();
        WebView outsideView = findWebView(outside.getWindow().getDecorView());
        assertEquals(outsideUrl, Shadows.shadowOf(outsideView).getLastLoadedUrl());
        assertNull(Shadows.shadowOf(outsideView).getJavascriptInterface("android"));

        AliWebViewActivity local = Robolectric.buildActivity(AliWebViewActivity.class, new Intent()
                .putExtra("click_url", CommonData.NEWBIE_URL)).setup().get();
        WebView view = findWebView(local.getWindow().getDecorView());
        assertNotNull(Shadows.shadowOf(view).getJavascriptInterface("android"));
        android.webkit.WebViewClient client = Shadows.shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, CommonData.STRATEGY_URL));
        assertTrue(client.shouldOverrideUrlLoading(view, outsideUrl));
    }

    @Test
    public void contactOpensFromAboutDialsTheServiceNumberAndGivesANonVipTheCommonQqGroup() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("appsConfig", 0).edit().putString("tel", "4000001234")
                .putString("qg", "111222").putString("vip_qg", "999888").commit();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.tv_contact).performClick();
        Intent open = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), open.getComponent().getClassName());

        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, open).setup().get();
        android.widget.ListView list = contact.findViewById(R.id.lv_contact);
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows += list.getAdapter().getItem(i) + "|";
        }
        assertTrue(rows, rows.contains("111222"));
        assertFalse(rows, rows.contains("999888"));
        list.performItemClick(null, 0, 0);
        Intent dial = Shadows.shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000001234", dial.getDataString());
    }

    @Test
    public void speedModeSwitchedInItsScreenShowsOnTheMoreSettingsRow() {
        MoreSettingActivity more = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        assertEquals(more.getString(R.string.disable),
                ((TextView) more.findViewById(R.id.speed_mode_show)).getText().toString());
        more.findViewById(R.id.rl_speed_mode).performClick();
        Intent open = Shadows.shadowOf(more).getNextStartedActivity();
        assertEquals(SpeedModeActivity.class.getName(), open.getComponent().getClassName());
        SpeedModeActivity speed = Robolectric.buildActivity(SpeedModeActivity.class, open).setup().get();
        speed.findViewById(R.id.center_switch_row).performClick();
        speed.finish();

        MoreSettingActivity again = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        assertEquals(again.getString(R.string.first_enable),
                ((TextView) again.findViewById(R.id.speed_mode_show)).getText().toString());
    }

    @Test
    public void feedbackTheIconChoiceAndTheProtocolPageOpenFromTheirRows() {
        assertEquals(FeedbackActivity.class.getName(),
                opened(Robolectric.buildActivity(HelpCenterActivity.class).setup().get(), R.id.tv_feedback));
        assertEquals(ChangeAppIconActivity.class.getName(),
                opened(Robolectric.buildActivity(MoreSettingActivity.class).setup().get(), R.id.change_app_icon));
        assertEquals(AliWebViewActivity.class.getName(),
                opened(Robolectric.buildActivity(AboutActivity.class).setup().get(), R.id.tv_protocol));
    }

    @Test
    public void howToHandleLinksAModelNameToItsLaunchGuide() throws Exception {
        ReflectionHelpers.setStaticField(android.os.Build.class, "MODEL", "OPPO R9");
        java.io.File gif = new java.io.File(Guideline.getGameResPath(RuntimeEnvironment.getApplication())
                + "oppo_r9_launch/gif/0.gif");
        gif.getParentFile().mkdirs();
        java.nio.file.Files.write(gif.toPath(), "GIF89a".getBytes());
        HowHandleActivity how = Robolectric.buildActivity(HowHandleActivity.class).setup().get();
        TextView text = how.findViewById(R.id.tv_how_handle_02);
        int at = text.getText().toString().indexOf("红米Note3");
        ((Spanned) text.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
        ShadowLooper.idleMainLooper();
        assertNotNull(how.getSupportFragmentManager().findFragmentByTag("redmi note 3"));
        how.findViewById(R.id.tv_finish).performClick();
        assertTrue(how.isFinishing());
    }

    private static String opened(Activity from, int row) {
        from.findViewById(row).performClick();
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        return next.resolveActivity(from.getPackageManager()).getClassName();
    }

    /** What the switch shows. */
    private static boolean on(View toggle) {
        return Shadows.shadowOf(((ImageView) toggle).getDrawable()).getCreatedFromResId() == R.drawable.center_toggle_on;
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
