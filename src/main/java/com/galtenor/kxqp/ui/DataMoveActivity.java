package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galtenor.kxqp.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.adapter.DevicesAdapter;
import com.galtenor.kxqp.discovery.CharTcpServer;
import com.galtenor.kxqp.discovery.ClientTcp;
import com.galtenor.kxqp.discovery.DeviceResponder;
import com.galtenor.kxqp.discovery.DeviceSearcher;
import com.galtenor.kxqp.discovery.TcpFileReceiver;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 数据迁移: the host of the discovery classes. This phone answers searches (DeviceResponder, with
 * the ports of its TcpFileReceiver and CharTcpServer) and searches for others (DeviceSearcher); the
 * phones found are listed by DevicesAdapter, and tapping one sends the data zip to it (ClientTcp).
 * Progress, success and failure of either side are shown in dialogs.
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
                case 107: // received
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
        adapter = new DevicesAdapter(this, new ArrayList<DeviceSearcher.DeviceInfo>());
        ListView list = findViewById(R.id.lv_devices);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceSearcher.DeviceInfo device = adapter.getDevice(position);
                sender = ClientTcp.getInstance(device.getIp(), device.getPort(), handler);
                sender.sendSettings();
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
        responder = new DeviceResponder(this, Build.MODEL, Build.MANUFACTURER, "=", ports, handler) {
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
