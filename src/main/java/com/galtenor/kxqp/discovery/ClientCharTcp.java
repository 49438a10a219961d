package com.galtenor.kxqp.discovery;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * Singleton line-based TCP text client. Connecting and writing run on one HandlerThread, and
 * reading runs on its own thread.
 */
public class ClientCharTcp {
    private Socket socket;
    private final int port;
    private final String ip;
    private static ClientCharTcp instance;
    private volatile boolean running = true;
    private Handler workHandler;
    private Handler handler;
    private final HandlerThread thread;
    private boolean ready = true;
    private BufferedWriter bufferedWriter;
    private BufferedReader bufferedReader;
    /**
     * With the default -1 or any value other than 0, 1 or 2, the first non-empty line from the
     * server ends the receive loop.
     */
    private int mode = -1;

    private ClientCharTcp(String ip, final int port, Handler handler) {
        this.handler = handler;
        this.ip = ip;
        this.port = port;
        Log.d("ClientCharTcp", "ip = " + ip + ": " + port);
        thread = new HandlerThread("ClientCharTcp");
        thread.start();
        workHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                        try {
                            // Connection failure is only logged; the handler gets no message.
                            if (socket != null) {
                                try {
                                    socket.close();
                                } catch (IOException closeError) {
                                    closeError.printStackTrace();
                                }
                            }
                            socket = new Socket(ip, port);
                            bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                            bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                            startReceiving(bufferedReader);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d("ClientCharTcp", "初始化clientCharTcp 失败");
                        }
                        break;
                    case 101:
                        if (bufferedWriter != null) {
                            try {
                                // Each message ends with a newline, matching the readLine framing
                                // used on receive.
                                bufferedWriter.write(msg.obj + "\n");
                                bufferedWriter.flush();
                                Log.d("ClientCharTcp", "bufferedWriter " + msg.obj);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }

    private void startReceiving(final BufferedReader reader) {
        Log.d("ClientCharTcp", "handleReceiveMsg");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // running is volatile so release() on another thread stops the loop. A blocked
                // readLine returns only when the socket is closed.
                while (running) {
                    try {
                        String serverMsg = reader.readLine();
                        // Null means the server closed the stream.
                        if (serverMsg == null) {
                            //服务端已关闭连接
                            break;
                        }
                        if (!TextUtils.isEmpty(serverMsg)) {
                            Log.d("ClientCharTcp", "msg from server = " + serverMsg);
                            if (handler != null) {
                                int what = -1;
                                switch (mode) {
                                    case 0:
                                        what = 121 + 4;
                                        break;
                                    case 1:
                                        what = 103;
                                        break;
                                    case 2:
                                        what = 114 + 4;
                                        break;
                                }
                                if (what == -1) {
                                    break;
                                }
                                Message message = handler.obtainMessage(what);
                                message.arg1 = 0;
                                message.obj = serverMsg;
                                handler.sendMessage(message);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("ClientCharTcp", "handleReceiveMsg exception = " + e.getMessage());
                        break;
                    }
                }
            }
        }).start();
    }

    public static ClientCharTcp getInstance(String ip, int port, Handler handler) {
        // ip, port and handler matter only on the first call. Later calls return the existing
        // instance unchanged, so use setHandler to switch handlers.
        Log.d("ClientCharTcp", "mClientTcp = " + instance);
        if (instance == null) {
            synchronized (ClientCharTcp.class) {
                if (instance == null) {
                    instance = new ClientCharTcp(ip, port, handler);
                }
            }
        }
        Log.d("ClientCharTcp", "mClientTcp = " + instance);
        return instance;
    }

    @TargetApi(18)
    public void release() {
        running = false;
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                // quitSafely lets messages already due finish. It exists from API 18, so older
                // builds quit at once.
                thread.quitSafely();
            } else {
                thread.quit();
            }
        }
        if (socket != null) {
            try {
                Log.d("ClientCharTcp", "quit and close");
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Cleared so the next getInstance builds a fresh thread and socket.
        instance = null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void sendMessage(String message) {
        // A queued but unsent message is replaced, so only the newest pending text is kept.
        workHandler.removeMessages(101);
        Message message1 = workHandler.obtainMessage(101);
        message1.obj = message;
        workHandler.sendMessage(message1);
    }

    public void init() {
        Log.d("ClientCharTcp", "initClientCharTcp");
        // Repeated calls leave at most one pending connect.
        workHandler.removeMessages(100);
        workHandler.sendEmptyMessage(100);
    }
}
