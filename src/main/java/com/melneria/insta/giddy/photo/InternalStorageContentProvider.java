/*
 * Backs every content URI sent to this provider with one file, Image_1.jpg, in the app's internal
 * files directory. onCreate makes sure that file exists, and openFile hands it out read-write
 * whatever the URI path is. getType answers only for paths ending in a JPEG suffix. Query, insert,
 * update and delete do nothing and return null or 0.
 */
package com.melneria.insta.giddy.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Content provider that exposes the internal file Image_1.jpg.
 **/

public class InternalStorageContentProvider extends ContentProvider {

    /**
     * Change notifications are sent to this URI when the backing file is first created.
     */
    public static final Uri BASE_URI = Uri.parse("content://eu.janmuller.android.simplecropimage.example/");

    /**
     * Filled once in the static block and only read afterwards. Both keys map to the same type, so
     * the unordered HashMap iteration in getType cannot change the answer.
     */
    private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put(".jpg", "image/jpeg");
        MIME_TYPES.put(".jpeg", "image/jpeg");
    }

    @Override
    public boolean onCreate() {
        try {
            File f = new File(getContext().getFilesDir(), "Image_1.jpg");
            // Creating the file only when it is missing keeps any image already written there
            // across restarts.
            if (!f.exists()) {
                f.createNewFile();
                getContext().getContentResolver().notifyChange(BASE_URI, null);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when creating the file throws. Returning false reports that the provider
        // failed to start.
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.toString();
        for (String extension : MIME_TYPES.keySet()) {
            // The check is a case-sensitive suffix match on the whole URI string. For example,
            // ".../photo.jpeg" yields image/jpeg, while ".../photo.JPG" matches nothing and gets
            // null.
            if (path.endsWith(extension)) {
                return (MIME_TYPES.get(extension));
            }
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = new File(getContext().getFilesDir(), "Image_1.jpg");
        if (f.exists()) {
            // The requested mode is ignored. A caller asking for "r" still receives a read-write
            // descriptor on the same single file.
            return (ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE));
        }
        // The exception message is the URI path, not the file name, which helps a caller see which
        // request failed.
        throw new FileNotFoundException(uri.getPath());
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection,
            String[] selectionArgs, String sort) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        return 0;
    }
}
