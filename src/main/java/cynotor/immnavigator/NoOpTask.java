package cynotor.immnavigator;

/**
 * Runnable whose run does nothing.
 */
final class NoOpTask
    implements Runnable
{
    final XmppClient owner;
    
    NoOpTask(XmppClient xmppclient)
    {
        owner = xmppclient;
    }

    public final void run()
    {
    }
}
