package com.galtenor.kxqp.net.tls;

import com.galtenor.kxqp.tls.TlsSocketFactory;

import javax.net.ssl.SSLSocketFactory;

/**
 * 提供启用TLSv1、TLSv1.1、TLSv1.2的SSLSocketFactory，全进程共用一个
 */
public class SocketFactoryProvider {

    private static SSLSocketFactory socketFactory;

    public static synchronized SSLSocketFactory getSocketFactory() {
        if (socketFactory == null) {
            socketFactory = new TlsSocketFactory();
        }
        return socketFactory;
    }
}
