/*
 * Resolves an image Uri to a filesystem path. The two older-API entry points query the DATA column
 * for the Uri itself. getBroseImagePath first splits a document id of the form "type:rest" and
 * maps it to either an external-storage path or a MediaStore row looked up by _ID. Every database
 * lookup goes through getDataColumn, which catches query failures, closes its cursor on every path
 * and returns "" when nothing is found.
 */
package cws.infotech.parkingkro.Utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked image Uri (gallery or document picker) into a file path. Every method returns ""
 * when the Uri cannot be resolved, never null.
 */
public class RealPathUtil {

    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        // Both older-API methods share this body; they differ only in name.
        return getDataColumn(context, contentUri, null, null);
    }

    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        return getDataColumn(context, contentUri, null, null);
    }

    /**
     * API 19 and up: document Uris from the media and external-storage providers are mapped to
     * their file; plain content Uris are looked up in MediaStore; file Uris give their path.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getBroseImagePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return "";
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // For example, "image:42" splits into ["image", "42"], and "primary:DCIM/a.jpg" into
            // ["primary", "DCIM/a.jpg"].
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Gives the external storage root plus "/DCIM/a.jpg" for the primary volume. Other
                // volumes and ids without a colon fall through to "".
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // Any type other than "video" or "audio", such as "image", is looked up in the
                // images table.
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The id after the colon is bound as the _ID selection argument, so "image:42"
                // selects the image row with _ID 42.
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            return "";
        }
        // The scheme comparison ignores case, so "CONTENT" matches too.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme()) && uri.getPath() != null) {
            // A file Uri already holds the path, so no query is needed.
            return uri.getPath();
        }
        return "";
    }

    /**
     * The MediaStore DATA column of the first matching row, or "".
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (context == null || uri == null) {
            return "";
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            // query may throw, for example for a missing permission; the catch below turns that
            // into "".
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 for a missing column, and a null value also falls
                // through to "".
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the return inside the try, so the cursor is always
            // closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
}
