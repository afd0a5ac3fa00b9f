// Display stand-in (not part of the app): plays the meeting-room display on this machine, on
// 127.0.0.1 only, on a plain JVM. It accepts the phone's crcp sessions (CrcpServer) and runs the
// display's half of each service, answers the HTTP routes the app calls on ports 7434 and 7433
// (DisplayHttp), advertises itself over mDNS on the loopback, answers the app's update check
// (UpdateServer), plays a first-version display over the old protocol (OldServer) on a port of its
// own, prints its air code and that side's QR content when it starts and one line for every command it receives
// (<-) or answers (->). Started by the README's command (stubs/display/run.sh); its flags are in
// USAGE; lines typed on its standard input act as the display's own user (close, exit-media,
// exit-photo, zoom SCALE X Y, stop-mirror, quit).
package com.evrebex.maxhub.display;

import com.evrebex.maxhub.crcp.info.DeviceInfo;
import com.evrebex.maxhub.display.old.OldServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntConsumer;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class Display {

    static final String HOST = "127.0.0.1";
    /**
     * The type the app browses: BONJOUR_REGTYPE and BONJOUR_DOMAIN of its connect module's Constants.
     */
    static final String BONJOUR_TYPE = "_maxhubmobile._tcp.local.";
    /**
     * The display's screen, in pixels: touches land on it and phones mirror to it.
     */
    static final int WIDTH = 1920;
    static final int HEIGHT = 1080;

    static final String USAGE = "flags: [--name NAME] [--crcp-port N] [--query-port N] [--app-port N]"
            + " [--update-port N] [--no-update] [--old-port N] [--deny-audit] [--occupied HOLDER] [--media-seconds N]";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    String name = "Display stand-in";
    int crcpPort = 7435;
    int queryPort = 7434;
    int appPort = 7433;
    int updatePort = 7436;
    int oldPort = 7437;
    boolean update = true;
    volatile boolean denyAudit;
    String occupiedBy;
    /**
     * How long media plays when its length cannot be read from the file.
     */
    int mediaSeconds = 60;

    CrcpServer server;
    RemoteDesk desk;
    MirrorSink mirror;
    MediaPlayer media;
    PhotoViewer photo;
    private String airCode;
    private DisplayHttp queryHttp;
    private DisplayHttp appHttp;
    private UpdateServer updateServer;
    private OldServer oldServer;
    private JmDNS jmdns;
    private final Map<String, String> mPhones = new ConcurrentHashMap<>();

    public Display(String... args) {
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--name": name = args[++i]; break;
                case "--crcp-port": crcpPort = Integer.parseInt(args[++i]); break;
                case "--query-port": queryPort = Integer.parseInt(args[++i]); break;
                case "--app-port": appPort = Integer.parseInt(args[++i]); break;
                case "--update-port": updatePort = Integer.parseInt(args[++i]); break;
                case "--no-update": update = false; break;
                case "--old-port": oldPort = Integer.parseInt(args[++i]); break;
                case "--deny-audit": denyAudit = true; break;
                case "--occupied": occupiedBy = args[++i]; break;
                case "--media-seconds": mediaSeconds = Integer.parseInt(args[++i]); break;
                case "": break;
                default: throw new IllegalArgumentException("unknown flag " + args[i] + "; " + USAGE);
            }
        }
        if (crcpPort <= 0 || crcpPort >= 32768) {
            throw new IllegalArgumentException("an air code holds a crcp port of 1..32767, not " + crcpPort);
        }
    }

    public static void main(String[] args) throws Exception {
        Display display = new Display(args);
        display.start();
        Runtime.getRuntime().addShutdownHook(new Thread(display::stop));
        // it ends with the process that started it (Maven, or the shell)
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            if (!display.command(line.trim())) {
                System.exit(0);
            }
        }
        // no console: run until stopped
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        desk = new RemoteDesk(this);
        media = new MediaPlayer(this);
        photo = new PhotoViewer(this);
        mirror = new MirrorSink(this);
        ScreenEncoder screen = new ScreenEncoder(this);
        server = new CrcpServer("display-" + name, mirror, screen, new TouchServer(desk, WIDTH, HEIGHT, true),
                new AuditServer(sessionId -> {
                    log("<- %s: asks to share -> %s", phone(sessionId), denyAudit ? "denied" : "allowed");
                    return !denyAudit;
                }) {
                    @Override
                    protected synchronized Object[] onMessage(String sessionId, String op, Object[] args) {
                        Object[] answer = super.onMessage(sessionId, op, args);
                        if (answer != null) {
                            log("<- %s: %s sharing -> %s", phone(sessionId), op, answer[0]);
                        }
                        return answer;
                    }
                });
        server.deviceInfo.setDeviceInfo(new DeviceInfo(name));
        server.deviceInfo.setProperty("config", "{\"camera\":true,\"remoteControl\":true}");
        server.mirrorReceiver.setListener(mirror);
        server.mirrorSender.setListener(screen);
        server.mirrorSender.setOnRequestMirrorVideoListener(sessionId -> {
            log("<- %s: asks for the display's picture -> sending", phone(sessionId));
            return true;
        });
        server.mediaReceiver.init(media);
        server.photoReceiver.init(photo);
        server.eventReceiver.setListener(desk);
        server.setSessionListener(new CrcpServer.SessionListener() {
            @Override
            public void onSessionOpened(String sessionId) {
                DeviceInfo info = server.deviceInfo.getDeviceInfo(sessionId);
                String phone = info == null || info.getDeviceName() == null ? "phone " + shortId(sessionId)
                        : info.getDeviceName() + " " + shortId(sessionId);
                mPhones.put(sessionId, phone);
                log("<- %s: session opened (%d open)", phone, server.getSessions().length);
            }

            @Override
            public void onSessionClosed(String sessionId) {
                log("<- %s: session closed", phone(sessionId));
                sessionEnded(sessionId);
            }
        });
        int port = server.start(crcpPort);
        airCode = airCode(HOST, port);
        log("display \"%s\" on %s: air code %s (crcp port %d)", name, HOST, airCode, port);
        queryHttp = new DisplayHttp(this, queryPort, true);
        appHttp = new DisplayHttp(this, appPort, false);
        log("http %s:%d (api/query) and %s:%d (app list, open, uninstall, icons, text, voice)", HOST, queryPort,
                HOST, appPort);
        updateServer = new UpdateServer(updatePort, update);
        log("update server http://%s:%d/ (the app's -Dupdate.base.url)%s", HOST, updatePort,
                update ? "" : ": no update offered");
        // The old protocol (the app's mobile.protocol.old) gets its listener here, on a port of its own.
        oldServer = new OldServer();
        int old = oldServer.start(oldPort);
        log("old protocol (first-version display) on %s:%d: QR content screenshare://connect?v=1&ip=%s&port=%d",
                HOST, old, HOST, old);
        jmdns = JmDNS.create(InetAddress.getByName(HOST), "display-stand-in");
        jmdns.registerService(ServiceInfo.create(BONJOUR_TYPE, name, queryPort, "code=" + airCode));
        log("mdns: \"%s\" registered as %s on %s", name, BONJOUR_TYPE, HOST);
    }

    public String getAirCode() {
        return airCode;
    }

    /**
     * @return the ids of the phones' open sessions
     */
    public String[] getSessions() {
        return server.getSessions();
    }

    /**
     * @return the mirror frames received with an H.264 start code, from every phone
     */
    public long getMirrorFrames() {
        return mirror.goodFrames.get();
    }

    /**
     * @return the phones mirroring to the display now
     */
    public int getMirroringPhones() {
        return mirror.playing.get();
    }

    /**
     * The display's user refuses (true) or allows every later request to share (--deny-audit).
     */
    public void setDenyAudit(boolean deny) {
        denyAudit = deny;
    }

    /**
     * Stops every server and closes every session; the phones hear of it.
     */
    public synchronized void stop() {
        if (server == null) {
            return;
        }
        try {
            if (jmdns != null) {
                jmdns.unregisterAllServices();
                jmdns.close();
            }
            server.stop();
        } catch (IOException e) {
            log("stop: %s", e);
        }
        queryHttp.stop();
        appHttp.stop();
        updateServer.stop();
        oldServer.stop();
        media.stop();
        server = null;
        log("display stopped");
    }

    /**
     * A line from the display's own user.
     *
     * @return false to quit
     */
    public boolean command(String line) {
        if (line.startsWith("zoom ")) {
            String[] zoom = line.split("\\s+");
            photo.zoomAll(Double.parseDouble(zoom[1]), Double.parseDouble(zoom[2]), Double.parseDouble(zoom[3]));
            return true;
        }
        switch (line) {
            case "close":
                for (String sessionId : server.getSessions()) {
                    log("-> %s: closing the session", phone(sessionId));
                    server.closeSession(sessionId);
                    sessionEnded(sessionId);
                }
                break;
            case "exit-media":
                media.exitAll();
                break;
            case "exit-photo":
                photo.exitAll();
                break;
            case "stop-mirror":
                for (String sessionId : server.getSessions()) {
                    log("-> %s: stopping its mirror", phone(sessionId));
                    server.mirrorReceiver.getController().teardownFrom(sessionId);
                }
                break;
            case "quit":
                return false;
            case "":
                break;
            default:
                log("commands: close, exit-media, exit-photo, zoom SCALE X Y, stop-mirror, quit");
                break;
        }
        return true;
    }

    private void sessionEnded(String sessionId) {
        desk.sessionClosed(sessionId);
        media.sessionClosed(sessionId);
        photo.sessionClosed(sessionId);
    }

    /**
     * @return the phone's name and short session id, for the output
     */
    String phone(String sessionId) {
        String phone = mPhones.get(sessionId);
        return phone == null ? "phone " + shortId(sessionId) : phone;
    }

    static String shortId(String sessionId) {
        return sessionId.length() > 8 ? sessionId.substring(0, 8) : sessionId;
    }

    /**
     * The air code of an IPv4 address and a crcp port below 32768: six characters [A-Z0-9], the
     * base-36 form of (third octet * 256 + fourth octet) * 32768 + port, as the phone's
     * AirCodeManager reads it (the first two octets are the phone's own).
     */
    static String airCode(String ip, int port) {
        String[] octets = ip.split("\\.");
        long value = (Integer.parseInt(octets[2]) * 256L + Integer.parseInt(octets[3])) * 32768 + port;
        StringBuilder code = new StringBuilder(Long.toString(value, 36).toUpperCase(Locale.ROOT));
        while (code.length() < 6) {
            code.insert(0, '0');
        }
        return code.toString();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void log(String format, Object... args) {
        System.out.println(TIME.format(LocalTime.now()) + " " + String.format(Locale.ROOT, format, args));
    }

    /**
     * Fetches what a phone serves (GET). Only loopback addresses are fetched.
     *
     * @param progress told the percentage done, when the length is known
     * @return the bytes fetched
     */
    static long fetch(String url, OutputStream out, IntConsumer progress) throws IOException {
        URL u = new URL(url);
        if (!InetAddress.getByName(u.getHost()).isLoopbackAddress()) {
            throw new IOException("not a loopback address: " + u.getHost());
        }
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long length = connection.getContentLengthLong();
            long done = 0;
            int percent = -1;
            byte[] buffer = new byte[65536];
            try (InputStream in = connection.getInputStream()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0 && done * 100 / length / 10 * 10 > percent) {
                        percent = (int) (done * 100 / length / 10 * 10);
                        progress.accept(percent);
                    }
                }
            }
            return done;
        } finally {
            connection.disconnect();
        }
    }
}
