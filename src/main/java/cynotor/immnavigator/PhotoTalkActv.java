/*
 * Lets the user attach a photo to a message. Request code 1234567 reads the image at the stored
 * static imageUri; 7654321 takes the Uri from the returned intent. Either way the image is located
 * through MediaStore, decoded (subsampled after an OutOfMemoryError), scaled and cropped toward
 * 640x480, and compressed to JPEG quality 70 into static imageBytes. A roughly 128x96 thumbnail
 * goes into static previewBitmap and is shown. The static fields outlive this instance, so
 * onResume can reshow the thumbnail, and both back paths clear all three.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class PhotoTalkActv extends Activity {
    /**
     * Shared with other code through the class: imageBytes holds the compressed JPEG, imageReady
     * marks that it and the thumbnail are complete.
     */
    static byte[] imageBytes = null;
    static Uri imageUri;
    static boolean imageReady = false;
    static Bitmap previewBitmap = null;
    ImageView previewView;
    EditText messageInput;
    String intentData = null;


    private View.OnClickListener clickListener = new PhotoTalkClickListener(this);

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        try {
            switch (requestCode) {
                case 1234567:
                case 7654321:
                    // With gpsAlwaysOn set, location updates on the session are restarted before
                    // the image is processed.
                    if (myservice.gpsAlwaysOn) {
                        actv5.session.startLocationUpdates();
                    }
                    // A cancelled camera or picker returns no image: the camera's empty media
                    // entry is deleted and nothing is processed.
                    if (resultCode != RESULT_OK) {
                        if (requestCode == 1234567)
                            getContentResolver().delete(imageUri, null, null);
                        break;
                    }
                    String[] projection = {MediaStore.Images.Media.DATA};

                    if (requestCode == 7654321) {
                        imageUri = imageReturnedIntent.getData();
                    }

                    // The DATA column gives the file path. If the cursor has no rows, absPath
                    // stays null and opening the stream throws, which the outer catch prints.
                    Cursor cursor = managedQuery(imageUri, projection, null, null, null);

                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    String absPath = null;

                    if (cursor.moveToFirst()) {
                        absPath = cursor.getString(column_index);
                    }

                    FileInputStream in = new FileInputStream(absPath);

                    in.available();

                    Bitmap bitMap = null;

                    try {
                        bitMap = BitmapFactory.decodeStream(in);
                    }
                    catch (OutOfMemoryError e) {
                        // Sub-sample the original full size image
                        FileInputStream fis = new FileInputStream(absPath);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(fis, null, options);
                        fis.close();
                        int scale = 1;
                        // The sample size is the whole-number ratio of height to 480. For example,
                        // a 3264-pixel-high image gets 6; anything under 960 high stays at 1.
                        if (options.outHeight / 480 > 0) {
                            scale = options.outHeight / 480;
                        }
                        // Decode the sub-sampled image
                        options.inSampleSize = scale;
                        options.inJustDecodeBounds = false;
                        in.close();
                        in = new FileInputStream(absPath);
                        bitMap = BitmapFactory.decodeStream(in, null, options);
                    }

                    // Closed once decoded, before a file that is no image (a null bitmap) throws below.
                    in.close();

                    float dstWidth = 640;
                    float dstHeight = 480;

                    // The two ratios compare 640/height against 480/width, which is true when
                    // width/height exceeds 0.75. The chosen factor then targets a 480-pixel
                    // height, or a 480-pixel width.
                    float heightPercent = dstWidth / bitMap.getHeight();
                    float widthPercent = dstHeight / bitMap.getWidth();
                    int newWidth = 640;
                    int newHeight = 480;

                    Bitmap bitMapResized = null;

                    Matrix matrix = new Matrix();
                    if (heightPercent > widthPercent) {
                        heightPercent = dstHeight / bitMap.getHeight();
                        matrix.postScale(heightPercent, heightPercent);
                    }
                    else {
                        matrix.postScale(widthPercent, widthPercent);
                    }

                    // heightPercent was reassigned above, so this test is now width > height. For
                    // 1920x1080 the factor is 480/1080 and the crop width is 640/0.444 = 1440,
                    // giving 640x480. For 2448x3264 the factor is 480/2448 and the crop height
                    // 3264, giving 480x640. A 1000x1000 image takes the first branch above but the
                    // else branch here, keeping full height, so it becomes 480x480. Small images
                    // are enlarged the same way.
                    if (heightPercent > widthPercent) {
                        newWidth = (int) (dstWidth / heightPercent);
                        if (newWidth > bitMap.getWidth()) {
                            newWidth = bitMap.getWidth();
                        }
                        bitMapResized = Bitmap.createBitmap(bitMap, 0, 0, newWidth, bitMap.getHeight(), matrix, true);
                    }
                    else {
                        newHeight = (int) (dstWidth / widthPercent);
                        if (newHeight > bitMap.getHeight()) {
                            newHeight = bitMap.getHeight();
                        }
                        bitMapResized = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), newHeight, matrix, true);
                    }

                    // createBitmap can return its source unchanged; the original is recycled only
                    // when a new bitmap was made.
                    if (!bitMap.equals(bitMapResized)) {
                        bitMap.recycle();
                    }

                    // For 1234567 the media entry at imageUri is deleted once decoded, so only the
                    // compressed bytes remain.
                    if (requestCode == 1234567)
                        getContentResolver().delete(imageUri, null, null);

                    // Compress to JPEG
                    ByteArrayOutputStream allBitsStream = new ByteArrayOutputStream();
                    bitMapResized.compress(Bitmap.CompressFormat.JPEG, 70, allBitsStream);
                    byte[] allBitImageArray = allBitsStream.toByteArray();

                    // Make sure the IMM folder exists on external storage
                    File file = new File(Environment.getExternalStorageDirectory(), "IMM");
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    imageBytes = allBitImageArray;

                    // Scale a copy down for the thumbnail
                    Bitmap bitMapThumb = null;
                    Matrix matrixThumb = new Matrix();

                    float thumbDstWidth = 128;
                    float thumbDstHeight = 96;

                    // The same fitting as above, toward 128x96. A 640x480 image gives factor
                    // 96/480 = 0.2 and a 128x96 thumbnail. A 480x640 image has equal ratios, takes
                    // the else branch and gives 96x128.
                    heightPercent = thumbDstWidth / bitMapResized.getHeight();
                    widthPercent = thumbDstHeight / bitMapResized.getWidth();
                    newWidth = 128;
                    newHeight = 96;

                    if (heightPercent > widthPercent) {
                        heightPercent = thumbDstHeight / bitMapResized.getHeight();
                        matrixThumb.postScale(heightPercent, heightPercent);
                    }
                    else {
                        matrixThumb.postScale(widthPercent, widthPercent);
                    }
                    if (heightPercent > widthPercent) {
                        newWidth = (int) (thumbDstWidth / heightPercent);
                        if (newWidth > bitMapResized.getWidth()) {
                            newWidth = bitMapResized.getWidth();
                        }
                        bitMapThumb = Bitmap.createBitmap(bitMapResized, 0, 0, newWidth, bitMapResized.getHeight(), matrixThumb, true);
                    }
                    else {
                        newHeight = (int) (thumbDstWidth / widthPercent);
                        if (newHeight > bitMapResized.getHeight()) {
                            newHeight = bitMapResized.getHeight();
                        }
                        bitMapThumb = Bitmap.createBitmap(bitMapResized, 0, 0, bitMapResized.getWidth(), newHeight, matrixThumb, true);
                    }

                    // imageReady is set only after both the JPEG and the thumbnail exist.
                    PhotoTalkActv.imageReady = true;
                    PhotoTalkActv.previewBitmap = bitMapThumb;

                    new BitmapDrawable(bitMapThumb);
                    previewView.setImageBitmap(bitMapThumb);

                    // The full-size bitmap is no longer needed once imageBytes holds its JPEG,
                    // unless it is the thumbnail object itself.
                    if (!bitMapResized.equals(bitMapThumb)) {
                        bitMapResized.recycle();
                    }

                    break;
                // Code 0 and any unlisted request code leave all state untouched.
                case 0:
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phototalk);

        Button sendbtn = (Button) findViewById(R.id.Send);
        sendbtn.setOnClickListener(clickListener);

        Button cambtn = (Button) findViewById(R.id.Camera);
        cambtn.setOnClickListener(clickListener);

        Button photobtn = (Button) findViewById(R.id.Photo);
        photobtn.setOnClickListener(clickListener);

        messageInput = (EditText) findViewById(R.id.Message);
        previewView = (ImageView) findViewById(R.id.PhotoPreview);

        // Keeps the launching intent's data string, which is null when the intent carries no data.
        intentData = getIntent().getDataString();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.backmenu, menu);
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Clearing the static state keeps a photo from appearing on the next launch.
            PhotoTalkActv.imageReady = false;

            PhotoTalkActv.previewBitmap = null;
            PhotoTalkActv.imageBytes = null;
            finish();
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuBack:
                PhotoTalkActv.imageReady = false;

                PhotoTalkActv.previewBitmap = null;
                PhotoTalkActv.imageBytes = null;
                finish();
                break;
        }

        return true;
    }

    public void onResume() {
        super.onResume();

        try {
            // Restores the thumbnail from the static fields, for example after this instance was
            // recreated while the picker or camera was open.
            if (PhotoTalkActv.imageReady) {
                if (PhotoTalkActv.previewBitmap != null) {

                    previewView.setImageBitmap(PhotoTalkActv.previewBitmap);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
