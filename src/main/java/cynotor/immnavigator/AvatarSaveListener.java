package cynotor.immnavigator;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/**
 * Saves the chosen photo as the account avatar, updates the in-memory user and publishes it to the
 * chat session.
 */
final class AvatarSaveListener implements View.OnClickListener 
{
    final FileExplorerList fileList;
    
    AvatarSaveListener(FileExplorerList fileList)
    {
        this.fileList = fileList;
    }
    
    public final void onClick(View v) 
    {
        try {
            ByteArrayOutputStream byos = new ByteArrayOutputStream();
            
            // PNG is lossless, so the quality argument 100 has no effect on the stored bytes.
            fileList.photo.compress(Bitmap.CompressFormat.PNG, 100, byos);
            byte[] avatarImage = byos.toByteArray();

            ImmUserDbHelper dbHelper = new ImmUserDbHelper(fileList);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("avatar", avatarImage);

            db.update("Account", values,  "userid=?", new String[] { String.valueOf(actv5.userInfo.getGrant()) });
            db.close();

            actv5.userInfo.setAvatar(avatarImage);

            // The same bytes go to the database, the user object and the session, so all three
            // stay consistent.
            String image = new String(Base64.encode(avatarImage));
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // The published hash is the hex SHA-1 of the raw PNG bytes, not of the Base64 text.
            String hashString = XmppClient.toHex(md.digest(avatarImage));
            actv5.session.publishAvatar(image, hashString);

            // Reached only when every step succeeded; any failure skips this message silently.
            FileExplorerList.handler.sendEmptyMessage(13);
        } catch(Exception ex) {
        }
    }
}
