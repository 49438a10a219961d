/*
 * Answers UDP discovery on port 50000 on its own thread. Each round reads two search packets. If
 * both are valid, it replies with the device name and manufacturer, then waits up to two seconds
 * for a confirmation. If the IP in that confirmation matches this device's Wi-Fi address, it calls
 * onVerified with the sender. The constructor builds the name as model plus suffix, then '|' and
 * the two ports joined by '+'. When both search packets are the six-byte form, the second port is
 * cut off and VersionManager.legacyProtocol is set. stopWaiting ends the loop and closes the
 * socket.
 */
package com.galtenor.kxqp.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.galtenor.kxqp.VersionManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Map;

public abstract class DeviceResponder extends Thread{

    /**
     * Checked only at the top of each round; stopWaiting also closes the socket so a blocked
     * receive throws and run exits.
     */
    private boolean running = true;

    private Context context;
    private String deviceModel;
    private String manufacturer;
    private DatagramSocket socket;

    /**
     * The fixed port DeviceSearcher broadcasts its search packets to.
     */
    private static int searchPort = 50000;
    private final String logTag = "DeviceWaitingSearch";

    private final Handler handler;
    /**
     * Kept so each round can restore the full port suffix after an earlier legacy round trimmed
     * it.
     */
    private final String portSpec;

    public DeviceResponder(Context context, String model, String manufacturer, String surfix, Map<String, Integer> portMap, Handler handler) {
        this.context = context;
        // Example: manufacturer "Foo" and model "X1" give "Foo X1", while a model that already
        // contains "Foo" is kept as it is.
        if (model.contains(manufacturer)) {
            this.deviceModel = model;
        } else {
            this.deviceModel = manufacturer + " " + model;
        }
        this.deviceModel += surfix;
        this.handler = handler;
        // Example: ports 53000 and 53001 give "53000+53001", so the name ends in "|53000+53001". A
        // missing map key becomes the text "null".
        portSpec = String.valueOf(portMap.get("port")) + "+" + String.valueOf(portMap.get("port2"));
        this.deviceModel += '|' + portSpec;
        Log.d(logTag, "deviceModel = " + this.deviceModel);
        Log.d(logTag, "length = " + deviceModel.getBytes().length);
        this.manufacturer = manufacturer;
    }

