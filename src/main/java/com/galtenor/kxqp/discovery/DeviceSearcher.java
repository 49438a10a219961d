/*
 * Searches the network for responders from a background thread. It broadcasts search packets to
 * port 50000 and collects replies into a set of DeviceInfo keyed by sender IP. There are five
 * sends, with k = 0, 1, 2, 1, 0, and each is followed by receives with a two-second timeout. Each
 * well-formed reply from a new IP is parsed for model, package list and ports, then answered with
 * a confirmation packet carrying that IP. After prepare runs and all sends finish,
 * onSearchFinished receives the set. If stopSearch closes the socket first, the IOException path
 * skips that callback.
 */
package com.galtenor.kxqp.discovery;

import android.content.Context;
import android.util.Log;

import com.galtenor.appmanager.util.CommonData;
import com.galtenor.kxqp.info.ApkInfoUser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

public abstract class DeviceSearcher extends Thread {
    private boolean running = true;
    /**
     * Duplicates are kept out twice: parseDevice skips known IPs, and DeviceInfo equality also
     * uses only ip.
     */
    private Set<DeviceInfo> devices = new HashSet<>();
    /**
     * Type byte of the next outgoing packet: 0x10 for a search and 0x12 for a confirmation.
     */
    private byte searchState;
    private DatagramSocket socket;
    /**
     * IP of the latest host that replied. buildSearchPacket appends '|' and the app version code
     * for searches but sends it unchanged in confirmations.
     */
    private String deviceIp;

    private final Context context;

    public DeviceSearcher(String name, Context context) {
        super(name);
        this.context = context;
    }

    public abstract void prepare();

