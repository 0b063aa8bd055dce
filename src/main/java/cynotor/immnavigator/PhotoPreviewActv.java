/*
 * Shows an image passed as the "imagebuffer" byte-array extra, or read from the file whose path is
 * the "imagefile" extra, full-screen with no title bar. The bytes stay in imageBytes. The image
 * view and the share and save buttons all route taps to one PhotoPreviewClickListener.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.FileInputStream;

public class PhotoPreviewActv extends Activity {
    byte[] imageBytes = null;

    private View.OnClickListener clickListener = new PhotoPreviewClickListener(this);

    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView; here it even precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photoview);

        ImageView imageView = (ImageView) findViewById(R.id.PhotoView);
        imageView.setOnClickListener(clickListener);

        ImageButton share = (ImageButton) findViewById(R.id.prevsharebtn);
        share.setOnClickListener(clickListener);

        ImageButton save = (ImageButton) findViewById(R.id.prevsavebtn);
        save.setOnClickListener(clickListener);

        // Without the bytes, they are read from the "imagefile" path; if neither extra is given,
        // opening the file throws and the catch leaves the view empty.
        try {
            imageBytes = getIntent().getByteArrayExtra("imagebuffer");
            if (imageBytes == null) {
                FileInputStream fis = new FileInputStream(getIntent().getStringExtra("imagefile"));
                imageBytes = new byte[fis.available()];
                fis.read(imageBytes);
                fis.close();
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
