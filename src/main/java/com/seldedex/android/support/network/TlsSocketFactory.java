/*
 * Supplies TLS sockets for the Apache HTTP client, with certificate checks going through
 * SystemTrustManager. The constructor builds its own SSLContext around that trust manager. Both
 * createSocket methods draw their sockets from that context rather than from the parent's.
 */
package com.seldedex.android.support.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
* SSL socket factory that checks server certificates against the system trust store.
*/
final class TlsSocketFactory extends SSLSocketFactory {
   /**
    * Initialized after the super call but before the constructor body, which then calls init. No
    * socket factory can be taken from the context before that init.
    */
   private final SSLContext sslContext = SSLContext.getInstance("TLS");

   public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
       super(truststore);
       TrustManager tm = new SystemTrustManager(this);
       // Null key managers and a null random source let the installed providers choose their
       // defaults.
       sslContext.init(null, new TrustManager[] { tm }, null);
   }

   @Override
   public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
       SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
       // The layered socket gets the same host name check that connectSocket gives the others
       getHostnameVerifier().verify(host, sslSocket);
       return sslSocket;
   }

   @Override
   public final Socket createSocket() throws IOException {
       return sslContext.getSocketFactory().createSocket();
   }
}
