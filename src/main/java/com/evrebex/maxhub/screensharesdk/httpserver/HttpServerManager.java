/*
 * Serves one bound media file over HTTP through NanoHTTPD, as a lazily created singleton.
 * bindPlayObject sets the file and startServer opens the listening socket. serve answers only
 * requests whose URI contains the bound file's URI string, with a full 200 response or a 206 byte
 * range. Any other request, or any exception, falls back to NanoHTTPD's default serve. stopServer
 * clears the binding before stopping, and bodies come from a direct file stream or a
 * ContentResolver stream.
 */
package com.evrebex.maxhub.screensharesdk.httpserver;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.common.base.BaseFileInfo;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class HttpServerManager extends NanoHTTPD {
    private static final String TAG = "HttpServer";
    /**
     * Port 0 asks the system for any free port when the socket is bound.
     */
    public static final int DEFAULT_SERVER_PORT = 0;
    private static final String VIDEO_TYPE_PREFIX = "video/";
    private static final String AUDIO_TYPE_PREFIX = "audio/";
    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";
    /**
     * Currently bound file, null when nothing is bound; bindPlayObject replaces it and stopServer
     * clears it.
     */
    private BaseFileInfo mFileInfo;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile HttpServerManager sInstance;

    private HttpServerManager() {
        super(DEFAULT_SERVER_PORT);
    }

    public static HttpServerManager getInstance() {
        if (sInstance == null) {
            synchronized (HttpServerManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpServerManager();
                }
            }
        }
        return sInstance;
    }

    public void bindPlayObject(BaseFileInfo info) {
        this.mFileInfo = info;
    }

    public void stopServer() {
        this.mFileInfo = null;
        this.stop();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        RLog.i(TAG, "serve: "+ uri);

        // A local copy keeps the null check and the URI match on one value even if the binding
        // changes meanwhile.
        BaseFileInfo fileInfo = mFileInfo;
        if (TextUtils.isEmpty(uri) || fileInfo == null || !uri.contains(fileInfo.getUri().toString())) {
            return super.serve(session);
        }

        try {
            String range = getRange(session);
            String mimeType = getMimeType();
            return getResponse(range, mimeType);
        } catch (Exception e) {
            e.printStackTrace();
            return super.serve(session);
        }
    }

    public boolean isServerAlive() {
        return isAlive();
    }

    public void startServer() throws IOException {
        start();
    }

    /**
     * With no Range header the response is 200, with the file's full size as its length; otherwise
     * the partial path builds it.
     */
    private Response getResponse(String range, String mimeType) throws IOException {
        if (TextUtils.isEmpty(range)) {
            InputStream stream = getInputStream();
            //用户可自己替换为定制的response
            return new MyResponse(Response.Status.OK, mimeType, stream, mFileInfo.getSize());
        } else {
            return getPartialResponse(range, mimeType);
        }
    }

    /**
     * NanoHTTPD stores header names in lower case, so the key range also finds a Range header.
     */
    private String getRange(IHTTPSession session) {
        Map<String, String> headers = session.getHeaders();
        return headers.get("range");
    }

    /**
     * Type 1 gives video/ plus the extension, type 2 audio/ plus it, and anything else
     * application/octet-stream. The extension is the text after the last dot, so clip.mp4 gives
     * video/mp4; a name with no dot uses the whole name.
     */
    private String getMimeType() {
        String fileName = mFileInfo.getName();
        int fileType = mFileInfo.getFileType();
        String type;
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        if (fileType == 1) {
            type = VIDEO_TYPE_PREFIX + extension;
        } else if (fileType == 2) {
            type = AUDIO_TYPE_PREFIX + extension;
        } else {
            type = DEFAULT_MIME_TYPE;
        }
        return type;
    }

    private Response getPartialResponse(String rangeNum, String mimeType) throws IOException {
        if (rangeNum == null) {
            return null;
        }
        // Drops the six characters of bytes=, so bytes=1024-2048 becomes 1024-2048.
        String rangeValue = rangeNum.trim().substring(6);
        long startFrom = 0;
        long endAt = -1;
        long contentLength = mFileInfo.getSize();
        if (rangeValue.startsWith("-")) {
            //bytes=-N 表示读取文件最后 N 字节内容
            endAt = contentLength - 1;
            // Suffix example: with a 5000-byte file, bytes=-1000 gives start 4000 and end 4999; a
            // suffix larger than the file clamps start to 0.
            startFrom = Math.max(0, contentLength - Long.parseLong(rangeValue.substring(1)));
        } else {
            //rangeNum类似于bytes=1024-2048或bytes=1024-,第二个元素是可选的
            String[] range = rangeValue.split("-");
            startFrom = Long.parseLong(range[0]);
            endAt = range.length > 1 ? Long.parseLong(range[1]) : contentLength - 1;
        }

        // The end is clamped to the last byte, so bytes=0-99999 on a 5000-byte file ends at 4999.
        endAt = Math.min(endAt, contentLength - 1);

        // A start past the end, such as bytes=6000- on 5000 bytes, returns 416 with the raw header
        // text echoed as the body.
        if (startFrom > endAt) {
            try {
                byte[] buf = rangeNum.getBytes("UTF-8");
                InputStream inputStream = new ByteArrayInputStream(buf);
                return new MyResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/html", inputStream, buf.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        InputStream inputStream = getInputStream();
        if (inputStream == null) {
            return null;
        }

        // skip may skip fewer bytes than asked in one call
        long skipped = 0;
        // The loop stops once the target is reached or a call skips nothing; a short total closes
        // the stream and returns null.
        for (long n; skipped < startFrom && (n = inputStream.skip(startFrom - skipped)) > 0; ) {
            skipped += n;
        }
        if (skipped == startFrom) {
            RLog.i(TAG, "skip "+ startFrom + " success");
        } else {
            inputStream.close();
            return null;
        }

        //用户可自己替换为定制的response
        long rangeLength = endAt - startFrom + 1;
        // Example: bytes=1024-2048 on a 5000-byte file gives length 1025 and Content-Range bytes
        // 1024-2048/5000.
        Response response = new MyResponse(Response.Status.PARTIAL_CONTENT, mimeType, inputStream, rangeLength);
        response.addHeader("Accept-Ranges", "bytes");
        response.addHeader("Content-Length", Long.toString(rangeLength));
        response.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + contentLength);
        return response;
    }

    /**
     * File type 3 with an existing path opens the URI string as a file; otherwise the
     * ContentResolver opens the URI. A FileNotFoundException is logged and yields null.
     */
    private InputStream getInputStream() {
        InputStream inputStream = null;
        try {
            String url = mFileInfo.getUri().toString();
            if(TextUtils.isEmpty(url)){
                return null;
            }

            File file = new File(url);
            if (mFileInfo.getFileType() == 3 && file.exists()) {
                inputStream = new FileInputStream(file);
            } else {
                ContentResolver contentResolver =  ScreenShare.getInstance().getContext().getContentResolver();
                inputStream = contentResolver.openInputStream(mFileInfo.getUri());
            }
        } catch (FileNotFoundException e) {
            RLog.d(TAG, "getInputStream: " + e.getMessage());
        }

        return inputStream;
    }

    /**
     * Exposes NanoHTTPD's protected Response constructor, which takes the body stream together
     * with its total byte length.
     */
    private static class MyResponse extends Response {
        protected MyResponse(IStatus status, String mimeType, InputStream data, long totalBytes) {
            super(status, mimeType, data, totalBytes);
        }
    }
}
