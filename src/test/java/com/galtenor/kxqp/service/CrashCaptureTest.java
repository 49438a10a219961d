package com.galtenor.kxqp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.stubserver.LocalAppServer;
import com.github.obnotix.CrashHandler;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CrashCaptureTest {

    @Test
    public void anUncaughtCrashFromTheStartReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue("installed at the start", handler instanceof CrashHandler);
        Field previous = CrashHandler.class.getDeclaredField("mDefaultHandler");
        previous.setAccessible(true);
        // the host's own handler takes over after the report (without one, the app exits the process)
        previous.set(handler, (Thread.UncaughtExceptionHandler) (t, e) -> { });

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash at start"));
        Intent report = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(CrashReportProcessService.class.getName(), report.getComponent().getClassName());

        LocalAppServer server = new LocalAppServer();
        server.start();
        try {
            List<String> received = server.getReceived(CommonData.CRASH_REPORT_URL);
            Robolectric.buildService(CrashReportProcessService.class, report).create().startCommand(0, 1);
            long end = System.currentTimeMillis() + 10000;
            while (received.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(1, received.size());
            assertTrue(received.get(0).contains("crash at start"));
        } finally {
            server.stop();
        }
    }
}
