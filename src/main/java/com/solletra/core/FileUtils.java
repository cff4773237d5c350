package com.solletra.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Turns the uris that pickers and recorders give (file:// or content://) into files to upload.
 */
public class FileUtils {

    /**
     * The file path of uri. A content uri without a file path of its own is copied into the cache
     * directory first, and the copy's path is returned.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = query(context, uri, MediaStore.MediaColumns.DATA);
            return path != null ? path : copyToCache(context, uri).getPath();
        }
        return uri.getPath();
    }

    public static File getFile(Context context, Uri uri) {
        return new File(getPath(context, uri));
    }

    /** The size in bytes of what uri points to, or -1 when it is not known. */
    public static long calculateFileSize(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String size = query(context, uri, OpenableColumns.SIZE);
            return size != null ? Long.parseLong(size) : -1;
        }
        File file = new File(uri.getPath());
        return file.exists() ? file.length() : -1;
    }

    private static String query(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Timber.w(e, "no %s for %s", column, uri);
        }
        return null;
    }

    private static File copyToCache(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "upload_" + Math.abs(uri.toString().hashCode()));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Timber.e(e, "cannot copy %s", uri);
            file.delete();
        }
        return file;
    }
}
