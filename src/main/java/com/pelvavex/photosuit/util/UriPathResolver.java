package com.pelvavex.photosuit.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picture's Uri from the camera or a gallery (file, media or document content Uri) into
 * the file path it stands for.
 */
public class UriPathResolver {

    /**
     * @return the file's path, or null when the Uri names no file that can be found
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries the path.
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        try {
            // Document Uris exist from KitKat on. Before that, and for other content Uris, the Uri
            // is queried directly below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                // document ids are "<type>:<rest>": "primary:DCIM/a.jpg" on external storage,
                // "image:42" for a media row, a plain number for a download
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // Only the primary volume maps to a path. Any other volume gives null.
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // The last part of the id must be a number. Any other id throws
                    // NumberFormatException, which the catch below turns into null. The rewritten
                    // Uri is then queried below.
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(split[split.length - 1]));
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                    // Anything other than video or audio is looked up in the images table.
                    Uri table = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    return queryData(context, table, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
            }
            // Also reached for a download (with the rewritten Uri) and for a media document id
            // without ":".
            return queryData(context, uri, null, null);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A missing DATA column or an empty result gives null. The cursor is closed in every
            // case.
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }
}
