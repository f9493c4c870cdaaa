/*
 * Lazily builds one Apache HttpClient under a lock, and every later call returns that same client.
 * Its connection manager is thread-safe, so callers on different threads share it. http uses plain
 * sockets on port 80. https uses a TlsSocketFactory over an empty key store of the default type,
 * and if that setup throws, the client is built with http alone.
 */
package com.seldedex.android.support.network;

import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/** The one shared client for JSON GETs: 5 s connect and 3 s socket timeouts, https through TlsSocketFactory. */
final class HttpClientProvider {
    private static HttpClient client;

    static synchronized HttpClient getClient() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            // Milliseconds: 5 s to connect, then 3 s of socket inactivity per read.
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 3000);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) creates an empty store of that type.
                trustStore.load(null, null);
                registry.register(new Scheme("https", new TlsSocketFactory(trustStore), 443));
            } catch (Exception e) {
                new StringBuilder("=> https not available: ").append(e.getMessage());
            }
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
        return client;
    }
}
