/*
 * Receives one file over TCP for each start request. A singleton owns a background HandlerThread
 * that binds a ServerSocket from port 52000 upward and blocks in accept. It then reads a UTF file
 * name and a long length, and copies the following bytes to a file until the sender closes the
 * stream. Percent progress and the outcome go to a caller's Handler as message codes that depend
 * on mode: mode 0 writes under the data path and mode 1 under tencent/MicroMsg. Callers get the
 * instance, call setMode, then call startReceiveFile; release stops the thread, closes the
 * listening socket and drops the singleton.
 */
package com.galtenor.kxqp.discovery;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.VersionManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

//通过TCP接收文件
public class TcpFileReceiver {
    private static TcpFileReceiver instance;
    /**
     * First port tried. A failed bind increments this field in place, so it keeps the port that
     * was finally bound and later starts try that one first. Example: with 52000 and 52001 taken,
     * binding ends on 52002 and port holds 52002.
     */
    public int port = 52000;
    private Handler handler;
    private ServerSocket serverSocket;
    private Socket clientSocket;
    private DataInputStream inputStream;
    private FileOutputStream fileOutput;
    /**
     * Last percent computed by receiveFile. It is read after the copy loop to judge completion and
     * is reset to 0 only when a handler is set.
     */
    private long progress;
    private boolean enabled = true;
    /**
     * Either 0 or 1; it picks both the destination folder and the message codes sent. It is read
     * on the worker thread when message 101 is handled, so setMode must come before
     * startReceiveFile.
     */
    private int mode = 0;
    /**
     * All socket work runs on this thread, so accept and the copy loop never block the caller, and
     * queued 101 messages are served one after another.
     */
    private final HandlerThread workerThread;
    private final Handler workerHandler;

