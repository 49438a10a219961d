package com.galtenor.kxqp.discovery;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.VersionManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Singleton TCP client that sends one zip per connection from a worker thread and reports progress
 * and results to the caller's handler.
 */
public class ClientTcp {
    private static ClientTcp instance;
    private Socket socket;
    private boolean running = true;
    private final int port;
    private final String ip;
    private Handler workHandler;
    private Handler handler;
    private final HandlerThread thread;
    private FileInputStream fileInputStream;
    private DataOutputStream dataOutputStream;

    private ClientTcp(String ip, final int port, Handler handler) {
        this.handler = handler;
        this.ip = ip;
        this.port = port;
        Log.d("ClientTcp", "ip = " + ip + ": " + port);
        thread = new HandlerThread("ClentTcp");
        thread.start();
        workHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 101:
                        try {
                            // Code 101 sends the data zip. A failed connect reports 110.
                            socket = new Socket(ip, port);
                            //传输文件
                            transferFile(0);
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (ClientTcp.this.handler != null) {
                                ClientTcp.this.handler.removeMessages(110);
                                ClientTcp.this.handler.sendEmptyMessage(110);
                            }
                        }
                        break;

                    case 102:
                        try {
                            if (socket != null) {
                                // Closes any earlier connection before opening a new one. Code 102
                                // sends the photo zip, and any failure reports 108.
                                socket.close();
                            }
                            socket = new Socket(ip, port);
                            transferFile(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("ClientTcp", "send exception = " + e.getMessage());
                            if (ClientTcp.this.handler != null) {
                                ClientTcp.this.handler.removeMessages(108);
                                ClientTcp.this.handler.sendEmptyMessage(108);
                            }
                        }
                        break;
                }
            }
        };
    }

    public static ClientTcp getInstance(String ip, int port, Handler handler) {
        if (instance == null) {
            synchronized (ClientTcp.class) {
                if (instance == null) {
                    instance = new ClientTcp(ip, port, handler);
                }
            }
        }
        return instance;
    }

    /**
     * Wire format: writeUTF of the absolute path (modified UTF-8 with a 2-byte length, so at most
     * 65535 encoded bytes), then the size as an 8-byte long, then the raw bytes. Type 0 uses the
     * data zip, type 1 the photo zip.
     */
    private void transferFile(int transferDataType) {
        String filePath = null;
        try {
            VersionManager versionManager = VersionManager.getInstance();
            if (transferDataType == 0) {
                filePath = versionManager.getDataPath() + "movedata.zip";
            } else if (transferDataType == 1) {
                filePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                        + "tencent" + File.separator + "MicroMsg" + File.separator + "weixinPhoto.zip";
            }
            Log.d("ClientTcp", "dataMoveZipPath = " + filePath);
            File myFile = new File(filePath);
            // A missing file returns without sending anything or notifying the handler.
            if (!myFile.exists()) {
                Log.d("ClientTcp", "zip is not exists");
                socket.close();
                return;
            }
            long total = myFile.length();
            fileInputStream = new FileInputStream(myFile);
            dataOutputStream = new DataOutputStream(socket.getOutputStream());
            //发送文件信息-文件绝对路径名
            dataOutputStream.writeUTF(myFile.getAbsolutePath());
            dataOutputStream.flush();
            //发送文件信息-文件大小
            dataOutputStream.writeLong(total);
            dataOutputStream.flush();
            //上传文件
            byte[] bytes = new byte[8192];
            int length = 0;
            long hasSendLength = 0;
            long progress = 0;
            while ((length = fileInputStream.read(bytes, 0, bytes.length)) > 0) {
                // Watchdog: a failure message is scheduled 5 seconds ahead before each chunk and
                // removed after the chunk is flushed. A write blocked over 5 seconds reports
                // failure while still running.
                if (handler != null) {
                    if (transferDataType == 0) {
                        handler.removeMessages(110);
                        handler.sendEmptyMessageDelayed(110, 5000L);
                    } else if (transferDataType == 1) {
                        handler.removeMessages(108);
                        handler.sendEmptyMessageDelayed(108, 5000L);
                    }
                }
                dataOutputStream.write(bytes, 0, length);
                hasSendLength += length;
                dataOutputStream.flush();
                if (handler != null) {
                    if (transferDataType == 0) {
                        handler.removeMessages(110);
                    } else if (transferDataType == 1) {
                        handler.removeMessages(108);
                    }
                }
                if (handler != null) {
                    // Integer percentage, e.g. 8192 of 40960 bytes gives 20. An empty file never
                    // enters the loop, so total is never 0 here. A message is posted only when the
                    // value rises, at most 100 per file.
                    long p = (100 * hasSendLength) / total;
                    if (p > progress) {
                        progress = p;
                        Log.d("ClientTcp", "progress = " + p + ", hasSendLength = " + hasSendLength + ", file.length = " + total);
                        if (transferDataType == 0) {
                            handler.removeMessages(112);
                            Message message = handler.obtainMessage(112);
                            message.obj = p;
                            handler.sendMessage(message);
                        } else if (transferDataType == 1) {
                            // Type 1 reports progress with code 110, while type 0 uses 112.
                            handler.removeMessages(110);
                            Message message = handler.obtainMessage(110);
                            message.obj = p;
                            handler.sendMessage(message);
                        }
                    }
                }
            }
            // Reports success, then deletes the zip. The zip is deleted on success and on failure,
            // but only while a handler is set.
            if (handler != null) {
                if (transferDataType == 0) {
                    handler.removeMessages(109);
                    handler.sendEmptyMessage(109);
                } else if (transferDataType == 1) {
                    handler.removeMessages(107);
                    handler.sendEmptyMessage(107);
                }
                deleteZip(transferDataType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                if (transferDataType == 0) {
                    handler.removeMessages(110);
                    handler.sendEmptyMessage(110);
                } else if (transferDataType == 1) {
                    handler.removeMessages(108);
                    handler.sendEmptyMessage(108);
                }
                deleteZip(transferDataType);
            }
        } finally {
            // Closing the socket's output stream also closes the socket, so each transfer needs a
            // new connection.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same path rules as transferFile. The result of delete is ignored.
     */
    private void deleteZip(int transferDataType) {
        String dataMoveZipPath = null;
        VersionManager versionManager = VersionManager.getInstance();
        if (transferDataType == 0) {
            dataMoveZipPath = versionManager.getDataPath() + "movedata.zip";
        } else if (transferDataType == 1) {
            dataMoveZipPath = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + "tencent" + File.separator + "MicroMsg" + File.separator + "weixinPhoto.zip";
        } else {
            return;
        }
        File myFile = new File(dataMoveZipPath);
        if (myFile.exists()) {
            myFile.delete();
        }
    }

    @TargetApi(18)
    public void release() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                thread.quitSafely();
            } else {
                thread.quit();
            }
        }
        if (socket != null) {
            try {
                Log.d("ClientTcp", "quit and close");
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        instance = null;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void sendSettings() {
        Log.d("ClientTcp", "sendSettingData");
        if (workHandler != null) {
            // Repeated calls before the worker runs queue only one send.
            workHandler.removeMessages(101);
            workHandler.sendEmptyMessage(101);
        }
    }

    public void sendWeChat() {
        Log.d("ClientTcp", "sendWeChatData");
        if (workHandler != null) {
            workHandler.removeMessages(102);
            workHandler.sendEmptyMessage(102);
        }
    }
}
