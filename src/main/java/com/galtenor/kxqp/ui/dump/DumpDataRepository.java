/*
 * Writes a diagnostic text dump of the app's private data folders to a new timestamped file on
 * external storage and returns that file's path. A single shared instance, built from the
 * application context, supplies the data directory. dumpAppData first writes an indented tree of
 * the plugins folder through appendFileTree. It then writes a listing of the config folder through
 * dumpDirectory, which pulls in the text of any file whose name contains app_list via
 * readFileContent. Missing folders are skipped and I/O errors are logged rather than thrown, so
 * the returned path may name an empty or absent file.
 */
package com.galtenor.kxqp.ui.dump;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DumpDataRepository {
    private static DumpDataRepository instance = null;
    private Context context;

    private DumpDataRepository(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. It keeps the
     * application context when there is one and falls back to the given context otherwise; later
     * calls ignore their argument and return the first instance.
     */
    public static synchronized DumpDataRepository getInstance(Context context) {
        if (instance == null) {
            Context useContext = context.getApplicationContext();
            if (useContext == null) {
                useContext = context;
            }
            instance = new DumpDataRepository(useContext);
        }
        return instance;
    }

    /**
     * 读取文件夹
     *
     * @param dir
     * @return 文件夹展开后的String
     */
    private String dumpDirectory(File dir) {
        StringBuilder gameRes = new StringBuilder();
        // Lists only the direct children of dir, each as its name on one line followed by a blank
        // line. A null listing, such as for a non-directory or unreadable folder, yields an empty
        // string.
        File[] configFiles = dir.listFiles();
        if (configFiles != null) {
            for (File file : configFiles) {
                if (file != null) {
                    gameRes.append(file.getName() + "\n");
                    // For a matching name the file's text sits between the name and the blank
                    // line. A directory whose name matches cannot be opened as a stream, so it
                    // contributes an empty line.
                    if (file.getName().contains("app_list")) {
                        //读取文件内容
                        String configXmlContent = readFileContent(file);
                        gameRes.append(configXmlContent + "\n");
                    }
                    gameRes.append("\n");
                }
            }
        }
        return gameRes.toString();
    }

    /**
     * 读取文件
     *
     * @param file
     * @return 读取文件中的字符，String
     */
    private String readFileContent(File file) {
        String fileString = "";
        try (InputStream instream = new FileInputStream(file)) {       //读取文件内容
            InputStreamReader inputReader = new InputStreamReader(instream, "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String inputData;
            // Lines are concatenated without their line breaks, so a three-line file comes back as
            // one line. On any failure the text read so far is returned and the error is only
            // logged.
            while ((inputData = bufReader.readLine()) != null) {
                fileString += inputData;
            }
            inputReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DumpDataRepository", "DumpDataRepository/getXmlString:" + e.toString());
        }
        return fileString;
    }

    public String dumpAppData() {
        //生成时间戳 精确到秒
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dsFormat = sdf.format(new Date());
        //创建dump文件
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        rootPath = rootPath + "/DualaidDump";
        File rootFile = new File(rootPath);
        if (!rootFile.exists()) {
            // The result of mkdirs is not checked; a folder that cannot be made shows up as the
            // IOException logged below.
            rootFile.mkdirs();
        }
        String filePath = rootPath + "/dump_" + dsFormat;
        File dumpFile = new File(filePath);
        if (!dumpFile.exists()) {
            try {
                dumpFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("DumpDataRepository", "DumpDataRepository/dumpAppData:" + e.toString());
            }
        }
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dumpFile)))) {
            // Both source folders sit under the app's private data directory. The plugins tree is
            // written before the config listing, and either one is left out when its folder is
            // missing.
            String configXmlPath = context.getApplicationInfo().dataDir
                    + "/.dygameres.apps/game_res/3rd/config/";
            String gamePluginsPath = context.getApplicationInfo().dataDir
                    + "/gameplugins/";
            File gamePluginsDir = new File(gamePluginsPath);
            if (gamePluginsDir.exists()) {
                StringBuilder gameRes1 = new StringBuilder();
                appendFileTree(gameRes1, gamePluginsDir, 0);
                writer.write(gameRes1.append("\n").toString());
            }
            File configFileRoot = new File(configXmlPath);
            if (configFileRoot.exists()) {
                writer.write(dumpDirectory(configFileRoot));
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("DumpDataRepository", "DumpDataRepository/dumpAppData:" + e.toString());
        }
        // The path is returned even when creating or writing the file failed.
        return filePath;
    }

    /**
     * Walks file depth-first, printing the root name bare at level 0. Entries at levels 1 and 2
     * are printed as level spaces, a branch mark, the name and the level; for example a level-2
     * file a.xml becomes two spaces then ├a.xml - 2. Deeper entries are still visited but print
     * nothing. Callers start at level 0.
     */
    public void appendFileTree(StringBuilder fileXmlString, File file, int level) {
        if (!file.exists()) {
            return;
        }
        if (level == 0) {
            String str = file.getName() + "\n";
            fileXmlString.append(str);
        } else {
            if (level <= 2) {
                StringBuilder space = new StringBuilder();
                for (int i = 0; i < level; i++) {
                    space.append(" ");
                }
                String str = space.toString() + "├" + file.getName() + " - " + level + "\n";
                fileXmlString.append(str);
            }
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File fs : files) {
                    appendFileTree(fileXmlString, fs, level + 1);
                }
            }
        }
    }

}
