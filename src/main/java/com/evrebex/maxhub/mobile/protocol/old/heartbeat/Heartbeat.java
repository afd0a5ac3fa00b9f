package com.evrebex.maxhub.mobile.protocol.old.heartbeat;

import com.evrebex.maxhub.mobile.protocol.old.utils.CommandUtil;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

import io.netty.channel.Channel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the old-protocol command channel alive: sends a heartbeat (type 0, id 0) every few
 * seconds, which the receiver answers in kind. When no answer has come for a while, the channel
 * is closed, so the command handler reports the loss as onDisconnectServer.
 */
public class Heartbeat {

    private static final String TAG = "Heartbeat";

    private static final long INTERVAL_MS = 3000;

    private static final long TIMEOUT_MS = 10000;

    private static final Heartbeat sInstance = new Heartbeat();

    private Timer mTimer;

    private volatile Channel mChannel;

    private volatile long mLastReceiveTime;

    public static Heartbeat getInstance() {
        return sInstance;
    }

    /**
     * The command channel the heartbeats go on; the command handler sets it once it is active.
     */
    public void setChannel(Channel channel) {
        mChannel = channel;
    }

    public synchronized void start() {
        stop();
        mLastReceiveTime = System.currentTimeMillis();
        mTimer = new Timer(TAG, true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                beat();
            }
        }, INTERVAL_MS, INTERVAL_MS);
    }

    public synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void receiveHeartbeat() {
        mLastReceiveTime = System.currentTimeMillis();
    }

    private void beat() {
        Channel channel = mChannel;
        if (channel == null) {
            return;
        }
        if (System.currentTimeMillis() - mLastReceiveTime > TIMEOUT_MS) {
            RLog.w(TAG, "no heartbeat from the receiver, close the channel");
            stop();
            channel.close();
            return;
        }
        channel.writeAndFlush(CommandUtil.initCommandRequest((byte) 0, (byte) 0));
    }
}
