/*
 * Runs the old protocol's command channel as a Netty TCP client. connectToServer stores the
 * address and a retry budget. doConnect then builds a fresh event loop, bootstrap and pipeline and
 * starts an asynchronous connect. The connect's listener does one of three things: marks the
 * channel connected and starts the shared Heartbeat, retries the same address, or reports failure.
 * Incoming responses go to a CommandHandler built with the registered listener list. The built-in
 * listener feeds heartbeat replies to Heartbeat and turns connect replies into Command.Listener
 * calls. init must supply that listener before a connect reply is parsed, and checkPingcode only
 * sends once a channel exists.
 */
package com.evrebex.maxhub.mobile.protocol.old.command;

import android.util.Log;

import com.evrebex.maxhub.mobile.protocol.ConnectCallback;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.mobile.protocol.old.heartbeat.Heartbeat;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.ConnectResponseInfo;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.RequestConnectInfo;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.google.protobuf.InvalidProtocolBufferException;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.ArrayList;
import java.util.List;

public class OldCommandService implements Command.Service {

    private static final String TAG = "OldCommandService";

    private static final int CONNECT_TIMEOUT = 3000;

    private static final int MAX_RETRY_COUNT = 3;

    private Bootstrap mBootstrap;

    private Channel mChannel;

    /**
     * Starts at 100 and grows by one per getCommandSequence call; disconnect and reconnect do not
     * reset it.
     */
    private int mCommandSequence = 100;

    private boolean isConnected;
    /**
     * Remaining reconnect attempts. connectToServer sets it to MAX_RETRY_COUNT, and the future
     * listener lowers it after each retry.
     */
    private int mRetry = 0;