    @Override
    public void run() {
        super.run();
        Log.d("DeviceSearcher", "run ");
        try {
            prepare();
            socket = new DatagramSocket();
            // Every receive waits at most two seconds, and a timeout ends the current listening
            // phase.
            socket.setSoTimeout(2000);
            byte[] buffer = new byte[1024 * 10];
            // Port 50000 matches the port DeviceResponder listens on.
            InetAddress inetAddress = InetAddress.getByName(CommonData.DISCOVERY_BROADCAST_ADDRESS);
            DatagramPacket udpPackage = new DatagramPacket(buffer, buffer.length, inetAddress, 50000);
            // The outer loop runs once, and running is checked only before it starts.
            for (int i = 0; i < 1 && running; i++) {
                for (int k = 0; k < 3; k++) {
                    sendAndListen(udpPackage, k);
                }
                for (int k = 1; k >= 0; k--) {
                    sendAndListen(udpPackage, k);
                }
            }
            onSearchFinished(devices);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private void sendAndListen(DatagramPacket udpPackage, int k) throws IOException {
        // Reset to the search type because the previous call may have left it at confirmation.
        searchState = 0x10;
        byte[] data = buildSearchPacket(k);
        udpPackage.setData(data);
        socket.send(udpPackage);
        byte[] data2 = new byte[1024 * 10];
        DatagramPacket packet = new DatagramPacket(data2, data2.length);
        // Up to 200 receives per send, and two seconds of silence ends the phase early. Replies
        // from hosts already found are ignored but still use up a count.
        int count = 200;
        while (count-- > 0) {
            try {
                packet.setData(data2);
                socket.receive(packet);
                if (packet.getLength() > 0) {
                    // Set from any reply, including ones that fail to parse, so the next search
                    // packet carries this address.
                    deviceIp = packet.getAddress().getHostAddress();
                    Log.d("DeviceSearcher", "mDeviceIp = " + deviceIp);

                    if (parseDevice(packet)) {
                        Log.d("DeviceSearcher", "device online ：" + deviceIp);
                        searchState = 0x12;
                        // count is already decremented here, for example 199 on the first reply,
                        // so the sequence is 1 unless count has dropped below 3.
                        data = buildSearchPacket(count);
                        // Reusing the received packet sends the confirmation back to the
                        // responder's own address and port.
                        packet.setData(data);
                        socket.send(packet);
                    }
                }
            } catch (SocketTimeoutException e) {
                break;
            }
        }
    }

    private boolean parseDevice(DatagramPacket packet) {
        // Returns true only for the first reply from an IP that starts with '$' and 0x11 and holds
        // a type 0x20 field.
        if (packet != null && packet.getAddress() != null) {
            String ip = packet.getAddress().getHostAddress();
            for (DeviceInfo item : devices) {
                if (item.getIp().equals(ip)) {
                    return false;
                }
            }

            int dataLength = packet.getLength();
            if (dataLength >= 2) {
                byte[] data = new byte[dataLength];
                System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
                int offset = 0;
                if (data[offset++] != '$') {
                    return false;
                }

                if (data[offset++] != 0x11) {
                    return false;
                }

                DeviceInfo deviceInfo = null;
                String model = null;

                int port = -1;
                int port2 = -1;
                String pkgList = null;

                // Each field is a type byte, a 4-byte little-endian length and the value. Parsing
                // stops once fewer than six bytes remain.
                while (true) {
                    // 读取数据类型
                    if ((offset + 5) < dataLength) {
                        byte type = data[offset++];

                        // 读取长度
                        int len = (data[offset++] & 0xff)
                                | (data[offset++] << 8)
                                | (data[offset++] << 16)
                                | (data[offset++] << 24);

                        // A negative length, which comes from a high bit in the top byte, or one
                        // that runs past the end stops parsing, keeping reads in bounds.
                        if (len < 0 || len > dataLength - offset) {
                            break;
                        }
                        offset += len;
                        if (offset <= dataLength) {
                            if (type == 0x20) {
                                // The value sits just before the offset that was advanced above.
                                String name = new String(data, offset - len, len, Charset.forName("UTF-8"));
                                deviceInfo = new DeviceInfo();
                                Log.d("DeviceSearcher", "name = " + name);

                                int plusIndex = -1;
                                int lineIndex = -1;
                                // Expected form is model=packages|ports. Example: "Foo
                                // X1=pkgs|53000+53001" gives model "Foo X1", package list "pkgs",
                                // port 53000 and port2 53001.
                                if (name.contains("=")) {
                                    plusIndex = name.indexOf("=");
                                }
                                if (name.contains("|")) {
                                    lineIndex = name.indexOf("|");
                                }

                                // Without both markers in that order, the whole name becomes the
                                // model, the package list is empty and the ports stay -1. A name
                                // such as "Foo X1|53000" with no '=' takes this branch.
                                if (plusIndex >= 0 && lineIndex > plusIndex) {
                                    model = name.substring(0, plusIndex);
                                    pkgList = name.substring(plusIndex + 1, lineIndex);
                                    String ports = name.substring(lineIndex + 1);
                                    try {
                                        if (ports.contains("+")) {
                                            String[] portType = ports.split("\\+");
                                            if (portType != null && portType.length == 2) {
                                                port = Integer.parseInt(portType[0]);
                                                port2 = Integer.parseInt(portType[1]);
                                            }
                                        } else {
                                            // A single port without '+', as in a trimmed legacy
                                            // name.
                                            port = Integer.parseInt(ports);
                                        }
                                    } catch (NumberFormatException e) {
                                        // On bad numbers, ports not yet parsed keep -1; if only
                                        // the second fails, port is set and port2 stays -1.
                                        Log.d("DeviceSearcher", "invalid ports = " + ports);
                                    }
                                } else {
                                    pkgList = "";
                                    model = name;
                                }
                                deviceInfo.setModel(model);
                                Log.d("DeviceSearcher", "model = " + model + ", ip = " + ip + ", port = " + port + ", port2 = " + port2 + ", pkgList = " + pkgList);
                                deviceInfo.setPkgList(pkgList);
                                deviceInfo.setIp(ip);
                                deviceInfo.setPort(port);
                                // When no second port was parsed, DeviceInfo keeps its default
                                // port2 of 0, not -1.
                                if (port2 != -1) {
                                    deviceInfo.setPort2(port2);
                                }
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // If more than one type 0x20 field appears, the last one wins.
                if (deviceInfo != null) {
                    devices.add(deviceInfo);
                    return true;
                }
            }
        }
        return false;
    }

    private byte[] buildSearchPacket(int k) {
        byte[] buffer = new byte[1024 * 10];
        byte[] result = null;
        int offset = 0;
        // 设置发送版本参数
        buffer[offset++] = '$';
        buffer[offset++] = searchState;

        byte[] time = new byte[4];
        // Example: k of 0, 1 and 2 gives sequences 1, 2 and 3. A k of 3 or more, such as a
        // remaining count, gives 1.
        int seq = 1;
        if (k < 3) {
            seq += k;
        }
        Log.d("DeviceSearcher", "seq = " + seq);
        time[0] = (byte) (seq & 0xff);
        time[1] = (byte) (seq >> 8 & 0xff);
        time[2] = (byte) (seq >> 16 & 0xff);
        time[3] = (byte) (seq >> 24 & 0xff);
        buffer[offset++] = time[0];
        buffer[offset++] = time[1];
        buffer[offset++] = time[2];
        buffer[offset++] = time[3];

        // The confirmation carries the raw responder IP, which DeviceResponder.verifyAck compares
        // with its own Wi-Fi address.
        if (searchState == 0x12) {
            byte[] ips = deviceIp.getBytes(Charset.forName("UTF-8"));
            System.arraycopy(ips, 0, buffer, offset, ips.length);
            offset += ips.length;
        }

        if (searchState == 0x10) {
            Log.d("DeviceSearcher", "deviceIp = " + deviceIp);
            if (deviceIp != null && deviceIp.contains("|")) {
                Log.d("DeviceSearcher", "mDeviceIp is not null or contain | ");
            } else {
                int versionCode = ApkInfoUser.getApkVersionCode(context);
                deviceIp = (deviceIp == null ? new StringBuilder() : new StringBuilder(deviceIp)).append("|").append(versionCode).toString();
            }

            Log.d("DeviceSearcher", "deviceIp = " + deviceIp);

            byte[] ips = deviceIp.getBytes(Charset.forName("UTF-8"));
            System.arraycopy(ips, 0, buffer, offset, ips.length);
            offset += ips.length;
        }

        Log.d("DeviceSearcher", "seq = " + seq + ", deviceIp = " + deviceIp);
        // offset is at least six here, so result is never null.
        if (offset > 0) {
            result = new byte[offset];
            System.arraycopy(buffer, 0, result, 0, offset);
        }
        String ss = result != null ? new String(result, Charset.forName("UTF-8")) : "";
        Log.d("DeviceSearcher", "result length = " + result.length + ", data length = " + buffer.length + ", offset = " + offset + ", ss = " + ss);
        return result;
    }

    public abstract void onSearchFinished(Set devices);

    /**
     * Closing the socket makes a pending send or receive throw, which ends run without calling
     * onSearchFinished.
     */
    public void stopSearch() {
        this.running = false;
        if(socket != null) {
            socket.close();
        }
    }

    /**
     * Equality and hashing use only ip, so ip must be set before an instance is added to a set or
     * compared.
     */
    public static class DeviceInfo {
        String ip;
        int port;
        int port2;
        String model;
        String pkgList;
        boolean online;

        public String getPkgList() {
            return pkgList;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setPkgList(String pkgList) {
            this.pkgList = pkgList;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public void setPort2(int port2) {
            this.port2 = port2;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public boolean isOnline() {
            return online;
        }

        public String getIp() {
            return ip;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public int getPort() {
            return port;
        }

        public String getModel() {
            return model;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj instanceof DeviceInfo) {
                // Uses this instance's ip, which must not be null.
                return ip.equals(((DeviceInfo) obj).getIp());
            }
            return super.equals(obj);
        }

        public int getPort2() {
            return port2;
        }

        @Override
        public int hashCode() {
            return ip.hashCode();
        }
    }
}
