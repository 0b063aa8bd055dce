/*
 * When the Photo button is clicked, opens PhotoPreviewActv to show the bytes held in
 * PlaceMap.photoBytes, which travel in the "imagebuffer" extra.
 */
package cynotor.immnavigator;

import android.content.Intent;
import android.view.View;

final class PhotoButtonClickListener implements View.OnClickListener {
   final PlaceMap activity;
   PhotoButtonClickListener(PlaceMap placemap)  { this.activity = placemap;
   }

   public final void onClick(View view) {
      switch(view.getId()){
      case R.id.Photo         :
     	   // With no photo loaded, the click does nothing.
     	   if(activity.photoBytes!=null){
     	        Intent intent = new Intent();
     	        intent.setClassName("cynotor.sn.immnavigator", PhotoPreviewActv.class.getName());
     	        intent.putExtra("imagebuffer", activity.photoBytes);
     	        activity.startActivity(intent);
     	   }
       
      }
   }
}
