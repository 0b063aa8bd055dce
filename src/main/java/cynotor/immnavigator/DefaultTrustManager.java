/*
 * Checks certificate chains by handing them to the platform's default X509 trust manager, which
 * the constructor looks up once. If the factory throws or has no X509 manager, the field stays
 * null. Both check methods then reject every chain with a CertificateException, and
 * getAcceptedIssuers returns an empty array.
 */
package cynotor.immnavigator;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class DefaultTrustManager
    implements X509TrustManager
{
    // Platform trust manager that all checks are delegated to
    private final X509TrustManager defaultManager;

    DefaultTrustManager()
    {
        X509TrustManager found = null;
        try
        {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system's default trusted
            // certificates.
            factory.init((KeyStore) null);
            // Only the first X509TrustManager in the factory's list is kept; any later ones are
            // ignored.
            for (TrustManager manager : factory.getTrustManagers())
            {
                if (manager instanceof X509TrustManager)
                {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // The failure is only printed, and construction finishes with no manager.
            e.printStackTrace();
        }
        defaultManager = found;
    }

    public final void checkClientTrusted(X509Certificate chain[], String authType) throws CertificateException
    {
        if (defaultManager == null)
        {
            throw new CertificateException("No default trust manager");
        }
        defaultManager.checkClientTrusted(chain, authType);
    }

    public final void checkServerTrusted(X509Certificate chain[], String authType) throws CertificateException
    {
        if (defaultManager == null)
        {
            throw new CertificateException("No default trust manager");
        }
        defaultManager.checkServerTrusted(chain, authType);
    }

    public final X509Certificate[] getAcceptedIssuers()
    {
        if (defaultManager == null)
        {
            return new X509Certificate[0];
        }
        return defaultManager.getAcceptedIssuers();
    }
}
