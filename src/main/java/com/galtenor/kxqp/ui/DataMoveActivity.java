package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.appmanager.util.ThreadUtil;
import com.galtenor.kxqp.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.adapter.DevicesAdapter;
import com.galtenor.kxqp.discovery.CharTcpServer;
import com.galtenor.kxqp.discovery.ClientTcp;
import com.galtenor.kxqp.discovery.DeviceResponder;
import com.galtenor.kxqp.discovery.DeviceSearcher;
import com.galtenor.kxqp.discovery.TcpFileReceiver;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 数据迁移: the host of the discovery classes. This phone answers searches (DeviceResponder, with
 * the ports of its TcpFileReceiver and CharTcpServer) and searches for others (DeviceSearcher); the
 * phones found are listed by DevicesAdapter with the packages of their clones, and tapping one packs
 * this phone's clones with their data folders into the data zip and sends it (ClientTcp). The
 * receiving phone unpacks it into the same places and adds the clones to its registry. Progress,
 * success and failure of either side are shown in dialogs.
 */
public class DataMoveActivity extends Activity {
    private DevicesAdapter adapter;
    private TcpFileReceiver receiver;
    private CharTcpServer charServer;
    private DeviceResponder responder;
    private DeviceSearcher searcher;
    private ClientTcp sender;
    private ProgressDialog progressDialog;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 121: // receiver listening
                    charServer = CharTcpServer.getInstance(this);
                    charServer.initServer();
                    break;
                case 124: // line-command server listening
                    startResponder();
                    break;
                case 112: // sender progress
                case 113: // receiver progress
                    showProgress((Long) msg.obj);
                    break;
                case 107: // received: the clones and their data are put in place, then the result shows
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            final int result = unpackClones() ? R.string.data_move_success : R.string.data_move_failure;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    showResult(result);
                                }
                            });
                        }
                    });
                    break;
                case 109: // sent
                    showResult(R.string.data_move_success);
                    break;
                case 108: // receive failed
                case 110: // send failed
                    showResult(R.string.data_move_failure);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_move);
        VersionManager.getInstance().init(this);
        adapter = new DevicesAdapter(this, new ArrayList<DeviceSearcher.DeviceInfo>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // under the phone's name, the packages of the clones it has
                DeviceSearcher.DeviceInfo device = getDevice(position);
                ((TextView) row.findViewById(R.id.tv_device_name)).setText(device.getModel() + "\n" + device.getPkgList());
                return row;
            }
        };
        ListView list = findViewById(R.id.lv_devices);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceSearcher.DeviceInfo device = adapter.getDevice(position);
                sender = ClientTcp.getInstance(device.getIp(), device.getPort(), handler);
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (packClones()) {
                            sender.sendSettings();
                        } else {
                            handler.sendEmptyMessage(110);
                        }
                    }
                });
            }
        });
        receiver = TcpFileReceiver.getInstance(handler);
        receiver.setMode(0);
        receiver.startReceiveFile();
    }

    private void startResponder() {
        Map<String, Integer> ports = new HashMap<>();
        ports.put("port", receiver.port);
        ports.put("port2", charServer.port);
        Set<String> packages = new LinkedHashSet<>();
        for (String clone : clones()) {
            packages.add(clone.substring(clone.indexOf('/') + 1));
        }
        responder = new DeviceResponder(this, Build.MODEL, Build.MANUFACTURER, "=" + TextUtils.join(",", packages), ports, handler) {
            @Override
            public void onVerified(InetSocketAddress address) {
            }
        };
        responder.start();
        searcher = new DeviceSearcher("DeviceSearcher", this) {
            @Override
            public void prepare() {
            }

            @Override
            public void onSearchFinished(final Set devices) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setDevices(new ArrayList<DeviceSearcher.DeviceInfo>(devices));
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        searcher.start();
    }

    /** The registry's clones, space by space, as "uid/package". */
    private List<String> clones() {
        List<String> clones = new ArrayList<>();
        VersionManager versionManager = VersionManager.getInstance();
        for (int uid : versionManager.getSpaceUids()) {
            JSONArray list = versionManager.readList(versionManager.getAppListFile(uid));
            for (int i = 0; i < list.length(); i++) {
                clones.add(uid + "/" + list.optJSONObject(i).optString("glib"));
            }
        }
        return clones;
    }

    /** A clone's data folder, as BackupActivity reads it: uid 0 has no uid folder. */
    private File dataFolder(String clone) {
        return new File(getApplicationInfo().dataDir + "/gameplugins/" + (clone.startsWith("0/") ? clone.substring(2) : clone));
    }

    /**
     * Packs every clone into the zip ClientTcp sends: an entry "uid/package/" for each, then the
     * files of its data folder under it.
     */
    private boolean packClones() {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(VersionManager.getInstance().getDataPath() + "movedata.zip"))) {
            for (String clone : clones()) {
                zip.putNextEntry(new ZipEntry(clone + "/"));
                packFolder(zip, dataFolder(clone), clone + "/");
            }
            return true;
        } catch (IOException e) {
            Log.e("DataMoveActivity", "pack: " + e);
            return false;
        }
    }

    private void packFolder(ZipOutputStream zip, File folder, String name) throws IOException {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(name + file.getName() + "/"));
                packFolder(zip, file, name + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(name + file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, zip);
                }
            }
        }
    }

    /**
     * Unpacks the zip received (TcpFileReceiver keeps it in the "receive" folder) into the clones'
     * data folders and adds each clone to the registry.
     */
    private boolean unpackClones() {
        File received = new File(VersionManager.getInstance().getDataPath() + "receive/movedata.zip");
        Set<String> added = new HashSet<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(received))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String[] parts = entry.getName().split("/", 3);
                String clone = parts[0] + "/" + parts[1];
                File target = new File(dataFolder(clone), parts.length > 2 ? parts[2] : "");
                if (!target.getCanonicalPath().startsWith(new File(getApplicationInfo().dataDir, "gameplugins").getCanonicalPath() + File.separator)) {
                    throw new IOException("outside the clones' data folders: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        copy(zip, out);
                    }
                }
                if (added.add(clone)) {
                    VersionManager.getInstance().addAppForUid(parts[1], Integer.parseInt(parts[0]), false);
                }
            }
        } catch (Exception e) {
            Log.e("DataMoveActivity", "unpack: " + e);
            return false;
        }
        received.delete();
        return true;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    private void showProgress(long percent) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(R.string.data_move_progress);
            progressDialog.setMax(100);
            progressDialog.show();
        }
        progressDialog.setProgress((int) percent);
    }

    private void showResult(int message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.data_move_ok, null).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (searcher != null) {
            searcher.stopSearch();
        }
        if (responder != null) {
            responder.stopWaiting();
        }
        if (sender != null) {
            sender.release();
        }
        if (charServer != null) {
            charServer.release();
        }
        receiver.release();
    }
}
