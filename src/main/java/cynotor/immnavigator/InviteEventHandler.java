package cynotor.immnavigator;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the invite event (obj: String[] {jid, nickname}) and asks the member to accept it.
 */
final class InviteEventHandler extends Handler
{
	final RosterList rosterList;

	InviteEventHandler(RosterList rosterlist)
	{
		rosterList = rosterlist;
	}

	public final void handleMessage(Message message)
	{
		try
		{
			String[] invite = (String[]) message.obj;
			rosterList.showInviteDialog(invite[0], invite[1]);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
}
