package com.solletra.messenger.core.inbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solletra.messenger.core.chat.ChatData;
import com.solletra.messenger.core.model.ChatListItem;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * SQLite store of the conversation list. It holds one row per chatId with the last message, unread
 * count, notification id and display data.
 */
public class InboxData extends SQLiteOpenHelper {

    /**
     * Any change to this number triggers onUpgrade, which drops every stored conversation.
     */
    private static final int DATABASE_VERSION = 12;

    private static final String DATABASE_NAME = "chat_list.db";
    private static final String TABLE_MESSAGES = "chat_list";
    private static final String KEY_ID = "_id";
    private static final String KEY_CHAT_ID = "chatId";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_UPDATE = "last_upd";
    private static final String KEY_NOTIFICATION_ID = "notifyId";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_UNREAD_MESSAGE_COUNT = "unread_message_count";

    public InboxData(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The column order here differs from the select in getList. createFromCursor follows getList's
     * order, not this one.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_MESSAGES + "(" + KEY_ID
            + " integer primary key autoincrement, "
            + " " + KEY_CHAT_ID + " text, "
            + " " + KEY_MESSAGE + " text, "
            + " " + KEY_NOTIFICATION_ID + " int, "
            + " " + KEY_UPDATE + " integer, "
            + " " + KEY_UNREAD_MESSAGE_COUNT + " int, "
            + KEY_USERNAME + " text, "
            + " " + KEY_AVATAR + " text);";


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * There is no migration: any version change recreates the table empty, and the next server
     * sync refills it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.w(ChatData.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        onCreate(db);
    }

    /**
     * Indexes follow getList's select, with 0 (_id) skipped: 1 chatId, 2 message, 3 unread count,
     * 4 username, 5 avatar, 6 last_upd. Any cursor passed here must come from that query.
     */
    public static ChatListItem createFromCursor(Cursor cursor) {
        ChatListItem message = new ChatListItem();
        message.setId(cursor.getString(1));
        message.setMessage(cursor.getString(2));
        message.setUnreadMessageCount(cursor.getInt(3));
        message.setUsername(cursor.getString(4));
        message.setAvatar(cursor.getString(5));
        message.setLastUpdate(cursor.getLong(6));
        return message;
    }

    /**
     * Newest conversation first. When there is a row, the cursor is left on it.
     */
    public Cursor getList() {
        SQLiteDatabase database = this.getWritableDatabase();
        String query = "select " + KEY_ID + ", " + KEY_CHAT_ID + ", " + KEY_MESSAGE + ", " + KEY_UNREAD_MESSAGE_COUNT + ", " + KEY_USERNAME + ", " + KEY_AVATAR + ", " + KEY_UPDATE + " from " + TABLE_MESSAGES + " order by " + KEY_UPDATE + " DESC";
        Cursor cursor = database.rawQuery(query, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }

        close();

        return cursor;
    }

    /**
     * Resets one conversation's unread counter. An unknown id changes no row.
     */
    public void markAsRead(String id) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_UNREAD_MESSAGE_COUNT, 0);

        String where = KEY_CHAT_ID + "=?";

        sqLiteDatabase.update(TABLE_MESSAGES, contentValues, where, new String[] { String.valueOf(id) });

