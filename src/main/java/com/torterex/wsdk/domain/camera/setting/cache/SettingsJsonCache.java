/*
 * Stores settings.json blobs in a local SQLite table keyed by firmware version text. Callers
 * construct it, call init to open the database read-only or writable, use getJson and
 * createOrUpdateJson, then call finish to close it. Reads return an empty byte array on a miss or
 * an error, and writes are refused when the database was opened read-only. The schema version is
 * fixed at 1, and an upgrade or downgrade drops and recreates the table, discarding cached
 * entries.
 */
package com.torterex.wsdk.domain.camera.setting.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPByteUtils;

/**
 * Class which caches and retrieves serialized settings.json files by firmware version.
 * 
 */
public class SettingsJsonCache extends SQLiteOpenHelper {

    private static final String DB_NAME_GP_SETTINGS_JSON = "gpsj";

    private static final String TABLE_NAME_SETTINGS_JSON = "SETTINGS_JSON";

    private static final String TAG = SettingsJsonCache.class.getSimpleName();

    private static final String COLUMN_NAME_FIRMWARE_VERSION = "FIRMWARE_VERSION";

    /**
     * Column list used for reads; _data is the blob column that holds the serialized JSON.
     */
    private static final String[] COLUMNS_ALL = new String[] {
            BaseColumns._ID, COLUMN_NAME_FIRMWARE_VERSION,
            "_data",
    };

    /**
     * Null until init and again after finish; reads check for this, while writes rely on the catch
     * block.
     */
    private SQLiteDatabase mDb;
    private boolean mIsReadOnly;

    /**
     * Close failures are swallowed so the finally blocks cannot replace a method's result with an
     * exception.
     */
    private void safeClose(Cursor c) {
        if (c != null) {
            try {
                c.close();
            } catch (Throwable t) {
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SETTINGS_JSON + " ("
                + "_id INTEGER PRIMARY KEY," + COLUMN_NAME_FIRMWARE_VERSION
                + " TEXT, _data BLOB )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SETTINGS_JSON);
        onCreate(db);
    }

    /**
     * Reuses the upgrade path, so a lower schema version also clears the table instead of failing.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Returns null instead of querying when the database is not open; getJson treats null as a
     * miss.
     */
    private Cursor getCachedEntryCursor(String firmwareVersion, String[] columns) {
        return mDb != null ? mDb.query(true,
                TABLE_NAME_SETTINGS_JSON,
                columns,
                COLUMN_NAME_FIRMWARE_VERSION + " = ?",
                new String[] {
                    firmwareVersion
                },
                null,
                null,
                null,
                null) : null;
    }

    /**
     * Get settings.json by firmware version
     * 
     * @param firmwareVersion <String> firmware version.
     * @return <byte[]> bytes if found, empty bytes else.
     */
    public byte[] getJson(String firmwareVersion) {
        // Starting from the empty array means a miss, a closed database or an exception all give a
        // non-null result.
        byte[] settingsJson = GPByteUtils.EMPTY_BYTES;
        Cursor c = null;

        try {
            c = getCachedEntryCursor(firmwareVersion,
                    COLUMNS_ALL);

            if (c != null && c.moveToFirst()) {
                settingsJson = c.getBlob(
                        c.getColumnIndex("_data"));

            } else {
                Log.d(TAG, "getJson: settings.json not cached for firmwareVersion:" + firmwareVersion);
            }

        } catch (Throwable t) {
            Log.e(TAG, "getJson: error", t);

        } finally {
            safeClose(c);
        }

        // getBlob can return null for a row whose _data is NULL; this turns that into the empty
        // array too.
        if (settingsJson == null) {
            settingsJson = GPByteUtils.EMPTY_BYTES;
        }
        return settingsJson;
    }

    /**
     * Save settings JSON to DB
     * 
     * @param cameraFirmwareVersion <String> firmware version of the camera
     * @param settingsJson <byte[]> camera serialized settings.json blob
     * @return true if the entry was created or updated
     */
    public boolean createOrUpdateJson(String cameraFirmwareVersion, byte[] settingsJson) {
        // A null or empty version is rejected before the database is touched.
        if (mIsReadOnly || TextUtils.isEmpty(cameraFirmwareVersion)) {
            return false;
        }
        
        Cursor c = null;

        int id = -1;

        boolean result = false;

        try {
            // Uses mDb directly; if init was not called, mDb is null, the exception is caught
            // below and false is returned.
            c = mDb.query(true,
                    TABLE_NAME_SETTINGS_JSON, new String[] {
                        BaseColumns._ID,
                    },
                    COLUMN_NAME_FIRMWARE_VERSION + "= ?",
                    new String[] {
                        cameraFirmwareVersion
                    },
                    null, null, null, null);

            // Takes the existing row's id for this version, or -1 when there is none, which
            // selects the insert branch.
            id = (c != null && c.moveToFirst()) ? c.getInt(c.getColumnIndex(BaseColumns._ID)) : -1;

            ContentValues cv = new ContentValues(2);

            cv.put(COLUMN_NAME_FIRMWARE_VERSION,
                    cameraFirmwareVersion);

            cv.put("_data", settingsJson);

            // An existing row is overwritten in place, so writes through this method keep one row
            // per firmware version.
            if (id >= 0) {
                mDb.update(TABLE_NAME_SETTINGS_JSON,
                        cv,
                        "_id = ? ", new String[] {
                                String.valueOf(id)
                        });
                
                Log.d(TAG, "createOrUpdateJson: update");
                
            } else {
                id = (int) mDb.insert(TABLE_NAME_SETTINGS_JSON, null, cv);
                
                Log.d(TAG, "createOrUpdateJson: create");
            }

            result = true;

        } catch (Throwable t) {
            Log.e(TAG, "createOrUpdateEntry: error", t);

        } finally {
            safeClose(c);
        }

        return result;
    }

    public SettingsJsonCache(Context applicationContext) {
        super(
                applicationContext,
                DB_NAME_GP_SETTINGS_JSON,
                null,
                1);
    }

    /**
     * Must be called before getJson can find anything; passing true also makes createOrUpdateJson
     * return false.
     */
    public void init(boolean readOnly) {
        mDb = readOnly ? getReadableDatabase() : getWritableDatabase();
        mIsReadOnly = readOnly;
    }

    /**
     * Nulling the handle makes a second call do nothing, and later reads return the empty array.
     */
    public void finish() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }
}
