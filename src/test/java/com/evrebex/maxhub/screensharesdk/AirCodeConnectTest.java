/*
 * Connects ScreenShare by air code to a CrcpServer listening on loopback, whose device info names
 * it "Room 1". setUp starts the server on the first free port from 23000, and tearDown destroys
 * ScreenShare and stops the server. Each test goes through connect, which sets a ConnectListener,
 * calls connectByAirCode and pumps the main looper until the callback answers. The tests then
 * check the status and the server's session list.
 */
package com.evrebex.maxhub.screensharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.aircode.AirCodeManager;
import com.evrebex.maxhub.crcp.info.DeviceInfo;
import com.evrebex.maxhub.display.CrcpServer;
import com.evrebex.maxhub.display.TouchServer;
import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;

/**
 * The phone (Wi-Fi 127.0.0.1) connects by air code to a crcp display end on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AirCodeConnectTest {

    private CrcpServer mDisplay;
    private int mPort;
    private String mSuccess;
    private Integer mErrorCode;
    /**
     * Volatile because displayClosingTheSessionIsReported polls it from the test thread while
     * onDisconnect sets it.
     */
    private volatile ConnectionInfo mDisconnected;

    @Before
    public void setUp() throws IOException {
        new AppHost();
        ScreenShare.getInstance().init(RuntimeEnvironment.getApplication());

        // No decoder factory, picture source or audit server; with a null audit server no audit
        // service is added.
        mDisplay = new CrcpServer("display-1", null, null, new TouchServer(null, 1920, 1080, false), null);
        // The name the phone's onSuccess receives, asserted in connectsByAirCode.
        mDisplay.deviceInfo.setDeviceInfo(new DeviceInfo("Room 1"));
        // An air code carries ports below 32768 only.
        for (mPort = 23000; ; mPort++) {
            try {
                mDisplay.start(mPort);
                break;
            } catch (IOException e) {
                if (mPort > 23100) {
                    throw e;
                }
            }
        }
    }

    @After
    public void tearDown() throws IOException {
        ScreenShare.getInstance().destroy();
        mDisplay.stop();
    }

    @Test
    public void connectsByAirCode() throws InterruptedException {
        connect(AirCodeManager.createPinCode("127.0.0.1", mPort));

        assertEquals("Room 1", mSuccess);
        assertEquals(ScreenShareStatus.CONNECTED, ScreenShare.getInstance().getStatus());
        assertEquals(1, mDisplay.getSessions().length);
    }

    @Test
    public void wrongCodeIsRefused() throws InterruptedException {
        // A code for the next port, where this server does not listen, so no session opens.
        connect(AirCodeManager.createPinCode("127.0.0.1", mPort + 1));

        assertNull(mSuccess);
        assertNotNull(mErrorCode);
        assertEquals(ScreenShareStatus.IDLE, ScreenShare.getInstance().getStatus());
        assertEquals(0, mDisplay.getSessions().length);

        // mErrorCode was cleared by connect, so the 104 asserted is this call's answer.
        connect("ZZZZZZ");
        assertEquals(104, (int) mErrorCode);
        assertEquals(ScreenShareStatus.IDLE, ScreenShare.getInstance().getStatus());
    }

    @Test
    public void displayClosingTheSessionIsReported() throws InterruptedException {
        connect(AirCodeManager.createPinCode("127.0.0.1", mPort));

        mDisplay.closeSession(mDisplay.getSessions()[0]);
        // Waits up to 5 s on real time only, without pumping the looper.
        long end = System.currentTimeMillis() + 5000;
        while (mDisconnected == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The port in the reported ConnectionInfo must be the display's crcp port.
        assertEquals(mPort, mDisconnected.getPort());
        assertEquals(ScreenShareStatus.IDLE, ScreenShare.getInstance().getStatus());
    }

    /**
     * As the connect screens do it; waits for the answer with the main looper running.
     */
    private void connect(String code) throws InterruptedException {
        // Cleared so the wait below ends only on this call's answer; the second connect in
        // wrongCodeIsRefused depends on it.
        mSuccess = null;
        mErrorCode = null;
        // Replaces any listener an earlier connect set.
        ScreenShare.getInstance().setConnectListener(new ConnectListener() {
            @Override
            public void onError(String error, int code) {
            }

            @Override
            public void onDisconnect(ConnectionInfo connectionInfo) {
                mDisconnected = connectionInfo;
            }
        });
        ScreenShare.getInstance().connectByAirCode(code, new ServerConnectCallback() {
            @Override
            public void onSuccess(String name) {
                mSuccess = name;
            }

            @Override
            public void onError(String error, int code) {
                mErrorCode = code;
            }

            @Override
            public void onSyncWifi(String ssid) {
            }
        });
        // Gives up after 20 s without failing; the caller's assertions then catch the missing
        // answer.
        long end = System.currentTimeMillis() + 20000;
        while (mSuccess == null && mErrorCode == null && System.currentTimeMillis() < end) {
            // Each pass runs what falls due in 20 ms of looper time, then sleeps 20 ms of real
            // time so network threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
