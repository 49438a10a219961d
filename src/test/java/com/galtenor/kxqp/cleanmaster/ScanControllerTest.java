package com.galtenor.kxqp.cleanmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galtenor.kxqp.cleanmaster.config.CleanConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ScanControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void junkInTheCloneWechatCacheIsFoundAndSummed() throws Exception {
        File root = tmp.getRoot();
        for (String name : new String[]{"a", "b", "c"}) {
            write(new File(root, "Android/data/com.tencent.mm/cache/" + name), 100 * 1024);
        }
        write(new File(root, "Music/song.mp3"), 1000);   // outside the clone's WeChat folders
        CleanConfig.getInstance().setScanPaths(Collections.singletonList(root.getAbsolutePath()));

        final CountDownLatch done = new CountDownLatch(1);
        ScanController controller = new ScanController(RuntimeEnvironment.getApplication());
        controller.scan(new ScanCallback() {
            public void onStarted() { }
            public void onPathScanned(String path) { }
            public void onProgress(String path, long id, int result, boolean finish) { }
            public void onItemFound(String scanPath, ScanItem item) { }
            public void onCancelled() { }
            public void onFinished() {
                done.countDown();
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            done.await(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, done.getCount());
        assertEquals(3, controller.resultsByCategory.get(1001).size());
        assertNull(controller.resultsByCategory.get(1003));
        assertEquals(3 * 100 * 1024, controller.totalSize);
        assertTrue(CleanConfig.getInstance().getData() != null);
    }
}
