/*
 * Runs download requests delivered as intents. handleIntent reads the request from the extras on
 * the calling thread, then starts a worker thread that calls onTaskStart and onTaskEnd around the
 * work. Alarm checks, checks and cancel requests never download, and a periodic check downloads
 * only when GameUtilBuild.checkWifiState allows it. Other requests stream urlpath into
 * filepath/filename through a temporary file and report progress by broadcast. The static canceled
 * flag is shared between requests: each new intent rewrites it and a running download polls it
 * once per chunk, so a later cancel intent stops an earlier download.
 */
package com.galtenor.kxqp.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.Log;

import com.galtenor.kxqp.GameUtilBuild;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadComponentService extends ServiceComponent {
    private TaskListener taskListener;
    private Context context;
    
    /**
     * Static and volatile, so a write from a later handleIntent call is seen by a download loop
     * already running on another worker thread; an intent without the extra sets it back to false.
     */
    private static volatile boolean canceled;
    
    private static String savedUrl;
    private static PowerManager.WakeLock wakeLock;
    public DownloadComponentService(TaskListener taskListener, Context context) {
        super(context);
        this.context = context;
        this.taskListener = taskListener;
    }
    private boolean isMobileConnected() {
        try {
            ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conMan.getActiveNetworkInfo();
            if (info != null 
                    && info.isConnected()
                    && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * True when any bit of bit is set in flag. With the default flag 259 (256 + 2 + 1), bits 1, 2
     * and 256 test true and bits 4 and 512 test false.
     */
    private boolean hasFlag(int flag, int bit) {
        return ((flag & bit) != 0);
    }    

    /**
     * All extras are read before the worker starts, so a bad extra fails on the calling thread; a
     * gettime that is not an integer makes Integer.parseInt throw NumberFormatException before any
     * task starts.
     */
    public void handleIntent(Intent intent) {
        String urlpath = intent.getStringExtra("urlpath");
        String savePath = intent.getStringExtra("savePath");
        String gameid = intent.getStringExtra("gameid");
        int gametype = intent.getIntExtra("gametype", 0);
        // Game types 2 and 4 are treated as type 1.
        if(gametype == 2 || gametype == 4) {
            gametype = 1;
        }
        String gamelib = intent.getStringExtra("gamelib");
        String gamename = intent.getStringExtra("gamename");
        boolean patch = intent.getBooleanExtra("patch", false);
        String omd5 = intent.getStringExtra("omd5");
        String nmd5 = intent.getStringExtra("nmd5");
        String dmd5 = intent.getStringExtra("dmd5");
        String version= intent.getStringExtra("version");
        String level = intent.getStringExtra("level");
        String force = intent.getStringExtra("forceUpdate");
        int flag = intent.getIntExtra("flag", 259);
        boolean autodl = intent.getBooleanExtra("autodl", false);
        boolean notify = hasFlag(flag, 256);
        boolean ownShortcut = hasFlag(flag, 512);
        boolean localInstall = hasFlag(flag, 1);
        boolean undoInstall = hasFlag(flag, 2);
        String notifyTitle = intent.getStringExtra("notifytitle");
        String notifyMsg = intent.getStringExtra("notifymsg");
        boolean notifyMenu = hasFlag(flag, 4);
        boolean check = intent.getBooleanExtra("check", false);
        String icon = intent.getStringExtra("iconurl");
        String icon1 = intent.getStringExtra("iconurl1");
        String iconPath = intent.getStringExtra("iconpath");
        canceled = intent.getBooleanExtra("canceldownloading", false);
        boolean checkPeriod = intent.getBooleanExtra("checkPeriod", false);
        // True when iconurl is missing or does not begin with "http" in any letter case.
        boolean downloadGame = (icon == null || !icon.toLowerCase().startsWith("http"));
        boolean alarmCheck = intent.getBooleanExtra("alarmcheck", false);
        int upgradeDownload = intent.getIntExtra("upgradeDownload", 0);
        String gettime = intent.getStringExtra("gettime");
        if(gettime != null && gettime.length() > 0) {
            int second = Integer.parseInt(gettime);

        }
        
        ContextManager.getInstance().init(context);

        Log.d("DownloadComponentService", "gameId:" + gameid + " check:" + check
                + " gameLib:" + gamelib + " url:" + urlpath + " gameType:"
                + gametype + "  savePath:" + savePath + " dmd5:" + dmd5 
                + " autodl:" + autodl + " downloadGame:" + downloadGame
                + " alarmCheck:" + alarmCheck
                + " owenShortcut" + ownShortcut);
        // The worker reads copies. canceled is static and a later request can rewrite it, but
        // whether this request downloads at all depends on its value now.
        final boolean finalCheck = check;
        final boolean finalAlarmCheck = alarmCheck;
        final boolean finalCanceled = canceled;
        // Android forbids network I/O on the main thread, so each request gets a new thread.
        Thread t = new Thread(){
            public void run()
            {
                taskListener.onTaskStart(this);
                prepare();
                isMobileConnected();
                ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                am.getRunningAppProcesses();
                
                
                // An alarm check ends here, after calling onTaskEnd.
                if(finalAlarmCheck){
                    taskListener.onTaskEnd(this);
                    return ;
                }
                if(!finalCheck && !finalCanceled){
                    GameUtilBuild.checkWifiState(context);
                    Log.d("DownloadComponentService", "check update checkPeriod = " + checkPeriod);
                    // A periodic check downloads only when checkWifiState returns true; any other
                    // request downloads at once.
                    if(!checkPeriod || GameUtilBuild.checkWifiState(context)){
                        Log.d("DownloadComponentService", "check update canUpdate");
                        // filepath and filename are the extras that startDownloadService puts, not
                        // the savePath read above.
                        download(urlpath, intent.getStringExtra("filepath"), intent.getStringExtra("filename"));
                    }
                }
                
                // Reached whether the download finished, was skipped or failed, since download
                // catches its own exceptions.
                taskListener.onTaskEnd(this);
            }
            
        };
        t.start();
    }

    /**
     * Fetches urlpath into filepath/filename and broadcasts "&lt;pkg&gt;.download.progress" (progress
     * in percent, filename, urlpath) as it goes, and once the file is in place
     * "&lt;pkg&gt;.download.finished" (filename, urlpath) and 100, as DownProgressDialogUtil does for
     * a file already there. A failed fetch sends nothing more: the download dialog's own timeout
     * shows the network error.
     */
    private void download(String urlpath, String filepath, String filename) {
        // The transfer is written to filename.tmp and renamed at the end, so a file under the
        // final name, the one checkApkExists looks for, comes from a completed transfer.
        File target = new File(filepath, filename);
        File temp = new File(filepath, filename + ".tmp");
        new File(filepath).mkdirs();
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(urlpath).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("DownloadComponentService", "http " + conn.getResponseCode() + " for " + urlpath);
                return;
            }
            // getContentLength is -1 when the server sends no length; the percent then stays 0 and
            // no progress goes out until the finished broadcasts.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buf = new byte[8192];
            long done = 0;
            int sent = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                // Checked before each write, so a cancel takes effect within one buffer and goes
                // to the cleanup below.
                if (canceled) {
                    throw new IOException("canceled");
                }
                out.write(buf, 0, n);
                done += n;
                // done * 100 is computed as a long. A broadcast goes out only when the percent
                // rises and is still below 100: for a 200000-byte file, a full first 8192-byte
                // read gives 4 and the next gives 8. The 100 waits until after the rename.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent > sent && percent < 100) {
                    sent = percent;
                    sendProgress(urlpath, filename, percent);
                }
            }
            out.close();
            in.close();
            // If the rename fails, neither broadcast is sent and the .tmp file stays in place.
            if (temp.renameTo(target)) {
                // Before the last progress and without one: readers of both would act on 100 twice.
                Intent finished = new Intent(context.getPackageName() + ".download.finished");
                finished.putExtra("urlpath", urlpath);
                finished.putExtra("filename", filename);
                context.sendBroadcast(finished);
                sendProgress(urlpath, filename, 100);
            }
        } catch (Exception e) {
            Log.d("DownloadComponentService", "download failed: " + e);
            // The stream is closed before the partial .tmp file is deleted; closing it again in
            // finally has no further effect.
            closeQuietly(out);
            temp.delete();
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Close errors are swallowed, so cleanup in catch and finally never replaces the outcome
     * already reached.
     */
    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Same action and extras as the broadcast that checkApkExists sends for a file already
     * present.
     */
    private void sendProgress(String urlpath, String filename, int progress) {
        Intent intent = new Intent(context.getPackageName() + ".download.progress");
        intent.putExtra("progress", progress);
        intent.putExtra("urlpath", urlpath);
        intent.putExtra("filename", filename);
        context.sendBroadcast(intent);
    }

}
