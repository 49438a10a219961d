package com.galtenor.kxqp.cleanmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.kxqp.cleanmaster.ScanCallback;
import com.galtenor.kxqp.cleanmaster.ScanController;
import com.galtenor.kxqp.cleanmaster.ScanItem;
import com.galtenor.kxqp.cleanmaster.config.CleanConfig;
import com.galtenor.kxqp.cleanmaster.model.WechatApp;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DeepCleanActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String path, int size) throws IOException {
        File file = new File(tmp.getRoot(), "tencent/MicroMsg/0a1b/" + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private void scan() throws Exception {
        scan(tmp.getRoot());
    }

    private void scan(File root) throws Exception {
        CleanConfig.getInstance().setScanPaths(Collections.singletonList(root.getAbsolutePath()));
        final CountDownLatch done = new CountDownLatch(1);
        new ScanController(RuntimeEnvironment.getApplication()).scan(new ScanCallback() {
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
    }

    /** CleanConfig's last accepted tap is static: a tap of an earlier test in this JVM must not count. */
    @org.junit.Before
    public void forgetEarlierTaps() throws Exception {
        java.lang.reflect.Field last = CleanConfig.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @Test
    public void theGuideShowsSizesByTypeAndDeletingTwoImagesRemovesJustThose() throws Exception {
        File[] images = {write("image2/a.jpg", 1000), write("image2/b.jpg", 1000), write("image2/c.jpg", 1000)};
        File voice = write("voice2/v.amr", 2000);
        write("video/m.mp4", 4000);
        write("download/doc.pdf", 500);
        // the copy chosen on SelectActivity, as it stores it
        CleanConfig.getInstance().setSelectedApps(Collections.singletonList(new WechatApp("微信", null, 0, false)));
        scan();

        DeepCleanGuideActivity guide = Robolectric.buildActivity(DeepCleanGuideActivity.class).setup().get();
        CleanConfig config = CleanConfig.getInstance();
        assertEquals(config.formatSize(3000), text(guide, "tv_image_size"));
        assertEquals(config.formatSize(2000), text(guide, "tv_voice_size"));
        assertEquals(config.formatSize(4000), text(guide, "tv_video_size"));
        assertEquals(config.formatSize(500), text(guide, "tv_file_size"));

        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));   // CleanConfig.isFastClick drops quick taps
        guide.findViewById(ResourceUtil.getId(guide, "ll_image")).performClick();
        Intent next = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(DeepCleanActivity.class.getName(), next.getComponent().getClassName());

        DeepCleanActivity deep = Robolectric.buildActivity(DeepCleanActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = null;
        for (Fragment f : deep.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageCleanFragment) {
                grid = f.getView().findViewById(ResourceUtil.getViewId(deep, "gridView"));
            }
        }
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(ResourceUtil.getViewId(deep, "ll_checkbox")).performClick();
        }
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        deep.findViewById(ResourceUtil.getId(deep, "tv_clean_file")).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (images[1].exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, grid.getAdapter().getCount());
        int left = 0;
        for (File f : images) {
            left += f.exists() ? 1 : 0;
        }
        assertEquals(1, left);
        assertTrue(voice.exists());
    }

    @Test
    public void tappingAFileRowViewsItThroughTheAppsFileProvider() throws Exception {
        File root = android.os.Environment.getExternalStorageDirectory();
        File doc = new File(root, "tencent/MicroMsg/0a1b/download/doc.pdf");
        doc.getParentFile().mkdirs();
        java.nio.file.Files.write(doc.toPath(), new byte[500]);
        CleanConfig.getInstance().setSelectedApps(Collections.singletonList(new WechatApp("微信", null, 0, false)));
        scan(root);
        // a device's type map (Robolectric's starts empty)
        Shadows.shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");

        DeepCleanActivity deep = Robolectric.buildActivity(DeepCleanActivity.class,
                new Intent().putExtra("jump_to", 3)).setup().get();
        ShadowLooper.idleMainLooper();
        android.widget.ListView list = null;
        for (Fragment f : deep.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileCleanFragment) {
                list = f.getView().findViewById(ResourceUtil.getId(deep, "listView"));
            }
        }
        list.getAdapter().getView(0, null, list).performClick();
        Intent view = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals(deep.getPackageName() + ".fileprovider", view.getData().getAuthority());
    }

    private static String text(android.app.Activity a, String id) {
        return ((TextView) a.findViewById(ResourceUtil.getId(a, id))).getText().toString();
    }
}
