package com.evrebex.maxhub.crcp.media.sender;

/**
 * Sender端的回调
 */
public interface MediaPlaySenderListener {
    /**
     * 收到接收端发送的播媒体成功消息时调用
     */
    void onMediaSuccess();

    /**
     * 收到接收端发送的播媒体失败消息时调用
     */
    void onMediaFail();

    /**
     * 收到接收端发送的范围有误的消息时调用
     * @param duration mediaplay的时长
     */
    void onOutOfRange(int duration);

    /**
     * 收到接收端发送的mediaplay播放时间的消息时调用
     * @param timeInMillis mediaplay的播放时间
     */
    void onMediaPlayTime(int timeInMillis);


    /**
     * 收到接收端发送的开始播放消息时调用
     */
    void onMediaPlay();

    /**
     * 收到接收端发送的暂停消息时调用
     */
    void onMediaPause();

    /**
     * 接收端告知发送端ForceExit时调用此回调函数，告知使用者接收端已经退出，因此也要退出
     */
    void onExitMediaByServer();
}
