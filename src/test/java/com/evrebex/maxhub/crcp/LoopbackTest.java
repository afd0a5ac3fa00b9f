package com.evrebex.maxhub.crcp;

import static org.junit.Assert.assertEquals;

import com.evrebex.maxhub.crcp.input.server.ISimulator;
import com.evrebex.maxhub.crcp.video.receiver.IDecoderController;
import com.evrebex.maxhub.crcp.video.receiver.IDecoderFactory;
import com.evrebex.maxhub.crcp.video.receiver.RendererDescription;
import com.evrebex.maxhub.crcp.video.receiver.ResponsMirror;
import com.evrebex.maxhub.crcp.video.sender.DataSender;
import com.evrebex.maxhub.crcp.video.sender.IDataController;
import com.evrebex.maxhub.crcp.video.sender.IDataSource;
import com.evrebex.maxhub.display.AuditServer;
import com.evrebex.maxhub.display.CrcpServer;
import com.evrebex.maxhub.display.TouchServer;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A display (CrcpServer) and a phone (Crcp) on 127.0.0.1. Listeners and fakes of both ends are
 * recorders that write each call ("side method args") to one log; expect() reads it with the
 * session id shown as "sid".
 */
public abstract class LoopbackTest {

    /**
     * Written by the recorders of both ends and by the decoder factory, often from other threads,
     * while the test thread blocks on poll.
     */
    protected final BlockingQueue<String> log = new LinkedBlockingQueue<>();
    /**
     * Keyed by side, "display" or "phone"; a later DataSender passed to the same side's recorder
     * replaces the earlier one.
     */
    protected final Map<String, DataSender> dataSenders = new ConcurrentHashMap<>();
    protected CrcpServer display;
    protected Crcp phone = new Crcp("phone-1");
    protected String sid;
    protected String[] services;
    /**
     * The port returned by display.start(0), which the phone then connects to.
     */
    protected int port;

    /**
     * Runs after the display has started and before the phone connects, so every service added
     * here is in place when the session opens.
     */
    protected abstract void addPhoneServices();

    @Before
    public void connect() throws Exception {
        // The display decodes at 1920x1080, its touch server maps onto the same size with a
        // recording simulator, and its AuditServer predicate answers true for every input.
        display = new CrcpServer("display-1", decoders("display", 1920, 1080), source("display"),
                new TouchServer(recorder(ISimulator.class, "display"), 1920, 1080, true), new AuditServer(s -> true));
        display.setSessionListener(recorder(CrcpServer.SessionListener.class, "display"));
        port = display.start(0);
        addPhoneServices();
        CompletableFuture<String> connected = new CompletableFuture<>();
        phone.connect("127.0.0.1", port, new ConnectCallback() {
            @Override
            public void onConnected(String sessionId, String[] serverServices) {
                services = serverServices;
                connected.complete(sessionId);
            }

            @Override
            public void onError(int error) {
                connected.completeExceptionally(new AssertionError("connect error " + error));
            }
        });
        // Waits at most 5 s; an onError call surfaces here as an ExecutionException around the
        // AssertionError.
        sid = connected.get(5, TimeUnit.SECONDS);
        // The session-open line is consumed here, so the first expect() of a test starts with what
        // the test itself caused.
        expect("display onSessionOpened sid");
    }

    @After
    public void close() throws Exception {
        phone.closeSession(sid);
        display.stop();
    }

    /**
     * Each expected line must equal the next queued line, in order; a line missing for 5 s comes
     * back as null and fails the comparison.
     */
    protected void expect(String... lines) throws InterruptedException {
        for (String line : lines) {
            assertEquals(line, next());
        }
    }

    /**
     * Takes exactly as many lines as expected and compares them sorted, so only the set matters.
     * Both the received copy and the caller's array are sorted in place.
     */
    protected void expectAnyOrder(String... lines) throws InterruptedException {
        String[] got = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            got[i] = next();
        }
        Arrays.sort(got);
        Arrays.sort(lines);
        assertEquals(Arrays.asList(lines), Arrays.asList(got));
    }

    private String next() throws InterruptedException {
        String line = log.poll(5, TimeUnit.SECONDS);
        // Lines logged before the session id is known stay as they are; later ones show the id as
        // "sid", e.g. "phone onPlay <id>" becomes "phone onPlay sid".
        return line == null || sid == null ? line : line.replace(sid, "sid");
    }

    /**
     * Methods returning boolean answer true, others the answer of their return type or null.
     */
    protected <T> T recorder(Class<T> type, String side, Object... answers) {
        // One dynamic proxy serves any listener interface, logging each call as "side method
        // args".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // equals, hashCode and toString are answered by identity and are not logged, so
            // collections and printing never add lines.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : side + " recorder";
            }
            StringBuilder line = new StringBuilder(side + " " + method.getName());
            // args is null for a method without parameters.
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof DataSender) {
                    dataSenders.put(side, (DataSender) arg);
                }
                // A ByteBuffer is logged by its limit, e.g. a limit of 5 gives "5B", and a
                // DataSender as "sender", so lines stay stable between runs.
                line.append(' ').append(arg instanceof ByteBuffer ? ((ByteBuffer) arg).limit() + "B"
                        : arg instanceof DataSender ? "sender" : arg);
            }
            log.add(line.toString());
            if (method.getReturnType() == boolean.class) {
                return true;
            }
            // The first answer that fits the return type is returned; decoders() passes a
            // RendererDescription, which is how getResolution reports a size.
            return Arrays.stream(answers).filter(method.getReturnType()::isInstance).findFirst().orElse(null);
        }));
    }

    protected IDataSource source(String side) {
        IDataController controller = recorder(IDataController.class, side);
        // Every getter call hands out the same recording controller.
        return () -> controller;
    }

    protected IDecoderFactory decoders(String side, int width, int height) {
        RendererDescription size = new RendererDescription();
        size.width = width;
        size.height = height;
        return new IDecoderFactory() {
            @Override
            public void requestMirrorVideo(String deviceId, String encoderName, boolean keepAspectRatio,
                    int qualityLevel, ResponsMirror responsMirror) {
                log.add(side + " requestMirrorVideo " + encoderName);
                // Each mirror request logs the encoder name and gets a fresh recording decoder
                // controller whose getResolution answers this factory's width and height.
                responsMirror.notify(recorder(IDecoderController.class, side, size));
            }

            @Override
            public String getDecoderList() {
                // The only codec offered; the mirror tests expect the request for h264.
                return "{\"codec\": [\"h264\"]}";
            }
        };
    }
}
