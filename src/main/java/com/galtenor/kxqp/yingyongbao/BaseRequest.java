package com.galtenor.kxqp.yingyongbao;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * One ranking list of the app store, fetched page by page. The subclass gives the list's URL;
 * this class keeps the page to ask for next and whether the server has more. It also names the
 * click and exposure reports that go with the list.
 */
public abstract class BaseRequest {
    /** Entries asked for per page; the list shows 20 at a time. */
    static final int PAGE_SIZE = 20;

    private final String requestVer;
    private final String requestCmd;
    private final String interfaceName;
    private int page = 0;
    private boolean hasNext = true;

    protected BaseRequest(String requestVer, String requestCmd, String interfaceName) {
        this.requestVer = requestVer;
        this.requestCmd = requestCmd;
        this.interfaceName = interfaceName;
    }

    /** Address of the list, without the page query. */
    protected abstract String getListUrl();

    /** Address of the next page to fetch, e.g. ".../app_list?page=0&count=20". */
    String getPageUrl() {
        return getListUrl() + "?page=" + page + "&count=" + PAGE_SIZE;
    }

    /** Called by BaseResponse after a page arrived: the next fetch asks for the page after it. */
    void onPageLoaded(boolean more) {
        page++;
        hasNext = more;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public String getRequestVer() {
        return requestVer;
    }

    public String getRequestCmd() {
        return requestCmd;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public ReportRequest clickRequest() {
        return new ClickReportRequest(requestVer, requestCmd, interfaceName);
    }

    public ReportRequest exposureRequest() {
        return new ExposureReportRequest(requestVer, requestCmd, interfaceName);
    }

    /** Hardware address of wlan0 as "aa:bb:cc:dd:ee:ff", or "" when there is none. */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** First IPv4 address of this device that is not loopback, or "" when there is none. */
    public static String getClientIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