    private TcpFileReceiver(final Handler handler) {
        this.handler = handler;
        workerThread = new HandlerThread("ServerTcp");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only code 101 is handled, and each one serves a single accepted connection.
                if (msg.what == 101) {
                    // success becomes true only after accept returns, so the catch can tell a
                    // listen or accept failure apart from one that happens later.
                    boolean success = false;
                    try {
                        // A socket still open from an earlier request is reused; a new one is made
                        // on first use or after release closed it.
                        if (serverSocket == null || serverSocket.isClosed()) {
                            serverSocket = new ServerSocket();
                            // setReuseAddress must be called before bind to have effect; it lets
                            // the port be bound again while an old connection on it lingers in
                            // TIME_WAIT.
                            serverSocket.setReuseAddress(true);
                            try {
                                serverSocket.bind(new InetSocketAddress(port));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("ServerTcp", "serverTcp exception = " + e.getMessage() + " : " + port);
                                // 端口被占用时依次尝试后面的端口
                                while (++port < 65535) {
                                    try {
                                        serverSocket.close();
                                        serverSocket = new ServerSocket();
                                        serverSocket.setReuseAddress(true);
                                        serverSocket.bind(new InetSocketAddress(port));
                                        break;
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        Log.d("ServerTcp", "serverTcp exception = " + e2.getMessage() + " : " + port);
                                    }
                                }

                            }
                        }

                        // In handleMessage, handler is the constructor's final parameter, not the
                        // field, so 121 and the catch-path codes keep going to the first handler
                        // even after setHandler. In mode 0, 121 is posted just before this thread
                        // blocks in accept.
                        if(handler != null && mode == 0){
                            handler.removeMessages(121);
                            handler.sendEmptyMessage(121);
                        }
                        // Blocks until a sender connects or release closes serverSocket, which
                        // makes accept throw into the catch below.
                        clientSocket = serverSocket.accept();
                        success = true;
                        receiveFile(mode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (handler != null) {
                            if (mode == 0) {
                                // Mode 0 reports nothing when listening or accepting failed, for
                                // example after release; mode 1 posts 106 in either case.
                                if (!success) {
                                    return;
                                }
                                handler.removeMessages(108);
                                handler.sendEmptyMessage(108);
                            } else if (mode == 1) {
                                handler.removeMessages(106);
                                handler.sendEmptyMessage(106);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * The handler argument matters only for the call that creates the instance; later calls return
     * the existing one and ignore it, so setHandler is the way to change it.
     */
    public static TcpFileReceiver getInstance(Handler handler) {
        if (instance == null) {
            synchronized (TcpFileReceiver.class) {
                if (instance == null) {
                    instance = new TcpFileReceiver(handler);
                }
            }
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void release(){
        // Queued 101 requests are dropped first so no new accept starts. Closing serverSocket
        // afterwards unblocks an accept already running on the quitting thread.
        if(workerHandler != null){
            workerHandler.removeCallbacksAndMessages(null);
        }
        if(workerThread != null){
            // quitSafely exists only from API 18 on; older versions fall back to quit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                workerThread.quitSafely();
            } else {
                workerThread.quit();
            }
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(handler != null && mode == 0){
            handler.removeMessages(121);
        }
        // Clearing the singleton makes the next getInstance build a new worker thread, since this
        // one has been told to quit.
        instance = null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void startReceiveFile() {
        Log.d("ServerTcp", "startReceiveFile");
        if (workerHandler != null) {
            // Removing a pending 101 first keeps at most one request queued. A request made while
            // a transfer runs waits until that transfer ends.
            workerHandler.removeMessages(101);
            workerHandler.sendEmptyMessage(101);
        }

    }

    public void receiveFile(int mode) {
        Log.d("ServerTcp", "receiveFile " + mode);
        try {
            inputStream = new DataInputStream(clientSocket.getInputStream());

            // Expected wire format: a writeUTF name (two-byte length, then modified UTF-8), an
            // eight-byte big-endian length, then the file bytes up to end of stream.
            String fileName = inputStream.readUTF();
            long fileLength = inputStream.readLong();

            Log.d("ServerTcp", "fileName = " + fileName + ", fileLength = " + fileLength);

            // Only the sent name is kept: mode 1 puts the photo zip in this phone's own WeChat folder.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
                    + "tencent" + File.separator + "MicroMsg" + File.separator + new File(fileName).getName());
            if (mode == 0) {
                // The data zip goes to this phone's own data-move folder under the sent name, apart
                // from the zip it sends itself (on one machine the sender deletes that once sent).
                file = new File(VersionManager.getInstance().getDataPath() + "receive/" + file.getName());
            }
            // An existing file of that name is deleted so the new data replaces it; otherwise any
            // missing parent folders are created, since FileOutputStream cannot create them.
            if (file.exists()) {
                file.delete();
            } else {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
            }

            fileOutput = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len ;
            long transLen = 0;
            // Percent last reported, so each whole percent is sent at most once.
            long lastP = 0;
            // Reading stops only when the sender closes its side; the announced length never ends
            // the loop.
            while ((len = inputStream.read(buf)) != -1) {
                transLen += len;
                if (handler != null) {
                    // Integer percent of the announced length. Example: with fileLength 20000 and
                    // full 8192-byte reads, progress goes to 40, then 81, then 100. A length of 0
                    // or less counts as 100 at once.
                    progress = fileLength > 0 ? (transLen * 100) / fileLength : 100;
                    if (progress > lastP) {
                        lastP = progress;
                        Log.d("ServerTcp", "progress = " + progress
                                + ", transLen = " + transLen + ", fileLength = " + fileLength);

                        if (mode == 0) {
                            // Removing the older 113 or 111 first drops a progress value not yet
                            // handled, so the handler does not lag several updates behind.
                            handler.removeMessages(113);
                            Message msg = handler.obtainMessage(113);
                            msg.obj = progress;
                            handler.sendMessage(msg);
                        } else if(mode == 1){
                            handler.removeMessages(111);
                            Message msg = handler.obtainMessage(111);
                            msg.obj = progress;
                            handler.sendMessage(msg);
                        }
                    }
                }

                // A 5-second delayed 108 or 106 is armed before each write and cancelled right
                // after it. The handler receives it only if writing and flushing one chunk takes
                // that long; time spent blocked in read is not covered.
                if (handler != null) {
                    if (mode == 0) {
                        handler.removeMessages(108);
                        handler.sendEmptyMessageDelayed(108, 5000);
                    } else if (mode == 1) {
                        handler.removeMessages(106);
                        handler.sendEmptyMessageDelayed(106, 5000);
                    }
                }
                fileOutput.write(buf, 0, len);
                fileOutput.flush();
                if (handler != null) {
                    if (mode == 0) {
                        handler.removeMessages(108);
                    } else if (mode == 1) {
                        handler.removeMessages(106);
                    }
                }
            }

            Log.d("ServerTcp", "----receive file <" + fileName + ">success-------");
            if (handler != null) {
                // Completion is judged by the last percent being exactly 100 or an empty announced
                // length. Example: 19000 of 20000 bytes leaves 95 and posts 108 or 106, the same
                // codes as the error path.
                if (progress == 100 || fileLength == 0) {
                    if (mode == 0) {
                        handler.removeMessages(107);
                        handler.sendEmptyMessage(107);
                    } else if (mode == 1) {
                        handler.removeMessages(105);
                        handler.sendEmptyMessage(105);
                    }
                } else {
                    if (mode == 0) {
                        handler.removeMessages(108);
                        handler.sendEmptyMessage(108);
                    } else if (mode == 1) {
                        handler.removeMessages(106);
                        handler.sendEmptyMessage(106);
                    }
                }
                // Reset so the next transfer does not start from this one's final percent.
                progress = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                if (mode == 0) {
                    handler.removeMessages(108);
                    handler.sendEmptyMessage(108);
                } else if (mode == 1) {
                    handler.removeMessages(106);
                    handler.sendEmptyMessage(106);
                }
            }
        } finally {
            // Closing the socket's input stream also closes clientSocket. fileOutput is closed
            // here even when the copy loop threw.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Affects only receiveFile's reports. A null handler silences them, since every post there
     * checks for null.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }


}