        close();
    }

    /**
     * Upsert by chatId. Existing rows get every field overwritten, including the unread count. New
     * rows also get a notification id, so getId() must not be null for them.
     */
    public void add(ChatListItem[] items) {
        SQLiteDatabase database = getWritableDatabase();

        for (ChatListItem item : items) {
            String checkIfExist = "select " + KEY_ID + " from " + TABLE_MESSAGES + " where " + KEY_CHAT_ID + " = ?";
            Cursor cursor = database.rawQuery(checkIfExist, new String[] { String.valueOf(item.getId()) });

            ContentValues values = new ContentValues();
            values.put(KEY_USERNAME, item.getUsername());
            values.put(KEY_AVATAR, item.getAvatar());
            values.put(KEY_CHAT_ID, item.getId());
            values.put(KEY_MESSAGE, item.getMessage());
            values.put(KEY_UPDATE, item.getLastUpdate());
            values.put(KEY_UNREAD_MESSAGE_COUNT, item.getUnreadMessageCount());


            if (cursor.getCount() == 0) {
                // The same chat always maps to the same notification id, e.g. "abc".hashCode() =
                // 96354.
                values.put(KEY_NOTIFICATION_ID, item.getId().hashCode());
                database.insert(TABLE_MESSAGES, null, values);
            } else {
                String where = KEY_CHAT_ID + "=?";
                database.update(TABLE_MESSAGES, values, where, new String[] { String.valueOf(item.getId()) });
            }

            cursor.close();
        }

        close();
    }

    /**
     * Only the text changes. last_upd, and with it the list order, stays as it was.
     */
    public void updateLastMessage(String message, String idRoom) {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE, message);

        String where = KEY_CHAT_ID + "=?";
        database.update(TABLE_MESSAGES, values, where, new String[] { String.valueOf(idRoom) });

        close();
    }

    /**
     * Runs on subscription. A stored 0 or a missing row falls back to idRoom.hashCode(), which is
     * written back. For an unknown room the update touches no row, so the hash is returned but not
     * stored.
     */
    public Observable<Integer> getNotificationId(final String idRoom) {
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                SQLiteDatabase database = getWritableDatabase();

                String query = "select " + KEY_NOTIFICATION_ID + " from " + TABLE_MESSAGES + " where " + KEY_CHAT_ID + " = ?";
                Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(idRoom) });

                int id = 0;

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    id = cursor.getInt(0);
                }

                if (id == 0) {
                    id = idRoom.hashCode();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(KEY_NOTIFICATION_ID, id);

                    String where = KEY_CHAT_ID + "=?";
                    database.update(TABLE_MESSAGES, contentValues, where, new String[] { String.valueOf(idRoom) });
                }

                cursor.close();

                return id;
            }
        });
    }

    /**
     * Deletes every conversation row but keeps the table.
     */
    public void logout() {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_MESSAGES, null, null);
        close();
    }

    /**
     * True when at least one row has this chatId.
     */
    public boolean hasRoom(String idRoom) {
        SQLiteDatabase database = getWritableDatabase();

        String query = "select " + KEY_NOTIFICATION_ID + " from " + TABLE_MESSAGES + " where " + KEY_CHAT_ID + " = ?";
        Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(idRoom) });

        boolean hasRoom = false;

        if (cursor.getCount() > 0) {
            hasRoom = true;
        }

        cursor.close();
        return hasRoom;
    }

    /**
     * Adds one to the room's unread count and sets last_upd to now, which moves the room to the
     * top of getList. For a missing room nothing is written, yet 1 is returned.
     */
    public int increaseUnreadMessageCount(String idRoom) {
        SQLiteDatabase database = getWritableDatabase();

        String query = "select " + KEY_UNREAD_MESSAGE_COUNT + " from " + TABLE_MESSAGES + " where " + KEY_CHAT_ID + " = ?";
        Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(idRoom) });

        int unreadCount = 0;

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            unreadCount = cursor.getInt(0);
        }

        cursor.close();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_UNREAD_MESSAGE_COUNT, unreadCount + 1);
        contentValues.put(KEY_UPDATE, System.currentTimeMillis());

        String where = KEY_CHAT_ID + "=?";
        database.update(TABLE_MESSAGES, contentValues, where, new String[] { String.valueOf(idRoom) });

        close();
        return unreadCount + 1;
    }

    /**
     * Same upsert as add(ChatListItem[]) for a single item.
     */
    public void add(ChatListItem chatListItem) {
        SQLiteDatabase database = getWritableDatabase();

        String checkIfExist = "select " + KEY_ID + " from " + TABLE_MESSAGES + " where " + KEY_CHAT_ID + " = ?";
        Cursor cursor = database.rawQuery(checkIfExist, new String[] { String.valueOf(chatListItem.getId()) });

        ContentValues values = new ContentValues();
        values.put(KEY_USERNAME, chatListItem.getUsername());
        values.put(KEY_AVATAR, chatListItem.getAvatar());
        values.put(KEY_CHAT_ID, chatListItem.getId());
        values.put(KEY_MESSAGE, chatListItem.getMessage());
        values.put(KEY_UPDATE, chatListItem.getLastUpdate());
        values.put(KEY_UNREAD_MESSAGE_COUNT, chatListItem.getUnreadMessageCount());


        if (cursor.getCount() == 0) {
            values.put(KEY_NOTIFICATION_ID, chatListItem.getId().hashCode());
            database.insert(TABLE_MESSAGES, null, values);
        } else {
            String where = KEY_CHAT_ID + "=?";
            database.update(TABLE_MESSAGES, values, where, new String[] { String.valueOf(chatListItem.getId()) });
        }


        cursor.close();
        close();
    }

    /**
     * Total unread across all conversations. SUM over no rows is NULL, which getInt reads as 0.
     */
    public int getUnreadCount() {
        SQLiteDatabase database = getWritableDatabase();

        String query = "select sum(" + KEY_UNREAD_MESSAGE_COUNT + ") from " + TABLE_MESSAGES;
        Cursor cursor = database.rawQuery(query, null);

        int unreadMessageCount = 0;

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            unreadMessageCount = cursor.getInt(0);
        }

        cursor.close();
        close();
        return unreadMessageCount;
    }
}
