package cynotor.immnavigator;

import android.view.View;

final class InviteBotClickListener
    implements android.view.View.OnClickListener
{

    final RosterList rosterList;

    InviteBotClickListener(RosterList rosterlist)
    {
        super();
        rosterList = rosterlist;
    }

    public final void onClick(View view)
    {
        switch(view.getId())
        {
        default:
            break;

        case R.id.InviteBot: 
            // A failing invite is printed and otherwise ignored, so the click cannot throw out of
            // the listener.
            try
            {
            	actv5.session.inviteContact("guidebot@bot.example");
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            break;
        }
    }
}
