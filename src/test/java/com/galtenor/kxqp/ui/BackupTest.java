package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void addClone(String pkg, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        VersionManager.getInstance().addAppForUid(pkg, uid, false);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    private void confirmDialog() {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.sure));
    }

    private static boolean tap(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theBackupListShowsEveryCloneByUidAndOpensItsBackupScreen() throws Exception {
        addClone("com.example.games", "Games", 1);
        addClone("com.example.chat", "Chat", 0);

        final BackupAppItemListActivity list = Robolectric.buildActivity(BackupAppItemListActivity.class).setup().get();
        final RecyclerView rv = list.findViewById(R.id.backup_app_all_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2 && rv.getChildCount() == 2);

        assertEquals("Chat", ((TextView) rv.getChildAt(0).findViewById(R.id.backup_app_name)).getText().toString());
        assertEquals("1", ((TextView) rv.getChildAt(0).findViewById(R.id.app_uid)).getText().toString());
        assertEquals("2", ((TextView) rv.getChildAt(1).findViewById(R.id.app_uid)).getText().toString());

        rv.getChildAt(1).performClick();
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.games", next.getStringExtra("PackageName"));
        assertEquals(1, next.getIntExtra("Uid", -1));
    }

    private final File save = new File(app.getApplicationInfo().dataDir + "/gameplugins/1/com.example.games/files/save.txt");
    private final File backup = new File(Environment.getExternalStorageDirectory() + "/."
            + VersionManager.getInstance().getDataDirName() + "/game_res/3rd/backup/1/com.example.games/files/save.txt");

    /** Backs up a clone that saved "level 3", then overwrites the save with "level 1"; returns its screen. */
    private BackupActivity backedUpThenPlayedOn() throws Exception {
        addClone("com.example.games", "Games", 1);
        save.getParentFile().mkdirs();
        Files.write(save.toPath(), "level 3".getBytes(StandardCharsets.UTF_8));

        Intent intent = new Intent(app, BackupActivity.class).putExtra("PackageName", "com.example.games")
                .putExtra("Uid", 1).putExtra("AppName", "Games");
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class, intent).setup().get();
        final TextView time = screen.findViewById(R.id.textViewBackupTime);
        assertEquals(app.getString(R.string.never_backup), time.getText().toString());

        screen.findViewById(R.id.buttonBackup).performClick();
        confirmDialog();
        waitFor(() -> app.getString(R.string.backup_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("level 3", new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8));
        assertNotEquals(app.getString(R.string.never_backup), time.getText().toString());

        Files.write(save.toPath(), "level 1".getBytes(StandardCharsets.UTF_8));
        return screen;
    }

    @Test
    public void backupThenRestoreBringsBackTheSavedFile() throws Exception {
        BackupActivity screen = backedUpThenPlayedOn();
        screen.findViewById(R.id.buttonRecovery).performClick();
        confirmDialog();
        waitFor(() -> app.getString(R.string.recovery_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("level 3", new String(Files.readAllBytes(save.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void restoreWhoseBackupFolderIsGoneKeepsTheAppsData() throws Exception {
        BackupActivity screen = backedUpThenPlayedOn();
        backup.delete();
        backup.getParentFile().delete();
        backup.getParentFile().getParentFile().delete();

        screen.findViewById(R.id.buttonRecovery).performClick();
        confirmDialog();
        waitFor(() -> app.getString(R.string.recovery_fail).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("level 1", new String(Files.readAllBytes(save.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void restoreOfACloneNeverBackedUpSaysSo() {
        addClone("com.example.chat", "Chat", 0);
        Intent intent = new Intent(app, BackupActivity.class).putExtra("PackageName", "com.example.chat")
                .putExtra("Uid", 0).putExtra("AppName", "Chat");
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class, intent).setup().get();

        screen.findViewById(R.id.buttonRecovery).performClick();
        assertEquals(app.getString(R.string.never_backup), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void movingACloneDexToTheBackupFolderTakesItOutOfTheApp() throws Exception {
        File dex = new File(app.getApplicationInfo().dataDir + "/gameplugins/com.example.games/com.example.games.dex");
        dex.getParentFile().mkdirs();
        Files.write(dex.toPath(), "dex".getBytes(StandardCharsets.UTF_8));
        File folder = new File(app.getCacheDir(), "moved");
        PlatSdk sdk = PlatSdk.getInstance();
        sdk.sdkAction(0, app);
        sdk.sdkAction(25, folder.getPath());
        sdk.sdkAction(26, "com.example.games", 1, true);

        File moved = new File(folder, "com.example.games/com.example.games.dex");
        assertEquals("dex", new String(Files.readAllBytes(moved.toPath()), StandardCharsets.UTF_8));
        assertFalse(dex.exists());
    }
}
