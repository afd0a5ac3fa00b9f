/*
 * Builds a list of photo entries from the device's shared image store. loadPhotoInfos runs one
 * MediaStore query for images added on or after 1 January 2000, newest first. It keeps only rows
 * whose MIME type passes isImage and whose size is not zero, and turns each into a PHOTO MediaInfo
 * with a content Uri built from the row id.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media.photo;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evrebex.maxhub.mobile.assistant.modules.app.App;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.MediaContent;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PhotoHelper {
    private static final Uri QUERY_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String[] QUERY_PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID
    };



    private static final String QUERY_SORT_ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";
    private static final String QUERY_SELECTION = MediaStore.Images.Media.DATE_ADDED + " >= ?";

    /**
     * Matches by case-sensitive suffix only, so image/jpeg passes while image/webp or IMAGE/JPEG
     * do not. A null type throws here, and the per-row catch then skips that row.
     */
    private static boolean isImage(String mimeType/*#notnull*/) {
        return mimeType.endsWith("/jpg")
                || mimeType.endsWith("/png")
                || mimeType.endsWith("/bmp")
                || mimeType.endsWith("/gif")
                || mimeType.endsWith("/jpeg");
    }


    /**
     * Returns null when the resolver gives no cursor. Otherwise it returns the list, which may be
     * empty or hold only the rows read before a failure.
     */
    public static List<MediaInfo> loadPhotoInfos() {
        //查询时间点为2000.01.01以后的
        Cursor cursor = null;
        List<MediaInfo> photoInfoList = new ArrayList<>();
        try {
            // The cutoff is parsed as local midnight in the default time zone and converted to
            // seconds to match DATE_ADDED. In UTC it is 946684800.
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy");
            String convertTime = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(
                    format.parse("01.01.2000").getTime()));
            cursor = App.Companion.getInstance().getContentResolver().query(
                    QUERY_URI, QUERY_PROJECTION, QUERY_SELECTION,
                    new String[]{convertTime}, QUERY_SORT_ORDER);
            if (cursor == null) {
                return null;
            }

            int nameColumn = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int sizeColumn = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            int dateColumn = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
            int mimeTypeColumn = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            while (cursor.moveToNext()) {
                try {
                    String type = cursor.getString(mimeTypeColumn);
                    int size = cursor.getInt(sizeColumn);
                    // 判断是否是图片
                    if (isImage(type) && size != 0) {
                        // For id 42 the Uri is the images base Uri with /42 appended. DATE_ADDED
                        // is scaled from seconds to milliseconds, so 1600000000 becomes
                        // 1600000000000.
                        long id = cursor.getLong(idColumn);
                        Uri uri = ContentUris.withAppendedId(QUERY_URI, id);
                        String photoName = cursor.getString(nameColumn);
                        // 添加时间
                        Date addedDate = new Date(TimeUnit.SECONDS.toMillis(cursor.getLong(dateColumn)));
                        // 保存
                        photoInfoList.add(new MediaInfo.Builder()
                                .setName(photoName)
                                .setSize(size)
                                .setDate(addedDate.getTime())
                                .setUri(uri)
                                .setFileType(MediaContent.PHOTO)
                                .build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e1) {
            // A failure outside the row loop, such as a missing column, is only logged, and the
            // list gathered so far is still returned, unlike VideoHelper, which returns null.
            e1.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return photoInfoList;
    }


}
