package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aStartedCloneStartsTheKeepAliveServiceWhichGoesForegroundAndCallsBack() {
        Intent pg = new Intent(app.getPackageName() + ".action.pg");
        Robolectric.buildService(SmtServService.class, pg).create().startCommand(0, 1);
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        Intent started = shadowApp.getNextStartedService();
        assertEquals(SmtCntService.class.getName(), started.getComponent().getClassName());

        SmtCntService cnt = Robolectric.buildService(SmtCntService.class, started).create().get();
        assertNotNull(Shadows.shadowOf(cnt).getLastForegroundNotification());
        Intent ready = null;
        for (Intent i = shadowApp.getNextStartedService(); i != null; i = shadowApp.getNextStartedService()) {
            if ("com.galtenor.kxqp.action.srvready".equals(i.getAction())) {
                ready = i;
            }
        }
        assertNotNull(ready);
        assertEquals(SmtServService.class.getName(), ready.getComponent().getClassName());
        assertEquals(1, ready.getIntExtra("src", 0));
        assertEquals(1, shadowApp.getBoundServiceConnections().size());
    }
}
