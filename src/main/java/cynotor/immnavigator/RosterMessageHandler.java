/*
 * Handler that turns codes in message.what into UI actions on the roster screen. Codes 0, 1 and 3
 * show a one-button alert with a fixed string, 2 shows an alert offering close or retry, 6 opens
 * MapTabActv with the URI string in message.obj, and 7 opens GroupCheckSelector. The no-argument
 * Handler constructor binds it to the creating thread's looper, so code posted from other threads
 * runs there. Unknown codes are ignored.
 */
package cynotor.immnavigator;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

final class RosterMessageHandler extends Handler
{

    final RosterList rosterList;

    RosterMessageHandler(RosterList rosterlist)
    {
        super();
        rosterList = rosterlist;
    }

    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        default:
            break;

        // Codes 0, 1 and 3 differ only in the title and message string resources passed to
        // AppUtils.showAlert.
        case 0: // '\0'
            AppUtils.showAlert(rosterList.getActivity(), rosterList.getResources().getString(R.string.ALERT_NOTIFICATION), rosterList.getResources().getString(R.string.LVL_LICENSED));
            break;

        case 7: // '\007'
            Intent intent = new Intent();
            intent.setClassName("cynotor.sn.immnavigator", cynotor.immnavigator.GroupCheckSelector.class.getName());
            rosterList.startActivity(intent);
            break;

        case 6: // '\006'
            Intent intent1 = new Intent();
            intent1.setClassName("cynotor.sn.immnavigator", cynotor.immnavigator.MapTabActv.class.getName());
            // message.obj must be a String; any other type throws ClassCastException, which this
            // handler does not catch.
            Uri uri = Uri.parse((String)message.obj);
            intent1.setData(uri);
            rosterList.getActivity().startActivity(intent1);
            break;

        case 1: // '\001'
            AppUtils.showAlert(rosterList.getActivity(), rosterList.getResources().getString(R.string.ALERT_ALERT), rosterList.getResources().getString(R.string.LVL_INVALID));
            break;

        case 2: // '\002'
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(rosterList.getActivity());
            builder.setTitle(rosterList.getResources().getString(R.string.ALERT_ALERT));
            builder.setMessage(rosterList.getResources().getString(R.string.LVL_RETRY));
            // The positive slot holds Close and the negative slot Retry, so Retry goes to
            // LicenseRetryClickListener and Close only cancels.
            builder.setCancelable(true).setPositiveButton(rosterList.getResources().getString(R.string.ALERT_CLOSE), new CancelDialogClickListener(this)).setNegativeButton(rosterList.getResources().getString(R.string.LVL_RETRYBTN), new LicenseRetryClickListener(this));
            builder.create().show();
            break;

        case 3: // '\003'
            AppUtils.showAlert(rosterList.getActivity(), rosterList.getResources().getString(R.string.ALERT_ALERT), rosterList.getResources().getString(R.string.LVL_FAIL));
            break;
        }
    }



}
