/*
 * Turns a content Uri into a real File. It first settles a name, then streams the content into the
 * cache directory under that name and returns the File.
 */
package com.miterix.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Copies the picked content into the app's cache under the picked file's own name, which the
     * upload sends as its filename.
     */
    public static File from(Context context, Uri uri) throws IOException {
        // Fallback name, used when the resolver returns no cursor or an empty one.
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // DISPLAY_NAME replaces the fallback only when a first row exists.
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // A second pick with the same name overwrites the earlier copy in the cache.
        File file = new File(context.getCacheDir(), name);
        // Both streams close even when the copy throws, and the IOException reaches the caller.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end, so each chunk of up to 8192 bytes is written before
            // the next read.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }
}
