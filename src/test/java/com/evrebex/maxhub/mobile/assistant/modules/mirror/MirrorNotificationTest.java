/*
 * Starts a screen mirror, goes back home and works the mirroring notification through its pending
 * intents. The test checks the button titles and that every intent is immutable, with the stop
 * intent's package set to the app. It then checks that the second action brings the app's share
 * screen to front. The first action must stop the mirror and turn that button into a start button.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evrebex.maxhub.mobile.modules.R;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * While the screen is mirrored, the mirroring notification returns to the app and stops the
 * mirror.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MirrorNotificationTest extends ConnectedCase {
    @Test
    public void notificationReturnsToTheAppAndStopsMirroring() throws Exception {
        host.tap("llHomeScreenMirror");
        // The wait ends only once the display counts this phone as mirroring.
        assertTrue(host.pumpUntil(() -> display.getMirroringPhones() == 1, Duration.ofSeconds(10)));
        host.top().onBackPressed();
        host.pump(Duration.ofMillis(500));
        assertEquals("HomeActivity", host.top().getClass().getSimpleName());

        // The first action stops the mirror and the second reopens the app.
        Notification.Action[] actions = notification().actions;
        assertEquals(host.app.getString(R.string.notification_stop_mirror), actions[0].title.toString());
        // no other app can fill in or redirect what the buttons send
        assertEquals(host.app.getPackageName(), shadowOf(actions[0].actionIntent).getSavedIntent().getPackage());
        for (Notification.Action action : actions) {
            assertTrue(shadowOf(action.actionIntent).isImmutable());
        }
        actions[1].actionIntent.send();
        // Sending is asynchronous, so the looper runs before the top activity is checked.
        host.pump(Duration.ofMillis(500));
        assertEquals("ScreenShareActivity", host.top().getClass().getSimpleName());

        // The notification is read again, since the app reposts it and older action objects may be
        // stale.
        notification().actions[0].actionIntent.send();
        assertTrue(host.pumpUntil(() -> display.getMirroringPhones() == 0, Duration.ofSeconds(5)));
        assertEquals(ScreenShareStatus.CONNECTED, ScreenShare.getInstance().getStatus());
        // After the stop the same button offers to start mirroring again.
        assertEquals(host.app.getString(R.string.notification_start_mirror),
                notification().actions[0].title.toString());
    }

    /**
     * Looks the notification up by the id 1024 under which the app posts it, reading it fresh on
     * each call.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1024);
    }
}
