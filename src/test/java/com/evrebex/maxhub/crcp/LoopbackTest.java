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

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A display (CrcpServer) and a phone (Crcp) on 127.0.0.1; every callback of either end is
 * written to one log that the tests read in order.
 */
public abstract class LoopbackTest {

    protected final BlockingQueue<String> log = new LinkedBlockingQueue<>();
    protected CrcpServer display;
    protected Crcp phone = new Crcp("phone-1");
    protected String sid;
    protected String[] services;
    protected DataSender displayDataSender;
    protected DataSender phoneDataSender;

    protected abstract void addPhoneServices();

    @Before
    public void connect() throws Exception {
        display = new CrcpServer("display-1", decoders("display", 1920, 1080), source("display"),
                new TouchServer(simulator(), 1920, 1080, true), new AuditServer(s -> true));
        display.setSessionListener(new CrcpServer.SessionListener() {
            @Override
            public void onSessionOpened(String sessionId) {
            }

            @Override
            public void onSessionClosed(String sessionId) {
                log.add("display closed " + sessionId);
            }
        });
        int port = display.start(0);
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
        sid = connected.get(5, TimeUnit.SECONDS);
    }

    @After
    public void close() throws Exception {
        phone.closeSession(sid);
        display.stop();
    }

    protected void expect(String... lines) throws InterruptedException {
        for (String line : lines) {
            assertEquals(line, log.poll(5, TimeUnit.SECONDS));
        }
    }

    protected void expectAnyOrder(String... lines) throws InterruptedException {
        List<String> got = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            got.add(log.poll(5, TimeUnit.SECONDS));
        }
        List<String> want = new ArrayList<>(Arrays.asList(lines));
        Collections.sort(want);
        got.sort(Comparator.nullsFirst(Comparator.naturalOrder()));
        assertEquals(want, got);
    }

    protected IDataSource source(String side) {
        IDataController controller = new IDataController() {
            @Override
            public void setSender(DataSender sender) {
                if (side.equals("display")) {
                    displayDataSender = sender;
                } else {
                    phoneDataSender = sender;
                }
                log.add(side + " setSender");
            }

            @Override
            public void beginConfguration() {
            }

            @Override
            public void commitConfiguration() {
            }

            @Override
            public void start() {
                log.add(side + " start");
            }

            @Override
            public void teardown() {
                log.add(side + " teardown");
            }

            @Override
            public void feedbackRecevierBufferCount(int count) {
            }

            @Override
            public void requestKeyFrame() {
                log.add(side + " keyframe");
            }

            @Override
            public void setBitrate(int bitRate) {
            }

            @Override
            public void setFramerate(int frameRate) {
            }

            @Override
            public void setMaxOutputSize(int maxWidth, int maxHeight) {
                log.add(side + " size " + maxWidth + "x" + maxHeight);
            }
        };
        return () -> controller;
    }

    protected IDecoderFactory decoders(String side, int width, int height) {
        return new IDecoderFactory() {
            @Override
            public void requestMirrorVideo(String deviceId, String encoderName, boolean keepAspectRatio,
                    int qualityLevel, ResponsMirror responsMirror) {
                log.add(side + " decoder for " + encoderName);
                responsMirror.notify(new IDecoderController() {
                    @Override
                    public void receiveData(ByteBuffer data, long presentationTimeUs) {
                        log.add(side + " data " + data.limit() + " @" + presentationTimeUs);
                    }

                    @Override
                    public void onNotifyTcpInfo(int rtt, int congestion, int protocolType, int wrongType) {
                    }

                    @Override
                    public RendererDescription getResolution() {
                        RendererDescription size = new RendererDescription();
                        size.width = width;
                        size.height = height;
                        return size;
                    }

                    @Override
                    public void keepAspectRatio(boolean keepAspectRatio) {
                    }

                    @Override
                    public void teardown() {
                        log.add(side + " decoder teardown");
                    }
                });
            }

            @Override
            public String getDecoderList() {
                return "{\"codec\": [\"h264\"]}";
            }
        };
    }

    private ISimulator simulator() {
        return new ISimulator() {
            @Override
            public void onTouchDown(int x, int y, int pointIndex) {
                log.add("touch down " + x + "," + y + " #" + pointIndex);
            }

            @Override
            public void onTouchMove(int x, int y, int pointIndex) {
                log.add("touch move " + x + "," + y + " #" + pointIndex);
            }

            @Override
            public void onTouchUp(int x, int y, int pointIndex) {
                log.add("touch up " + x + "," + y + " #" + pointIndex);
            }

            @Override
            public void open() {
                log.add("touch open");
            }

            @Override
            public void close() {
                log.add("touch close");
            }
        };
    }
}
