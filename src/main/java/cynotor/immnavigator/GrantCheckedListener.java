package cynotor.immnavigator;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CompoundButton;

/**
 * Stores a grant checkbox change in the database and mirrors it in memory; the view tag must hold
 * the contact's jid.
 */
final class GrantCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final AccessListAdapter adapter;

    GrantCheckedListener(AccessListAdapter adapter) { this.adapter = adapter; }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        SQLiteDatabase db = new ImmUserDbHelper(adapter.context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        int val;

        if (isChecked) { val = 1; }
        else { val = 0; }

        // The grant flag is stored as an integer, 1 for checked and 0 for unchecked.
        cv.put("grant", val);
        db.update("grantlist", cv, "userid=? and jid=?",
                new String[] {String.valueOf(actv5.userInfo.getGrant()), String.valueOf(view.getTag())});
        db.close();

        // The in-memory copies are updated even if the database update matched no row.
        actv5.avatarMap.put((String)view.getTag(), isChecked);
        // indexByKey maps the jid to the row's position in items; if the jid is missing, pos is null
        // and the lookup below fails.
        Integer pos = (Integer)adapter.indexByKey.get(view.getTag());
        ((SavedFlag)adapter.items.get(pos)).setEnabled(isChecked);
    }
}
