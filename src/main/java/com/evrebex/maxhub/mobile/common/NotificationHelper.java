/*
 * Posts, replaces and clears the app's single screen-share status notification through a lazily
 * created singleton. Each show method first checks the ScreenShare notification flag and returns
 * while the share status is IDLE. It then either asks an installed IMirroringNotificationFactory
 * for the notification or builds one itself, branching on API level. Built notifications share one
 * channel, one ID and a content intent that reopens the ScreenShare notification activity, and
 * addAction supplies the start or stop broadcast button plus an open-app button. init should run
 * before any show so that the mirroring text carries the device SSID; otherwise the SSID is empty.
 */
package com.evrebex.maxhub.mobile.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;

import com.evrebex.maxhub.mobile.assistant.R;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;

public class NotificationHelper {

    private static final String TAG = "NotificationHelper";
    /**
     * These are the action strings of the implicit broadcasts sent by the stop and start buttons
     * built in addAction.
     */
    public static final String ACTION_STOP_MIRROR = "action_stop_mirror";
    public static final String ACTION_START_MIRROR = "action_start_mirror";
    /**
     * Every intent in this class that opens the notification activity sets this extra to true, so
     * the launched activity can read it to tell that the notification opened it.
     */
    public static final String EXTRA_OPEN_APP_FROM_NOTIFICATION = "extra_open_app_from_notification";
    private static final String CHANNEL_ID = "maxhubmobile_id";
    private static final String CHANNEL_NAME = "maxhubmobile_name";
    /**
     * Every notify and startForeground call uses this ID, so each new notification replaces the
     * previous one, and cancel clears it.
     */
    private static final int NOTIFICAIONT_ID = 1024;
    private static volatile NotificationHelper sInstance;
    /**
     * The SSID goes into the mirroring text through String.format and stays empty until init is
     * called.
     */
    private String mDeviceSsid = "";
    private NotificationManager mNotificationManager;

    private NotificationChannel mNotificationChannel = null;

    private IMirroringNotificationFactory mIMirroringNotificationFactory;

