/*
 * Runs a small file browser inside FileExplorerList. Tapping a folder rebuilds the shared entries
 * list with that folder's contents. Tapping a file decodes it as an image, scales it to 64 pixels
 * high, and shows it as the pending photo. Each entry map holds icon, name, type (1 for a folder,
 * 2 for a file) and file. AvatarSaveListener later saves the photo kept in fileList.photo. Any
 * exception is shown as a long toast with its message.
 */
package cynotor.immnavigator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

final class FileItemClickListener implements AdapterView.OnItemClickListener 
{
    final FileExplorerList fileList;
    
    FileItemClickListener(FileExplorerList fileList)
    {
        this.fileList = fileList;
    }
    
    public final void onItemClick(AdapterView parent, View view, int position, long id) 
    {
        try {
            Map map = (Map)parent.getItemAtPosition(position);

            int type = ((Integer)map.get("type")).intValue();

            if(type == 1) { // Directory
                File file = (File)map.get("file");
                File parentDir = file.getParentFile();
                fileList.entries.clear();

                // A ".." entry pointing at the parent is added unless the tapped folder is
                // rootDir, so browsing cannot climb above the root.
                if(file.compareTo(fileList.rootDir) != 0) {
                    HashMap entry = new HashMap();
                    entry.put("icon", R.drawable.folder);
                    entry.put("name", "..");
                    entry.put("type", new Integer(1));
                    entry.put("file", parentDir);
                    fileList.entries.add(entry);
                }

                // listFiles returns null for an unreadable folder, which then lists as empty.
                File[] files = file.listFiles(new DirectoryFilter());

                for(int i=0; files != null && i < files.length; i++) {
                    HashMap entry = new HashMap();

                    // The icon and the type code are both chosen from isDirectory, so folders get
                    // type 1 and everything else gets type 2.
                    if(files[i].isDirectory())
                        entry.put("icon", R.drawable.folder);
                    else
                        entry.put("icon", R.drawable.pnglogo);

                    entry.put("name", files[i].getName());

                    if(files[i].isDirectory())
                        entry.put("type", new Integer(1));
                    else
                        entry.put("type", new Integer(2));

                    entry.put("file", files[i]);

                    fileList.entries.add(entry);
                }

                // Entries were replaced in place, so the adapter must be told to redraw.
                fileList.adapter.notifyDataSetChanged();
            } else { // Regular file
                Bitmap bmp = null;
                File file = (File)map.get("file");
                
                FileInputStream fis = new FileInputStream(file);
                try {
                    // A full-size decode is tried first. If it runs out of memory, the file is
                    // reopened twice: once for a bounds-only pass that reads the height, and once
                    // for a subsampled decode.
                    bmp = BitmapFactory.decodeStream(fis);
                    fis.close();
                } catch(OutOfMemoryError oe) {
                    fis.close();
                    fis = new FileInputStream(file);
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(fis,null,o);
                    fis.close();
                    
                    // The sample size is the height divided by 480, rounded down, with a minimum
                    // of 1. For example, a 2000 px tall image gives 4 and decodes about 500 px
                    // tall, while a 300 px image gives 0, which becomes 1.
                    int inSampleSize = o.outHeight / 480;
                    inSampleSize = inSampleSize <= 0 ? 1 : inSampleSize;
                    
                    o.inSampleSize = inSampleSize;
                    o.inJustDecodeBounds = false;
                    
                    fis = new FileInputStream(file);
                    bmp = BitmapFactory.decodeStream(fis, null, o);
                    fis.close();
                }
                
                // The scale makes the result 64 px tall and keeps the aspect ratio, so a 400x500
                // image scales by 0.128 to about 51x64. If the file is not an image, decodeStream
                // returns null and this line throws, which ends in the toast.
                float scale = 64.0f / bmp.getHeight(); 
                
                Matrix mt = new Matrix();
                mt.postScale(scale, scale);
                
                // Create the new Bitmap object
                Bitmap resultBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mt, true);

                // At scale 1, createBitmap can hand back the source bitmap itself, so the source
                // is recycled only when it was actually scaled.
                if(scale != 1.00f)
                    bmp.recycle();
                
                fileList.photo = resultBmp;

                fileList.imageView.setImageBitmap(fileList.photo);
            }
        } catch (Exception ex) {
            // The toast text is the exception message, which may be null.
            Toast.makeText(fileList, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
