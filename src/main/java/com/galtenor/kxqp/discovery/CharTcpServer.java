/*
 * Runs a one-client TCP text server on a background HandlerThread. initServer posts code 100,
 * whose handler binds a ServerSocket, tells the client Handler with code 124, and then blocks in
 * accept. Once a client connects, replyToClient sends a greeting line and keeps the writer, which
 * sendMessage then uses through code 101 on the same worker thread. It also starts a separate
 * reader thread that forwards each non-empty line to the client Handler under a code chosen by
 * clientMode. One shared instance comes from getInstance and lasts until release closes the thread
 * and sockets and clears it.
 */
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
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
  * 模拟服务端，向客户端发送指令
  */
public class CharTcpServer {

    /**
     * Port to bind. It is public and is raised in place when a bind fails, so after a fallback it
     * holds the port actually bound, and a later rebind starts there.
     */
    public int port = 53000;

    private boolean listening = true;
    /**
     * The reader loop checks this only between lines, so release also closes clientSocket to make
     * a pending readLine throw and end the loop.
     */
    private boolean readingClient = true;
    private final HandlerThread workerThread;
    private final Handler workHandler;
    private ServerSocket serverSocket;
    private Socket clientSocket;
    private Handler clientHandler;
    /**
     * Null until a client connects; until then code 101 messages are dropped without being sent.
     */
    private BufferedWriter writer;
    /**
     * Chooses the code for forwarded lines: 0, 1 and 2 map to 125, 103 and 118. A value of -1 or
     * any other value drops the line.
     */
    private int clientMode = -1;
    private static CharTcpServer instance;

    private CharTcpServer(Handler handler) {
        Log.d("ServerCharTcp", "serverCharTcp constructor");
        clientHandler = handler;
        workerThread = new HandlerThread("ServerCharTcp");
        workerThread.start();
        // Bind, accept and writes all run here in queue order. Because case 100 blocks in accept,
        // a send queued meanwhile runs only after a client connects.
        workHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                        try {
                            // A new server socket is made only on first run or after it was
                            // closed. Reuse-address is set before bind so a recently closed port
                            // can be bound again.
                            if (serverSocket == null || serverSocket.isClosed()) {
                                serverSocket = new ServerSocket();
                                serverSocket.setReuseAddress(true);
                                try {
                                    serverSocket.bind(new InetSocketAddress(port));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Log.d("ServerCharTcp", "ServerCharTcp exception = " + ex.getMessage() + " : " + port);
                                    // 端口被占用时依次尝试后面的端口
                                    for (port += 1; port < 65535; port++) {
                                        // Example: if 53000 is taken, the loop closes the failed
                                        // socket and tries 53001, 53002 and so on, stopping at the
                                        // first bind that succeeds. If none succeeds, the loop
                                        // ends with port at 65535.
                                        try {
                                            serverSocket.close();
                                            serverSocket = new ServerSocket();
                                            serverSocket.setReuseAddress(true);
                                            serverSocket.bind(new InetSocketAddress(port));
                                            break;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.d("ServerCharTcp", "ServerCharTcp exception = " + e.getMessage() + " : " + port);
                                        }
                                    }
                                }
                            }
                            // Any earlier pending 124 is removed first, so the client Handler gets
                            // one notice that the server is about to listen on port.
                            if (clientHandler != null) {
                                clientHandler.removeMessages(124);
                                clientHandler.sendEmptyMessage(124);
                            }
                            // Blocks the worker thread until a client connects; clientSocket holds
                            // only the latest accepted socket.
                            clientSocket = serverSocket.accept();
                            replyToClient(clientSocket);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 101:
                        if (writer != null) {
                            try {
                                // Each message goes out as one newline-terminated line and is
                                // flushed at once.
                                writer.write(msg.obj + "\n");
                                writer.flush();
                                Log.d("ServerCharTcp", "bufferedWriter " + msg.obj);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }

            }
        };
    }

    /**
     * Creates the server with handler only on the first call. Later calls ignore handler, so
     * setClientHandler is the way to change it.
     */
    public static CharTcpServer getInstance(Handler handler) {
        if (instance == null) {
            synchronized (CharTcpServer.class) {
                if (instance == null) {
                    instance = new CharTcpServer(handler);
                }
            }
        }
        Log.d("ServerCharTcp", "getInstance");
        return instance;
    }

    /**
     * 读取客户端发送过来的数据
     */
    private void readClientMessages(BufferedReader reader) {
        Log.d("ServerCharTcp", "handleClientMsg");
        // Reading runs on its own thread because the worker thread must stay free for code 101
        // writes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String line;
                while (readingClient) {
                    try {
                        line = reader.readLine();
                        // A null line means the peer closed the stream, which ends this thread.
                        if (line == null) {
                            break;
                        }
                        if (!TextUtils.isEmpty(line)) {
                            Log.d("ServerCharTcp", "receive msg from client = " + line);
                            if (clientHandler != null) {
                                int mode;
                                // clientMode is read again for every line, so a setClientMode call
                                // takes effect from the next line received.
                                switch (clientMode) {
                                    case 0:
                                        mode = 125;
                                        break;
                                    case 1:
                                        mode = 103;
                                        break;
                                    case 2:
                                        mode = 118;
                                        break;
                                    case -1:
                                    default:
                                        mode = -1;
                                }
                                if (mode == -1) {
                                    continue;
                                }
                                Message message = clientHandler.obtainMessage(mode);
                                // arg1 is always 1 here, and obj carries the raw line without its
                                // newline.
                                message.arg1 = 1;
                                message.obj = line;
                                clientHandler.sendMessage(message);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("ServerCharTcp", "handleClientMsg exception = " + e.getMessage());
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * 回复客户端连接成功，并开始读取客户端消息
     */
    private void replyToClient(Socket socket) {
        Log.d("ServerCharTcp", "responseClientMsg");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // The writer is replaced on each connection, so later sends go to the most recent
            // client.
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            writer.write("connect server success" + "\n");
            writer.flush();
            // Reading starts only after the greeting has been flushed.
            readClientMessages(reader);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ServerCharTcp", "responseClientMsg EXCEPTION " + e.getMessage());
        }
    }

    /**
     * Steps: drop queued work, stop the worker looper, close the listening socket (which makes a
     * blocked accept throw), stop and close the client side, then clear instance so the next
     * getInstance builds a new server.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void release() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            // quitSafely exists only from API 18; older systems use quit, which discards pending
            // messages.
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
        readingClient = false;
        if (clientSocket != null) {
            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(clientHandler != null) {
            clientHandler.removeMessages(124);
        }
        instance = null;
    }

    public void setClientMode(int mode) {
        this.clientMode = mode;
    }

    public void sendMessage(String des) {
        Log.d("ServerCharTcp", "sendMessage " + des);
        // A pending earlier 101 is removed, so calls made before the worker runs send only the
        // newest text.
        workHandler.removeMessages(101);
        Message message = workHandler.obtainMessage(101);
        message.obj = des;
        workHandler.sendMessage(message);
    }

    public void initServer() {
        Log.d("ServerCharTcp", "initServerTcp");
        if (workHandler != null) {
            // Removing a pending 100 first keeps repeated calls from queuing more than one
            // bind-and-accept cycle.
            workHandler.removeMessages(100);
            workHandler.sendEmptyMessage(100);
        }
    }

    public void setClientHandler(Handler clientHandler) {
        this.clientHandler = clientHandler;
    }
}
