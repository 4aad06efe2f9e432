/*
 * Trust manager that forwards client and server certificate checks, and the accepted-issuer query,
 * to the platform's default X509 trust manager. Each instance looks up that delegate once, when
 * its field is initialized.
 */
package app.core;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 继承 X509TrustManager，委托系统默认信任管理器校验证书
 */
public class SystemTrustManager implements X509TrustManager {

    private final X509TrustManager delegate = systemTrustManager();

    /**
     * Initializing the factory with a null KeyStore selects the system default trust store. The
     * first X509TrustManager found is returned. A security error or the lack of any X509 manager
     * raises IllegalStateException, so creating this class fails instead of leaving delegate null.
     */
    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The delegate's CertificateException passes through unchanged.
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }


    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
