/*
 * Answers every certificate question by delegating to the platform's default X509 trust manager.
 * The constructor looks that manager up once, and each of the three methods forwards its arguments
 * unchanged. A chain is therefore accepted exactly when the system trust store accepts it.
 */
package com.seldedex.android.support.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SystemTrustManager implements X509TrustManager {
   final TlsSocketFactory owner;
   private final X509TrustManager defaultManager;

   SystemTrustManager(TlsSocketFactory owner) throws NoSuchAlgorithmException, KeyStoreException {
       this.owner = owner;
       // delegate certificate checks to the platform's default trust manager
       TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
       // Passing a null KeyStore makes the factory load the system's default trust store rather
       // than a custom one.
       factory.init((KeyStore) null);
       X509TrustManager found = null;
       // Only the first X509 manager is taken. If the factory offers none, construction fails with
       // KeyStoreException instead of leaving a null delegate.
       for (TrustManager manager : factory.getTrustManagers()) {
           if (manager instanceof X509TrustManager) {
               found = (X509TrustManager) manager;
               break;
           }
       }
       if (found == null) {
           throw new KeyStoreException("No X509TrustManager available");
       }
       this.defaultManager = found;
   }

   @Override
   public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
       defaultManager.checkClientTrusted(chain, authType);
   }

   @Override
   public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
       defaultManager.checkServerTrusted(chain, authType);
   }

   @Override
   public final X509Certificate[] getAcceptedIssuers() {
       return defaultManager.getAcceptedIssuers();
   }
}
