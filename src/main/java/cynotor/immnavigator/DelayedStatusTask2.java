package cynotor.immnavigator;

/**
 * Runnable that waits ten seconds and then re-sends presence based on the icon of the current user
 * status.
 */
final class DelayedStatusTask2 implements Runnable
{
    final XmppStanzaHandler owner;

    DelayedStatusTask2(XmppStanzaHandler xmppstanzahandler)
    {
        owner = xmppstanzahandler;
    }

    public final void run()
    {
        String s;
        
        try {
        	// Blocks the running thread for 10 s, so this must run on a background thread and not
        	// the UI thread.
        	Thread.sleep(10000);
        	// Defaults to "chat" when there is no user info or the icon matches none of the cases.
        	s = "chat";
            if (actv5.userInfo != null)
            {
                switch (actv5.userInfo.getIconRes())
                {
                case R.drawable.im_available:
                	s = "chat";
                    break;
                case R.drawable.im_away:
                	s = "away";
                    break;
                case R.drawable.im_dnd:
                	s = "dnd";
                    break;
                }
            }
            owner.connection.setPresence(s);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