    @Override
    public void run() {
        super.run();
        Log.d(logTag, "run ");
        socket = null;
        try {
            try {
                // If the port is already bound, the handler gets code 122 and the thread ends
                // without listening.
                socket = new DatagramSocket(searchPort);
                Log.d(logTag, "success port = " + searchPort);
            } catch (Exception e2) {
                e2.printStackTrace();
                Log.d(logTag, "udp socket failed " + searchPort + " " + e2.getMessage());
                if (handler != null) {
                    handler.removeMessages(122);
                    handler.sendEmptyMessage(122);
                }
                return;
            }
            // One buffer and one packet are reused for every receive, so each parse finishes
            // before the next receive overwrites them.
            byte[] buffer = new byte[1024 * 10];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            // Each round blocks until two packets arrive, from any senders, before checking either
            // result.
            while (running) {
                //接收两次
                socket.receive(packet);
                int sendSep = parseSearchPacket(packet);
                socket.receive(packet);
                int sendSep1 = parseSearchPacket(packet);

                Log.d(logTag, "result1 = " + sendSep + ", result2 = " + sendSep1);
                if (sendSep != -1 && sendSep1 != -1) {
                    // The port part is rebuilt from portSpec each round so a trim from an earlier
                    // legacy round does not carry over.
                    deviceModel = deviceModel.substring(0, deviceModel.lastIndexOf('|') + 1) + portSpec;
                    // Example: "Foo X1|53000+53001" becomes "Foo X1|53000" when both search
                    // packets were six bytes long.
                    if (sendSep == 0 && sendSep1 == 0) {
                        Log.d(logTag, "deviceModel = " + deviceModel);
                        if (deviceModel.contains("+")) {
                            int index = deviceModel.lastIndexOf("+");
                            deviceModel = deviceModel.substring(0, index);
                        }
                        Log.d(logTag, "deviceModel = " + deviceModel);
                        VersionManager.legacyProtocol = true;
                    } else {
                        VersionManager.legacyProtocol = false;
                    }

                    // The reply goes to the address and port of the second search packet.
                    byte[] reply = buildReply();
                    InetAddress address = packet.getAddress();
                    int port = packet.getPort();
                    DatagramPacket sendPackage = new DatagramPacket(reply, reply.length, address, port);
                    Log.d(logTag , " send message to old device ip = " + address +" : " + port);
                    socket.send(sendPackage);
                    Log.d(logTag , "wait old device sure");
                    // Only the confirmation wait is bounded. The timeout goes back to 0 afterwards
                    // so the next round's receives block with no limit.
                    socket.setSoTimeout(2000);
                    //等待对方发送确认包，
                    try {
                        socket.receive(packet);
                        if (verifyAck(packet)) {
                            Log.d(logTag, " sure success");
                            onVerified((InetSocketAddress) packet.getSocketAddress());
                        }
                    } catch (SocketTimeoutException e) {

                    }
                    socket.setSoTimeout(0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * 解析对方发送的搜索包
     *
     * @return 0: 包长为6, 1: 包长不为6, -1: 不是有效的搜索包
     */
    private int parseSearchPacket(DatagramPacket packet) {
        // Returns 0 for a valid six-byte search packet, 1 for a valid longer one and -1 otherwise.
        Log.d(logTag , "pack length = " + packet.getLength());
        byte[] buffer = packet.getData();
        int offset = packet.getOffset();
        Log.d(logTag , "data length = " + buffer.length + ", offset = " + offset);
        // Layout: '$', type 0x10, then a 4-byte little-endian sequence. Example: 24 10 02 00 00 00
        // gives sequence 2 and, being six bytes, result 0. The upper bytes are not masked, so a
        // byte with its high bit set makes the value negative and it is rejected.
        if (buffer[offset++] == '$') {
            if (buffer[offset++] == 0x10) {
                int sendSep = (buffer[offset++] & 0xff);
                Log.d(logTag , "sendSep 0 = " + sendSep);
                sendSep |= (buffer[offset++]) << 8;
                Log.d(logTag , "sendSep 1 = " + sendSep);
                sendSep |= (buffer[offset++]) << 16;
                Log.d(logTag , "sendSep 2 = " + sendSep);
                sendSep |= (buffer[offset++]) << 24;
                Log.d(logTag , "sendSep 3 = " + sendSep);
                Log.d(logTag , "sendSep 4 = " + (sendSep >= 1 && sendSep <= 3));
                Log.d(logTag , "offset = " + offset + ", pack length = " + packet.getLength());
                if (sendSep >= 1 && sendSep <= 3) {
                    if (packet.getLength() == 6) {
                        return 0;
                    } else {
                        // run sets this flag again after parsing both packets.
                        VersionManager.legacyProtocol = false;
                        return 1;
                    }
                }
            }
        }
        return -1;
    }

    private String formatIp(int ipAddress) {
        // The Wi-Fi address int holds the first octet in its low byte, so octets are taken from
        // low to high.
        return String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
    }

    /**
     * 构造一个字段：类型标志 + 4字节长度 + UTF-8内容
     */
    private byte[] encodeField(byte flag, String value) {
        // A null value gives an empty array, so the field is left out of the reply. Example: "ab"
        // with flag 0x20 gives 20 02 00 00 00 61 62.
        byte[] temp = new byte[0];
        if (value != null) {
            byte[] bytes = value.getBytes(Charset.forName("UTF-8"));
            temp = new byte[5 + bytes.length];
            int offset = 0;
            temp[offset++] = flag;
            temp[offset++] = (byte) (bytes.length & 0xff);
            temp[offset++] = (byte) (bytes.length >> 8 & 0xff);
            temp[offset++] = (byte) (bytes.length >> 16 & 0xff);
            temp[offset++] = (byte) (bytes.length >> 24 & 0xff);
            System.arraycopy(bytes, 0, temp, offset, bytes.length);
        }
        return temp;
    }

    /**
     * 验证本机Ip和对方机器发包中的ip是否一样
     */
    private boolean verifyAck(DatagramPacket packet) {
        Log.d(logTag, "pack length = " + packet.getLength());
        // Six bytes form the header ('$', 0x12 and a 4-byte sequence); the rest is the IP text the
        // searcher recorded for this device.
        if (packet.getLength() < 6) {
            return false;
        }
        byte[] buffer = packet.getData();
        int offset = packet.getOffset();
        if (buffer[offset++] == '$') {
            if (buffer[offset++] == 0x12) {
                int sendSep = (buffer[offset++] & 0xff);
                sendSep |= (buffer[offset++]) << 8;
                sendSep |= (buffer[offset++]) << 16;
                sendSep |= (buffer[offset++]) << 24;
                if (sendSep >= 1 && sendSep <= 200) {
                    String ip = new String(buffer, offset, packet.getLength() - offset, Charset.forName("UTF-8"));
                    Log.d(logTag, "verifyCheckData ip from host=" + ip);
                    return ip.equals(getLocalIp());
                }
            }
        }
        return false;
    }

    private byte[] buildReply() {
        // Layout: '$' and 0x11, then the model field (flag 0x20) and the manufacturer field (flag
        // 0x21). The 10 KB scratch buffer is cut down to the bytes written.
        byte[] buffer = new byte[1024 * 10];
        int offset = 0;
        // 设置发送版本参数
        buffer[offset++] = '$';
        buffer[offset++] = 0x11;

        //构造型号
        byte[] tmp = encodeField((byte) 0x20, deviceModel);
        System.arraycopy(tmp, 0, buffer, offset, tmp.length);
        offset += tmp.length;

        //构造厂商
        byte[] tmpManufacturer = encodeField((byte) 0x21, manufacturer);
        System.arraycopy(tmpManufacturer, 0, buffer, offset, tmpManufacturer.length);
        offset += tmpManufacturer.length;

        byte[] result = new byte[offset];
        System.arraycopy(buffer, 0, result, 0, offset);
        return result;
    }

    private String getLocalIp() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 判断wifi是否开启
        if (!wifiManager.isWifiEnabled()) {
            return "";
        }
        // Returns an empty string without reading the connection info when Wi-Fi is disabled.
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        Log.d(logTag, " current device IP=" + formatIp(ipAddress));
        return formatIp(ipAddress);
    }

    /**
     * Closing the socket from another thread makes a blocked receive throw, which ends run through
     * its catch and finally.
     */
    public void stopWaiting() {
        this.running = false;
        if (handler != null) {
            handler.removeMessages(122);
        }
        if (socket != null) {
            socket.close();
        }
    }


    /**
     * Called on the responder thread with the sender's address and port after a matching
     * confirmation.
     */
    public abstract void onVerified(InetSocketAddress address);

}