    private EventLoopGroup mGroup;
    /**
     * 连接结果异步返回，断开连接时需移除监听
     */
    private ChannelFuture mChannelFuture;
    private ConnectCallback mConnectCallback;
    private ChannelFutureListener mChannelFutureListener = new ChannelFutureListener() {

        @Override
        public void operationComplete(ChannelFuture channelFuture) throws Exception {
            if (channelFuture != null && channelFuture.isSuccess()) {
                Log.i(TAG, "channel future is success!");
                mChannel = channelFuture.channel();
                // The callback runs before the heartbeat starts and before isConnected becomes
                // true, so isConnected() still returns false inside it.
                mConnectCallback.onConnectSuccess();
                
                Heartbeat.getInstance().start();
                isConnected = true;
            } else if (mRetry > 0) {
                Log.i(TAG, "channel future is null! retry:" + mRetry);
                try {
                    // Pauses 500 ms on the thread running this listener. With mRetry starting at
                    // 3, a failing address is tried four times with three pauses: retries leave
                    // mRetry at 2, 1 and 0, and the fourth failure reaches the else branch.
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // doConnect shuts down the current group and builds a new one; mRetry is lowered
                // only after that call returns.
                doConnect(mCacheIp, mCachePort);
                mRetry--;
            } else {
                Log.e(TAG, "channel future connect error!");
                // Only the event loop group is released before failure is reported. -97531 is the
                // same code that doConnect reports when setup throws.
                mGroup.shutdownGracefully();
                mConnectCallback.onConnectFail(-97531);
            }
        }
    };

    // 缓存IP和端口用于重试
    private String mCacheIp;
    private int mCachePort;

    private CommandHandler mCommandHandler;
    private CommandEncoder mCommandEncoder;


    private Command.Listener mCommandListener;

    private CommandHandlerListener mCommandHandlerListener = new CommandHandlerListener() {

        @Override public void onReceiveCommandResponse(CommandResponse response) {
            // 类型0、命令0为心跳
            if (response.getCommandType() == 0
                    && response.getCommandId() == 0) {
                Heartbeat.getInstance().receiveHeartbeat();
            }
            // 类型1为连接
            if (response.getCommandType() == 1) {
                // Connect replies use command type 1; parseConnectResponse decides by command id.
                parseConnectResponse(response);
            }
        }
        @Override public void onError(String errorTip, int errorType) {
        }

        @Override public void onDisconnectServer() {
            if (mCommandListener != null) {
                mCommandListener.onDisconnectServer();
            }

        }
    };
    /**
     * Holds the built-in listener first, then those added by register; each new CommandHandler is
     * given this list when a connection attempt is set up.
     */
    private List<CommandHandlerListener> mCommandHandlerListeners = new ArrayList<>();

    public OldCommandService() {
        mCommandHandlerListeners.add(mCommandHandlerListener);
    }

    @Override
    public void connectToServer(String ip, int port, ConnectCallback callback) {
        // A null callback makes the call do nothing, because the future listener and the failure
        // paths call it without a check.
        if (callback == null) {
            return;
        }
        mConnectCallback = callback;
        mCacheIp = ip;
        mCachePort = port;
        mRetry = MAX_RETRY_COUNT;
        // A port of -1 stores the address and retry count but starts no connection.
        if(port != -1){
            doConnect(ip, port);
        }
    }

    @Override
    public void disconnect() {
        Heartbeat.getInstance().stop();
        if (mChannel != null) {
            mChannel.close();
        }
        if (mChannelFuture != null) {
            // The listener is removed before cancel, so cancelling a pending connect triggers
            // neither the retry branch nor the failure branch.
            mChannelFuture.removeListener(mChannelFutureListener);
            mChannelFuture.cancel(true);
        }
        if (mCommandHandler != null){
            mCommandHandler.clearListener();
        }
        mChannel = null;
        mChannelFuture = null;
        isConnected = false;
        if (mGroup != null) {
            // doConnect also calls disconnect when setup throws, so this also shuts down the group
            // of that failed attempt.
            mGroup.shutdownGracefully();
        }
    }

    @Override
    public int getCommandSequence() {
        // Returns the current value and then increments it: the first call gives 100, the next
        // 101.
        return mCommandSequence++;
    }

    @Override
    public void checkPingcode(String deviceName, String deviceVersion) {
        RLog.i(TAG, "old protocol check pincode");
        CommandRequest request = new CommandRequest();
        // Version 1, command type 1 and command id 1 make up the connect request header. Connect
        // replies come back as type 1, and parseConnectResponse acts only on id 101.
        request.setVersion((byte) 1);
        request.setSequence(getCommandSequence());
        request.setCommandType((byte) 1);
        request.setCommandId((byte) 1);
        RequestConnectInfo.RequestConnect requestConnect =
                RequestConnectInfo.RequestConnect.newBuilder().setDeviceName(deviceName).setDeviceType(1)
                        .setDeviceVersion(deviceVersion).setPinCode("").build();
        byte[] body = requestConnect.toByteArray();
        // The length field is set from the encoded protobuf bytes so that it matches the body that
        // follows.
        request.setBodyLength(body.length);
        request.setBody(body);
        sendRequest(request);
    }

    @Override public String getServerIp() {
        return mCacheIp;
    }

    @Override
    public void init(Command.Listener listener) {
        mCommandListener  = listener;
    }

    @Override
    public void sendRequest(CommandRequest request) {
        // mChannel is set only in the success branch of the future listener and cleared by
        // disconnect; between those, requests are dropped.
        if (mChannel != null) {
            mChannel.writeAndFlush(request);
        }
    }

    @Override public boolean isConnected() {
        return isConnected;
    }



    @Override
    public void register(CommandHandlerListener listener) {
        mCommandHandlerListeners.add(listener);
    }

    @Override
    public void unregister(CommandHandlerListener listener) {
        mCommandHandlerListeners.remove(listener);
    }

    private void doConnect(String ip, int port) {
        try {
            setupNetty();
            mChannelFuture = mBootstrap.connect(ip, port);
            // 监听future返回结果，判断连接状态
            mChannelFuture.addListener(mChannelFutureListener);
        } catch (Exception e) {
            // 初始化过程就异常，直接断开，通知连接失败
            disconnect();
            mConnectCallback.onConnectFail(-97531);
        }
    }

    private void setupNetty() throws Exception {
        // Each attempt has a group of its own; the one of the attempt before ends.
        if (mGroup != null) {
            mGroup.shutdownGracefully();
        }
        mGroup = new NioEventLoopGroup();
        mBootstrap = new Bootstrap();
        // Handler and encoder are rebuilt for each attempt, so no pipeline object is carried over
        // from an earlier channel.
        mCommandHandler = new CommandHandler(mCommandHandlerListeners);
        mCommandEncoder = new CommandEncoder();
        mBootstrap.group(mGroup).channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override protected void initChannel(SocketChannel ch) throws Exception {
                        ChannelPipeline pipeline = ch.pipeline();
                        // Order matters: inbound bytes pass through the decoder before reaching
                        // mCommandHandler, and requests written with writeAndFlush go out through
                        // the encoder.
                        pipeline.addLast("decoder",
                                new CommandDecoder(1024 * 64, 0, 4, 7, 0));
                        pipeline.addLast("encoder", mCommandEncoder);
                        pipeline.addLast(mCommandHandler);
                    }
                });

    }

    private void parseConnectResponse(CommandResponse response) {
        switch (response.getCommandId()) {
            // Only id 101 is acted on; any other id under type 1 is ignored.
            case 101:
                onServiceConnected(response);
                break;
            default:
                break;
        }
    }

    private void onServiceConnected(CommandResponse response) {
        try {
            ConnectResponseInfo.ConnectResponse connectResponse =
                    ConnectResponseInfo.ConnectResponse.parseFrom(response.getBody());
            Log.i(TAG, "onServiceConnected:" + connectResponse.getResultType());

            // Result 1 reports success with the receiver type and window count, -102 reports
            // safe-mode waiting, and -100 reports failure. Any other result produces no callback.
            if (connectResponse.getResultType() == 1) {
                mCommandListener.onConnectSuccess(connectResponse.getReceiverType(), connectResponse.getMaxWindowCount());
            } else if (connectResponse.getResultType() == -102) {
                mCommandListener.onSafemodeWaiting();
            } else if (connectResponse.getResultType() == -100) {
                mCommandListener.onConnectFail();
            }
        } catch (InvalidProtocolBufferException exception) {
            // A body that is not a valid ConnectResponse is reported as a parse error, not as a
            // connect failure.
            mCommandListener.onParseError();
        }
    }
}
