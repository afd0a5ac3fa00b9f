package com.evrebex.maxhub.display.old;

import com.evrebex.maxhub.mobile.protocol.old.command.CommandDecoder;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandEncoder;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandRequest;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandResponse;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.CameraInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.ConnectResponseInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.MovieInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.PhotoPlayInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.PhotoScaleInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.ProjectionResponseInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.RequestConnectInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.ResponseInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.ScreenDisplayInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.VideoPlayTimeInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.VideoProgressInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.VideoVolumeInfo;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.ScheduledFuture;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The display stand-in's old-protocol listening side (not part of the app): a first-version
 * display on 127.0.0.1, built on the app's own command codec and protobuf messages. It answers
 * connect (or, in safe mode, makes the phone wait for {@link #answerSafemode}), echoes heartbeats
 * and drops a phone that sends none for 10 s, opens a video port per mirror and reads the H.264
 * frames on it, fetches photos and media from the phone's HTTP server and answers with the
 * result, and runs a play clock while media plays. Every command it gets is printed and kept in
 * {@link #getCommands()}; {@link #send} pushes the display's own commands (exits, zoom).
 */
public class OldServer {

    /** What the connect reply tells the phone: the display's platform and its window count. */
    private static final int RECEIVER_TYPE = 1;
    private static final int MAX_WINDOW_COUNT = 4;

    private final List<String> mCommands = new ArrayList<>();
    private final Set<Channel> mPhones = ConcurrentHashMap.newKeySet();
    private final Set<Channel> mWaiting = ConcurrentHashMap.newKeySet();
    private volatile boolean mSafemode;
    private volatile boolean mRefuse;
    private volatile int mFrameCount;
    private EventLoopGroup mGroup;
    private Channel mServerChannel;

    /**
     * Listens on 127.0.0.1.
     *
     * @param port 0 for any free port
     * @return the port it listens on
     */
    public synchronized int start(int port) throws IOException {
        mGroup = new NioEventLoopGroup(1);
        try {
            mServerChannel = new ServerBootstrap().group(mGroup).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(new IdleStateHandler(10, 0, 0),
                                    new CommandDecoder(1024 * 64, 0, 4, 7, 0), new CommandEncoder(), new PhoneHandler());
                        }
                    }).bind(InetAddress.getLoopbackAddress(), port).sync().channel();
        } catch (Exception e) {
            mGroup.shutdownGracefully();
            throw new IOException("cannot listen on " + port, e);
        }
        return ((InetSocketAddress) mServerChannel.localAddress()).getPort();
    }

    /**
     * Stops listening and drops every phone.
     */
    public synchronized void stop() {
        if (mGroup != null) {
            mServerChannel.close();
            for (Channel phone : mPhones) {
                phone.close();
            }
            mGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS);
            mGroup = null;
        }
    }

    /**
     * In safe mode a connecting phone is told to wait (-102) until {@link #answerSafemode}.
     */
    public void setSafemode(boolean safemode) {
        mSafemode = safemode;
    }

    /**
     * The display turns every connecting phone away (-100) at once.
     */
    public void setRefuse(boolean refuse) {
        mRefuse = refuse;
    }

    /**
     * The display's user lets the waiting phones in, or turns them away (-100).
     */
    public void answerSafemode(boolean allow) {
        for (Channel phone : mWaiting) {
            mWaiting.remove(phone);
            answerConnect(phone, allow ? 1 : -100);
        }
    }

    /** Phones that are connected now. */
    public int getPhoneCount() {
        return mPhones.size();
    }

    /** H.264 frames received on the video ports so far (each must begin with a start code). */
    public int getFrameCount() {
        return mFrameCount;
    }

    /** Every command received so far, as printed: "type,id body". */
    public List<String> getCommands() {
        synchronized (mCommands) {
            return new ArrayList<>(mCommands);
        }
    }

    /**
     * Sends a display command to every connected phone, e.g. (6,103) mirror ended, (8,113) media
     * ended, (9,102) photo closed, (9,104) zoom with a ScaleBody.
     */
    public void send(int type, int id, MessageLite body) {
        for (Channel phone : mPhones) {
            write(phone, type, id, body);
        }
    }

    private void answerConnect(Channel phone, int result) {
        if (result == 1) {
            mPhones.add(phone);
        }
        write(phone, 1, 101, ConnectResponseInfo.ConnectResponse.newBuilder().setResultType(result)
                .setReceiverType(RECEIVER_TYPE).setMaxWindowCount(MAX_WINDOW_COUNT).build());
    }

    private static void write(Channel phone, int type, int id, MessageLite body) {
        CommandRequest command = new CommandRequest();
        command.setVersion((byte) 1);
        command.setCommandType((byte) type);
        command.setCommandId((byte) id);
        byte[] bytes = body == null ? new byte[0] : body.toByteArray();
        command.setBodyLength(bytes.length);
        command.setBody(bytes);
        phone.writeAndFlush(command);
    }

    private void log(String line) {
        synchronized (mCommands) {
            mCommands.add(line);
        }
        System.out.println("old protocol display: " + line);
    }

    /** The display's half of one phone's command channel. */
    private class PhoneHandler extends SimpleChannelInboundHandler<CommandResponse> {
        private ServerSocket mVideoPort;
        private volatile Socket mVideoSocket;
        private ScheduledFuture<?> mPlayClock;
        private int mPlayTime;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, CommandResponse command) throws Exception {
            Channel phone = ctx.channel();
            int type = command.getCommandType();
            int id = command.getCommandId();
            if (type == 0 && id == 0) {
                write(phone, 0, 0, null);
                return;
            }
            MessageLite body = parse(type, id, command.getBody());
            log(type + "," + id + (body == null ? "" : " " + body.toString().trim().replace('\n', ' ')));
            switch (type * 1000 + id) {
                case 1001:
                    if (mRefuse) {
                        answerConnect(phone, -100);
                    } else if (mSafemode) {
                        mWaiting.add(phone);
                        answerConnect(phone, -102);
                    } else {
                        answerConnect(phone, 1);
                    }
                    break;
                case 6002:
                    openVideoPort(phone);
                    break;
                case 6003:
                    closeVideoPort();
                    break;
                case 8001:
                    MovieInfo.Movie movie = (MovieInfo.Movie) body;
                    fetchThenAnswer(phone, 8, movie.getPort(), movie.getUri());
                    break;
                case 8007:
                    startPlayClock(ctx);
                    write(phone, 8, 112, null);
                    break;
                case 8006:
                    stopPlayClock();
                    write(phone, 8, 111, null);
                    break;
                case 8008:
                    stopPlayClock();
                    mPlayTime = 0;
                    break;
                case 9001:
                    PhotoPlayInfo.PlayBody photo = (PhotoPlayInfo.PlayBody) body;
                    fetchThenAnswer(phone, 9, photo.getPort(), photo.getUri());
                    break;
                default:
                    // (6,4) screen size, (8,3) seek, (8,4) volume, (9,4) zoom, (9,2) exit: logged only
                    break;
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object event) throws Exception {
            if (event instanceof IdleStateEvent) {
                log("no heartbeat from " + ctx.channel().remoteAddress() + ", dropped");
                ctx.close();
            }
            super.userEventTriggered(ctx, event);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            mPhones.remove(ctx.channel());
            mWaiting.remove(ctx.channel());
            stopPlayClock();
            closeVideoPort();
            log("phone left");
            super.channelInactive(ctx);
        }

        private void openVideoPort(Channel phone) throws IOException {
            closeVideoPort();
            final ServerSocket videoPort = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            mVideoPort = videoPort;
            new Thread(() -> readFrames(videoPort), "old-video").start();
            write(phone, 6, 102, ProjectionResponseInfo.ResponseBody.newBuilder().setResuleType(1)
                    .setVideoPort(videoPort.getLocalPort()).build());
        }

        /**
         * Frames as the phone's video sender writes them: length (int), time stamp in µs (long),
         * data.
         */
        private void readFrames(ServerSocket videoPort) {
            int frames = 0;
            try (Socket socket = videoPort.accept();
                 DataInputStream in = new DataInputStream(socket.getInputStream())) {
                mVideoSocket = socket;
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readLong();
                    in.readFully(frame);
                    boolean startCode = frame.length > 4 && frame[0] == 0 && frame[1] == 0
                            && (frame[2] == 1 || (frame[2] == 0 && frame[3] == 1));
                    if (!startCode) {
                        log("video: frame without a start code");
                        continue;
                    }
                    if (frames++ == 0) {
                        log("video: first frame, " + frame.length + " bytes");
                    }
                    mFrameCount++;
                }
            } catch (IOException e) {
                // the phone stopped or the port was closed
            }
            log("video: ended after " + frames + " frames");
        }

        private void closeVideoPort() throws IOException {
            if (mVideoPort != null) {
                mVideoPort.close();
                mVideoPort = null;
            }
            if (mVideoSocket != null) {
                mVideoSocket.close();
                mVideoSocket = null;
            }
        }

        /**
         * Fetches the file from the phone's HTTP server (the command carries no address: the phone
         * is the peer) and answers (type,101) with 1, or -100 when it cannot be had.
         */
        private void fetchThenAnswer(Channel phone, int type, int port, String uri) {
            String host = ((InetSocketAddress) phone.remoteAddress()).getAddress().getHostAddress();
            // the phone's own paths begin with "/", its content URIs do not
            String url = "http://" + host + ":" + port + (uri.startsWith("/") ? "" : "/") + uri;
            new Thread(() -> {
                int result = -100;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        long size = 0;
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            size += n;
                        }
                        log("fetched " + size + " bytes (HTTP " + connection.getResponseCode() + ") from " + url);
                        result = size > 0 ? 1 : -100;
                    }
                } catch (IOException e) {
                    log("cannot fetch " + url + ": " + e);
                }
                write(phone, type, 101, ResponseInfo.ResponseBody.newBuilder().setResultType(result).build());
            }, "old-fetch").start();
        }

        /** While playing, the play time (ms) goes to the phone every second. */
        private void startPlayClock(ChannelHandlerContext ctx) {
            stopPlayClock();
            mPlayClock = ctx.executor().scheduleAtFixedRate(() -> {
                mPlayTime += 1000;
                write(ctx.channel(), 8, 102, VideoPlayTimeInfo.PlayTimeBody.newBuilder().setPlayTime(mPlayTime).build());
            }, 1, 1, TimeUnit.SECONDS);
        }

        private void stopPlayClock() {
            if (mPlayClock != null) {
                mPlayClock.cancel(false);
                mPlayClock = null;
            }
        }
    }

    private static MessageLite parse(int type, int id, byte[] body) throws InvalidProtocolBufferException {
        switch (type * 1000 + id) {
            case 1001:
                return RequestConnectInfo.RequestConnect.parseFrom(body);
            case 6002:
                return ScreenDisplayInfo.ScreenDisplayBody.parseFrom(body);
            case 6004:
                return CameraInfo.WindowBody.parseFrom(body);
            case 8001:
                return MovieInfo.Movie.parseFrom(body);
            case 8003:
                return VideoProgressInfo.ProgressBody.parseFrom(body);
            case 8004:
                return VideoVolumeInfo.VolumeBody.parseFrom(body);
            case 9001:
                return PhotoPlayInfo.PlayBody.parseFrom(body);
            case 9004:
                return PhotoScaleInfo.ScaleBody.parseFrom(body);
            default:
                return null;
        }
    }
}
