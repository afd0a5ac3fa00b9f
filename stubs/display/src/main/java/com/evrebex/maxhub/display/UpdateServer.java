// Update server stand-in (not part of the app): plays the app maker's update server on 127.0.0.1
// for the app's update check, which a run points here with -Dupdate.base.url. GET
// /api/v1/update?appKey=..&versionCode=..&platform=..&deviceMac=.. answers the update JSON (the
// fields of the app's MengyouUpdateInfo) offering VERSION_CODE to older apps, or no update (the
// display's --no-update); GET /package/<file> serves the package, a zip of 4 MB made at start, with
// ranges, at about 1.3 MB/s as over a slow link (so a download can be paused), its MD5 in the answer.
package com.evrebex.maxhub.display;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

import static com.evrebex.maxhub.display.Display.log;

class UpdateServer extends NanoHTTPD {

    /**
     * The version offered: one above the app's own (328).
     */
    static final int VERSION_CODE = 329;
    static final String VERSION_NAME = "F.1.1.73";

    private final boolean mOffer;
    private final String mFileName = "mobile-assistant-" + VERSION_CODE + ".apk";
    private final byte[] mPackage;
    private final String mMd5;

    /**
     * @param offer false to answer every check with no update
     */
    UpdateServer(int port, boolean offer) throws IOException {
        super(Display.HOST, port);
        mOffer = offer;
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("update.txt"));
            out.write(("mobile assistant " + VERSION_NAME + " (" + VERSION_CODE + ")\n").getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("payload.bin"));
            byte[] payload = new byte[4 << 20];
            new Random(VERSION_CODE).nextBytes(payload);
            out.write(payload);
            out.closeEntry();
        }
        mPackage = zip.toByteArray();
        mMd5 = Display.md5(mPackage);
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (session.getMethod() == Method.GET && "/api/v1/update".equals(uri)) {
            return check(session.getParameters());
        } else if (session.getMethod() == Method.GET && ("/package/" + mFileName).equals(uri)) {
            return download(session.getHeaders().get("range"));
        }
        log("<- update server %s %s -> 404", session.getMethod(), uri);
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
    }

    private Response check(Map<String, List<String>> query) {
        String versionCode = first(query, "versionCode");
        int version;
        try {
            version = Integer.parseInt(versionCode);
        } catch (NumberFormatException e) {
            log("<- update check with versionCode %s -> 400", versionCode);
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "versionCode");
        }
        boolean update = mOffer && version < VERSION_CODE;
        JsonObject info = new JsonObject();
        info.addProperty("hasUpdate", update);
        info.addProperty("isForceUpdate", false);
        info.addProperty("isSilentDownload", false);
        info.addProperty("delta", false);
        info.addProperty("policyId", update ? "1" : "");
        info.addProperty("updateDependency", "");
        if (update) {
            info.addProperty("downloadUrl", "http://" + Display.HOST + ":" + getListeningPort() + "/package/" + mFileName);
            info.addProperty("fileMd5", mMd5);
            info.addProperty("fullFileMd5", mMd5);
            info.addProperty("fileSize", mPackage.length);
            info.addProperty("fileName", mFileName);
            info.addProperty("name", "mobile-assistant");
            info.addProperty("updateDesc", "Fixes and improvements.");
            info.addProperty("versionCode", String.valueOf(VERSION_CODE));
            info.addProperty("versionName", VERSION_NAME);
        }
        log("<- update check: appKey=%s versionCode=%s platform=%s deviceMac=%s -> %s", first(query, "appKey"),
                versionCode, first(query, "platform"), first(query, "deviceMac"),
                update ? "version " + VERSION_CODE + ", " + mPackage.length + " bytes, md5 " + mMd5 : "no update");
        return newFixedLengthResponse(Response.Status.OK, "application/json", info.toString());
    }

    /**
     * @param range the Range header ("bytes=first-[last]"), or null for the whole package
     */
    private Response download(String range) {
        int first = 0;
        int last = mPackage.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            try {
                first = Integer.parseInt(bounds[0].trim());
                if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                    last = Math.min(last, Integer.parseInt(bounds[1].trim()));
                }
            } catch (NumberFormatException e) {
                first = last + 1;
            }
            if (first > last) {
                log("<- update package, range %s -> 416", range);
                Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                response.addHeader("Content-Range", "bytes */" + mPackage.length);
                return response;
            }
        }
        int length = last - first + 1;
        Response response = newFixedLengthResponse(range == null ? Response.Status.OK : Response.Status.PARTIAL_CONTENT,
                "application/vnd.android.package-archive", new ByteArrayInputStream(mPackage, first, length) {
                    @Override
                    public synchronized int read(byte[] b, int off, int len) {
                        int n = super.read(b, off, len);
                        try {
                            Thread.sleep(Math.max(1, n / 1300));
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        return n;
                    }
                }, length);
        response.addHeader("Accept-Ranges", "bytes");
        if (range != null) {
            response.addHeader("Content-Range", "bytes " + first + "-" + last + "/" + mPackage.length);
        }
        log("<- update package %s%s -> %d bytes", mFileName, range == null ? "" : ", range " + range, length);
        return response;
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
