package com.galtenor.appmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.stubserver.LocalAppServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerAndSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyServerUrlStartsAtTheOneSetting() {
        assertTrue(CommonData.LAUNCHER_VIP_GUIDE_URL.startsWith(CommonData.SERVER_BASE));
        assertTrue(CommonData.SERVER_BASE.startsWith("http://127.0.0.1"));
    }

    @Test
    public void netUtilsTalksToTheLocalServer() throws Exception {
        LocalAppServer server = new LocalAppServer();
        server.start();
        try {
            String url = CommonData.LAUNCHER_VIP_GUIDE_URL;
            assertEquals(1, new JSONObject(NetUtils.get(url)).getInt("code"));
            String posted = NetUtils.postJson(url, "{\"switch\":\"1\"}");
            assertEquals("1", new JSONObject(posted).getJSONObject("data").getString("switch"));
            assertEquals("POST", server.getLastRequest(url).method);
            assertEquals("1", new JSONObject(NetUtils.get(url)).getJSONObject("data").getString("switch"));
            assertNull(NetUtils.get(CommonData.SERVER_BASE + "/no/such/path"));
        } finally {
            server.stop();
        }
        // nothing listens now: a failed request reads as no answer, it does not throw
        assertNull(NetUtils.get(CommonData.LAUNCHER_VIP_GUIDE_URL));
    }

    @Test
    public void prefsReadBackWhatWasWrittenAndRemoveRestoresTheDefault() {
        PrefsHelper.putInt(context, "t", "n", 5);
        PrefsHelper.putBoolean(context, "t", "b", true);
        assertEquals(5, PrefsHelper.getInt(context, "t", "n", 0));
        assertEquals(Integer.valueOf(5), PrefsHelper.get(context, "t", "n", 0));
        assertEquals(Boolean.TRUE, PrefsHelper.get(context, "t", "b", false));
        PrefsHelper.remove(context, "t", "n");
        assertEquals(7, PrefsHelper.getInt(context, "t", "n", 7));
    }

    @Test
    public void grantingSwitchesStayOffUntilTheServerConfigTurnsThemOn() {
        assertFalse(GlobalConfigStore.isTrialEnabled(context));
        assertFalse(GlobalConfigStore.isShowVipRights(context));
        PrefsHelper.putString(context, "global_config_from_server", "config_value_all",
                "{\"code\":0,\"data\":{\"trial\":1,\"bz1show\":1}}");
        assertTrue(GlobalConfigStore.isTrialEnabled(context));
        assertTrue(GlobalConfigStore.isShowVipRights(context));
    }

    @Test
    public void aSwitchWithAnUnreadableNumberDoesNotLoseTheOthers() {
        ParseJsonToSaveSpUtil.saveJsonToSp(context, "[{\"spFileName\":\"a\",\"keyValues\":["
                + "{\"keyName\":\"n\",\"value\":\"x\",\"valueType\":1},"
                + "{\"keyName\":\"s\",\"value\":\"v\",\"valueType\":4}]},"
                + "{\"spFileName\":\"b\",\"keyValues\":[{\"keyName\":\"on\",\"value\":\"true\",\"valueType\":5}]}]");
        assertEquals("v", PrefsHelper.getString(context, "a", "s", ""));
        assertTrue(PrefsHelper.getBoolean(context, "b", "on", false));
    }
}
