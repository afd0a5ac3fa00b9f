package com.evrebex.maxhub.crcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sessions: connect, services, device info, closing from either end, heartbeat loss, errors.
 */
public class CrcpTest extends LoopbackTest {

    private final DeviceInfoOffer info = new DeviceInfoOffer();

    @Override
    protected void addPhoneServices() {
        phone.addService(info);
        phone.setListener(listener("phone"));
    }

    @Test
    public void connectGivesDisplayServicesAndInfo() {
        List<String> offered = Arrays.asList(services);
        assertTrue(offered.containsAll(Arrays.asList("video_mirror.c", "photo_transfer.s", "media_transfer.s",
                "remote_input.s", "video_mirror.s", "session_audit.client")));
        assertArrayEquals(services, phone.getAvailableServices(sid));
        display.deviceInfo.setDeviceInfo(new DeviceInfo("Room 4"));
        display.deviceInfo.setProperty("config", "{\"camera\":true,\"remoteControl\":true}");
        assertEquals("Room 4", info.getDeviceInfo(sid).getDeviceName());
        assertEquals("{\"camera\":true,\"remoteControl\":true}", info.getProperty(sid, "config"));
    }

    @Test
    public void phoneCloseReachesDisplay() throws Exception {
        phone.closeSession(sid);
        expect("display closed " + sid);
        assertEquals(0, phone.getAvailableServices(sid).length);
    }

    @Test
    public void displayCloseReachesPhone() throws Exception {
        display.closeSession(sid);
        expect("phone disconnected " + sid);
    }

    @Test
    public void silentPeerIsLostAfterHeartbeatTimeout() throws Exception {
        try (ServerSocket server = silentServer(true)) {
            Crcp crcp = new Crcp("phone-2");
            crcp.setListener(listener("lost"));
            crcp.setHeartBeatTimeout(300);
            assertEquals("connected s1", connect(crcp, server.getLocalPort()));
            expect("lost error heartbeat " + Crcp.ERROR_TIMEOUT, "lost disconnected s1");
        }
    }

    @Test
    public void unansweredHandshakeIsTimeout() throws Exception {
        try (ServerSocket server = silentServer(false)) {
            Crcp crcp = new Crcp("phone-2");
            crcp.setHeartBeatTimeout(300);
            assertEquals("error " + Crcp.ERROR_TIMEOUT, connect(crcp, server.getLocalPort()));
        }
    }

    @Test
    public void refusedConnectIsNoTimeout() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        assertEquals("error " + Crcp.ERROR_FAILED, connect(new Crcp("phone-2"), port));
    }

    private ICrcpListener listener(String name) {
        return new ICrcpListener() {
            @Override
            public void onDisconnected(String reason) {
                log.add(name + " disconnected " + reason);
            }

            @Override
            public void onError(String type, int error) {
                log.add(name + " error " + type + " " + error);
            }
        };
    }

    private static String connect(Crcp crcp, int port) throws Exception {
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
     * A peer that accepts one connection and then, after welcoming it as session "s1" or not at
     * all, never sends anything.
     */
    private static ServerSocket silentServer(boolean welcome) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                in.readFully(new byte[in.readInt()]);
                if (welcome) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    DataOutputStream w = new DataOutputStream(body);
                    w.writeByte(2);
                    w.writeUTF("s1");
                    w.writeInt(0);
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    out.writeInt(body.size());
                    body.writeTo(out);
                }
                while (in.read() >= 0) {
                    // read the pings, answer nothing
                }
            } catch (Exception e) {
                // the test is over
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }
}
