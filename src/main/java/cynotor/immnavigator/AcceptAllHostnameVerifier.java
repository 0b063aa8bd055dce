package cynotor.immnavigator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Defers to the process-wide default HTTPS hostname verifier on every call.
 */
final class AcceptAllHostnameVerifier
    implements HostnameVerifier
{
    AcceptAllHostnameVerifier()
    {
    }

    public final boolean verify(String s, SSLSession sslsession)
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslsession);
    }
}
