package com.evrebex.maxhub.mobile.protocol.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.display.old.OldServer;
import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.ConnectCallback;
import com.evrebex.maxhub.mobile.protocol.old.command.OldCommandService;
import com.evrebex.maxhub.screensharesdk.ConnectListener;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;
import com.evrebex.maxhub.screensharesdk.ServerConnectCallback;
import com.evrebex.maxhub.screensharesdk.common.base.BaseFileInfo;
import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo;
import com.evrebex.maxhub.screensharesdk.httpserver.HttpServerManager;
import com.evrebex.maxhub.screensharesdk.media.MediaStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The SDK connects by the QR content of a first-version display (old protocol, display
 * stand-in on 127.0.0.1); mirror, photo and media commands then reach the display, and the
 * display going away ends the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class OldProtocolTest {

    private OldServer mDisplay;
    private int mPort;
    private volatile String mConnectedTo;
    private volatile Integer mErrorCode;
    private volatile int mErrorCount;
    private volatile boolean mDisconnected;

    @Before
    public void setUp() throws IOException {
        new AppHost();
        ScreenShare.getInstance().init(RuntimeEnvironment.getApplication());
        mDisplay = new OldServer();
        mPort = mDisplay.start(0);
    }

    @After
    public void tearDown() {
        ScreenShare.getInstance().destroy();
        mDisplay.stop();
    }

    @Test
    public void connectsByQrContentThenMirrorsAndCasts() throws Exception {
        ScreenShare share = ScreenShare.getInstance();
        // built before any connection, as the app's Share tab builds it: on the default protocol
        share.getPhotoCastManager();
        share.disconnect();
        connect();
        waitFor(() -> mConnectedTo != null);
        assertTrue(ClientManager.getInstance().isFirstVersion());
        assertEquals(ScreenShareStatus.CONNECTED, share.getStatus());
        assertEquals(1, mDisplay.getPhoneCount());
        // set once connected: the menu monitor it builds must be the old protocol's one
        share.setConnectListener(new ConnectListener() {
            @Override
            public void onError(String error, int code) {
            }

            @Override
            public void onDisconnect(ConnectionInfo connectionInfo) {
                mDisconnected = true;
            }
        });

        // mirror: the display opens a video port; the phone connects to it, tells its screen size
        // and sends the encoder's frames there
        share.getScreenMirrorManager().startScreenMirror(share.getContext(), Activity.RESULT_OK, new Intent());
        waitFor(() -> received("6,4 "));
        byte[] frame = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f};
        ClientManager.getInstance().getMirrorDataSender().sendPackage(frame, frame.length, 0);
        waitFor(() -> mDisplay.getFrameCount() == 1);
        assertEquals(ScreenShareStatus.SCREEN_MIRRORING, share.getStatus());

        // photo: the display fetches it from the phone's HTTP server and says it shows it
        share.getPhotoCastManager().requestPhotoShow(file("a.jpg", 3, 2000));
        waitFor(() -> share.getPhotoCastManager().getMediaStatus() == MediaStatus.PLAYING);

        // media: once the display has fetched it, the phone starts it and pauses it
        BaseFileInfo clip = file("clip.mp4", 1, 5000);
        share.getMediaCastManager().requestMediaShow(clip);
        waitFor(() -> received("8,7"));
        // a seek asks the phone's server for a range past the start: it gets that range
        HttpURLConnection range = (HttpURLConnection) new URL("http://127.0.0.1:"
                + HttpServerManager.getInstance().getListeningPort() + "/" + clip.getUri()).openConnection();
        range.setRequestProperty("Range", "bytes=1000-1999");
        assertEquals(206, range.getResponseCode());
        assertEquals(1000, range.getContentLengthLong());
        try (InputStream in = range.getInputStream()) {
            assertEquals(1000, in.readAllBytes().length);
        }
        share.getMediaCastManager().sendPausePlay();
        waitFor(() -> received("8,6"));

        // the display goes away: the phone hears of it
        mDisplay.stop();
        waitFor(() -> mDisconnected);
        assertEquals(ScreenShareStatus.IDLE, share.getStatus());
    }

    @Test
    public void safemodeWaitsForTheDisplaysAnswer() throws Exception {
        mDisplay.setSafemode(true);
        connect();
        waitFor(() -> mErrorCode != null);
        assertEquals(304, (int) mErrorCode);
        assertEquals(0, mDisplay.getPhoneCount());

        mDisplay.answerSafemode(true);
        waitFor(() -> mConnectedTo != null);
        assertEquals(ScreenShareStatus.CONNECTED, ScreenShare.getInstance().getStatus());
        assertEquals(1, mDisplay.getPhoneCount());
    }

    @Test
    public void failedConnectsAreReportedOnceAndNotAsSuccess() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        connect();
        assertEquals(1, mErrorCount);
        assertEquals(203, (int) mErrorCode);

        wifi.setWifiEnabled(true);
        connect("screenshare://connect?v=1&port=" + mPort);
        assertEquals(2, mErrorCount);
        assertEquals(305, (int) mErrorCode);

        mErrorCode = null;
        mDisplay.setRefuse(true);
        connect();
        waitFor(() -> mErrorCode != null);
        assertNull(mConnectedTo);
        assertEquals(ScreenShareStatus.IDLE, ScreenShare.getInstance().getStatus());
    }

    @Test
    public void failedConnectLeavesNoThreads() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        mDisplay.stop();
        new OldCommandService().connectToServer("127.0.0.1", mPort, new ConnectCallback() {
            @Override
            public void onConnectSuccess() {
            }

            @Override
            public void onConnectFail(int errorCode) {
                mErrorCode = errorCode;
            }
        });
        waitFor(() -> mErrorCode != null);
        // each try at connecting had netty threads of its own
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("nioEventLoopGroup")));
    }

    /** Connects as a QR scan of a first-version display does. */
    private void connect() {
        connect("screenshare://connect?v=1&ip=127.0.0.1&port=" + mPort);
    }

    private void connect(String content) {
        ScreenShare.getInstance().connect(content, false, new ServerConnectCallback() {
            @Override
            public void onSuccess(String name) {
                mConnectedTo = name;
            }

            @Override
            public void onError(String error, int code) {
                mErrorCode = code;
                mErrorCount++;
            }

            @Override
            public void onSyncWifi(String ssid) {
            }
        });
    }

    private BaseFileInfo file(String name, int type, int size) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        BaseFileInfo info = new BaseFileInfo(type, Uri.fromFile(file), name);
        info.setSize(size);
        return info;
    }

    private boolean received(String command) {
        return mDisplay.getCommands().stream().anyMatch(line -> line.startsWith(command));
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
