/*
 * Shows one app copy, named by the "PackageName", "Uid" and "AppName" extras of the launching
 * Intent, with its icon, slot number and last backup time, and lets the user back up or restore
 * that copy's plugin data folder. Each button first passes checkBusy, then opens a confirm dialog.
 * On confirm, showProgress sets the busy flag and shows an animated overlay. A background thread
 * then stops the app, deletes the destination tree and copies the source tree into it with
 * copyFolder. The thread reports the result to BackupHandler as message codes 0 to 3, which hide
 * the overlay, clear the flag and show a toast on the main thread.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galtenor.kxqp.AppHelper;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.common.PrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppIconCache;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.swipe.GlobalConfigStore;
import com.galtenor.kxqp.swipe.notch.NotchHelper;
import com.galtenor.appmanager.util.DialogUtil;
import com.galtenor.appmanager.util.ImageLoaderUtil;
import com.galtenor.appmanager.util.ThreadUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class BackupActivity extends BaseFragmentActivity {
    /**
     * Created in onCreate. Worker threads use it to post view updates and result codes back to the
     * main thread.
     */
    private BackupHandler handler;
    /**
     * Last backup time in epoch milliseconds, or -1 when none is stored. It is read from
     * PrefsHelper in onCreate and showRecoveryDialog, and set after a successful backup.
     */
    private long backupTime = -1;
    private TextView backupTimeView;
    private ConstraintLayout progressLayout;
    /**
     * Busy flags read by checkBusy. showProgress sets them on the main thread before the worker
     * starts, and the toast methods clear them when the result message arrives.
     */
    private boolean backingUp = false;
    private boolean recovering = false;

    /**
     * Wraps the raw bitmap and hands it, with the package name and uid, to
     * AppHelper.getAppIconBitmap. The returned bitmap is wrapped again for display.
     */
    private BitmapDrawable toBadgedDrawable(GaltenorAppInfo appInfo, Bitmap bm) {
        BitmapDrawable iconDrawable = new BitmapDrawable(bm);
        Bitmap badgedIcon = AppHelper.getAppIconBitmap(this, iconDrawable, appInfo.getAppPackageName(),
                appInfo.getUid());
        return new BitmapDrawable(badgedIcon);
    }

    /**
     * Under the app's data folder, as the engine keeps it. uid 0 gives "<dataDir>/gameplugins/com.foo";
     * uid 3 gives "<dataDir>/gameplugins/3/com.foo".
     */
    private String getPluginPath(int uid, String packageName) {
        return getApplicationInfo().dataDir + "/gameplugins/" + (uid == 0 ? "" : (uid + "/"))
                + packageName;
    }

    /**
     * Backups sit under a hidden folder on external storage named from VersionManager's data dir
     * name. Unlike getPluginPath, uid 0 keeps its own segment: uid 0, "com.foo" gives
     * "<external>/.<dataDirName>/game_res/3rd/backup/0/com.foo".
     */
    private String getBackupPath(int uid, String packageName) {
        return Environment.getExternalStorageDirectory().toString() + "/." + VersionManager.getInstance().getDataDirName() + "/game_res/3rd/backup/" + uid + "/" + packageName;
    }

    /**
     * Mode 0 is backup and mode 1 is recovery. Any other mode still shows the overlay and the
     * animation, but sets no flag or text.
     */
    private void showProgress(int mode) {
        try {
            progressLayout.setVisibility(View.VISIBLE);
            // Relies on the layout order: child 0 must be a TextView and child 1 an ImageView.
            // Otherwise the cast throws, and the catch only prints the trace.
            TextView progressTextView = (TextView) progressLayout.getChildAt(0);
            ImageView progressBar = (ImageView) progressLayout.getChildAt(1);

            if (mode == 0) {
                backingUp = true;
                CharSequence progressText = getResources().getText(AppResources.string.backup_in_progress);
                progressTextView.setText(progressText);
            } else if (mode == 1) {
                recovering = true;
                CharSequence progressText = getResources().getText(AppResources.string.recovery_in_progress);
                progressTextView.setText(progressText);
            }
            progressTextView.setTextColor(getResources().getColor(AppResources.color.text_color_white));
            progressBar.setImageResource(AppResources.drawable.loading_round);
            // The cast needs loading_round to be an animation-list drawable. The animation does
            // not play until start is called.
            AnimationDrawable animationDrawable = (AnimationDrawable) progressBar.getDrawable();
            animationDrawable.start();
            progressLayout.setFocusable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from BackupHandler on the main thread. It hides the overlay and clears the flag for the
     * finished mode. If progressLayout is null it returns before clearing the flag.
     */
    private void showSuccessToast(int mode) {
        try {
            if (progressLayout == null) {
                return;
            }
            progressLayout.setVisibility(View.GONE);

            Toast successToast = null;
            if (mode == 0) {
                backingUp = false;
                successToast = Toast.makeText(this,
                        getResources().getText(AppResources.string.backup_success), Toast.LENGTH_SHORT);
            } else if (mode == 1) {
                recovering = false;
                successToast = Toast.makeText(this,
                        getResources().getText(AppResources.string.recovery_success), Toast.LENGTH_SHORT);
            } else {
                // Unknown modes hide the overlay but show no toast and clear no flag.
                return;
            }
            successToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors showSuccessToast with the failure texts. It is reached for codes 1 and 3, including
     * a recovery stopped early because the backup folder was unusable.
     */
    private void showFailureToast(int mode) {
        try {
            if (progressLayout == null) {
                return;
            }
            progressLayout.setVisibility(View.GONE);
            Toast failToast = null;
            if (mode == 0) {
                backingUp = false;
                failToast = Toast.makeText(this,
                        getResources().getText(AppResources.string.backup_fail), Toast.LENGTH_SHORT);
            } else if (mode == 1) {
                recovering = false;
                failToast = Toast.makeText(this,
                        getResources().getText(AppResources.string.recovery_fail), Toast.LENGTH_SHORT);
            } else {
                return;
            }
            failToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The backup flow. checkBusy runs first so a dialog cannot open while another job is running.
     */
    private void showBackupDialog(Context context, int uid, String packageName) {
        if (checkBusy()) {
            return;
        }
        Dialog dialog = new DialogUtil.DialogBuilder()
                .setLeftText(getResources().getString(AppResources.string.cap_cancel))
                .setRightText(getResources().getString(AppResources.string.sure))
                .setContent(getResources().getString(AppResources.string.confirm_backup))
                .setClickListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(final Dialog dialog) {
                        // Called on the main thread before the worker starts, so the flag is
                        // already set if the user taps again before the thread runs.
                        showProgress(0);
                        ThreadUtil.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                backingUp = true;
                                // The app is stopped first so it is not writing into its data
                                // folder while the copy runs.
                                PlatSdk.getInstance().stopApp(context, packageName, uid);

                                // 备份内容
                                String backupPath = getBackupPath(uid, packageName);
                                String originalPath = getPluginPath(uid, packageName);

                                // The old backup is removed first, so files the app has since
                                // deleted do not survive into the new backup. The result is
                                // ignored; a missing folder just returns false.
                                deletePath(backupPath);

                                if (copyFolder(originalPath, backupPath)) {
                                    backupTime = System.currentTimeMillis();
                                    // The time text is posted to the main thread because views may
                                    // only be changed there.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            backupTimeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(backupTime));
                                        }
                                    });

                                    // The key joins package name and uid, for example "com.foo"
                                    // with uid 3 gives "com.foo3". onCreate and showRecoveryDialog
                                    // read the same key.
                                    PrefsHelper.putLong(BackupActivity.this, "app_backup_data", packageName + uid, backupTime);

                                    // Code 0 leads to showSuccessToast(0), and code 1 to
                                    // showFailureToast(0).
                                    handler.sendEmptyMessage(0);
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                                backingUp = false;
                            }
                        });
                        dialog.dismiss();
                    }
                }).build(this);
        if (dialog != null) {
            dialog.show();
        }

    }

    /**
     * The restore flow. The argument order (packageName, uid) differs from showBackupDialog. The
     * stored time is re-read here, so a backup made earlier in this session is found.
     */
    private void showRecoveryDialog(Context context, String packageName, int uid) {
        if (checkBusy()) {
            return;
        }
        backupTime = PrefsHelper.getLong(BackupActivity.this, "app_backup_data", packageName + uid, -1L);
        // -1 means no backup was ever recorded for this key, so the dialog is skipped and a toast
        // is shown instead.
        if (backupTime != -1) {
            Dialog dialog = new DialogUtil.DialogBuilder()
                    .setLeftText(getResources().getString(AppResources.string.cap_cancel))
                    .setRightText(getResources().getString(AppResources.string.sure))
                    .setContent(getResources().getString(AppResources.string.confirm_recovery))
                    .setClickListener(new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onClickRight(final Dialog dialog) {
                            showProgress(1);
                            ThreadUtil.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    recovering = true;
                                    PlatSdk.getInstance().stopApp(context, packageName, uid);

                                    // 恢复内容
                                    String backupPath = getBackupPath(uid, packageName);
                                    String originalPath = getPluginPath(uid, packageName);

                                    File backupDir = new File(backupPath);
                                    // Checks the backup before anything is deleted. If the backup
                                    // folder is missing or unreadable, the live plugin folder is
                                    // left untouched and code 3 reports the failure.
                                    if (!backupDir.isDirectory() || !backupDir.canRead()) {
                                        handler.sendEmptyMessage(3);
                                        return;
                                    }

                                    // The live folder is emptied first, so the result holds
                                    // exactly the backup's files. If the copy then fails, the
                                    // folder keeps only what was copied before the failure.
                                    deletePath(originalPath);

                                    if (copyFolder(backupPath, originalPath)) {
                                        // Code 2 leads to showSuccessToast(1), and code 3 to
                                        // showFailureToast(1).
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        handler.sendEmptyMessage(3);
                                    }
                                }
                            });
                            dialog.dismiss();
                        }
                    }).build(this);

            if (dialog != null) {
                dialog.show();
            }
        } else {
            Toast.makeText(this, getResources().getString(AppResources.string.never_backup), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the matching entry in InitialData's list for this uid, then tries icon sources in
     * order. First the bitmap held on the info object, then AppIconCache keyed by icon path, then
     * NotchHelper.decodeIcon. Last, Glide loads the icon path as a file. The first three results
     * are badged through toBadgedDrawable; the Glide result is set into the view unbadged.
     */
    private void loadAppIcon(String packageName, final int uid, ImageView imageView) {
        final List<GaltenorAppInfo> listAppInfoDatas = InitialData.getInstance(this).getAppList(-1, uid);
        GaltenorAppInfo appInfo = null;

        String appIconPath = null;
        for (GaltenorAppInfo info : listAppInfoDatas) {
            if (TextUtils.equals(info.getAppPackageName(), packageName)) {
                appInfo = info;
                appIconPath = info.getIconPath();
                break;
            }
        }
        final GaltenorAppInfo appInfoF = appInfo;
        BitmapDrawable bd = null;
        Bitmap appIcon;
        if ((appIcon = appInfoF.getAppIcon()) != null) {
            bd = toBadgedDrawable(appInfoF, appIcon);
        } else if ((appIcon = AppIconCache.getInstance(BackupActivity.this).get(appInfoF.getIconPath())) != null) {
            bd = toBadgedDrawable(appInfoF, appIcon);
        }
        // decodeIcon is only tried when the icon path is non-empty and contains no path separator,
        // so it is a bare name rather than a file path.
        if (bd == null && !TextUtils.isEmpty(appIconPath) && !appIconPath.contains(File.separator)) {
            Bitmap bitmap = null;
            try {
                bitmap = NotchHelper.decodeIcon(this, appIconPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                bd = toBadgedDrawable(appInfoF, bitmap);
            }
        }
        Log.d("BackupActivity", "ZMKJTEST appIconPath = " + appIconPath + ", bd = " + bd + ", appInfo count = " + appInfo.count + ", " + appInfo.getAppName());
        if (bd == null) {
            try {
                if (appIconPath != null && appIconPath.contains(appInfo.getAppPackageName() + "_" + appInfo.getUid())) {
                    ImageLoader imageLoader = ImageLoaderUtil.getImageLoader();
                    if (imageLoader != null) {
                        imageLoader.getDiskCache().remove("file://" + appIconPath);
                    }
                }
                Glide.with(this).asBitmap().load(new File(appIconPath)).placeholder(AppResources.drawable.default_icon).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Log.d("BackupActivity", "onResourceReady: " + resource);
                        // Stores the loaded bitmap on the info object, so a later call finds it in
                        // the first branch. Returning false lets Glide put the bitmap into the
                        // ImageView itself.
                        appInfoF.setIcon(resource);
                        BitmapDrawable bd = new BitmapDrawable(BackupActivity.this.getResources(), resource);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Log.d("BackupActivity", "onLoadFailed: " + e.getMessage());
                        // Returning false leaves the failure to Glide's normal handling for the
                        // target.
                        return false;
                    }
                }).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            imageView.setImageDrawable(bd);
        }
    }

    /**
     * Returns false for a missing path or a directory. Only a regular file is deleted.
     */
    public boolean deleteSingleFile(String fileName) {
        File file = new File(fileName);
        if (file.isFile() && file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Copies files in blocks, recursing into subfolders. Returns false on the first missing,
     * non-file or unreadable entry, leaving what was already copied. A failed subfolder also makes
     * it return false.
     */
    public boolean copyFolder(String oldPath, String newPath) {
        try {
            // 如果目标文件夹不存在则新建文件夹
            File newFolder = new File(newPath);
            if (!newFolder.exists()) {
                if (!newFolder.mkdirs()) {
                    Log.e("--Method--", "copyFolder: cannot create directory.");
                    return false;
                }
            }

            File oldFolder = new File(oldPath);
            // File.list returns null when oldPath is not a readable directory. The loop then
            // throws, and the catch below turns that into false.
            String[] files = oldFolder.list();

            for (String file : files) {
                File temp;
                // Avoids a doubled separator: "a/b" and "a/b/" both give "a/b/x" for entry "x".
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file);
                } else {
                    temp = new File(oldPath + File.separator + file);
                }

                if (!temp.isDirectory()) {
                    if (temp.exists()) {
                        if (temp.isFile()) {
                            // 检查文件是否可读
                            if (temp.canRead()) {
                                FileInputStream input = new FileInputStream(temp);
                                try {
                                    // The target keeps the source file name. An existing file of
                                    // that name is overwritten.
                                    FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()).toString());
                                    try {
                                        byte[] b = new byte[1024];

                                        int len;
                                        // Copies in 1024-byte blocks. A 2500-byte file is written
                                        // as 1024, 1024 and 452 bytes, then read returns -1 and
                                        // the loop ends.
                                        while ((len = input.read(b)) != -1) {
                                            output.write(b, 0, len);
                                        }
                                        output.flush();
                                    } finally {
                                        output.close();
                                    }
                                } finally {
                                    input.close();
                                }
                            } else {
                                Log.e("--Method--", "copyFolder:  oldFile cannot read.");
                                return false;
                            }
                        } else {
                            Log.e("--Method--", "copyFolder:  oldFile not file.");
                            return false;
                        }
                    } else {
                        Log.e("--Method--", "copyFolder:  oldFile not exist.");
                        return false;
                    }
                } else {
                    // Subfolders are copied depth-first. A failure inside one stops the copy of
                    // the remaining entries at this level too.
                    if (!copyFolder(oldPath + "/" + file, newPath + "/" + file)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes depth-first and returns false for a missing path or a non-directory. The folder
     * itself is deleted only after all its entries are gone.
     */
    public boolean deleteFolder(String folderPath) {
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        File dirFile = new File(folderPath);
        boolean flag = true;
        if (dirFile.exists() && dirFile.isDirectory()) {
            File[] files = dirFile.listFiles();

            for (File file : files) {
                if (file.isFile()) {
                    // flag is overwritten for each entry, so the break below is what stops at the
                    // first failure. Later entries and the folder itself are then left in place.
                    flag = deleteSingleFile(file.getAbsolutePath());
                } else {
                    flag = deleteFolder(file.getAbsolutePath());
                }

                if (!flag) {
                    break;
                }
            }

            if (!flag) {
                return false;
            } else {
                return dirFile.delete();
            }
        } else {
            return false;
        }
    }

    /**
     * Sends files to deleteSingleFile and folders to deleteFolder. Returns false when nothing
     * exists at the path.
     */
    public boolean deletePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        } else {
            if (file.isFile()) {
                return deleteSingleFile(path);
            } else {
                return deleteFolder(path);
            }
        }
    }

    /**
     * Shows a toast and returns true while a job runs. Backup is checked before recovery, so only
     * one toast appears.
     */
    private boolean checkBusy() {
        if (backingUp) {
            Toast.makeText(this, getResources().getString(AppResources.string.please_wait_for_backup), Toast.LENGTH_SHORT).show();
            return true;
        }
        if (recovering) {
            Toast.makeText(this, getResources().getString(AppResources.string.please_wait_for_recovery), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Back is ignored while a backup or restore runs, so the screen cannot close mid-job.
     */
    @Override
    public void onBackPressed() {
        if (!checkBusy()) {
            super.onBackPressed();
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_backup);
        handler = new BackupHandler(this);

        // A standard position of 8 gives both buttons the purple checked color; any other value
        // gives the default checked color.
        int standardPosition = GlobalConfigStore.getStandardPosition(BackupActivity.this);

        final Intent intent = getIntent();
        final String packageName = intent.getStringExtra("PackageName");
        // A missing "Uid" extra falls back to 0.
        final int uid = intent.getIntExtra("Uid", 0);
        String appName = intent.getStringExtra("AppName");
        // Uses the same "packageName + uid" key that the backup flow writes.
        backupTime = PrefsHelper.getLong(BackupActivity.this, "app_backup_data", packageName + uid, -1L);
        {
            backupTimeView = (TextView) findViewById(AppResources.id.textViewBackupTime);
            TextView appNameView = (TextView) findViewById(AppResources.id.textViewAppName);
            TextView spaceView = (TextView) findViewById(AppResources.id.textViewSpace);
            ImageView iconView = (ImageView) findViewById(AppResources.id.imageViewIcon);
            progressLayout = (ConstraintLayout) findViewById(AppResources.id.progress_layout);

            Button recoveryButton = (Button) findViewById(AppResources.id.buttonRecovery);
            Button backupButton = (Button) findViewById(AppResources.id.buttonBackup);
            if (standardPosition == 8) {
                recoveryButton.setBackgroundColor(getResources().getColor(AppResources.color.standard_position_text_checked_purple));
                backupButton.setBackgroundColor(getResources().getColor(AppResources.color.standard_position_text_checked_purple));
            } else {
                recoveryButton.setBackgroundColor(getResources().getColor(AppResources.color.standard_position_text_checked));
                backupButton.setBackgroundColor(getResources().getColor(AppResources.color.standard_position_text_checked));
            }

            loadAppIcon(packageName, uid, iconView);
            appNameView.setText(appName);
            // The slot is shown 1-based: uid 0 shows "1", and uid 3 shows "4".
            spaceView.setText(String.valueOf(uid + 1));

            if (backupTime != -1) {
                // Formatted with the device's default locale using the "yyyy-MM-dd HH:mm:ss"
                // pattern. When no time is stored, the never_backup text is shown instead.
                backupTimeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(backupTime));
            } else {
                backupTimeView.setText(getResources().getString(AppResources.string.never_backup));
            }

            backupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBackupDialog(BackupActivity.this, uid, packageName);
                }
            });

            recoveryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRecoveryDialog(BackupActivity.this, packageName, uid);
                }
            });

            // The on-screen back button uses the same busy guard as onBackPressed.
            findViewById(AppResources.id.imageButtonBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkBusy()) {
                        return;
                    }
                    finish();
                }
            });
        }
    }

    /**
     * Created on the main thread in onCreate without a Looper argument, so handleMessage runs on
     * the main thread. The weak reference lets a destroyed activity be collected even while
     * messages are pending.
     */
    private static class BackupHandler extends Handler {
        private WeakReference<BackupActivity> activityRef;

        BackupHandler(BackupActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BackupActivity outerClass = activityRef.get();
            // If the activity is already gone, the result is dropped with no toast.
            if (outerClass == null) {
                return;
            }
            // Codes 0 and 1 report backup success or failure, and 2 and 3 report restore success
            // or failure. Other codes are ignored.
            switch (msg.what) {
                case 0:
                    outerClass.showSuccessToast(0);
                    break;
                case 1:
                    outerClass.showFailureToast(0);
                    break;
                case 2:
                    outerClass.showSuccessToast(1);
                    break;
                case 3:
                    outerClass.showFailureToast(1);
                    break;
                default:
                    break;
            }
        }
    }
}
