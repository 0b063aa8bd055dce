/*
 * Waits ten seconds, then sets the owner connection's presence, choosing the show value from the
 * user's current status icon.
 */
package cynotor.immnavigator;

final class DelayedPresenceTask implements Runnable
{
    final XmppStanzaHandler owner;

    DelayedPresenceTask(XmppStanzaHandler handler)
    {
        owner = handler;
    }

    public final void run()
    {
        String show;
        
        try {
        	// sleep blocks the calling thread for ten seconds, so this must run on a background
        	// thread. An interrupt lands in the catch, and no presence is sent.
        	Thread.sleep(10000);
        	// "chat" is used when userInfo is null or when its icon matches none of the three
        	// cases.
        	show = "chat";
            if (actv5.userInfo != null)
            {
                switch (actv5.userInfo.getIconRes())
                {
                case R.drawable.im_available:
                	show = "chat";
                    break;
                case R.drawable.im_away:
                	show = "away";
                    break;
                case R.drawable.im_dnd:
                	show = "dnd";
                    break;
                }
            }
            owner.connection.setPresence(show);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
