/*
 * Persists upload records in one SQLite table, media_upload, where each record is found by its
 * videoId column, the item's local id. A record is created by uploadQueue or empty. It is then
 * patched column by column as the upload moves on (chunk session and total, progress, speed,
 * failed, cancel, idMedia, title and tags, published). Records are read back either at once or
 * through RxJava Observables whose query runs only when subscribed. Every method opens the
 * database through the counting getReadableDatabase or getWritableDatabase overrides and ends with
 * close(), which shuts the helper only when the count returns to zero.
 */
package com.solletra.profile.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solletra.core.video.VideoInfo;
import com.solletra.schedule.UploadEventItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.Calendar;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class MediaUploadData extends SQLiteOpenHelper {

    public MediaUploadData(Context context) {
        // Version 59: changing this number makes onUpgrade drop and rebuild the table, losing
        // every stored record.
        super(context, "media_upload.db", null, 59);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Only _id is a key; videoId has no unique constraint, so the single-row readers below
        // take whichever matching row the cursor yields first.
        database.execSQL("create table media_upload(" +
                "_id integer primary key autoincrement, " +
                " title text, " +
                " file text, " +
                "location text, " +
/* 4 */ " key text, " +
/* 5 */ " type text, " +
/* 6 */ " cancel integer default 0, " +
/* 7 */ " converted integer default 0, " +
/* 8 */ "tags text, " +
/* 9 */ " session_id bigint, " +
/* 10 */" total bigint, " +
/* 11 */" progress integer, " +
          " speed integer, " +
/* 13 */" published integer, " +
          "videoId bigint, " +
/* 15 */" channelId integer, " +
/* 16 */" failed integer, " +
          " idNotify integer, " +
/* 18 */" idUser integer, " +
          " hash text, " +
/* 20 */" date bigint, " +
/* 21 */" idMedia bigint);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.w("Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Drops regardless of oldVersion and newVersion, then recreates the empty schema through
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS media_upload");
        onCreate(db);
    }

    /**
     * Creates the row that every later update targets by videoId. Only idNotify, file, videoId and
     * progress 0 are set, so cancel and converted take their default 0 and the other columns stay
     * null. The item's path must be set, since toString is called on it.
     */
    public void uploadQueue(UploadItem info) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues insertValues = new ContentValues();
        insertValues.put("idNotify", info.getNotifyId());
        insertValues.put("file", info.getPath().toString());
        insertValues.put("videoId", info.getIdLocal());
        insertValues.put("progress", 0);

        long media_upload = db.insert("media_upload", null, insertValues);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        Timber.i("insert %d %d", media_upload, info.getIdLocal());
        close();
    }

    /**
     * Answers whether metadata has been saved: true only when the first matching row has a
     * non-null title, as written by save. Of the five selected columns only title is read.
     */
    public boolean isFilled(long videoId) {
        String title = null;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT title, tags, channelId, idMedia, file " +
                " FROM media_upload " +
                " WHERE videoId = " + videoId, new String[]{});

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            title = cursor.getString(0);
        }
        cursor.close();
        close();
        return title != null ? true : false;
    }

    /**
     * Writes idMedia to every row for videoId before reading, so the id is stored even when no
     * titled row exists and null is returned. Long.valueOf throws NumberFormatException for a
     * non-numeric idMedia. With a titled row, publish(7, "123") stores 123 and returns an
     * UploadObject carrying that row's title, tags and channelId with media id "123".
     */
    public UploadObject publish(long videoId, String idMedia) {
        UploadObject object = null;
        SQLiteDatabase db = getWritableDatabase();
        String strFilter = "videoId=" + videoId;
        ContentValues args = new ContentValues();
        args.put("idMedia", Long.valueOf(idMedia));
        db.update("media_upload", args, strFilter, null);

        Cursor c = db
                .rawQuery(
                        "SELECT title, tags, channelId FROM media_upload  WHERE title IS NOT null AND videoId = "
                                + videoId, new String[]{});
        if (c.getCount() > 0) {
            c.moveToFirst();
            object = new UploadObject();
            object.setTitle(c.getString(0));
            object.setTags(c.getString(1));
            object.setMediaId(idMedia);
            object.setChannelId(c.getInt(2));
            db.execSQL("UPDATE media_upload set idMedia = " + idMedia + " where videoId = " + videoId);
        }
        c.close();
        close();
        return object;
    }

    public void updateProgress(long id, final int progress) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches by videoId, so every duplicate row for the same upload gets the value; with no
        // matching row nothing changes.
        String query = "UPDATE media_upload SET progress = " + progress + " WHERE videoId = " + id;
        Timber.i(query);
        db.execSQL(query);

        close();
    }

    public void updateSpeed(long id, int speed) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE media_upload SET speed = " + speed + " WHERE videoId = " + id);
        close();
    }

    /**
     * Nothing runs until subscription; the query then executes on the subscribing scheduler, and
     * the same item passed in is mutated and returned. A missing row still yields the item, with
     * progress 0, failed false and speed 0. Only a stored failed value of exactly 1 counts as
     * failed.
     */
    public Observable<UploadItem> getProgress(final UploadItem uploadInfo) {
        return Observable.fromCallable(new Callable<UploadItem>() {
            @Override
            public UploadItem call() throws Exception {
                int progress = 0;
                boolean failed = false;
                int speed = 0;
                SQLiteDatabase db = getReadableDatabase();
                String q = "SELECT progress, failed, speed FROM media_upload WHERE videoId = ?";
                Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(uploadInfo.getIdLocal())});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    progress = cursor.getInt(0);
                    failed = (cursor.getInt(1) == 1) ? true : false;
                    speed = cursor.getInt(2);
                } else {
                    Timber.e("no such row  %d", uploadInfo.getIdLocal());
                }
                cursor.close();
                close();

                uploadInfo.setFailed(failed);
                uploadInfo.setProgress(progress);
                uploadInfo.setSpeed(speed);

                return uploadInfo;
            }
        });
    }

    /**
     * Records the resumable chunk session and total size and resets failed to 0, since Boolean
     * false is stored as 0.
     */
    public void saveCurrentChunk(long id, long sessionId, long total) {
        SQLiteDatabase db = getWritableDatabase();
        String strFilter = "videoId=" + id;
        ContentValues args = new ContentValues();
        args.put("session_id", Long.valueOf(sessionId));
        args.put("total", Long.valueOf(total));
        args.put("failed", false);
        db.update("media_upload", args, strFilter, null);
        close();
    }

    /**
     * Reads the total saved by saveCurrentChunk; 0 when no row matches.
     */
    public long getTotal(long videoId) {
        long total = 0L;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select total from media_upload where videoId = "
                + videoId, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            total = cursor.getLong(0);
        }
        cursor.close();
        close();
        return total;
    }

    /**
     * Same pattern as getTotal: 0 when no row exists, so callers cannot tell a missing row from a
     * stored 0.
     */
    public long getSessionId(long videoId) {
        long total = 0L;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select session_id from media_upload where videoId = "
                + videoId, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            total = cursor.getLong(0);
        }
        cursor.close();
        close();
        return total;
    }

    /**
     * Sets cancel to 1 on the row; isCancel then reports true for it.
     */
    public void cancel(long id) {
        SQLiteDatabase db = getWritableDatabase();
        String strFilter = "videoId=" + id;
        ContentValues args = new ContentValues();
        args.put("cancel", 1);
        db.update("media_upload", args, strFilter, null);
        close();
    }

    public boolean isCancel(long videoId) {
        boolean cancel = false;

        SQLiteDatabase db = getReadableDatabase();
        // The cancel > 0 filter turns the check into a row count: any matching row means
        // cancelled, so the value itself is never read.
        Cursor cursor = db.rawQuery("select cancel from media_upload where cancel > 0 and  videoId = "
                + videoId, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            cancel = true;
        }
        cursor.close();
        close();
        return cancel;
    }

    /**
     * Shared open counter guarded by the synchronized methods below. Each getReadableDatabase or
     * getWritableDatabase call must be paired with exactly one close(). If two threads open (count
     * 2) and the first closes, the count drops to 1 and the connection stays open for the second;
     * that thread's close brings it to 0 and really closes it.
     */
    private int openedConnections = 0;

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        openedConnections++;
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        openedConnections++;
        return super.getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        openedConnections--;
        if (openedConnections == 0) {
            super.close();
        }
    }

    public void setFailed(long videoId, boolean failed) {
        SQLiteDatabase db = getWritableDatabase();
        String strFilter = "videoId=" + videoId;
        ContentValues args = new ContentValues();
        Timber.i(strFilter);
        // Stores 1 or 0 explicitly, the values getProgress, isFailed and sync read back.
        args.put("failed", failed ? 1 : 0);
        db.update("media_upload", args, strFilter, null);
        close();
    }

    /**
     * Deferred like getProgress, but any nonzero failed value counts as failed, and a missing row
     * yields false.
     */
    public ObservableSource<Boolean> isFailed(final UploadItem uploadInfo) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean published = false;

                SQLiteDatabase db = getReadableDatabase();
                String q = "select failed from media_upload where videoId = " + uploadInfo.getIdLocal();
                Cursor cursor = db.rawQuery(q, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    published = (cursor.getInt(0) != 0) ? true : false;
                }
                cursor.close();
                close();

                return published;
            }
        });
    }

    /**
     * Returns the idMedia stored by publish, or 0 when no row matches.
     */
    public long getMedia(Integer id) {
        long idMedia = 0;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select idMedia from media_upload where videoId = " + id, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            idMedia = cursor.getLong(0);
        }
        cursor.close();
        close();
        return idMedia;
    }

    /**
     * Overwrites only title, tags and location; the row must already exist from uploadQueue,
     * otherwise update returns 0 and nothing is stored.
     */
    public void save(UploadVideoItem uploadInfo) {
        SQLiteDatabase db = getWritableDatabase();
        String strFilter = "videoId=" + uploadInfo.getIdLocal();
        ContentValues args = new ContentValues();

        VideoInfo video = uploadInfo.getVideo();

        args.put("title", video.getTitle());
        args.put("tags", video.getTagString());
        args.put("location", video.getLocation());
        Timber.i("save upload info %s", uploadInfo);
        int update = db.update("media_upload", args, strFilter, null);
        Timber.i("update row: %d", update);
        close();
    }

    public void save(UploadEventItem uploadInfo) {
        SQLiteDatabase db = getWritableDatabase();
        String strFilter = "videoId=" + uploadInfo.getIdLocal();
        ContentValues args = new ContentValues();

        VideoInfo video = uploadInfo.getVideo();

        args.put("title", video.getTitle());
        args.put("tags", video.getTagString());
        args.put("location", video.getLocation());

        // Stores 0 when no date is set; fill and sync treat 0 as no date and leave the item's
        // Calendar untouched.
        if (uploadInfo.getDate() != null) {
            args.put("date", uploadInfo.getDate().getTimeInMillis());
        } else {
            args.put("date", 0);
        }

        Timber.i("save upload info %s", uploadInfo);
        int update = db.update("media_upload", args, strFilter, null);
        Timber.i("update row: %d", update);
        close();
    }

    /**
     * Copies idMedia, title and tags from the row into the item's VideoInfo in place; the log
     * records the title before it is overwritten. With no row the item is left as it was.
     */
    public void fill(UploadVideoItem info) {
        SQLiteDatabase db = getWritableDatabase();

        Cursor c = db
                .rawQuery(
                        "SELECT idMedia, title, tags  FROM media_upload  WHERE videoId = ? "
                        , new String[]{String.valueOf(info.getIdLocal())});
        if (c.getCount() > 0) {
            c.moveToFirst();
            VideoInfo video = info.getVideo();
            video.setIdMedia(c.getLong(0));
            Timber.i("title %s", video.getTitle());
            video.setTitle(c.getString(1));
            video.setTagString(c.getString(2));
        } else {
            Timber.e("wtf dude");
        }
        c.close();
        close();
    }

    public UploadEventItem fill(UploadEventItem info) {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db
                .rawQuery(
                        "SELECT idMedia, title, tags, date  FROM media_upload  WHERE videoId = ? "
                        , new String[]{String.valueOf(info.getIdLocal())});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            VideoInfo video = info.getVideo();
            video.setIdMedia(cursor.getLong(0));
            video.setTitle(cursor.getString(1));
            video.setTagString(cursor.getString(2));

            // A stored 0 means no date, so the item's existing date is kept; otherwise a Calendar
            // in the default time zone is built from the millis.
            if (cursor.getLong(3) != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(cursor.getLong(3));
                info.setDate(calendar);
            }
        } else {
            Timber.e("not found !!! %d", info.getIdLocal());
        }

        cursor.close();
        close();

        return info;
    }

    /**
     * Deferred version of fill for event items that also copies failed and published, each true
     * only when stored as exactly 1. The query runs on subscription, and the passed item is
     * mutated and returned.
     */
    public Observable<UploadEventItem> sync(final UploadEventItem info) {
        return Observable.fromCallable(new Callable<UploadEventItem>() {
            @Override
            public UploadEventItem call() throws Exception {
                SQLiteDatabase db = getWritableDatabase();

                Cursor cursor = db
                        .rawQuery(
                                "SELECT idMedia, title, tags, date, failed, published  FROM media_upload  WHERE videoId = ? "
                                , new String[]{String.valueOf(info.getIdLocal())});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    VideoInfo video = info.getVideo();
                    video.setIdMedia(cursor.getLong(0));
                    video.setTitle(cursor.getString(1));
                    video.setTagString(cursor.getString(2));

                    if (cursor.getLong(3) != 0) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(cursor.getLong(3));
                        info.setDate(calendar);
                    }

                    info.setFailed((cursor.getInt(4) == 1));
                    info.setPublished((cursor.getInt(5) == 1));
                } else {
                    Timber.e("not found ??  %d", info.getIdLocal());
                }

                cursor.close();
                close();

                return info;
            }
        });
    }

    public void published(int id) {
        SQLiteDatabase db = getWritableDatabase();
        String strFilter = "videoId=" + id;
        ContentValues args = new ContentValues();
        // Boolean true is stored as 1, the value sync reads as published.
        args.put("published", true);
        int update = db.update("media_upload", args, strFilter, null);
        Timber.i("published update row: %d", update);
        close();
    }

    /**
     * Inserts a row for an event item already at progress 100 and without a file, so getProgress
     * reports 100 for it.
     */
    public void empty(UploadEventItem info) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues insertValues = new ContentValues();
        insertValues.put("idNotify", info.getNotifyId());
        insertValues.put("videoId", info.getIdLocal());
        insertValues.put("progress", 100);
        long media_upload = db.insert("media_upload", null, insertValues);
        Timber.i("insert %d %d", media_upload, info.getIdLocal());
        close();
    }
}
