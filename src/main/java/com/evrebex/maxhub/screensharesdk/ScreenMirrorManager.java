/*
 * Screen-capture version of MirrorManager. It stores the user's capture grant, starts and stops
 * MirrorService and MirrorHelper projection around the shared mirroring flow, and reports
 * mirroring only while the status is SCREEN_MIRRORING. startScreenMirror expects the result code
 * and Intent from the system's screen-capture permission request.
 */
package com.evrebex.maxhub.screensharesdk;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.evrebex.maxhub.screensharesdk.mirror.MirrorHelper;
import com.evrebex.maxhub.screensharesdk.mirror.MirrorService;

import java.util.Objects;

public class ScreenMirrorManager extends MirrorManager {

    @Override
    public boolean isMirroring() {
        return isScreenMirroring();
    }

    /**
     * 开始屏幕镜像
     *
     * @param resultCode 结果码
     * @param data       数据
     */
    public void startScreenMirror(Context context, int resultCode, Intent data) {
        // init runs here, so the mirror service's listener is set before any start command is
        // sent.
        init();
        // On Android 10 and later the raw result code and Intent are stored for MirrorHelper to
        // use later. Earlier versions turn them into a MediaProjection now, and if the grant
        // yields none, requireNonNull throws NullPointerException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MirrorHelper.getInstance().setResultCode(resultCode);
            MirrorHelper.getInstance().setResultData(data);
        } else {
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
            Objects.requireNonNull(mediaProjection, "mediaProjection cannot be null");
            MirrorHelper.getInstance().setMediaProjection(mediaProjection);
        }
        super.startMirror();
    }

    /**
     * 判断手机是否为屏幕投屏
     *
     * @return true 正在屏幕投屏
     */
    public boolean isScreenMirroring() {
        return ScreenShare.getInstance().getStatus() == ScreenShareStatus.SCREEN_MIRRORING;
    }

    /**
     * 退出镜像，释放相关资源
     */
    @Override
    public void stopMirror() {
        // Capture is torn down first; the shared stop logic then notifies listeners and sends the
        // stop command.
        MirrorService.sendStopMirrorNotificationBroadcast();
        MirrorHelper.getInstance().stopProjection();
        super.stopMirror();
    }

    /**
     * 镜像成功回调
     */
    @Override
    public void onMirrorSuccess() {
        ScreenShare.getInstance().setStatus(ScreenShareStatus.SCREEN_MIRRORING);
        // The status is set before the shared success logic runs. Sizes of -1 are passed here,
        // where onResolutionChange passes real sizes.
        MirrorService.startMe(ScreenShare.getInstance().getContext(), -1, -1);
        super.onMirrorSuccess();
    }

    /**
     * 服务器退出镜像时回调
     */
    @Override
    public void onMirrorExitByServer() {
        MirrorService.sendStopMirrorNotificationBroadcast();
        MirrorHelper.getInstance().stopProjection();
        super.onMirrorExitByServer();
    }

    /**
     * 释放所有相关资源
     */
    public void destroyScreenMirror() {
        // destroyProject runs first. destroyMirror then calls stopMirror, which dispatches to this
        // class's override and so also stops projection and sends the stop broadcast.
        MirrorHelper.getInstance().destroyProject();
        super.destroyMirror();
    }

    // ================================================回调开始============================================

    @Override
    public void onResolutionChange(int width, int height) {
        // A resolution change calls startMe again with the new size and sets the status to
        // SCREEN_MIRRORING.
        ScreenShare.getInstance().setStatus(ScreenShareStatus.SCREEN_MIRRORING);
        MirrorService.startMe(ScreenShare.getInstance().getContext(), width, height);
    }

    @Override
    public void onBufferCountFeedback(int count) {
        // Buffer-count feedback from the server goes straight to MirrorHelper.
        MirrorHelper.getInstance().onBufferCountFeedback(count);
    }
    // ================================================回调结束============================================
}
