/*
 * Receives SAX parse callbacks on behalf of an XmppClient. Warnings are ignored, and error and
 * fatalError each only build a local Message set to code 12.
 */
package cynotor.immnavigator;

import android.os.Message;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

final class SaxErrorHandler
    implements ErrorHandler
{
    final XmppClient owner;
    
    SaxErrorHandler(XmppClient client)
    {
        owner = client;
    }

    public final void error(SAXParseException exception)
    {
        (new Message()).what = 12;
    }

    public final void fatalError(SAXParseException exception)
    {
        (new Message()).what = 12;
    }

    public final void warning(SAXParseException exception)
    {
    }
}
