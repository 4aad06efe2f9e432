/*
 * Checks HTTPS host names by forwarding to the platform default verifier, captured once per
 * instance at construction, so later default changes do not affect it.
 */
package app.core;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 主机名校验，委托给创建时系统默认的校验器
 */
public class SystemHostnameVerifier implements HostnameVerifier {
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return defaultVerifier.verify(hostname, session);
    }
}
