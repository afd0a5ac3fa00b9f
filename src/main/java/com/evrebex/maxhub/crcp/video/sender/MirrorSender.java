package com.evrebex.maxhub.crcp.video.sender;

import com.evrebex.maxhub.crcp.Service;

/**
 * 负责发送端
 * 设置OnRequestMirrorVideoListener处理接收端发送镜像的请求
 * 设置VideoSenderListener获取接收端的连接情况
 */
public class MirrorSender extends Service {

    private VideoSenderController controller;

    /**
     * 获取MirrorSender的发送端服务名称
     *
     *
     * 对应说明 {@link MirrorReceiver#getServiceId()}
     * @return 镜像发送端的服务名字
     */
    public static String getServiceId() {
        return nativeGetServiceName();
    }

    @Override
    public String getId() {
        return getServiceId();
    }

    /**
     * 创建本地实例
     *
     * @param obj 不定长参数
     */
    @Override
    protected long createNativeInstance(Object... obj) {
        // obj[0] must be an IDataSource; any other type throws ClassCastException.
        return nativeCreateMirrorSender((IDataSource) obj[0]);
    }

    /**
     * 释放本地实例
     */
    @Override
    protected void releaseNativeInstance() {
        destroyMirrorSender();
    }

    /**
     * 接收端申请镜像的请求回调接口
     */
    public interface OnRequestMirrorVideoListener {
        /**
         * 接收端申请镜像时的回调
         *
         * @param sessionId 会话id
         * @return 是否同意镜像请求
         */
        boolean onRequestMirrorVideo(String sessionId);
    }

    /**
     * 创建MirrorSender实例
     *
     * @param dataSource 数据来源
     *                   {@link IDataSource}
     */
    public MirrorSender(IDataSource dataSource) {
        // The data source is passed to the superclass, and createNativeInstance reads it back as
        // obj[0].
        super(dataSource);
    }

    /**
     * 获取MirrorSender发送端的sessonName
     *
     * @return 镜像发送端的会话名字
     */
    @Deprecated
    public static String getServiceName() {
        return getServiceId();
    }

    /**
     * 设置MirrorSender监听器以及获取反馈
     *
     * @param sender 监听发送端
     */
    public void setListener(VideoSenderListener sender) {
        // The listener is passed straight to native code; a later call is handled entirely there.
        nativeSetListener(sender);
    }

    /**
     * 设置MirrorSender获取控制器
     *
     * @param sessionId 会话id
     * @return MirrorSender的视频发送控制类
     */
    public VideoSenderController getController(String sessionId) {
        // Controllers are per session, so each session id yields its own controller from native
        // code. The method is not cached on the Java side.
        return nativeGetController(sessionId);
    }

    /**
     * 设置获取接收端申请镜像的请求
     * 必须回复true/false
     *
     * @param onRequestMirrorVideoListener {@link MirrorSender.OnRequestMirrorVideoListener}
     * @see MirrorSender.OnRequestMirrorVideoListener
     */
    public void setOnRequestMirrorVideoListener(OnRequestMirrorVideoListener onRequestMirrorVideoListener) {
        // The listener's boolean return decides whether a receiver's mirror request is accepted.
        // The listener is passed straight to native code and is not kept in a Java field.
        nativeSetOnRequestListener(onRequestMirrorVideoListener);
    }

    /**
     * 释放本地实例
     */
    private native void destroyMirrorSender();

    private native long nativeCreateMirrorSender(IDataSource dataSource);

    private native VideoSenderController nativeGetController(String sessionId);

    private static native String nativeGetServiceName();

    private native void nativeSetListener(VideoSenderListener listener);

    private native void nativeSetOnRequestListener(OnRequestMirrorVideoListener listener);
}
