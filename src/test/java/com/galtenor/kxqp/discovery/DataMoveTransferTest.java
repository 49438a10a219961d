package com.galtenor.kxqp.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.adapter.DevicesAdapter;
import com.galtenor.kxqp.res.AppResources;
import com.galtenor.kxqp.ui.DataMoveActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Both phones of the data move run on this machine: every socket is on 127.0.0.1 and each wait
 * is bounded in time.
 */
@RunWith(RobolectricTestRunner.class)
public class DataMoveTransferTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> codes = new CopyOnWriteArrayList<>();
    private final List<Object> progress = new CopyOnWriteArrayList<>();
    private final Handler ui = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            codes.add(msg.what);
            if (msg.what == 113) {
                progress.add(msg.obj);
            }
        }
    };

    private void waitFor(int code, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!codes.contains(code) && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void searchFindsTheResponderWithItsModelAndPortsAndTheListShowsIt() throws Exception {
        Map<String, Integer> ports = new HashMap<>();
        ports.put("port", 53000);
        ports.put("port2", 52000);
        DeviceResponder responder = new DeviceResponder(context, "Phone7", "Acme", "=com.tencent.mm",
                ports, ui) {
            @Override
            public void onVerified(InetSocketAddress address) {
            }
        };
        final AtomicReference<Set> found = new AtomicReference<>();
        DeviceSearcher searcher = new DeviceSearcher("search", context) {
            @Override
            public void prepare() {
            }

            @Override
            public void onSearchFinished(Set devices) {
                found.set(devices);
            }
        };
        // The search goes to the one setting's host (this machine), never a network broadcast.
        assertTrue(InetAddress.getByName(CommonData.DISCOVERY_BROADCAST_ADDRESS).isLoopbackAddress());
        responder.start();
        try {
            Thread.sleep(300);
            searcher.start();
            searcher.join(30000);
        } finally {
            searcher.stopSearch();
            responder.stopWaiting();
            responder.join(3000);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse("responder could not bind its port", codes.contains(122));
        assertEquals(1, found.get().size());
        DeviceSearcher.DeviceInfo device = (DeviceSearcher.DeviceInfo) found.get().iterator().next();
        assertEquals("Acme Phone7", device.getModel());
        assertEquals("com.tencent.mm", device.getPkgList());
        assertEquals("127.0.0.1", device.getIp());
        assertEquals(53000, device.getPort());
        assertEquals(52000, device.getPort2());

        List<DeviceSearcher.DeviceInfo> list = new ArrayList<>();
        list.add(device);
        View row = new DevicesAdapter(context, list).getView(0, null, null);
        assertEquals("Acme Phone7",
                ((TextView) row.findViewById(AppResources.IdRes.tv_device_name)).getText().toString());
    }

    @Test
    public void lineCommandsGoBothWays() throws Exception {
        CharTcpServer server = CharTcpServer.getInstance(ui);
        server.setClientMode(0);
        server.initServer();
        waitFor(124, 5000);
        ClientCharTcp client = ClientCharTcp.getInstance("127.0.0.1", server.port, null);
        final List<Message> got = new CopyOnWriteArrayList<>();
        Handler collect = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
        client.setHandler(collect);
        client.setMode(0);
        server.setClientHandler(collect);
        try {
            client.init();
            long end = System.currentTimeMillis() + 5000;
            while (got.isEmpty() && System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            client.sendMessage("send_settings");
            end = System.currentTimeMillis() + 5000;
            while (got.size() < 2 && System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            client.release();
            server.release();
        }
        assertEquals(2, got.size());
        assertEquals(125, got.get(0).what);
        assertEquals(0, got.get(0).arg1);
        assertEquals("connect server success", got.get(0).obj);
        assertEquals(125, got.get(1).what);
        assertEquals(1, got.get(1).arg1);
        assertEquals("send_settings", got.get(1).obj);
    }

    @Test
    public void theDataZipArrivesWithTheSameBytesAndProgressToSuccess() throws Exception {
        File zip = new File(VersionManager.getInstance().getDataPath() + "movedata.zip");
        byte[] bytes = new byte[100000];
        new Random(7).nextBytes(bytes);
        FileOutputStream out = new FileOutputStream(zip);
        out.write(bytes);
        out.close();

        TcpFileReceiver receiver = TcpFileReceiver.getInstance(ui);
        receiver.setMode(0);
        receiver.startReceiveFile();
        waitFor(121, 5000);
        ClientTcp sender = ClientTcp.getInstance("127.0.0.1", receiver.port, null);
        try {
            sender.sendSettings();
            waitFor(107, 10000);
        } finally {
            sender.release();
            receiver.release();
        }
        assertTrue(codes.contains(107));
        assertFalse(codes.contains(108));
        assertEquals(100L, progress.get(progress.size() - 1));
        // kept in the receiving phone's own data-move folder
        File received = new File(VersionManager.getInstance().getDataPath() + "receive/movedata.zip");
        assertArrayEquals(bytes, Files.readAllBytes(received.toPath()));
    }

    private void idleUntil(java.util.concurrent.Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String latestDialogMessage() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d == null || d instanceof android.app.ProgressDialog ? null
                : String.valueOf(Shadows.shadowOf(d).getMessage());
    }

    private static byte[] dataFile(File folder, String name, int seed) throws Exception {
        byte[] bytes = new byte[20000];
        new Random(seed).nextBytes(bytes);
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    @Test
    public void aPhoneWithTwoClonesListsThemAndATapMovesTheClonesWithTheirData() throws Exception {
        // phone A: two clones (spaces 0 and 2) with their data folders, as BackupActivity reads them
        android.app.Application app = RuntimeEnvironment.getApplication();
        VersionManager versions = VersionManager.getInstance();
        com.galtenor.kxqp.CloneLaunchTest.installOnDevice(app, "com.example.notes", "Notes");
        com.galtenor.kxqp.CloneLaunchTest.installOnDevice(app, "com.example.chat", "Chat");
        versions.addAppForUid("com.example.notes", 0, false);
        versions.addAppForUid("com.example.chat", 2, false);
        File plugins = new File(app.getApplicationInfo().dataDir, "gameplugins");
        byte[] notes = dataFile(plugins, "com.example.notes/shared_prefs/notes.xml", 1);
        byte[] chat = dataFile(plugins, "2/com.example.chat/databases/chat.db", 2);

        // One machine plays both phones: the screen finds itself on loopback, so the phone found is
        // A and the receiver is B.
        org.robolectric.android.controller.ActivityController<DataMoveActivity> c =
                org.robolectric.Robolectric.buildActivity(DataMoveActivity.class).setup();
        final android.widget.ListView list = c.get().findViewById(com.galtenor.kxqp.R.id.lv_devices);
        File sent = new File(versions.getDataPath() + "movedata.zip");
        File received = new File(versions.getDataPath() + "receive/movedata.zip");
        try {
            idleUntil(() -> list.getAdapter().getCount() > 0, 30000);
            View row = list.getAdapter().getView(0, null, list);
            assertTrue(((TextView) row.findViewById(AppResources.IdRes.tv_device_name)).getText()
                    .toString().endsWith("\ncom.example.notes,com.example.chat"));
            list.performItemClick(row, 0, 0);
            // A has packed and sent (it deletes its zip once sent); B has not yet unpacked, as the
            // main thread has not run. A's clones are wiped, so what B then has came in the zip.
            for (long end = System.currentTimeMillis() + 10000;
                 (sent.exists() || !received.exists()) && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            com.galtenor.appmanager.util.FileUtil.deleteRecursively(plugins);
            versions.getAppListFile(0).delete();
            versions.getAppListFile(2).delete();
            idleUntil(() -> versions.getGameInfo("com.example.chat", 2) != null && !received.exists(), 10000);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } finally {
            c.destroy();
        }
        assertEquals("Notes", versions.getGameInfo("com.example.notes", 0).appName);
        assertEquals("Chat", versions.getGameInfo("com.example.chat", 2).appName);
        assertArrayEquals(notes, Files.readAllBytes(new File(plugins, "com.example.notes/shared_prefs/notes.xml").toPath()));
        assertArrayEquals(chat, Files.readAllBytes(new File(plugins, "2/com.example.chat/databases/chat.db").toPath()));
        assertEquals(context.getString(com.galtenor.kxqp.R.string.data_move_success), latestDialogMessage());
    }

    @Test
    public void aPeerThatGoesAwayMidTransferEndsInTheFailureDialog() throws Exception {
        File target = new File(VersionManager.getInstance().getDataPath() + "movedata.zip");
        org.robolectric.android.controller.ActivityController<DataMoveActivity> c =
                org.robolectric.Robolectric.buildActivity(DataMoveActivity.class).setup();
        try {
            idleUntil(() -> false, 1000); // the receiver binds its port
            Socket peer = new Socket("127.0.0.1", TcpFileReceiver.getInstance(null).port);
            DataOutputStream o = new DataOutputStream(peer.getOutputStream());
            o.writeUTF(target.getAbsolutePath());
            o.writeLong(100000);
            o.write(new byte[30000]);
            o.flush();
            peer.close();
            idleUntil(() -> latestDialogMessage() != null, 10000);
        } finally {
            c.destroy();
        }
        assertEquals(context.getString(com.galtenor.kxqp.R.string.data_move_failure), latestDialogMessage());
    }

    @Test
    public void thePhotoZipArrivesInThisPhonesWeChatFolderUnderItsName() throws Exception {
        byte[] bytes = new byte[50000];
        new Random(9).nextBytes(bytes);
        TcpFileReceiver receiver = TcpFileReceiver.getInstance(ui);
        receiver.setMode(1);
        receiver.startReceiveFile();
        try {
            idleUntil(() -> false, 1000); // the receiver binds its port
            Socket peer = new Socket("127.0.0.1", receiver.port);
            DataOutputStream o = new DataOutputStream(peer.getOutputStream());
            o.writeUTF("weixinPhoto.zip");
            o.writeLong(bytes.length);
            o.write(bytes);
            o.flush();
            peer.close();
            waitFor(105, 10000);
        } finally {
            receiver.release();
        }
        assertTrue(codes.contains(105));
        assertFalse(codes.contains(106));
        File received = new File(android.os.Environment.getExternalStorageDirectory(), "tencent/MicroMsg/weixinPhoto.zip");
        assertArrayEquals(bytes, Files.readAllBytes(received.toPath()));
    }
}
