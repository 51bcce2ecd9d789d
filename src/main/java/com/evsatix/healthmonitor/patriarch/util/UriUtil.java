/*
 * Turns the Uri of a chosen image into a file path other code can open: file addresses pass
 * straight through, and any other scheme goes through the content resolver's query.
 */
package com.evsatix.healthmonitor.patriarch.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtil {

    /**
     * The file behind a picked image: a file: address's own path, else the media store's file
     * column for a content: address (null when it has none).
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and the finally block closes the cursor even when
            // reading it throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
