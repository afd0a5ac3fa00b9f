/*
 * Binds one session id to its MediaPlayReceiver, so user code can answer a sender without carrying
 * the id around. Each send method forwards to the receiver's matching package-private nativeSend*
 * method, which sends one op ("success", "fail", "range", "time", "play", "pause" or "exit") to
 * the media sender service for this session. The receiver creates one handler per "show" request.
 */
package com.evrebex.maxhub.crcp.media.receiver;

/**
 * 用于处理Sender端发送来的media请求
 */

public class MediaReceiverHandler {

    /**
     * Fixed at construction; every reply from this handler goes to this session.
     */
    private String mSessionId;//会话id
    private MediaPlayReceiver mMediaPlayReceiver;//receiver

    public MediaReceiverHandler(String sessionId, MediaPlayReceiver mediaPlayReceiver) {
        this.mSessionId = sessionId;
        this.mMediaPlayReceiver = mediaPlayReceiver;
    }

    /**
     * 返回会话的sessionId
     * @return 会话的sessionId
     */
    public String getSessionId() {
        return mSessionId;
    }


    /**
     * 发送MediaPlay成功的消息
     */
    public void sendMediaPlaySuccess(){
        mMediaPlayReceiver.nativeSendMediaPlaySuccess(mSessionId);
    }

    /**
     * 发送MediaPlay失败的消息
     */
    public void sendMediaPlayFail(){
        mMediaPlayReceiver.nativeSendMediaPlayFail(mSessionId);
    }

    /**
     * 发送MediaPlay播放范围有误的消息
     * @param duration
     */
    @Deprecated
    public void sendOutOfRange(int duration){
        // The duration is sent as the single argument of the "range" op.
        mMediaPlayReceiver.nativeSendOutOfRange(mSessionId, duration);
    }

    /**
     * 发送MediaPlay目前的播放时间
     * @param time
     */

    public void sendMediaPlayTime(int time){
        // The time is passed on without conversion.
        mMediaPlayReceiver.nativeSendMediaPlayTime(mSessionId, time);
    }

    /**
     * 发送开始播放的消息
     */
    public void sendStartMediaPlay(){
        mMediaPlayReceiver.nativeSendStartMediaPlay(mSessionId);
    }

    /**
     * 发送暂停播放的消息
     */
    public void sendPauseMediaPlay(){
        mMediaPlayReceiver.nativeSendPauseMediaPlay(mSessionId);
    }

    /**
     * 如果退出MediaPlay，发送通知，使MediaPlaySender能够退出
     */
    public void sendExitMediaPlay(){
        mMediaPlayReceiver.nativeSendExitMediaPlay(mSessionId);
    }
}
