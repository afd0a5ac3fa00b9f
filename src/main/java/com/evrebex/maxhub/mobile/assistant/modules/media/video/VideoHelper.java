/*
 * Builds a list of video entries from the device's shared video store. loadVideoInfos runs one
 * MediaStore query for videos added on or after 1 January 2000, newest first. It maps every
 * returned row to a VIDEO MediaInfo carrying the id, content Uri, names, MIME type, duration,
 * resolution and both times. The class keeps no state beyond its query constants.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media.video;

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

public class VideoHelper {
    private static final String TAG = "VideoHelper";

    private static final Uri QUERY_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Unlike the photo query, no row is filtered on MIME type, size or any other column listed
     * here; every readable row is kept.
     */
    private static final String[] QUERY_PROJECTION = new String[]{MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.RESOLUTION};

    private static final String QUERY_SORT_ORDER = MediaStore.Video.Media.DATE_ADDED + " DESC";
    /**
     * The ? is bound to the cutoff in seconds and the test is inclusive, so a video added exactly
     * at the cutoff is kept.
     */
    private static final String QUERY_SELECTION = MediaStore.Video.Media.DATE_ADDED + " >= ?";

    public static List<MediaInfo> loadVideoInfos() {
        //查询时间点为2000.01.01以后的
        List<MediaInfo> videoInfoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The cutoff is local midnight in the default time zone, converted to seconds to match
            // DATE_ADDED. In UTC it is 946684800.
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy");
            String convertTime = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(
                    format.parse("01.01.2000").getTime()));
            cursor = App.Companion.getInstance().getContentResolver().query(QUERY_URI, QUERY_PROJECTION,
                    QUERY_SELECTION, new String[]{convertTime}, QUERY_SORT_ORDER);
            // Null means the provider gave no cursor or the query failed. An empty list means no
            // matches.
            if (cursor == null) {
                return null;
            }
            // Each lookup throws if the provider lacks that column, RESOLUTION included. The outer
            // catch then returns null.
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
            int dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
            int mediaTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
            int resolutionColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION);
            while (cursor.moveToNext()) {
                // Each row has its own try, so a row that throws while being read is logged and
                // left out. The loop then goes on, and the list can end up shorter than the
                // cursor.
                try {
                    String mimeType = cursor.getString(mediaTypeColumn);
                    // For id 42 the Uri is the video base Uri with /42 appended, so setId and
                    // setUri refer to the same row.
                    int size = cursor.getInt(sizeColumn);
                    // 获取id
                    long id = cursor.getLong(idColumn);
                    // 唯一的Uri
                    Uri uri = ContentUris.withAppendedId(QUERY_URI, id);
                    // Both dates arrive in seconds and are scaled to milliseconds, so 1600000000
                    // becomes 1600000000000. The added time goes to setDate and the modified time
                    // to setGrounpId.
                    String title = cursor.getString(titleColumn);
                    // 展示名称
                    String displayName = cursor.getString(nameColumn);
                    // 添加时间
                    Date addedDate = new Date(TimeUnit.SECONDS.toMillis(cursor.getLong(dateColumn)));
                    // 修改时间
                    Date modifiedDate = new Date(TimeUnit.SECONDS.toMillis(cursor.getLong(dateModifiedColumn)));
                    //分辨率
                    String resolution = cursor.getString(resolutionColumn);
                    // 时长
                    long duration = cursor.getLong(durationColumn);
                    //保存
                    videoInfoList.add(new MediaInfo.Builder()
                            .setId(id)
                            .setUri(uri)
                            .setName(displayName)
                            .setTitle(title)
                            .setMimeType(mimeType)
                            .setDuration(duration)
                            .setDate(addedDate.getTime())
                            .setGrounpId(modifiedDate.getTime())
                            .setIsSystemSupport(true)
                            .setSize(size)
                            .setFileType(MediaContent.VIDEO)
                            .setResolution(resolution)
                            .build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // A failed query gives null, as no cursor does, so that the caller does not keep it.
            return null;
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        // Reached only when the scan ends without an outer exception. The list holds every row
        // read without error, in newest-first order.
        return videoInfoList;
    }

}
