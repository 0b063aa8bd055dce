/*
 * Closes the owning MyInfoActivity when the view with id backbtn is clicked; clicks on any other
 * view are ignored.
 */
package cynotor.immnavigator;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final MyInfoActivity activity;

    BackClickListener(MyInfoActivity activity) {
        this.activity = activity;
    }


       @Override
       public final void onClick(View v) {
           switch (v.getId()) {
    	   case R.id.backbtn:
    		   activity.finish();
    		   break;
    	   default:
    		   break;
           }
       }
}
