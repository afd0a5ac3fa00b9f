/*
 * Service that runs screen mirroring. On every start command it shows the mirroring notification,
 * gets a fresh MediaProjection from the stored permission result on API 29 and later, and starts
 * capture at the resolution in the intent extras or the last saved one. While it is alive,
 * configuration changes make it send the device the new screen size and restart capture. When
 * notifications are enabled, broadcasts start or stop mirroring or only redraw the notification.
 * An overlay window is shown when drawing over other apps is permitted, and onDestroy undoes each
 * of these steps.
 */
package com.evrebex.maxhub.screensharesdk.mirror;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.common.utils.SystemUtil;
import com.evrebex.maxhub.screensharesdk.notification.NotificationHelper;

public class MirrorService extends Service {

    public static final String SERVICE_NAME = "com.seewo.swstclient.service.MirrorService";
    private static final String TAG = "MirrorService";
    /**
     * Extra keys for the resolution. Missing extras read back as -1, which MirrorHelper treats as
     * "reuse the last resolution".
     */
    private static final String KEY_WIDTH = "key_width";
    private static final String KEY_HEIGHT = "key_height";

    /**
     * Actions that only redraw the notification in its mirroring or stopped state, without
     * starting or stopping capture.
     */
    public static final String ACTION_SHOW_STOP_MIRROR_NOTIFICATION = "action_show_stop_mirror_notification";
    public static final String ACTION_SHOW_START_MIRROR_NOTIFICATION = "action_show_start_mirror_notification";

    private BroadcastReceiver mOrientationReceiver;
    private BroadcastReceiver mNotificationReceiver;
    private FloatWindow mFloatWindow = new FloatWindow();

    public MirrorService() {
    }

