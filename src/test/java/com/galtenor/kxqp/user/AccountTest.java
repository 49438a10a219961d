package com.galtenor.kxqp.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.appmanager.util.ConfigManager;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.StartApp;
import com.galtenor.stubserver.AccountEndpoints;
import com.galtenor.stubserver.LocalAppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    public static final String PHONE = "13800138000";
    private final Context context = RuntimeEnvironment.getApplication();
    private LocalAppServer server;
    private AccountEndpoints accounts;

    @Before
    public void setUp() throws Exception {
        StartApp.hostStorage();
        server = new LocalAppServer();
        server.start();
        accounts = accountsOf(server);
    }

    /** The server's account stand-in (registered by LocalAppServer; by hand on an older build of it). */
    public static AccountEndpoints accountsOf(LocalAppServer server) throws Exception {
        try {
            return (AccountEndpoints) LocalAppServer.class.getField("accounts").get(server);
        } catch (NoSuchFieldException e) {
            AccountEndpoints accounts = new AccountEndpoints();
            accounts.registerOn(server);
            return accounts;
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    static View in(LoginActivity a, Class<? extends Fragment> type, int id) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void type(View v, String text) {
        ((TextView) v).setText(text);
    }

    static LoginActivity enterAccount(Context context, String account) throws Exception {
        return enterAccount(Robolectric.buildActivity(LoginActivity.class, new Intent(context, LoginActivity.class)).setup(), account);
    }

    static LoginActivity enterAccount(ActivityController<LoginActivity> controller, String account) throws Exception {
        final LoginActivity login = controller.get();
        type(in(login, AccountInputFragment.class, R.id.et_input_account), account);
        in(login, AccountInputFragment.class, R.id.btn_next_step).performClick();
        waitFor(() -> login.fragmentType != 0);
        return login;
    }

    /** Registers PHONE with the code the server sent; returns the activity, logged in. */
    public static LoginActivity register(final Context context, final AccountEndpoints accounts, String pwd) throws Exception {
        final LoginActivity login = enterAccount(context, PHONE);
        assertEquals(2, login.fragmentType);
        assertEquals(PHONE, ((TextView) in(login, RegisterFragment.class, R.id.tv_account)).getText().toString());
        in(login, RegisterFragment.class, R.id.tv_get_indentify_code).performClick();
        waitFor(() -> !context.getSharedPreferences("MSG_INDENTIFY_CODE", 0).getString("MSG_CODE_" + PHONE, "").isEmpty());
        type(in(login, RegisterFragment.class, R.id.et_set_password), pwd);
        type(in(login, RegisterFragment.class, R.id.et_input_identify_code), accounts.getIssuedCode(PHONE));
        in(login, RegisterFragment.class, R.id.tv_register).performClick();
        waitFor(() -> ConfigManager.getInstance().isLoggedIn(context));
        return login;
    }

    /** Registers as register does; returns the account id (rid) the app keeps for the signed-in user. */
    public static String registeredRid(Context context, AccountEndpoints accounts) throws Exception {
        register(context, accounts, "abc123");
        return String.valueOf(context.getSharedPreferences("USERINFO", 0).getInt("USER_ID", 0));
    }

    @Test
    public void registeringANewPhoneWithTheSentCodeLogsIn() throws Exception {
        LoginActivity login = register(context, accounts, "abc123");
        assertTrue(accounts.isRegistered(PHONE));
        assertEquals(PHONE, context.getSharedPreferences("USERINFO", 0).getString(CommonData.USER_PHONENUMBER, ""));
        waitFor(login::isFinishing);
    }

    @Test
    public void aWrongCodeIsRefusedAndNothingIsRegistered() throws Exception {
        LoginActivity login = enterAccount(context, PHONE);
        in(login, RegisterFragment.class, R.id.tv_get_indentify_code).performClick();
        waitFor(() -> accounts.getIssuedCode(PHONE) != null);
        type(in(login, RegisterFragment.class, R.id.et_set_password), "abc123");
        String wrong = accounts.getIssuedCode(PHONE).equals("000000") ? "111111" : "000000";
        type(in(login, RegisterFragment.class, R.id.et_input_identify_code), wrong);
        in(login, RegisterFragment.class, R.id.tv_register).performClick();
        assertEquals(context.getString(R.string.user_get_code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(accounts.isRegistered(PHONE));
    }

    @Test
    public void theGetCodeButtonComesBackAfterItsMinuteAlsoWhenThePageWasLeftMeanwhile() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                new Intent(context, LoginActivity.class)).setup();
        LoginActivity login = enterAccount(controller, PHONE);
        final View getCode = in(login, RegisterFragment.class, R.id.tv_get_indentify_code);
        getCode.performClick();
        waitFor(() -> getCode.getVisibility() == View.GONE);
        assertEquals(context.getString(R.string.user_get_code_has_send), ShadowToast.getTextOfLatestToast());

        controller.pause().stop().restart().start().resume();
        for (int second = 0; second <= 60; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(View.VISIBLE, getCode.getVisibility());
    }

    @Test
    public void anEmptyAccountFieldKeepsNextDisabled() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(in(login, AccountInputFragment.class, R.id.et_input_account), "");
        assertFalse(in(login, AccountInputFragment.class, R.id.btn_next_step).isEnabled());
    }

    @Test
    public void afterLogoutThePasswordLogsInAndAWrongOneIsRefused() throws Exception {
        register(context, accounts, "abc123");
        // the first commit has no log-out path: the login flag is cleared by hand
        ConfigManager.getInstance().setFlag(context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS), CommonData.USER_STATUS, false);
        LoginActivity login = enterAccount(context, PHONE);
        assertEquals(1, login.fragmentType);
        type(in(login, LoginFragment.class, R.id.et_input_password), "wrong99");
        in(login, LoginFragment.class, R.id.tv_login).performClick();
        waitFor(() -> context.getString(R.string.check_account_pwd).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ConfigManager.getInstance().isLoggedIn(context));
        type(in(login, LoginFragment.class, R.id.et_input_password), "abc123");
        in(login, LoginFragment.class, R.id.tv_login).performClick();
        waitFor(() -> ConfigManager.getInstance().isLoggedIn(context));
    }

    @Test
    public void changingThePhoneMovesTheAccountToTheNewNumber() throws Exception {
        register(context, accounts, "abc123");
        ActivityController<UserInfoEditActivity> page = Robolectric.buildActivity(UserInfoEditActivity.class).setup();
        assertEquals(PHONE, ((TextView) page.get().findViewById(R.id.center_phone_value)).getText().toString());
        page.get().findViewById(R.id.center_phone).performClick();
        Intent opened = org.robolectric.Shadows.shadowOf(page.get()).getNextStartedActivity();
        final ChangePhoneNumActivity change = Robolectric.buildActivity(ChangePhoneNumActivity.class, opened).setup().get();
        assertEquals("138****8000", ((TextView) change.findViewById(R.id.old_phone_number)).getText().toString());
        final String newPhone = "13900139000";
        changePhone(change, newPhone);
        assertTrue(accounts.isRegistered(newPhone));
        assertFalse(accounts.isRegistered(PHONE));
        page.pause().resume();
        assertEquals(newPhone, ((TextView) page.get().findViewById(R.id.center_phone_value)).getText().toString());
    }

    /** On the change-phone page: the code to the old phone, then the new phone with its code. */
    private void changePhone(ChangePhoneNumActivity change, final String newPhone) throws Exception {
        final String sentBefore = accounts.getIssuedCode(PHONE);
        change.findViewById(R.id.tv_get_indentify_code).performClick();
        waitFor(() -> accounts.getIssuedCode(PHONE) != null && !accounts.getIssuedCode(PHONE).equals(sentBefore)
                && accounts.getIssuedCode(PHONE).equals(context.getSharedPreferences("MSG_INDENTIFY_CODE", 0).getString("MSG_CODE_" + PHONE, "")));
        type(change.findViewById(R.id.et_input_identify_code), accounts.getIssuedCode(PHONE));
        change.findViewById(R.id.identify_bound_new).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(change).getNextStartedActivity();
        assertEquals(BoundPhoneNumActivity.class.getName(), next.getComponent().getClassName());

        BoundPhoneNumActivity bind = Robolectric.buildActivity(BoundPhoneNumActivity.class, next).setup().get();
        type(bind.findViewById(R.id.et_input_phone), newPhone);
        bind.findViewById(R.id.tv_get_indentify_code).performClick();
        waitFor(() -> !context.getSharedPreferences("MSG_INDENTIFY_CODE", 0).getString("MSG_CODE_" + newPhone, "").isEmpty());
        type(bind.findViewById(R.id.et_input_identify_code), accounts.getIssuedCode(newPhone));
        bind.findViewById(R.id.identify_bound_new).performClick();
        waitFor(() -> newPhone.equals(context.getSharedPreferences("USERINFO", 0).getString(CommonData.USER_PHONENUMBER, "")));
    }

    @Test
    public void bindingAnEmailFromTheAccountPageShowsTheNewAddress() throws Exception {
        register(context, accounts, "abc123");
        final String email = "user@example.com";
        ActivityController<UserInfoEditActivity> page = Robolectric.buildActivity(UserInfoEditActivity.class).setup();
        assertEquals(context.getString(R.string.center_not_bound),
                ((TextView) page.get().findViewById(R.id.center_email_value)).getText().toString());
        page.get().findViewById(R.id.center_email).performClick();
        Intent opened = org.robolectric.Shadows.shadowOf(page.get()).getNextStartedActivity();
        bindEmail(opened, email);
        assertEquals(email, accounts.getEmail(PHONE));
        page.pause().resume();
        assertEquals(email, ((TextView) page.get().findViewById(R.id.center_email_value)).getText().toString());

        BoundEmailActivity shown = Robolectric.buildActivity(BoundEmailActivity.class).setup().get();
        assertEquals("us***r@example.com", ((TextView) shown.findViewById(R.id.tv_cur_email)).getText().toString());
    }

    private void bindEmail(Intent opened, final String email) throws Exception {
        BoundEmailActivity bind = Robolectric.buildActivity(BoundEmailActivity.class, opened).setup().get();
        type(bind.findViewById(R.id.et_input_email), email);
        bind.findViewById(R.id.tv_get_identify_code).performClick();
        waitFor(() -> accounts.getIssuedCode(email) != null);
        type(bind.findViewById(R.id.et_input_identify_code), accounts.getIssuedCode(email));
        bind.findViewById(R.id.tv_sure).performClick();
        waitFor(bind::isFinishing);
    }

    @Test
    public void unbindingTheEmailRightAfterAPhoneChangeWorks() throws Exception {
        register(context, accounts, "abc123");
        final String email = "user@example.com";
        bindEmail(new Intent(context, BoundEmailActivity.class), email);
        changePhone(Robolectric.buildActivity(ChangePhoneNumActivity.class).setup().get(), "13900139000");

        final BoundEmailActivity unbind = Robolectric.buildActivity(BoundEmailActivity.class).setup().get();
        unbind.findViewById(R.id.tv_sure).performClick();
        final String sentBefore = accounts.getIssuedCode(email);
        com.galtenor.kxqp.points.PointsTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.relieve_bound));
        waitFor(() -> accounts.getIssuedCode(email) != null && !accounts.getIssuedCode(email).equals(sentBefore)
                && accounts.getIssuedCode(email).equals(context.getSharedPreferences("MSG_INDENTIFY_CODE", 0).getString("MSG_CODE_" + email, "")));
        type(unbind.findViewById(R.id.et_input_identify_code), accounts.getIssuedCode(email));
        unbind.findViewById(R.id.tv_sure).performClick();
        waitFor(unbind::isFinishing);
        assertEquals("", accounts.getEmail("13900139000"));
    }

    @Test
    public void aUserWhoPaidBeforeLoginCannotBackOutOfLogin() {
        context.getSharedPreferences("pay_pre_use_file", 0).edit().putBoolean("user_pay_success", true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(context, LoginActivity.class).putExtra("payPreToLogin", true)).setup().get();
        login.onBackPressed();
        assertFalse(login.isFinishing());
    }
}
