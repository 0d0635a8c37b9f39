/*
 * Wraps the socket factory of a default-initialized TLS context and passes every socket it creates
 * through enable, which sets the enabled protocol list before the socket is returned. Cipher suite
 * queries go straight to the delegate, so only the enabled protocols differ from the delegate's
 * behaviour. It can be given to any client that accepts an SSLSocketFactory.
 */
package com.android.custom.dianchang.util.download;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The default SSL socket factory with TLS 1.1 and 1.2 switched on, which API 16 to 20 support but
 * leave off.
 */
public class SSLSocketFactoryCompat extends SSLSocketFactory {
    /**
     * setEnabledProtocols replaces the whole list, so sockets get exactly these three protocols,
     * and anything else the delegate had enabled is turned off.
     */
    private static final String[] PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2"};
    private final SSLSocketFactory mDelegate;

    public SSLSocketFactoryCompat() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source select the platform defaults for
        // each.
        context.init(null, null, null);
        mDelegate = context.getSocketFactory();
    }

    /**
     * Sockets that are not SSLSockets are returned unchanged.
     */
    private Socket enable(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This layered overload wraps an existing socket s, such as one already connected through
        // a proxy, and closes s together with the SSL socket when autoClose is true.
        return enable(mDelegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enable(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enable(mDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enable(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enable(mDelegate.createSocket(address, port, localAddress, localPort));
    }
}
