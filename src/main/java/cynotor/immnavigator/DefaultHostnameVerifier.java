/*
 * Checks a server's hostname by passing the name and session to the platform's default
 * HttpsURLConnection verifier and returning its answer.
 */
package cynotor.immnavigator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class DefaultHostnameVerifier
    implements HostnameVerifier
{
    DefaultHostnameVerifier()
    {
    }

    public final boolean verify(String hostname, SSLSession session)
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
