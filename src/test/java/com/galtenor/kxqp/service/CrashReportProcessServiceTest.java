package com.galtenor.kxqp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.stubserver.LocalAppServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportProcessServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private CrashReportProcessService crash(String pkg) {
        Intent intent = new Intent(context.getPackageName() + ".action.appcrash")
                .putExtra("pkg", pkg)
                .putExtra("exception", new IllegalStateException("boom"));
        return Robolectric.buildService(CrashReportProcessService.class, intent).create().startCommand(0, 1).get();
    }

    private static boolean waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return done.call();
    }

    @Test
    public void aReportIsKeptUntilTheServerTakesIt() throws Exception {
        final File dir = new File(context.getFilesDir(), "crash_reports");
        final CrashReportProcessService first = crash("com.example.game");   // nothing listens yet: the report waits on disk
        // its upload try is over before the server starts
        assertTrue(waitFor(() -> org.robolectric.Shadows.shadowOf(first).isStoppedBySelf()));
        assertEquals(1, dir.list().length);

        LocalAppServer server = new LocalAppServer();
        server.start();
        try {
            final List<String> received = server.getReceived(CommonData.CRASH_REPORT_URL);
            crash("com.example.other");   // sends both waiting reports
            assertTrue(waitFor(() -> received.size() == 2 && dir.list().length == 0));
            String all = received.get(0) + received.get(1);
            assertTrue(all.contains("com.example.game"));
            assertTrue(all.contains("boom"));
        } finally {
            server.stop();
        }
        assertEquals(0, dir.list().length);
    }
}
