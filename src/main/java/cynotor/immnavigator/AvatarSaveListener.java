/*
 * Saves the photo chosen in FileExplorerList as the signed-in user's avatar. The photo is encoded
 * as PNG and written into the user's Account row in the local database. It is then copied into the
 * in-memory user info and published to the chat session as Base64 text plus a SHA-1 hex hash.
 * After a save, the click handler sends message 13 to FileExplorerList's handler. Any failure is
 * dropped silently, and then the message is not sent.
 */
package cynotor.immnavigator;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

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
            
            // PNG is lossless, so the quality value of 100 has no effect.
            fileList.photo.compress(Bitmap.CompressFormat.PNG, 100, byos);
            byte[] avatarImage = byos.toByteArray();

            save(fileList, avatarImage);

            // This is reached only when both the database write and the publish succeeded.
            FileExplorerList.handler.sendEmptyMessage(13);
        } catch(Exception ex) {
        }
    }

    /** Stores and publishes the avatar; AvatarClickListener's Set saves its photo here too. */
    static void save(Context context, byte[] avatarImage) throws Exception
    {
        ImmUserDbHelper dbHelper = new ImmUserDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("avatar", avatarImage);

        // The row is matched by userid equal to getGrant's value, and if no row matches, update
        // changes nothing and raises no error.
        db.update("Account", values,  "userid=?", new String[] { String.valueOf(actv5.userInfo.getGrant()) });
        db.close();

        // The in-memory copy changes only after the database write, so a failing update leaves it
        // untouched.
        actv5.userInfo.setAvatar(avatarImage);

        publish(avatarImage);
    }

    /** Publishes the avatar to the chat session; DelayedLoginTask publishes the stored one here. */
    static void publish(byte[] avatarImage) throws Exception
    {
        String image = new String(Base64.encode(avatarImage));
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // The hash covers the raw PNG bytes, not the Base64 text sent next to it.
        String hashString = XmppClient.toHex(md.digest(avatarImage));
        actv5.session.publishAvatar(image, hashString);
    }
}
