/*
 * Builds and posts the screen-share status notification. It uses either a caller-supplied factory
 * or a built-in Notification.Builder path that differs by SDK level. A single lazily created
 * instance holds the NotificationManager, the cached channel and the device SSID set by init,
 * which is formatted into the mirroring text. Each show method first checks the ScreenShare
 * notification flag, the mirroring state and the status. It then posts the notification or starts
 * a foreground service under one fixed ID, so each new notification replaces the last one and
 * dismissNotification removes it. addAction supplies the open-app tap target and the start and
 * stop broadcast buttons.
 */
package com.evrebex.maxhub.screensharesdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.evrebex.maxhub.mobile.modules.R;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

/**
 * 帮助类，用来弹出通知栏
 */

public class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile NotificationHelper sInstance = null;

    private static final String CHANNEL_ID = "maxhubmobile_id";
    private static final String CHANNEL_NAME = "maxhubmobile_name";
    /**
     * One ID is shared by every notify, startForeground and cancel call here, so each new
     * notification overwrites the previous one instead of stacking beside it.
     */
    private static final int NOTIFICAIONT_ID = 1024;
    /**
     * Created on first use by getNotificationChannel and reused on later calls.
     */
    private NotificationChannel mNotificationChannel = null;
    private NotificationManager mNotificationManager;

    /**
     * Action strings carried by the broadcasts behind the stop and start buttons built in
     * addAction.
     */
    public static final String ACTION_STOP_MIRROR = "action_stop_mirror";
    public static final String ACTION_START_MIRROR = "action_start_mirror";
    /**
     * Boolean extra set to true on every intent this class builds to open the notification
     * activity.
     */
    public static final String EXTRA_OPEN_APP_FROM_NOTIFICATION = "extra_open_app_from_notification";

    /**
     * When non-null, both showMirroringNotification overloads hand creation entirely to this
     * factory and skip the built-in builder, channel and actions.
     */
    private IMirroringNotificationFactory mIMirroringNotificationFactory;
    /**
     * Formatted into the notification_mirroring text; it keeps its field default until init is
     * called.
     */
    private String mDeviceSsid = "";

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static NotificationHelper getInstance() {
        if (sInstance == null) {
            synchronized (NotificationHelper.class) {
                if (sInstance == null) {
                    sInstance = new NotificationHelper();
                }
            }
        }

        return sInstance;
    }

    /**
     * ScreenShare must already hold a context when getInstance is first called, because the
     * manager is fetched here once and kept for the life of the singleton.
     */
    private NotificationHelper() {
        mNotificationManager = (NotificationManager) ScreenShare.getInstance().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 初始化数据
     *
     * @param deviceSsid 设备SSID
     */
    public void init(String deviceSsid) {
        mDeviceSsid = deviceSsid;
    }

    public void setIMirroringNotificationFactory(IMirroringNotificationFactory IMirroringNotificationFactory) {
        mIMirroringNotificationFactory = IMirroringNotificationFactory;
    }


    /**
     * 展示一个镜像通知
     *
     * @param isMirroring true表示正在镜像，一般用在镜像过程中展示通知，表明正在镜像
     *                    false表示未镜像状态，用在退出采集或者退出镜像状态或者断开连接时展示通知，点击可以快速开始镜像
     */
    public void showMirroringNotification(boolean isMirroring) {
        //当被控端没有打开通知，且本端没有处于mirror状态，则直接return
        if (!ScreenShare.getInstance().isShowNotification()
                && !ScreenShare.getInstance().getScreenMirrorManager().isMirroring()) {
            // This guard passes when either notifications are enabled or a mirror is active. For
            // example, with notifications off but mirroring on, the call still goes on to the
            // status check.
            return;
        }

        //当手机软件没有处于麦克风/镜像采集的状态下，不显示通知
        if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.IDLE) {
            return;
        }

        //客户有自己定义通知栏
        if (mIMirroringNotificationFactory != null) {
            // No channel is created on this path, so on O and above the factory's notification has
            // to name a channel that already exists.
            Notification notification = mIMirroringNotificationFactory.createNotification(isMirroring);
            mNotificationManager.notify(NOTIFICAIONT_ID, notification);

            return;
        }


        Notification.Builder builder;
        //不同的版本，构造方法不一样，需要判断一下
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not duplicate it. Calling this on
            // every show is therefore harmless, and it restores the channel after
            // dismissNotification deleted it.
            mNotificationManager.createNotificationChannel(getNotificationChannel());
            builder = new Notification.Builder(ScreenShare.getInstance().getContext(), CHANNEL_ID);
            addAction(ScreenShare.getInstance().getContext(), builder, isMirroring);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N up to O there are no channels, so priority takes the place of channel
            // importance, and addAction adds the same buttons as on O. addAction requires M, which
            // both branches that call it satisfy.
            builder = new Notification.Builder(ScreenShare.getInstance().getContext());
            //设置优先级为max 则可以在状态栏上显示
            builder.setPriority(Notification.PRIORITY_MAX);
            addAction(ScreenShare.getInstance().getContext(), builder, isMirroring);
        } else {    //7.0以下，取消麦克风通知栏
            // Below N no buttons are added. A not-mirroring call switches to the plain
            // return-to-app notification, whose own guards also require notifications enabled and
            // a notification activity.
            if (!isMirroring) {
                showNormalNotification(ScreenShare.getInstance().getNotificationActivity());

                return;
            } else {
                builder = new Notification.Builder(ScreenShare.getInstance().getContext());
                //设置优先级为max 则可以在状态栏上显示
                builder.setPriority(Notification.PRIORITY_MAX);
                //加了一个跳转到主页面的功能
                if (ScreenShare.getInstance().getNotificationActivity() != null) {
                    //这里的Activity是点击通知后跳转的界面
                    Intent intent = new Intent(ScreenShare.getInstance().getContext(),
                            ScreenShare.getInstance().getNotificationActivity());
                    intent.putExtra(EXTRA_OPEN_APP_FROM_NOTIFICATION, true);
                    // Every activity PendingIntent in this class uses the same request code and
                    // target class, so they resolve to one PendingIntent, and FLAG_UPDATE_CURRENT
                    // refreshes its extras.
                    PendingIntent pi = PendingIntent.getActivity(ScreenShare.getInstance().getContext(), REQUEST_CODE,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(pi);
                }
            }
        }

        if (isMirroring) {
            // The format string receives the SSID stored by init.
            builder.setContentText(String.format(ScreenShare.getInstance().getContext().getString(
                    R.string.notification_mirroring), mDeviceSsid));
        } else {
            builder.setContentText(ScreenShare.getInstance().getContext().getResources()
                    .getString(R.string.notification_click_mirror));
        }
        //添加之后不会每次提示通知
        builder.setOnlyAlertOnce(true);
        //设置小图标
        builder.setSmallIcon(R.mipmap.ic_launcher_app)
                //设置通知标题
                .setContentTitle(ScreenShare.getInstance().getContext().getResources().getString(R.string.app_name))
                .build();

        // Posting under the fixed ID replaces whatever this helper last showed under that ID.
        mNotificationManager.notify(NOTIFICAIONT_ID, builder.build());
    }


    /**
     * 展示一个镜像通知(前台服务)
     *
     * @param foregroundService 前台进程service
     * @param isMirroring       true表示正在镜像，一般用在镜像过程中展示通知，表明正在镜像
     *                          false表示未镜像状态，用在退出采集或者退出镜像状态或者断开连接时展示通知，点击可以快速开始镜像
     */
    public void showMirroringNotification(Service foregroundService, boolean isMirroring) {
        //当被控端没有打开通知，且本端没有处于mirror状态，则直接return
        if (!ScreenShare.getInstance().isShowNotification()
                && !ScreenShare.getInstance().getScreenMirrorManager().isMirroring()) {
            return;
        }

        //当手机软件没有处于麦克风/镜像采集的状态下，不显示通知
        if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.IDLE) {
            return;
        }

        //客户有自己定义通知栏
        if (mIMirroringNotificationFactory != null) {
            Notification notification = mIMirroringNotificationFactory
                    .createNotificationForForegroundService(isMirroring);
            // startForeground ties the factory's notification to the given service under the
            // shared ID, which also makes that service a foreground service.
            foregroundService.startForeground(NOTIFICAIONT_ID, notification);

            return;
        }


        // Only O and above build a notification in this method. On lower SDKs, once past the
        // guards, it neither posts anything nor calls startForeground.
        Notification.Builder builder;
        //不同的版本，构造方法不一样，需要判断一下
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(getNotificationChannel());
            builder = new Notification.Builder(ScreenShare.getInstance().getContext(), CHANNEL_ID);
            addAction(ScreenShare.getInstance().getContext(), builder, isMirroring);

            if (isMirroring) {
                builder.setContentText(String.format(ScreenShare.getInstance().getContext().getString(
                        R.string.notification_mirroring), mDeviceSsid));
            } else {
                builder.setContentText(ScreenShare.getInstance().getContext().getResources()
                        .getString(R.string.notification_click_mirror));
            }
            //添加之后不会每次提示通知
            builder.setOnlyAlertOnce(true);
            //设置小图标（前台服务通知使用应用图标）
            builder.setSmallIcon(getAppIcon(ScreenShare.getInstance().getContext()))
                    //设置通知标题
                    .setContentTitle(getAppName(ScreenShare.getInstance().getContext()))
                    .build();

            // Unlike the other overload, the icon and title come from the package's application
            // info through getAppIcon and getAppName, not from fixed resources.
            foregroundService.startForeground(NOTIFICAIONT_ID, builder.build());
        }
    }


    /**
     * 展示普通通知栏
     */
    public void showNormalNotification(Class<?> intentActivity) {
        // Stricter than the mirroring guards: notifications must be enabled and a notification
        // activity must be set, whatever the mirroring state.
        if (!ScreenShare.getInstance().isShowNotification() || ScreenShare.getInstance().getNotificationActivity() == null) {
            return;
        }

        //当手机软件没有处于麦克风/镜像采集的状态下，不显示通知
        if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.IDLE) {
            return;
        }

        Notification.Builder builder;
        //不同的版本，构造方法不一样，需要判断一下
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(getNotificationChannel());
            builder = new Notification.Builder(ScreenShare.getInstance().getContext(), CHANNEL_ID);
        } else {
            // Below O there is no channel, so maximum priority is what keeps the notification
            // visible in the status bar.
            builder = new Notification.Builder(ScreenShare.getInstance().getContext());
            //设置优先级为max 则可以在状态栏上显示
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        //加了一个跳转页面的功能
        if (intentActivity != null) {
            //这里的Activity是点击通知后跳转的界面
            Intent intent = new Intent(ScreenShare.getInstance().getContext(), intentActivity);
            intent.putExtra(EXTRA_OPEN_APP_FROM_NOTIFICATION, true);
            // The tap target is the intentActivity argument, even though the guard above checked
            // ScreenShare's notification activity.
            PendingIntent pi = PendingIntent.getActivity(ScreenShare.getInstance().getContext(), REQUEST_CODE,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pi);
        }

        //添加之后不会每次提示通知
        builder.setOnlyAlertOnce(true);
        //设置小图标
        builder.setSmallIcon(getAppIcon(ScreenShare.getInstance().getContext()))
                //设置通知标题
                .setContentTitle(getAppName(ScreenShare.getInstance().getContext()))
                .setContentText(ScreenShare.getInstance().getContext().getString(R.string.notification_return_app))
                .build();

        // Shares the ID with the mirroring notification, so it replaces any mirroring notification
        // this helper showed.
        mNotificationManager.notify(NOTIFICAIONT_ID, builder.build());
    }

    /**
     * Reads the icon resource ID from this package's own application info; on any exception it
     * logs and falls through to the failure value.
     */
    private int getAppIcon(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0);
            return applicationInfo.icon;
        } catch (Exception e) {
            e.printStackTrace();
            //走到了这里，说明程序没有app icon，因为调用startForeground(new notification)的时候是不能没有app icon的，所以程序应该不能走到这里
            RLog.d(TAG, "如果程序走到这里说明凉了");
        }

        // Callers pass this failure value straight to setSmallIcon.
        return -1;
    }

    /**
     * Looks up the label resource ID and loads its string. If either step throws, for example
     * getString with a labelRes of 0 when the label is a literal string, it returns null.
     */
    private String getAppName(Context context) {
        String appName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appName;
    }

    private static final int REQUEST_CODE = 1;

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addAction(@NonNull Context context, @NonNull Notification.Builder builder, boolean isMirroring) {
        // Stays null when no notification activity is set; the open-app button added at the end
        // then carries a null intent.
        PendingIntent pi = null;
        if (ScreenShare.getInstance().getNotificationActivity() != null) {
            //这里的Activity是点击通知后跳转的界面
            Intent intent = new Intent(context, ScreenShare.getInstance().getNotificationActivity());
            intent.putExtra(EXTRA_OPEN_APP_FROM_NOTIFICATION, true);
            pi = PendingIntent.getActivity(context, REQUEST_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pi);
        }

        Notification.Action.Builder action;
        if (isMirroring) {
            // setPackage limits delivery of the broadcast to receivers inside this app.
            Intent intent = new Intent(ACTION_STOP_MIRROR).setPackage(context.getPackageName());
            // The request code comes from uptime, so each call asks for a PendingIntent with a new
            // code. The broadcast carries only the action string, to this app alone.
            PendingIntent stopCastPi = PendingIntent.getBroadcast(context,
                    (int) SystemClock.uptimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            action = new Notification.Action.Builder(null, context.getString(R.string.notification_stop_mirror),
                    stopCastPi);

            builder.addAction(action.build());
        } else {
            // Mirrors the stop branch, but uses the start action string and start label.
            Intent intent = new Intent(ACTION_START_MIRROR).setPackage(context.getPackageName());
            PendingIntent startCastPi = PendingIntent.getBroadcast(context,
                    (int) SystemClock.uptimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            action = new Notification.Action.Builder(null, context.getString(R.string.notification_start_mirror),
                    startCastPi);

            builder.addAction(action.build());
        }

        // Always added last, after the start or stop button, so the notification carries two
        // buttons in that order.
        action = new Notification.Action.Builder(null, context.getString(R.string.notification_open_app), pi);

        builder.addAction(action.build());
    }

    /**
     * 关闭通知
     */
    public void dismissNotification() {
        // On O and above, deleting the channel also clears its notifications. The show methods
        // register it again on their next call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.deleteNotificationChannel(CHANNEL_ID);
        }

        mNotificationManager.cancel(NOTIFICAIONT_ID);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel getNotificationChannel() {
        // The cached object is reused even after dismissNotification deleted the channel from the
        // system; createNotificationChannel registers it again. High importance lets the
        // notification make sound and appear as a heads-up.
        if (mNotificationChannel == null) {
            mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
        }

        return mNotificationChannel;
    }


    /**
     * 通知工厂
     */
    public interface IMirroringNotificationFactory {
        /**
         * 创建通知
         *
         * @param isMirroring true为正在镜像，false为未镜像
         * @return 创建的通知
         */
        Notification createNotification(boolean isMirroring);

        /**
         * 创建通知(前台服务使用)
         *
         * @param isMirroring true为正在镜像，false为未镜像
         * @return 创建的通知
         */
        Notification createNotificationForForegroundService(boolean isMirroring);
    }
}
