/*
 * Builds the TLS socket factory and trust manager for OkHttp. Given certificates go into an
 * in-memory store whose trust manager replaces the system one. A given BKS client store supplies
 * key managers for client authentication. Any failure along the way is rethrown as
 * IllegalStateException.
 */
package com.valbelor.ylsdk.framework.http.ssl;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS 配置。不传证书时使用系统默认的信任库
 */
public class SslUtil {

    public static class SslConfig {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * @param certificates 信任的证书，为 null 时使用系统默认信任库
     * @param bksFile      客户端证书（BKS），为 null 时不做双向认证
     * @param password     bksFile 的密码
     */
    public static SslConfig createSslConfig(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            KeyStore trustStore = null;
            if (certificates != null) {
                trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store holding only the given certificates, so
                // once certificates are passed, the system CAs are no longer trusted.
                trustStore.load(null, null);
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                for (int i = 0; i < certificates.length; i++) {
                    // The aliases ca0, ca1, ... keep entries distinct; an empty array leaves an
                    // empty store that trusts no server.
                    trustStore.setCertificateEntry("ca" + i, factory.generateCertificate(certificates[i]));
                }
            }
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null store makes the factory fall back to the platform's default trust store.
            trustFactory.init(trustStore);

            KeyManager[] keyManagers = null;
            if (bksFile != null) {
                KeyStore keyStore = KeyStore.getInstance("BKS");
                keyStore.load(bksFile, password.toCharArray());
                KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyFactory.init(keyStore, password.toCharArray());
                keyManagers = keyFactory.getKeyManagers();
            }

            SslConfig config = new SslConfig();
            // Only the first trust manager is used, and the same one goes both into the SSL
            // context and into the config for OkHttp.
            config.trustManager = (X509TrustManager) trustFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, new TrustManager[]{config.trustManager}, null);
            config.sslSocketFactory = sslContext.getSocketFactory();
            return config;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
