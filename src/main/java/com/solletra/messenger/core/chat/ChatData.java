package com.solletra.messenger.core.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solletra.messenger.core.model.ChatMessage;
import com.solletra.messenger.core.model.UploadChatResponse;

import timber.log.Timber;

/**
 * SQLite store of chat messages, one row per message of any room. A row is found again by its
 * server id (idMessage) or, for the user's own uploads, by its localId.
 */
public class ChatData extends SQLiteOpenHelper {

    /**
     * Any change to this number triggers onUpgrade, which drops every stored message.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "chat.db";
    private static final String TABLE_MESSAGES = "messages";
    private static final String KEY_ID = "_id";
    private static final String KEY_ID_MESSAGE = "idMessage";
    private static final String KEY_LOCAL_ID = "localId";
    private static final String KEY_ID_ROOM = "idRoom";
    private static final String KEY_ID_USER = "idUser";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_BODY = "body";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATEADDED = "dateadded";
    private static final String KEY_URL = "url";
    private static final String KEY_ID_MEDIA = "idMedia";
    private static final String KEY_AUTHOR = "author";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_VALID = "valid";
    private static final String KEY_STATE = "state";
    private static final String KEY_READ = "read";

    private static final String DATABASE_CREATE = "create table "
            + TABLE_MESSAGES + "(" + KEY_ID
            + " integer primary key autoincrement, "
            + KEY_ID_MESSAGE + " text, "
            + KEY_LOCAL_ID + " text, "
            + KEY_ID_ROOM + " text, "
            + KEY_ID_USER + " integer, "
            + KEY_USERNAME + " text, "
            + KEY_AVATAR + " text, "
            + KEY_BODY + " text, "
            + KEY_TYPE + " int, "
            + KEY_DATEADDED + " integer, "
            + KEY_URL + " text, "
            + KEY_ID_MEDIA + " integer, "
            + KEY_AUTHOR + " text, "
            + KEY_DURATION + " int, "
            + KEY_VALID + " int, "
            + KEY_STATE + " int, "
            + KEY_READ + " int);";

    public ChatData(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * There is no migration: the messages are fetched again from the server.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.w("Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        onCreate(db);
    }

    /**
     * Reads the row the cursor is on; the cursor must come from getList or getMessage.
     */
    public static ChatMessage createFromCursor(Cursor cursor) {
        ChatMessage message = new ChatMessage();
        message.setIdMessage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID_MESSAGE)));
        message.setLocalId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOCAL_ID)));
        message.setIdRoom(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ID_ROOM)));
        message.setIdUser(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID_USER)));
        message.setUsername(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USERNAME)));
        message.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow(KEY_AVATAR)));
        message.setBody(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BODY)));
        message.setType(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TYPE)));
        message.setDateadded(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_DATEADDED)));
        message.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(KEY_URL)));
        message.setIdMedia(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID_MEDIA)));
        message.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow(KEY_AUTHOR)));
        message.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_DURATION)));
        message.setValid(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_VALID)) == 1);
        message.setState(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_STATE)));
        message.setRead(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_READ)) == 1);
        return message;
    }

    /**
     * The messages of one room, newest first. The caller closes the cursor.
     */
    public Cursor getList(String idRoom) {
        SQLiteDatabase database = getWritableDatabase();
        return database.query(TABLE_MESSAGES, null, KEY_ID_ROOM + " = ?",
                new String[] { String.valueOf(idRoom) }, null, null, KEY_DATEADDED + " DESC");
    }

    /**
     * The message with this local id, null when there is none.
     */
    public ChatMessage getMessage(String localId) {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.query(TABLE_MESSAGES, null, KEY_LOCAL_ID + " = ?",
                new String[] { String.valueOf(localId) }, null, null, null);

        ChatMessage message = null;
        if (cursor.moveToFirst()) {
            message = createFromCursor(cursor);
        }
        cursor.close();
        return message;
    }

    /**
     * Upsert: a message whose server id, or else local id, is already stored overwrites that row.
     */
    public void add(ChatMessage message) {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID_MESSAGE, message.getIdMessage());
        // A message from the server has no local id; the one of an upload's row is kept.
        if (message.getLocalId() != null) {
            values.put(KEY_LOCAL_ID, message.getLocalId());
        }
        values.put(KEY_ID_ROOM, message.getIdRoom());
        values.put(KEY_ID_USER, message.getIdUser());
        values.put(KEY_USERNAME, message.getUsername());
        values.put(KEY_AVATAR, message.getAvatar());
        values.put(KEY_BODY, message.getBody());
        values.put(KEY_TYPE, message.getType());
        values.put(KEY_DATEADDED, message.getDateadded());
        values.put(KEY_URL, message.getUrl());
        values.put(KEY_ID_MEDIA, message.getIdMedia());
        values.put(KEY_AUTHOR, message.getAuthor());
        values.put(KEY_DURATION, message.getDuration());
        values.put(KEY_VALID, message.isValid() ? 1 : 0);
        values.put(KEY_STATE, message.getState());
        values.put(KEY_READ, message.isRead() ? 1 : 0);

        String where = null;
        String[] whereArgs = null;
        if (message.getIdMessage() != null) {
            where = KEY_ID_MESSAGE + " = ?";
            whereArgs = new String[] { message.getIdMessage() };
        } else if (message.getLocalId() != null) {
            where = KEY_LOCAL_ID + " = ?";
            whereArgs = new String[] { message.getLocalId() };
        }

        // A message without either id can't be matched and is always inserted.
        if (where == null || database.update(TABLE_MESSAGES, values, where, whereArgs) == 0) {
            database.insert(TABLE_MESSAGES, null, values);
        }
    }

    /**
     * Same upsert as add(ChatMessage) for a page, in one transaction.
     */
    public void add(ChatMessage[] messages) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (ChatMessage message : messages) {
                add(message);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Marks every message of the room as read.
     */
    public void markAsRead(String idRoom) {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_READ, 1);

        database.update(TABLE_MESSAGES, values, KEY_ID_ROOM + " = ?", new String[] { String.valueOf(idRoom) });
    }

    /**
     * The room of a stored message from this user, null when none is stored.
     */
    public String getChat(long idUser) {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.query(TABLE_MESSAGES, new String[] { KEY_ID_ROOM },
                KEY_ID_USER + " = ? and " + KEY_ID_ROOM + " is not null",
                new String[] { String.valueOf(idUser) }, null, null, KEY_DATEADDED + " DESC", "1");

        String idRoom = null;
        if (cursor.moveToFirst()) {
            idRoom = cursor.getString(0);
        }
        cursor.close();
        return idRoom;
    }

    /**
     * Date of the newest message of the room, 0 when it has none.
     */
    public long getLastDateAdded(String idRoom) {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery("select max(" + KEY_DATEADDED + ") from " + TABLE_MESSAGES
                + " where " + KEY_ID_ROOM + " = ?", new String[] { String.valueOf(idRoom) });

        long dateadded = 0;
        if (cursor.moveToFirst()) {
            dateadded = cursor.getLong(0);
        }
        cursor.close();
        return dateadded;
    }

    /**
     * Drops the placeholder of a cancelled upload.
     */
    public void discardUpload(String localId) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_MESSAGES, KEY_LOCAL_ID + " = ?", new String[] { String.valueOf(localId) });
    }

    /**
     * State 2: the upload failed.
     */
    public void failedUpload(String localId) {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_STATE, 2);

        database.update(TABLE_MESSAGES, values, KEY_LOCAL_ID + " = ?", new String[] { String.valueOf(localId) });
    }

    /**
     * An uploaded picture or video gets its server url and id, and state 0 (sent).
     */
    public void updatePictureMessage(String localId, UploadChatResponse result) {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_URL, result.getUrl());
        values.put(KEY_ID_MESSAGE, result.getId());
        values.put(KEY_STATE, 0);

        database.update(TABLE_MESSAGES, values, KEY_LOCAL_ID + " = ?", new String[] { String.valueOf(localId) });
    }

    /**
     * Deletes every message but keeps the table.
     */
    public void logout() {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_MESSAGES, null, null);
    }
}
