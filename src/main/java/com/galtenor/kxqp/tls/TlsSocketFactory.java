/*
 * Wraps the system default HTTPS socket factory and sets the enabled protocols of every SSL socket
 * it returns to TLSv1, TLSv1.1 and TLSv1.2. Each createSocket overload lets the delegate create
 * the socket and then passes the result through enableTlsProtocols. Cipher-suite queries are
 * forwarded unchanged.
 */
package com.galtenor.kxqp.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 启用TLSv1、TLSv1.1、TLSv1.2协议的SSLSocketFactory，其余委托给系统默认实现
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * setEnabledProtocols throws IllegalArgumentException if the platform doesn't support one of
     * these names, and socket creation would then fail with it.
     */
    private static final String[] protocols = new String[] { "TLSv1", "TLSv1.1", "TLSv1.2" };

    final SSLSocketFactory delegate;

    public TlsSocketFactory() {
        // The default factory is captured once here; a later change to HttpsURLConnection's
        // default doesn't reach this instance.
        delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    private Socket enableTlsProtocols(Socket socket) {
        // Non-SSL sockets are returned unchanged.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an existing socket, and autoClose goes straight to the
        // delegate.
        return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
