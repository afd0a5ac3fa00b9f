// Display stand-in (not part of the app): the display's HTTP routes (NanoHTTPD, on 127.0.0.1). The
// query port (7434) answers GET /api/query with the display's connect code and network facts
// (the fields of the app's ScreenReceiverData); the app port (7433) answers POST /app/list (form
// type=0: a few apps of the display, "des" holding their JSON array as a string), /app/open and
// /app/uninstall (form packname), /text/upload (JSON {"text"}), /file/voice (multipart voice,
// name, md5, length: the MD5 and length are checked) and GET icon/<package>.png. Replies are
// {"code","msg","data"}.
package com.evrebex.maxhub.display;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

import static com.evrebex.maxhub.display.Display.log;

/**
 * Runs in one of two roles, chosen by the query flag. The query instance answers only GET
 * /api/query, and the app instance answers the POST routes and the icons; anything else gets a
 * 404, while a body parse or runtime failure gets a JSON 400 carrying the exception's message. The
 * app list is fixed: four entries built in the constructor, each with a generated 96x96 PNG icon
 * coloured from its package name's hash. Uninstall only drops an entry from this in-memory map (a
 * system app gets 403 instead), open and text upload only log, and voice upload checks MD5 and
 * byte count but plays nothing. The query reply fills the network facts with fixed empty or false
 * values, apart from the connect code, the session count and the host address.
 */
class DisplayHttp extends NanoHTTPD {

    /**
     * The display's apps: package, title, size, system app.
     */
    private static final String[][] APPS = {
            {"com.example.whiteboard", "Whiteboard", "18.2MB", "true"},
            {"com.example.browser", "Browser", "9.6MB", "true"},
            {"com.example.notes", "Notes", "3.1MB", "false"},
            {"com.example.meeting", "Video meeting", "42.0MB", "false"},
    };

    private final Display mDisplay;
    private final boolean mQuery;
    /**
     * Installed apps by package, in order, as the app's AppInfo.
     */
    private final Map<String, Map<String, Object>> mApps = new LinkedHashMap<>();
    private final Map<String, byte[]> mIcons = new HashMap<>();

    /**
     * @param query true for the query port, false for the app port
     */
    DisplayHttp(Display display, int port, boolean query) throws IOException {
        super(Display.HOST, port);
        mDisplay = display;
        mQuery = query;
        for (String[] app : APPS) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("icon", "icon/" + app[0] + ".png");
            info.put("isSystem", Boolean.parseBoolean(app[3]));
            info.put("packName", app[0]);
            info.put("size", app[2]);
            info.put("title", app[1]);
            mApps.put(app[0], info);
            mIcons.put(app[0], icon(new Color(app[0].hashCode() | 0x404040)));
        }
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    private static byte[] icon(Color color) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRoundRect(4, 4, 88, 88, 24, 24);
        g.setColor(Color.WHITE);
        g.fillOval(32, 32, 32, 32);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST) {
                session.parseBody(files);
            }
            Map<String, List<String>> form = session.getParameters();
            if (mQuery && session.getMethod() == Method.GET && "/api/query".equals(uri)) {
                return query();
            } else if (!mQuery && session.getMethod() == Method.POST) {
                switch (uri) {
                    case "/app/list":
                        return appList(first(form, "type"));
                    case "/app/open":
                    case "/app/uninstall":
                        return app(uri.substring(5), first(form, "packname"));
                    case "/text/upload":
                        return text(files.get("postData"));
                    case "/file/voice":
                        return voice(files.get("voice"), first(form, "name"), first(form, "md5"), first(form, "length"));
                    default:
                        break;
                }
            } else if (!mQuery && session.getMethod() == Method.GET && uri.startsWith("/icon/") && uri.endsWith(".png")) {
                byte[] icon = mIcons.get(uri.substring(6, uri.length() - 4));
                if (icon != null) {
                    return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(icon),
                            icon.length);
                }
            }
            log("<- http %s %s -> 404", session.getMethod(), uri);
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        } catch (IOException | ResponseException | RuntimeException e) {
            log("<- http %s %s -> 400 (%s)", session.getMethod(), uri, e);
            return json(400, String.valueOf(e.getMessage()), null);
        }
    }

    private Response query() {
        JsonObject data = new JsonObject();
        data.addProperty("connectCode", mDisplay.getAirCode());
        data.addProperty("apEnabled", false);
        data.addProperty("apIp", "");
        data.addProperty("bssid", "");
        data.addProperty("deviceCount", mDisplay.server.getSessions().length);
        data.addProperty("deviceList", "");
        data.addProperty("needInfo", false);
        data.addProperty("netIp", Display.HOST);
        data.addProperty("netStatus", 1);
        data.addProperty("openSourceUrl", "");
        data.addProperty("password", "");
        data.addProperty("qrcodeUrl", "");
        data.addProperty("safeModeEnabled", false);
        data.addProperty("ssid", "");
        data.addProperty("ssidHide", false);
        data.addProperty("version", "2");
        data.addProperty("wifiName", "");
        log("<- http GET /api/query -> connect code %s", mDisplay.getAirCode());
        return json(200, "ok", data);
    }

    private synchronized Response appList(String type) {
        JsonObject data = new JsonObject();
        data.addProperty("des", new Gson().toJson(new ArrayList<>(mApps.values())));
        log("<- http app list (type %s) -> %d apps", type, mApps.size());
        return json(200, "ok", data);
    }

    /**
     * @param action "open" or "uninstall"
     */
    private synchronized Response app(String action, String packName) {
        Map<String, Object> app = packName == null ? null : mApps.get(packName);
        int code = 200;
        String message = "ok";
        if (app == null) {
            code = 404;
            message = "no such app";
        } else if ("uninstall".equals(action) && Boolean.TRUE.equals(app.get("isSystem"))) {
            code = 403;
            message = "a system app stays";
        } else if ("uninstall".equals(action)) {
            mApps.remove(packName);
            message = "uninstalled";
        } else {
            message = "opened";
        }
        log("<- http %s %s -> %d %s", action, packName, code, message);
        JsonObject data = new JsonObject();
        data.addProperty("des", packName);
        return json(code, message, data);
    }

    private Response text(String body) {
        JsonElement text = body == null ? null : JsonParser.parseString(body).getAsJsonObject().get("text");
        if (text == null || text.isJsonNull()) {
            log("<- http text upload without text -> 400");
            return json(400, "no text", null);
        }
        log("<- http text \"%s\" -> typed", text.getAsString());
        return json(200, "ok", null);
    }

    private Response voice(String file, String name, String md5, String length) throws IOException {
        if (file == null) {
            log("<- http voice without a voice part -> 400");
            return json(400, "no voice", null);
        }
        byte[] voice = Files.readAllBytes(Paths.get(file));
        String actual = Display.md5(voice);
        boolean good = actual.equalsIgnoreCase(md5) && String.valueOf(voice.length).equals(length);
        // 16 kHz, 16-bit mono PCM: 32000 bytes a second
        log("<- http voice %s: %d bytes (%.1f s), md5 %s -> %s", name, voice.length, voice.length / 32000.0, actual,
                good ? "200 played" : "400 md5 or length differ (sent " + md5 + ", " + length + ")");
        return good ? json(200, "ok", null) : json(400, "md5 or length differ", null);
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Response json(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", message);
        reply.add("data", data);
        return newFixedLengthResponse(code == 200 ? Response.Status.OK : Response.Status.lookup(code),
                "application/json", reply.toString());
    }
}
