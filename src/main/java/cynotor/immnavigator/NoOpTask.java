/*
 * A Runnable that holds an XmppClient; its run method does nothing.
 */
package cynotor.immnavigator;

final class NoOpTask
    implements Runnable
{
    final XmppClient owner;
    
    NoOpTask(XmppClient client)
    {
        owner = client;
    }

    public final void run()
    {
    }
}