    public static void startMe(Context context, int width, int height) {
        Intent mirrorSrvIntent = new Intent(context, MirrorService.class);
        mirrorSrvIntent.putExtra(KEY_WIDTH, width);
        mirrorSrvIntent.putExtra(KEY_HEIGHT, height);
        // From API 26 the service is started as a foreground service. onStartCommand posts the
        // notification as its first step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(mirrorSrvIntent);
        } else {
            context.startService(mirrorSrvIntent);
        }
    }

    /**
     * 不携带分辨率启动服务
     *
     * @param context
     */
    public static void startMe(Context context) {
        // Carries no extras, so the -1 defaults make MirrorHelper reuse the last resolution or its
        // default.
        Intent mirrorSrvIntent = new Intent(context, MirrorService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(mirrorSrvIntent);
        } else {
            context.startService(mirrorSrvIntent);
        }
    }

    public static void stopMe(Context context) {
        Intent mirrorSrvIntent = new Intent(context, MirrorService.class);
        context.stopService(mirrorSrvIntent);
    }

    public static void sendStartMirrorNotificationBroadcast() {
        // Sent only when notifications are enabled, matching onCreate, which registers the
        // receiver only in that case.
        if (ScreenShare.getInstance().isShowNotification()) {
            Intent intent = new Intent();
            intent.setAction(ACTION_SHOW_START_MIRROR_NOTIFICATION);
            ScreenShare.getInstance().getContext().sendBroadcast(intent);
        }
    }

    public static void sendStopMirrorNotificationBroadcast() {
        if (ScreenShare.getInstance().isShowNotification()) {
            Intent intent = new Intent();
            intent.setAction(ACTION_SHOW_STOP_MIRROR_NOTIFICATION);
            ScreenShare.getInstance().getContext().sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initOrientationBroadcast();
        // Registered only in this case, which is why onDestroy checks the receiver for null.
        if (ScreenShare.getInstance().isShowNotification()) {
            initNotificationBroadcast();
        }
        // canDrawOverlays exists from API 23. onDestroy repeats the same check, so dismiss runs
        // only when show could have run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            mFloatWindow.show(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 显示通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Posted on every start command, before capture begins.
            NotificationHelper.getInstance().showMirroringNotification(this, true);
        } else {
            NotificationHelper.getInstance().showMirroringNotification(true);
        }
        // 开始投屏
        if (intent != null) {
            // On API 29 and later, each start replaces the held projection with a new one built
            // from the stored permission code and data. Earlier versions keep the projection
            // already set in MirrorHelper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaProjectionManager mediaProjectionMgr = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                MirrorHelper mirrorHelper = MirrorHelper.getInstance();
                mirrorHelper.setMediaProjection(mediaProjectionMgr.getMediaProjection(mirrorHelper.getResultCode(), mirrorHelper.getResultData()));
            }
            int width = intent.getIntExtra(KEY_WIDTH, -1);
            int height = intent.getIntExtra(KEY_HEIGHT, -1);
            startProjection(width, height);
        } else {
            // intent 为空时使用上一次保存的分辨率
            startProjection();
        }
        // 不需要显示通知时，立即删除通知
        if (!ScreenShare.getInstance().isShowNotification()) {
            // When notifications are disabled, the notification posted above is removed right
            // away.
            dismissNotification();
        }
        // The base implementation returns a sticky mode, so after a system restart the intent can
        // be null, which is the case handled by the no-argument startProjection above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // 任务被移除时停止服务
        dismissNotification();
        // Clearing the app's task stops the service, and onDestroy then does the projection and
        // receiver cleanup.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    private void initOrientationBroadcast() {
        mOrientationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Configuration changes are ignored while not mirroring, so no recorder gets
                // started.
                if (!ScreenShare.getInstance().getScreenMirrorManager().isScreenMirroring()) {
                    return;
                }
                // 通知设备端方向切换
                ClientManager.getInstance().getMirrorService().sendOrientationChangeCommand(SystemUtil.getRecentScreenWidth(), SystemUtil.getRecentScreenHeight());
                startProjection();
            }
        };

        registerReceiver(mOrientationReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }


    private void initNotificationBroadcast() {
        mNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    RLog.e(TAG, "Action is null");
                    return;
                }
                // The two literal actions start or stop mirroring and then redraw the
                // notification. The two class constants below only redraw it.
                if (action.equals("action_stop_mirror")) {
                    ScreenShare.getInstance().getScreenMirrorManager().stopMirror();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        NotificationHelper.getInstance().showMirroringNotification(MirrorService.this, false);
                    } else {
                        NotificationHelper.getInstance().showMirroringNotification(false);
                    }
                } else if (action.equals("action_start_mirror")) {
                    ScreenShare.getInstance().getScreenMirrorManager().startMirror();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        NotificationHelper.getInstance().showMirroringNotification(MirrorService.this, true);
                    } else {
                        NotificationHelper.getInstance().showMirroringNotification(true);
                    }
                } else if (action.equals(ACTION_SHOW_STOP_MIRROR_NOTIFICATION)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        NotificationHelper.getInstance().showMirroringNotification(MirrorService.this, false);
                    } else {
                        NotificationHelper.getInstance().showMirroringNotification(false);
                    }
                } else if (action.equals(ACTION_SHOW_START_MIRROR_NOTIFICATION)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        NotificationHelper.getInstance().showMirroringNotification(MirrorService.this, true);
                    } else {
                        NotificationHelper.getInstance().showMirroringNotification(true);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_start_mirror");
        filter.addAction("action_stop_mirror");
        filter.addAction(ACTION_SHOW_STOP_MIRROR_NOTIFICATION);
        filter.addAction(ACTION_SHOW_START_MIRROR_NOTIFICATION);
        // From API 33 a receiver registered at runtime needs an export flag. Not exported limits
        // it to broadcasts from this app, which covers the two static send methods above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mNotificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNotificationReceiver, filter);
        }
    }

    private void startProjection() {
        MirrorHelper.getInstance().startProjection();
    }

    private void startProjection(int width, int height) {
        MirrorHelper.getInstance().startProjection(width, height);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }

    @Override
    public void onDestroy() {
        // The notification is removed and projection stopped before the receivers are unregistered
        // and the overlay is removed.
        dismissNotification();
        stopProjection();
        // Always registered in onCreate, so it is unregistered without a check.
        unregisterReceiver(mOrientationReceiver);
        // 仅在显示通知时注册过该广播
        if (mNotificationReceiver != null) {
            unregisterReceiver(mNotificationReceiver);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            mFloatWindow.dismiss();
        }

        super.onDestroy();
    }

    private void stopProjection() {
        MirrorHelper.getInstance().stopProjection();
    }


    private void dismissNotification() {
        NotificationHelper.getInstance().dismissNotification();
    }
}
