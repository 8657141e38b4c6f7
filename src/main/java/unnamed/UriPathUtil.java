/*
 * Turns a content or file Uri into a filesystem path, picking a strategy by the Uri's text.
 * Android provider Uris go to the downloads document branch or a MediaStore lookup by trailing id.
 * File Uris are decoded directly, and other content Uris are resolved by querying their _data
 * column. A null Uri, a missing scheme or any other form gives null.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

public class UriPathUtil {

    /**
     * 根据URI来获取Path返回
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return null;
        }

        // Tested before the scheme checks, so provider Uris never reach the generic content branch
        // below.
        if (uri.toString().startsWith("content://com.android.providers")) {
            if (uri.toString().startsWith("content://com.android.providers.downloads")
                    && DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // A raw: id already holds a path after its prefix: raw:/storage/x.pdf gives
                // /storage/x.pdf. A numeric id is appended to the public downloads Uri, and a
                // non-numeric one falls back to querying the original Uri.
                if (docId.startsWith("raw:")) {
                    return docId.substring("raw:".length());
                }
                try {
                    return getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)));
                } catch (NumberFormatException e) {
                    return getDataColumn(context, uri);
                }
            }
            return getImagePathFromMediaStore(context, uri);
        }
        // 判断是File格式，可以直接取path
        else if ("file".equals(scheme)) {
            String uriStr = uri.toString();
            // 跳过 "file://"
            int start = "file://".length();
            if (uriStr.length() > start) {
                return Uri.decode(uriStr.substring(start));
            }
        } else
            //判断是Content格式，那么需要根据MediaStore里的_data字段来获取
            if (uri.toString().startsWith("content://")) {
                return getDataColumn(context, uri);
            }
        return null;
    }

    private static String getImagePathFromMediaStore(Context context, Uri uri) {
        Cursor cursor = null;
        String path = null;
        try {
            // 从URI末尾截取图片id
            String uriStr = uri.toString();
            // The id is the text after the last "%", then after the last "A", so an encoded id
            // ending image%3A42 gives 42. The Uri text picks the video or audio table; images are
            // the default.
            uriStr = uriStr.substring(uriStr.lastIndexOf("%") + 1, uriStr.length());
            String id = uriStr.substring(uriStr.lastIndexOf("A") + 1, uriStr.length());
            String selection = MediaStore.Images.Media._ID + " = ?";
            String[] selectionArgs = new String[]{id};
            Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if (uri.toString().contains("video%3A")) {
                table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if (uri.toString().contains("audio%3A")) {
                table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            cursor = context.getContentResolver().query(
                    table,
                    null, selection, selectionArgs, null);
            // If several rows match, the last row's path is kept. A null cursor gives "" rather
            // than null, while an exception leaves null.
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    path = cursor.getString(columnIndex);
                }
            } else {
                path = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 資源文件uri转换为文件路径
     */
    public static String getDataColumn(Context context, Uri uri) {
        if (uri == null) return null;
        String path = null;
        String[] projection = new String[]{"_data"};
        Cursor cursor = null;
        try {
            // Returns the first row's _data value, or null when no row matches or on any
            // exception, including a missing _data column. A query that returns no cursor falls
            // back to the Uri's own path.
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                cursor.moveToFirst();
                if (cursor.getCount() != 0) {
                    path = cursor.getString(columnIndex);
                }
            } else {
                // 查询失败时直接使用uri的path
                path = uri.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

}
