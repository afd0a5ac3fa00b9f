/*
 * Reads audio entries from the shared MediaStore into MediaInfo objects, newest first, and looks
 * up album art for a given album id. Both queries go through the application's ContentResolver,
 * and each cursor is closed before returning.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media.audio;

import android.content.ContentUris;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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

public class AudioHelper {
    private static final String TAG = "AudioHelper";
    private static final Uri QUERY_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final String[] QUERY_PROJECTION = {
            MediaStore.Audio.AudioColumns.DISPLAY_NAME,
            MediaStore.Audio.AudioColumns.SIZE,
            MediaStore.Audio.AudioColumns.MIME_TYPE,
            MediaStore.Audio.AudioColumns.DATE_ADDED,
            MediaStore.Audio.AudioColumns._ID,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.Audio.AudioColumns.DURATION
    };
    /**
     * DATE_ADDED is stored in seconds since the epoch, so the bound argument must also be in
     * seconds.
     */
    private static final String QUERY_SELECTION = MediaStore.Audio.AudioColumns.DATE_ADDED
            + " >= ?";

    private static final String QUERY_SORT_ORDER = MediaStore.Audio.AudioColumns.DATE_ADDED
            + " DESC";

    /**
     * Returns null only when the query yields no cursor. If a column lookup or the query setup
     * throws, the result is an empty list. Rows that fail individually are skipped, so the list
     * may be partial.
     */
    public static List<MediaInfo> loadAudioInfos() {
        List<MediaInfo> result = new ArrayList<>();

        Cursor cursor = null;

        try {
            // The four-digit year is parsed literally even with the "yy" pattern, giving midnight
            // on 1 January 2000 in the default time zone. Its milliseconds are then converted to
            // seconds to match DATE_ADDED.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
            String dateString = "01.01.2000";
            Date date = sdf.parse(dateString);
            String timestamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(date.getTime()));

            cursor = App.Companion.getInstance().getContentResolver().query(QUERY_URI, QUERY_PROJECTION, QUERY_SELECTION, new String[] { timestamp },
                    QUERY_SORT_ORDER);

            // Callers must distinguish this null from an empty list.
            if (cursor == null) {
                return null;
            }

            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, which
            // the outer catch handles, leaving an empty result.
            int displayNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE);
            int dateAddedIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_ADDED);
            int mimetypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.MIME_TYPE);
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID);
            int albumIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID);
            int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION);

            while (cursor.moveToNext()) {
                // The per-row catch lets one unreadable row be skipped without ending the loop.
                try {
                    cursor.getString(mimetypeIndex);
                    int size = cursor.getInt(sizeIndex);
                    long id = cursor.getLong(idIndex);

                    // Builds a content URI for the row, such as the external audio URI with "/42"
                    // appended for id 42.
                    Uri uri = ContentUris.withAppendedId(QUERY_URI, id);

                    String displayName = cursor.getString(displayNameIndex);
                    // Converts DATE_ADDED from seconds back to milliseconds for MediaInfo.setDate.
                    Date dateAdded = new Date(TimeUnit.SECONDS.toMillis(
                            cursor.getLong(dateAddedIndex)));
                    int albumId = cursor.getInt(albumIdIndex);
                    long duration = cursor.getLong(durationIndex);

                    result.add(new MediaInfo.Builder()
                            .setName(displayName)
                            .setSize(size)
                            .setDate(dateAdded.getTime())
                            .setUri(uri)
                            .setAlbumId(albumId)
                            .setDuration(duration)
                            .setFileType(MediaContent.AUDIO)
                            .build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception paths.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns null when no album art path is found for albumId. Otherwise the file at that path is
     * decoded into a drawable.
     */
    public static BitmapDrawable getAudioImage(Resources resources, int albumId) {
        BitmapDrawable result = null;
        String path = getAlbumArt(albumId);
        if (path != null) {
            Bitmap bm = BitmapFactory.decodeFile(path);
            result = new BitmapDrawable(resources, bm);
        }
        return result;
    }

    /**
     * Queries the albums table at the album's own URI, e.g. ".../albums/7", and returns the
     * album_art column of the first row.
     */
    private static String getAlbumArt(int album_id) {
        String albumsUri = "content://media/external/audio/albums";
        String[] projection = new String[] { "album_art" };
        Cursor cur = App.Companion.getInstance().getContentResolver().query(
                Uri.parse(albumsUri + "/" + Integer.toString(album_id)),
                projection, null, null, null);
        String album_art = null;
        // Reading happens only when the cursor has at least one row and one column. A null or
        // empty result returns null.
        if (cur != null && cur.getCount() > 0 && cur.getColumnCount() > 0) {
            cur.moveToNext();
            album_art = cur.getString(0);
        }
        if (cur != null) {
            cur.close();
        }
        return album_art;
    }
}
