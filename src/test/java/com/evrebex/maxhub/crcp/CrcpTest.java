/*
 * Runs Crcp session scenarios over loopback sockets, using the phone and display peers, session
 * id, service list, port and event log that LoopbackTest provides. Listener events are compared as
 * text such as "phone onDisconnected sid" through expect and log.poll. Tests that need a
 * misbehaving peer connect a fresh Crcp to silentServer instead. That raw socket reads one
 * length-prefixed frame and then stays silent. connect turns the asynchronous callback into a
 * string awaited for up to five seconds.
 */
package com.evrebex.maxhub.crcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrebex.maxhub.crcp.info.DeviceInfo;
import com.evrebex.maxhub.crcp.info.DeviceInfoOffer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sessions: connect, services, device info, closing from either end, heartbeat loss, errors.
 */
public class CrcpTest extends LoopbackTest {

    /**
     * The phone offers this service, and the tests read values through it that the display has
     * set.
     */
    private final DeviceInfoOffer info = new DeviceInfoOffer();

    /**
     * Besides the offer, the phone gets a recorder labelled "phone", so its events appear in the
     * log under that prefix.
     */
    @Override
    protected void addPhoneServices() {
        phone.addService(info);
        phone.setListener(recorder(ICrcpListener.class, "phone"));
    }

    @Test
    public void connectGivesDisplayServicesAndInfo() {
        assertTrue(Arrays.asList(services).containsAll(Arrays.asList("video_mirror.c", "photo_transfer.s",
                "media_transfer.s", "remote_input.s", "video_mirror.s", "session_audit.client")));
        // The list the phone reports for sid must match the services array received on connect.
        assertArrayEquals(services, phone.getAvailableServices(sid));
        display.deviceInfo.setDeviceInfo(new DeviceInfo("Room 4"));
        display.deviceInfo.setProperty("config", "{\"camera\":true}");
        // Values set on the display side must be readable from the phone's offer for the same
        // session.
        assertEquals("Room 4", info.getDeviceInfo(sid).getDeviceName());
        assertEquals("{\"camera\":true}", info.getProperty(sid, "config"));
    }

    @Test
    public void phoneCloseReachesDisplay() throws Exception {
        phone.closeSession(sid);
        expect("display onSessionClosed sid");
        // After closing, a query for the closed session returns an empty array rather than
        // throwing.
        assertEquals(0, phone.getAvailableServices(sid).length);
    }

    @Test
    public void displayCloseReachesPhone() throws Exception {
        display.closeSession(sid);
        expect("phone onDisconnected sid");
    }

    @Test
    public void silentPeerIsLostAfterHeartbeatTimeout() throws Exception {
        try (ServerSocket server = silentServer(true)) {
            Crcp crcp = new Crcp("phone-2");
            crcp.setListener(recorder(ICrcpListener.class, "lonely"));
            // With a 300 ms timeout and a peer that welcomes but never answers pings, the timeout
            // error must come before the disconnect.
            crcp.setHeartBeatTimeout(300);
            assertEquals("connected s1", connect(crcp, server.getLocalPort()));
            expect("lonely onError heartbeat " + Crcp.ERROR_TIMEOUT, "lonely onDisconnected s1");
        }
    }

    @Test
    public void pingsKeepAnIdleSessionOpen() throws Exception {
        Crcp crcp = new Crcp("phone-2");
        crcp.setListener(recorder(ICrcpListener.class, "idle"));
        crcp.setHeartBeatTimeout(1000);
        // Stripping the "connected " prefix leaves the session id. An error result would make it
        // fail here.
        String sessionId = connect(crcp, port).substring("connected ".length());
        assertEquals("display onSessionOpened " + sessionId, log.poll(5, TimeUnit.SECONDS));
        // Sleeping 2500 ms covers two and a half timeout periods. An empty log afterwards means no
        // error or disconnect fired, so pings kept the session alive.
        Thread.sleep(2500);
        assertNull(log.poll());
        assertTrue(crcp.getAvailableServices(sessionId).length > 0);
        crcp.closeSession(sessionId);
    }

    @Test
    public void unansweredHandshakeIsTimeout() throws Exception {
        try (ServerSocket server = silentServer(false)) {
            Crcp crcp = new Crcp("phone-2");
            crcp.setHeartBeatTimeout(300);
            // Without a welcome, the handshake reply never arrives, and the connect callback
            // reports ERROR_TIMEOUT.
            assertEquals("error " + Crcp.ERROR_TIMEOUT, connect(crcp, server.getLocalPort()));
        }
    }

    @Test
    public void refusedConnectIsNoTimeout() throws Exception {
        int port;
        // Binding and closing a socket yields a port that is very likely not listening, so the
        // connect is refused and must report ERROR_FAILED rather than a timeout.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        assertEquals("error " + Crcp.ERROR_FAILED, connect(new Crcp("phone-2"), port));
    }

    private static String connect(Crcp crcp, int port) throws Exception {
        // Whichever callback fires first completes the future. If neither fires within five
        // seconds, get throws TimeoutException.
        CompletableFuture<String> result = new CompletableFuture<>();
        crcp.connect("127.0.0.1", port, new ConnectCallback() {
            @Override
            public void onConnected(String sessionId, String[] services) {
                result.complete("connected " + sessionId);
            }

            @Override
            public void onError(int error) {
                result.complete("error " + error);
            }
        });
        return result.get(5, TimeUnit.SECONDS);
    }

    /**
     * A peer that accepts one connection, welcomes it as session "s1" or not at all, and then
     * never sends anything.
     */
    private static ServerSocket silentServer(boolean welcome) throws Exception {
        // Port 0 picks a free ephemeral port on loopback, and the backlog is 1 for the single
        // expected client.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // Reads one frame, a four-byte length followed by that many bytes, and discards it
                // as the client's opening message.
                in.readFully(new byte[in.readInt()]);
                if (welcome) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    DataOutputStream w = new DataOutputStream(body);
                    w.writeByte(2);
                    w.writeUTF("s1");
                    w.writeInt(0);
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    // The reply uses the same framing: the body length as an int, then the body.
                    out.writeInt(body.size());
                    body.writeTo(out);
                }
                // Draining until end of stream keeps the socket open while pings go unanswered.
                while (in.read() >= 0) {
                    // read the pings, answer nothing
                }
            } catch (Exception e) {
                // the test is over
            }
        });
        // As a daemon, a thread still blocked in accept cannot keep the JVM alive. Closing the
        // server in the test's try block makes accept throw and ends the thread.
        thread.setDaemon(true);
        thread.start();
        return server;
    }
}
