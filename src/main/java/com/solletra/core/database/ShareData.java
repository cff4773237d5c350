/*
 * Keeps a local table of users (id, name, avatar and a modified stamp) that getList returns
 * newest-modified first. add inserts a new userId with the current time, or updates the name and
 * avatar of an existing one and keeps its stamp. modifyOrder restamps users to move them to the
 * top, and logout empties the table. Each method opens the database and closes the helper before
 * it returns.
 */
package com.solletra.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solletra.core.UserInfo;

import java.util.ArrayList;

import timber.log.Timber;

public class ShareData extends SQLiteOpenHelper {

    public ShareData(Context context) {
        // Version 2; raising it runs onUpgrade, which drops the table and so discards every stored
        // row.
        super(context, "share.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String s = "create table share("
                + "_id integer primary key autoincrement, "
                + " userId integer, "
                + " avatar text, "
                + "username text, "
                + " modified integer);";
        db.execSQL(s);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.w("Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS share");
        onCreate(db);
    }

    /**
     * Expects the column order that getList produces (_id, userId, username, avatar, modified),
     * not the table's declared order, where avatar comes before username; indexes 0 and 4 are not
     * read.
     */
    public static UserInfo fromCursor(Cursor cursor) {
        UserInfo user = new UserInfo();
        user.setIdUser(cursor.getLong(1));
        user.setUsername(cursor.getString(2));
        user.setAvatar(cursor.getString(3));
        return user;
    }

    public Cursor getList() {
        Cursor itemCursor;

        String items = "select "
                + "_id, "
                + "userId, "
                + "username, "
                + "avatar, "
                + "modified"
                + " from share"
                + " order by modified DESC";

        SQLiteDatabase db = getWritableDatabase();
        Cursor rows = db.rawQuery(items, null);
        // Rows are copied into a MatrixCursor because the helper is closed before returning, and a
        // cursor from rawQuery would be unusable after that.
        MatrixCursor copy = new MatrixCursor(rows.getColumnNames(), rows.getCount());
        while (rows.moveToNext()) {
            copy.addRow(new Object[]{rows.getLong(0), rows.getLong(1), rows.getString(2),
                    rows.getString(3), rows.getLong(4)});
        }
        rows.close();
        itemCursor = copy;
        // A non-empty result is already on its first row, so callers can read it without moving
        // first; an empty one stays before the first row.
        if (itemCursor.getCount() > 0) {
            itemCursor.moveToFirst();
        }
        close();

        return itemCursor;
    }


    public void add(UserInfo[] data) {
        for (UserInfo datum : data) add(datum);
    }

    public void add(UserInfo user) {
        final SQLiteDatabase db = getWritableDatabase();
        String q = "select _id"
                + " from share"
                + " where userId"
                + " = '" + user.getIdUser() + "'";

        Cursor itemCursor = db.rawQuery(q, null);
        ContentValues values = new ContentValues();
        values.put("userId", user.getIdUser());
        values.put("username", user.getUsername());
        values.put("avatar", user.getAvatar());
        // Only a new user gets a modified stamp; an update leaves the stamp, and so the user's
        // place in getList, unchanged.
        if (itemCursor.getCount() == 0) {
            values.put("modified", System.currentTimeMillis());
            db.insert("share", null, values);
        } else {
            String filter = "userId='" + user.getIdUser() + "'";
            db.update("share", values, filter, null);
        }
        itemCursor.close();
        close();
    }


    public void modifyOrder(ArrayList<UserInfo> selectedUsers) {
        final SQLiteDatabase db = getWritableDatabase();
        for (UserInfo userInfo : selectedUsers) {
            ContentValues values = new ContentValues();
            // Users restamped in the same loop get the current time plus a random offset below 10,
            // so they rarely share a value, though their order among themselves is random.
            values.put("modified", System.currentTimeMillis() + Math.random() * 10);
            String filter = "userId='" + userInfo.getIdUser() + "'";
            db.update("share", values, filter, null);
        }
        close();
    }

    public void logout() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row.
        db.delete("share", null, null);
        close();
    }
}