    /**
     * The NotificationManager comes from the ScreenShare context, so that context must exist
     * before the first getInstance call.
     */
    private NotificationHelper() {
        mNotificationManager = (NotificationManager) ScreenShare.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * This uses double-checked locking, and the volatile field makes other threads see a fully
     * constructed instance.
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

    public void init(String deviceSsid) {
        this.mDeviceSsid = deviceSsid;
    }

    public void setIMirroringNotificationFactory(IMirroringNotificationFactory mirroringNotificationFactory) {
        mIMirroringNotificationFactory = mirroringNotificationFactory;
    }

    /**
     * An installed factory takes precedence over every built-in path. On API 26 and above the
     * channel is registered and the builder gets the content intent and actions. On API 24 and 25,
     * maximum priority replaces the channel. Below API 24, only a mirroring notification is built
     * here, with a plain content intent and no actions. The not-mirroring case goes to
     * showNormalNotification, which also requires the notification activity to be set.
     */
    public void showMirroringNotification(boolean isMirroring) {
        if (!ScreenShare.getInstance().isShowNotification()) {
            return;
        }
        if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.IDLE) {
            return;
        }

        if (mIMirroringNotificationFactory != null) {
            Notification notification = mIMirroringNotificationFactory.createNotification(isMirroring);
            mNotificationManager.notify(NOTIFICAIONT_ID, notification);
            return;
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering the same channel ID again does not add a second channel, so this call
            // runs on every show.
            mNotificationManager.createNotificationChannel(getNotificationChannel());

            builder = new Notification.Builder(ScreenShare.getInstance().getContext(), CHANNEL_ID);
            addAction(ScreenShare.getInstance().getContext(), builder, isMirroring);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder = new Notification.Builder(ScreenShare.getInstance().getContext());
            builder.setPriority(Notification.PRIORITY_MAX);
            addAction(ScreenShare.getInstance().getContext(), builder, isMirroring);
        } else {
            if (isMirroring) {
                builder = new Notification.Builder(ScreenShare.getInstance().getContext());
                builder.setPriority(Notification.PRIORITY_MAX);

                if (ScreenShare.getInstance().getNotificationActivity() != null) {
                    Intent intent = new Intent(ScreenShare.getInstance().getContext(),
                            ScreenShare.getInstance().getNotificationActivity());
                    intent.putExtra(EXTRA_OPEN_APP_FROM_NOTIFICATION, true);
                    builder.setContentIntent(PendingIntent.getActivity(
                            ScreenShare.getInstance().getContext(), 1, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
                }
            } else {
                showNormalNotification(ScreenShare.getInstance().getNotificationActivity());
                return;
            }
        }

        if (isMirroring) {
            // The mirroring string resource is used as a format pattern, with the SSID as its
            // argument.
            builder.setContentText(String.format(ScreenShare.getInstance().getContext().getString(R.string.notification_mirroring), mDeviceSsid));
        } else {
            builder.setContentText(ScreenShare.getInstance().getContext().getResources().getString(R.string.notification_click_mirror));
        }
        // The same ID is reposted on each state change, so alert-once stops the updates after the
        // first from alerting again.
        builder.setOnlyAlertOnce(true);
        Notification notification = builder
                .setSmallIcon(R.mipmap.ic_launcher_app)
                .setContentTitle(ScreenShare.getInstance().getContext().getResources().getString(com.calbetro.yuvlib.R.string.app_name))
                .build();
        mNotificationManager.notify(NOTIFICAIONT_ID, builder.build());
    }

    /**
     * This builds the same content as the other overload but hands it to Service.startForeground,
     * which promotes the given service. Below API 26 it returns before building anything, so this
     * call does not move the service to the foreground there. With a factory installed, the
     * factory's foreground variant is used on every API level.
     */
    public void showMirroringNotification(Service service, boolean isMirroring) {
        if (!ScreenShare.getInstance().isShowNotification()) {
            return;
        }
        if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.IDLE) {
            return;
        }

        if (mIMirroringNotificationFactory != null) {
            Notification notification = mIMirroringNotificationFactory.createNotificationForForegroundService(isMirroring);
            service.startForeground(NOTIFICAIONT_ID, notification);
            return;
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(getNotificationChannel());

            builder = new Notification.Builder(ScreenShare.getInstance().getContext(), CHANNEL_ID);
            addAction(ScreenShare.getInstance().getContext(), builder, isMirroring);
        } else {
            return;
        }

        if (isMirroring) {
            builder.setContentText(String.format(ScreenShare.getInstance().getContext().getString(R.string.notification_mirroring), mDeviceSsid));
        } else {
            builder.setContentText(ScreenShare.getInstance().getContext().getResources().getString(R.string.notification_click_mirror));
        }
        builder.setOnlyAlertOnce(true);
        Notification notification = builder
                .setSmallIcon(R.mipmap.ic_launcher_app)
                .setContentTitle(ScreenShare.getInstance().getContext().getResources().getString(com.calbetro.yuvlib.R.string.app_name))
                .build();
        service.startForeground(NOTIFICAIONT_ID, builder.build());
    }

    /**
     * Builds a notification with the return-to-app text and no actions. Besides the usual guards,
     * ScreenShare must have a notification activity, but the content intent targets the class
     * passed in, which can be a different one. A null argument gives a notification with no tap
     * target.
     */
    public void showNormalNotification(Class<?> notificationActivityClz) {
        if (!ScreenShare.getInstance().isShowNotification()) {
            return;
        }
        if (ScreenShare.getInstance().getNotificationActivity() == null) {
            return;
        }
        if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.IDLE) {
            return;
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(getNotificationChannel());

            builder = new Notification.Builder(ScreenShare.getInstance().getContext(), CHANNEL_ID);
        } else {
            builder = new Notification.Builder(ScreenShare.getInstance().getContext());
            // Builders before API 26 have no channel, so priority is set directly here instead of
            // through channel importance.
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        if (notificationActivityClz != null) {
            Intent intent = new Intent(ScreenShare.getInstance().getContext(),
                    notificationActivityClz);
            intent.putExtra(EXTRA_OPEN_APP_FROM_NOTIFICATION, true);
            builder.setContentIntent(PendingIntent.getActivity(
                    ScreenShare.getInstance().getContext(), 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }

        builder.setOnlyAlertOnce(true);
        Notification notification = builder
                .setSmallIcon(R.mipmap.ic_launcher_app)
                .setContentTitle(ScreenShare.getInstance().getContext().getString(com.calbetro.yuvlib.R.string.app_name))
                .setContentText(ScreenShare.getInstance().getContext().getString(R.string.notification_return_app))
                .build();
        mNotificationManager.notify(NOTIFICAIONT_ID, builder.build());
    }

    /**
     * Sets the content intent, then adds two actions: stop when mirroring or start otherwise,
     * followed by open app. The open-app intent uses request code 1 with FLAG_UPDATE_CURRENT, so
     * it updates any existing PendingIntent for the same activity with that code.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addAction(Context context, Notification.Builder builder, boolean isMirroring) {
        PendingIntent pentOpenApp = null;
        if (ScreenShare.getInstance().getNotificationActivity() != null) {
            Intent intent = new Intent(context, ScreenShare.getInstance().getNotificationActivity());
            intent.putExtra(EXTRA_OPEN_APP_FROM_NOTIFICATION, true);
            pentOpenApp = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pentOpenApp);
        }

        if (isMirroring) {
            Intent stopIntent = new Intent(ACTION_STOP_MIRROR);
            // A request code taken from uptimeMillis gives each broadcast PendingIntent a distinct
            // identity. As a result, FLAG_UPDATE_CURRENT does not rewrite one that an earlier
            // notification already holds.
            PendingIntent pentStop = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(), stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Action action = new Notification.Action.Builder(null, context.getString(R.string.notification_stop_mirror), pentStop).build();
            builder.addAction(action);
        } else {
            Intent startIntent = new Intent(ACTION_START_MIRROR);
            PendingIntent pentStart = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(), startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Action action = new Notification.Action.Builder(null, context.getString(R.string.notification_start_mirror), pentStart).build();
            builder.addAction(action);
        }

        // pentOpenApp stays null when no notification activity is set, and the action is still
        // added with it.
        Notification.Action action = new Notification.Action.Builder(null, context.getString(R.string.notification_open_app),
                pentOpenApp).build();
        builder.addAction(action);
    }

    /**
     * On API 26 and above the channel is deleted before the cancel, and the cached channel object
     * lets the next show register it again. When the notification flag is false, this method
     * cancels nothing.
     */
    public void dismissNotification() {
        if (!ScreenShare.getInstance().isShowNotification()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.deleteNotificationChannel(CHANNEL_ID);
        }
        mNotificationManager.cancel(NOTIFICAIONT_ID);
    }

    /**
     * The channel object is created once with high importance and then reused; this needs API 26.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel getNotificationChannel() {
        if (mNotificationChannel == null) {
            mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        }
        return mNotificationChannel;
    }

    /**
     * Lets callers supply custom notifications. createNotification feeds
     * NotificationManager.notify and createNotificationForForegroundService feeds startForeground.
     * Both use the shared ID and are called only after the flag and IDLE checks pass.
     */
    public interface IMirroringNotificationFactory {
        Notification createNotification(boolean isMirroring);

        Notification createNotificationForForegroundService(boolean isMirroring);
    }
}
