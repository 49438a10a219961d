package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.appmanager.util.LoadingDialogHelper;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.StartApp;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.points.SignInActivity;
import com.galtenor.kxqp.pay.ali.NewPayVipActivity;
import com.galtenor.kxqp.user.AccountTest;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.user.UserCenterActivity;
import com.galtenor.kxqp.user.UserInfoEditActivity;
import com.galtenor.stubserver.LocalAppServer;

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

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalAppServer server;
    private Activity center;

    @Before
    public void setUp() throws Exception {
        StartApp.hostStorage();
        MainScreenTest.freshProcess(context);
        server = new LocalAppServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As the web page bridge (AliWebViewActivity, case 2) opens it. */
    private Activity open() {
        Intent bridge = new Intent().setComponent(new ComponentName(context, "com.galtenor.kxqp.user.UserCenterActivity"));
        center = Robolectric.buildActivity(UserCenterActivity.class, bridge).setup().get();
        ShadowLooper.idleMainLooper();
        return center;
    }

    private String tap(int id) {
        pause();
        center.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(center).getNextStartedActivity();
        assertNotNull("nothing started", next);
        ComponentName target = next.getComponent() != null ? next.getComponent()
                : next.resolveActivity(context.getPackageManager());
        assertNotNull("no activity for " + next, target);
        return target.getClassName();
    }

    /** The page drops taps under 300 ms (wall clock) after the last one. */
    private static void pause() {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private String userName() {
        return ((TextView) center.findViewById(R.id.tv_user_name)).getText().toString();
    }

    @Test
    public void aNewUserSeesNotLoggedInAndTheHeaderLeadsToLogin() {
        open();
        assertEquals(context.getString(R.string.user_unlogin), userName());
        assertEquals(LoginActivity.class.getName(), tap(R.id.iv_icon));
    }

    /** The home screen turned to landscape on a tablet: the user-center tab beside the home. */
    private UserCenterFragment tab() {
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land");
        main.configurationChange();
        ShadowLooper.idleMainLooper();
        center = main.get();
        return (UserCenterFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.other_page);
    }

    @Test
    public void turningATabletToLandscapeShowsTheUserCenterTabBesideTheHome() {
        UserCenterFragment tab = tab();
        assertEquals(context.getString(R.string.user_unlogin),
                ((TextView) tab.getView().findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void afterRegisteringTheHeaderShowsTheMaskedPhone() throws Exception {
        AccountTest.register(context, AccountTest.accountsOf(server), "abc123");
        open();
        assertEquals("138****8000", userName());
        assertEquals(UserInfoEditActivity.class.getName(), tap(R.id.iv_icon));
    }

    @Test
    public void eachRowReachesItsScreen() {
        open();
        assertEquals(MoreSettingActivity.class.getName(), tap(R.id.rl_more_settings));
        assertEquals(TaskManagerActivity.class.getName(), tap(R.id.rl_task_manager));
        assertEquals(MyTicketActivity.class.getName(), tap(R.id.rl_my_ticket));
        assertEquals(StyleSettingActivity.class.getName(), tap(R.id.rl_switch_style));
        assertEquals(HelpCenterActivity.class.getName(), tap(R.id.rl_help_feedback));
        assertEquals(AboutActivity.class.getName(), tap(R.id.rl_about_multi));
        assertEquals(SignInActivity.class.getName(), tap(R.id.rl_sign));
        assertEquals(DataMoveActivity.class.getName(), tap(R.id.rl_data_move));
    }

    @Test
    public void fromTheStartTheServersSwitchesShowTheSignInAndMallRowsAndTheMallOpensItsPage() throws Exception {
        server.content.put("lazy_sign", "2", "1");
        server.content.put("lazy_sign", "3", "1");
        StartApp.launchAndRunItsStartService();
        open();
        assertEquals(View.VISIBLE, center.findViewById(R.id.rl_sign).getVisibility());
        assertEquals(View.VISIBLE, center.findViewById(R.id.rl_mall).getVisibility());
        pause();
        center.findViewById(R.id.rl_mall).performClick();
        Intent page = Shadows.shadowOf(center).getNextStartedActivity();
        assertEquals(CommonData.LAZY_SIGN_MALL_URL, page.getStringExtra("click_url"));
        Activity mall = Robolectric.buildActivity(AliWebViewActivity.class, page).setup().get();
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(CommonData.LAZY_SIGN_MALL_URL).openConnection()).getResponseCode());
        assertFalse(mall.isFinishing());
    }

    @Test
    public void theUpdateRowAsksTheServerThenOpensTheVersionPage() throws Exception {
        open();
        pause();
        center.findViewById(R.id.rl_update).performClick();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(center).getNextStartedActivity();
        }
        assertEquals(AliWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new_version", next.getStringExtra("from"));
    }

    @Test
    public void aNonVipLockTapOpensTheVipPage() {
        open();
        assertEquals(NewPayVipActivity.class.getName(), tap(R.id.rl_lock_manager));
    }

    @Test
    public void aVipLockTapOpensTheLockScreenWhoseFirstPasswordShowsTheLockList() {
        MainScreenTest.installOnDevice(context, "com.example.chat");
        com.galtenor.kxqp.VersionManager.getInstance().addAppForUid("com.example.chat", 0, false);
        ConfigManager.getInstance().setVipType(context, 2);
        VipManager.getVipValue(context, true);
        open();
        assertEquals(LockActivity.class.getName(), tap(R.id.rl_lock_manager));
        Activity lock = Robolectric.buildActivity(LockActivity.class, Shadows.shadowOf(center).getNextStartedActivity()).setup().get();
        ((TextView) lock.findViewById(R.id.lock_password)).setText("2580");
        lock.findViewById(R.id.lock_confirm).performClick();
        android.widget.ListView list = lock.findViewById(R.id.lock_app_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("2580", context.getSharedPreferences("lock_app", 0).getString("lockPass_no_username", ""));
        list.performItemClick(null, 0, 0);
        com.galtenor.kxqp.platforms.GaltenorAppInfo chat = new com.galtenor.kxqp.platforms.GaltenorAppInfo(context);
        chat.setAppPackageName("com.example.chat");
        assertTrue(com.galtenor.appmanager.util.AppInstallChecker.getInstance().isLocked(context, chat));
    }

    @Test
    public void theLockScreenRefusesAWrongPasswordAndOpensThePrivateSpaceWithTheRightOne() {
        context.getSharedPreferences("lock_app", 0).edit().putString("lockPass_no_username", "2580").commit();
        Intent priv = new Intent("show_lock_app").setPackage(context.getPackageName())
                .putExtra("targetActivity", "com.galtenor.kxqp.ui.PrivActivity");
        Activity lock = Robolectric.buildActivity(LockActivity.class, priv).setup().get();
        ((TextView) lock.findViewById(R.id.lock_password)).setText("1111");
        lock.findViewById(R.id.lock_confirm).performClick();
        assertEquals(null, Shadows.shadowOf(lock).getNextStartedActivity());
        ((TextView) lock.findViewById(R.id.lock_password)).setText("2580");
        lock.findViewById(R.id.lock_confirm).performClick();
        assertEquals(PrivActivity.class.getName(), Shadows.shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    /** The conditions of the multi-engine row: its icon state on, WeChat on the device. */
    private void multiEngineOffered() {
        ConfigManager.getInstance().setMultiIconState(context, 1);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        Shadows.shadowOf(context.getPackageManager()).installPackage(wechat);
    }

    @Test
    public void theMultiEngineRowAndItsDialogShowOnlyWhenTheirConditionsHold() {
        open();
        assertEquals(View.GONE, center.findViewById(R.id.rl_multi_engin).getVisibility());
        multiEngineOffered();
        open();
        assertEquals(View.VISIBLE, center.findViewById(R.id.rl_multi_engin).getVisibility());
        pause();
        center.findViewById(R.id.rl_multi_engin).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // "enable now" is for VIPs: a non-VIP is sent to the VIP page and the dialog stays
        assertTrue(click(update.getWindow().getDecorView(), context.getString(R.string.enable_now)));
        assertTrue(update.isShowing());
        assertEquals(NewPayVipActivity.class.getName(), Shadows.shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneKeyRepairAsksThenRunsAndReportsDone() throws Exception {
        open();
        pause();
        center.findViewById(R.id.rl_one_key_repair).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(click(confirm.getWindow().getDecorView(), context.getString(R.string.reset_sure)));
        assertFalse(confirm.isShowing());
        boolean progressShown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progressShown |= d != confirm;
        }
        assertTrue(progressShown);
        long end = System.currentTimeMillis() + 10000;
        while (LoadingDialogHelper.getInstance().isShowing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(LoadingDialogHelper.getInstance().isShowing());
    }

    @Test
    public void theMultiEngineRowOpensItsDialogInTheTab() {
        multiEngineOffered();
        View row = tab().getView().findViewById(R.id.rl_multi_engin);
        assertEquals(View.VISIBLE, row.getVisibility());
        pause();
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(StartApp.screen(center), StartApp.screen(center).contains(
                "tv_updateTitle: " + context.getString(R.string.version_update_title_multi) + "\n"));
    }

    @Test
    public void oneKeyRepairInTheTabRepairsTwoClonesAndSaysSo() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.galtenor.kxqp.CloneLaunchTest.installOnDevice(app, "com.example.chat", "Chat");
        com.galtenor.kxqp.CloneLaunchTest.installOnDevice(app, "com.example.games", "Games");
        com.galtenor.kxqp.VersionManager.getInstance().addAppForUid("com.example.chat", 0, false);
        com.galtenor.kxqp.VersionManager.getInstance().addAppForUid("com.example.games", 1, false);
        View row = tab().getView().findViewById(R.id.rl_one_key_repair);
        pause();
        row.performClick();
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.reset_sure)));
        String done = context.getString(R.string.repair_success);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !done.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(done, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
            ShadowLooper.idleMainLooper();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theFaqListsItsQuestionsAndATapOpensTheAnswer() {
        open();
        Intent help = new Intent().setClassName(context, tap(R.id.rl_help_feedback));
        Activity faq = Robolectric.buildActivity(HelpCenterActivity.class, help).setup().visible().get();
        android.widget.ListView list = faq.findViewById(R.id.lv_help);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(context.getString(R.string.about_vip_question_1),
                ((TextView) list.getChildAt(0).findViewById(R.id.tx_question)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tx_ask).getVisibility());
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView answer = list.getChildAt(0).findViewById(R.id.tx_ask);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(context.getString(R.string.about_vip_ask_1), answer.getText().toString());
    }

    @Test
    public void croppingAPickedPhotoForTheAvatarLeavesThePhotoAsItIs() {
        UserCenterFragment tab = tab();
        Shadows.shadowOf(center).clearNextStartedActivities();
        Uri picked = Uri.parse("content://media/external/images/media/42");

        tab.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = Shadows.shadowOf(center).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        assertNotEquals(picked, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }
}
