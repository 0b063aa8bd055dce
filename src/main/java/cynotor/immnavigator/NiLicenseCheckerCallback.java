/*
 * Receives licensing results through three native callbacks. Its p1 to p4 methods dismiss the
 * shared progress dialog and post a numeric Message to the supplied Handler. The first constructor
 * takes the message type from the caller. The second fixes the type at 2 and keeps a text to
 * attach. Every p method dismisses the dialog first, so both the dialog and the handler must be
 * non-null.
 */
package cynotor.immnavigator;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

public class NiLicenseCheckerCallback implements com.google.android.vending.licensing.LicenseCheckerCallback {
    ProgressDialog progressDialog;
    Handler handler;
    int messageType = 0;
    String message = null;

    public native static boolean isLicensed();

    /**
     * messageType decides which code p1 posts; 0, 1 and 3 are the values with their own cases.
     */
    public NiLicenseCheckerCallback(int type, ProgressDialog dialog, Handler h) {
        messageType = type;
        progressDialog = dialog;
        handler = h;

    }

    public NiLicenseCheckerCallback(ProgressDialog dialog, Handler h, String msg) {
        messageType = 2;
        progressDialog = dialog;
        handler = h;
        message = msg;

    }

    /**
     * Maps messageType to a what code: 0 sends 5, 1 sends 0, 3 sends 7, and any unlisted type
     * sends 0. Type 2 sends 6 with the message text as obj, but falls back to 0 when the text is
     * null or empty. For example, building with the second constructor and "" posts what 0.
     */
    public void p1() {
        progressDialog.dismiss();
        Message mst;
        switch (messageType) {
            case 0:
                mst = new Message();
                mst.what = 5;
                handler.sendMessage(mst);
                break;
            case 1:
                mst = new Message();
                mst.what = 0;
                handler.sendMessage(mst);
                break;
            case 2:
                if ((message != null) && (message.length() > 0)) {
                    mst = new Message();
                    mst.what = 6;
                    mst.obj = message;
                    handler.sendMessage(mst);
                }
                else {
                    mst = new Message();
                    mst.what = 0;
                    handler.sendMessage(mst);

                }
                break;
            case 3:
                mst = new Message();
                mst.what = 7;
                handler.sendMessage(mst);
                break;
            default:
                mst = new Message();
                mst.what = 0;
                handler.sendMessage(mst);
                break;
        }

    }

    /**
     * p2, p3 and p4 post fixed codes 1, 2 and 3 with no payload.
     */
    public void p2() {
        progressDialog.dismiss();
        Message mst = new Message();
        mst.what = 1;
        handler.sendMessage(mst);
    }

    public void p3() {
        progressDialog.dismiss();
        Message mst = new Message();
        mst.what = 2;
        handler.sendMessage(mst);
    }

    public void p4() {
        progressDialog.dismiss();
        Message mst = new Message();
        mst.what = 3;
        handler.sendMessage(mst);
    }

    @Override
    public native void allow(int reason);

    @Override
    public native void dontAllow(int reason);

    @Override
    public native void applicationError(int reason);

}
