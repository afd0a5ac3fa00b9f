package com.evrebex.maxhub.crcp.video.receiver;

import com.evrebex.maxhub.crcp.Service;

/**负责接收端
 * 设置VideoReceiverListener接收Sender端的连接情况
 * 调用getController()获得Controller接口控制发送端
 */
public class MirrorReceiver extends Service {

    private VideoReceiverController controller;

    /**
    *获取MirrorReceiver的接收端服务名称
    *
    * 对应说明 {@link MirrorSender#getServiceId()}
    *
     *@return 镜像接收端的服务名字
    */
    public static String getServiceId() {
        // This calls native code from a static method; it works without an instance because the
        // static block has already loaded the library.
        return nativeGetServiceName();
    }

    @Override
    public String getId() {
        return getServiceId();
    }


    /**
     *
     * 创建实例
     *
     * @param decoderFactory 解码工厂实例
     */
    public MirrorReceiver(IDecoderFactory decoderFactory){
        // The factory is passed to the superclass, and createNativeInstance expects it as obj[0].
        super(decoderFactory);
    }

    /**获取MirrorReceiver接收端的sessonName
     *
     *@return 镜像接收端的会话名字
     *@deprecated 使用方法 {@link MirrorReceiver#getServiceId()}替代此方法
     */
    @Deprecated
    public static String getServiceName() {
        return getServiceId();
    }

    /**
    *设置MirrorReceiver监听器以及获取反馈
    *
    *@param videoReceiverListen Listener监听视频端
    */
    public void setListener(VideoReceiverListener videoReceiverListen){
        nativeSetListener(videoReceiverListen);
    }

    /**
     * 设置MirrorReceiver获取控制器
     *
     * @return Mirrorreceiver的视频接收控制类
     */
    public VideoReceiverController getController(){
        // The controller is fetched from native code on every call.
        return nativeGetController();
    }

    /**
    * 创建本地实例
     * @param obj 接收不定长参数
    */
    @Override
    protected long createNativeInstance(Object... obj) {
        // obj[0] must be an IDecoderFactory; any other type throws ClassCastException.
        return nativeCreateMirrorReceiver((IDecoderFactory) obj[0]);
    }

    /**
    * 释放本地实例
    */
    @Override
    public void releaseNativeInstance() {
        destroyMirrorReceiver();
    }

    static {
        // Loading happens at class initialisation, before any native method of this class can run.
        System.loadLibrary("crcp_bundle");
    }


    public String[] getSupportedCryptoMethods() {
        return nativeGetSupportedCryptoMethods();
    }

    private native long nativeCreateMirrorReceiver(IDecoderFactory decoderFactory);


    private native VideoReceiverController nativeGetController();

    private native void nativeSetListener(VideoReceiverListener listener);

    public native void inClientUse();

    private native void destroyMirrorReceiver();

    private static native String nativeGetServiceName();

    public native String[] nativeGetSupportedCryptoMethods();

}
