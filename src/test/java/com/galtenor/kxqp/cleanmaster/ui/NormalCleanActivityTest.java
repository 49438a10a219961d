package com.galtenor.kxqp.cleanmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galtenor.appmanager.util.ResourceUtil;
import com.galtenor.kxqp.cleanmaster.config.CleanConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class NormalCleanActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String path, int size) throws IOException {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static String text(Activity a, String id) {
        return ((TextView) a.findViewById(ResourceUtil.getId(a, id))).getText().toString();
    }

    @Test
    public void theScanShowsTheMatchingFilesByCategoryAndCleaningDeletesJustTheJunk() throws Exception {
        File cache = write("tencent/MicroMsg/0a1b/cache/a", 1000);
        File temp = write("tencent/MicroMsg/0a1b/xlog/b.xlog", 500);
        File image = write("tencent/MicroMsg/0a1b/image2/c.jpg", 2000);
        File db = write("tencent/MicroMsg/0a1b/EnMicroMsg.db", 4000);   // matches no rule
        File song = write("Music/song.mp3", 8000);                       // outside the scan folders
        CleanConfig.getInstance().setScanPaths(Collections.singletonList(tmp.getRoot().getAbsolutePath()));

        NormalCleanActivity activity = Robolectric.buildActivity(NormalCleanActivity.class).setup().get();
        TextView state = activity.findViewById(ResourceUtil.getId(activity, "tv_scan_state"));
        String finished = ResourceUtil.getString(activity, "wechat_clean_scan_finished");
        long end = System.currentTimeMillis() + 10000;
        while (!finished.equals(state.getText().toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        CleanConfig config = CleanConfig.getInstance();
        assertEquals(config.formatSize(1000), text(activity, "tv_cache_total"));
        assertEquals(config.formatSize(500), text(activity, "tv_temp_total"));
        assertEquals(config.formatSize(2000), text(activity, "tv_media_total"));
        assertEquals(config.formatSize(3500), text(activity, "tv_scan_size"));

        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));   // CleanConfig.isFastClick drops quick taps
        activity.findViewById(ResourceUtil.getId(activity, "btn_clean_junk")).performClick();
        Intent next = null;
        end = System.currentTimeMillis() + 5000;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertFalse(cache.exists());
        assertFalse(temp.exists());
        assertTrue(image.exists() && db.exists() && song.exists());
        assertEquals(DeepCleanGuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1500L, next.getLongExtra("cleaned_memory", 0));
    }
}
