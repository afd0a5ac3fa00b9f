/*
 * Runs the app's screen-mirror flow against the display that ConnectedCase connects it to, with
 * the ScreenShare singleton as the shared state that status() and listeners() read. The display
 * first refuses, so the session stays CONNECTED with no phone mirroring. Once it allows, the test
 * checks the SDK status, the display's mirroring count, the progress text and a posted
 * notification. Mirroring is then stopped twice, from the start button and by a command from the
 * display, and each stop must bring back CONNECTED and the start-cast text. Leaving the screen
 * must unregister it from the mirror manager.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.evrebex.maxhub.mobile.assistant.R;
import com.evrebex.maxhub.screensharesdk.MirrorManager;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;
import com.evrebex.maxhub.screensharesdk.common.utils.ListenerHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * Share tab → screen mirror against the display stand-in: refused once by the display's user,
 * then allowed; the mirroring service shows its notification; stop from the button and from the
 * display.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScreenMirrorTest extends ConnectedCase {
    @Test
    public void mirrorsTheScreen() {
        // While the display denies, the tap opens ScreenShareActivity but the share is refused, so
        // the session stays CONNECTED and the display counts zero mirroring phones.
        display.setDenyAudit(true);
        host.tap("llHomeScreenMirror");
        host.pump(Duration.ofSeconds(2));
        assertEquals("ScreenShareActivity", host.top().getClass().getSimpleName());
        assertEquals(ScreenShareStatus.CONNECTED, status());
        assertEquals(0, display.getMirroringPhones());

        display.setDenyAudit(false);
        // One second is above the button's 800 ms window, so this tap is not silently dropped.
        host.pump(Duration.ofSeconds(1)); // the button drops taps within 800 ms of the last
        host.tap("btnStartShare");
        // Both ends are polled separately, within 10 s each: first the SDK status, then the
        // display's own count.
        assertTrue(host.pumpUntil(() -> status() == ScreenShareStatus.SCREEN_MIRRORING, Duration.ofSeconds(10)));
        assertTrue(host.pumpUntil(() -> display.getMirroringPhones() == 1, Duration.ofSeconds(10)));
        assertEquals(text(R.string.mirror_suc_tips), text("tvProcessDesc"));
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Mirroring must have posted a notification under id 1024, looked up through Robolectric's
        // shadow of the app's NotificationManager.
        assertNotNull(shadowOf(notifications).getNotification(1024));

        // Pause again so that the stop tap falls outside the 800 ms window.
        host.pump(Duration.ofSeconds(1));
        host.tap("btnStartShare");
        // Stopping ends the display's mirroring but keeps the session, so the status returns to
        // CONNECTED and not to a disconnected state.
        assertTrue(host.pumpUntil(() -> display.getMirroringPhones() == 0, Duration.ofSeconds(5)));
        assertEquals(ScreenShareStatus.CONNECTED, status());
        // the released encoders' threads end
        assertTrue(host.pumpUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("VideoEncoder")), Duration.ofSeconds(5)));
        assertEquals(text(R.string.common_start_cast), text("tvProcessDesc"));

        host.pump(Duration.ofSeconds(1));
        host.tap("btnStartShare");
        assertTrue(host.pumpUntil(() -> status() == ScreenShareStatus.SCREEN_MIRRORING, Duration.ofSeconds(10)));
        // A stop sent from the display's side must also return the session to CONNECTED. The
        // progress text may change after the status does, so it is polled too.
        display.command("stop-mirror");
        assertTrue(host.pumpUntil(() -> status() == ScreenShareStatus.CONNECTED, Duration.ofSeconds(5)));
        assertTrue(host.pumpUntil(() -> text(R.string.common_start_cast).equals(text("tvProcessDesc")), Duration.ofSeconds(5)));

        // left, the screen no longer listens to the mirror
        Activity screen = host.top();
        screen.onBackPressed();
        // The 300 ms pump lets the back press finish the activity and unregister it before the
        // listener list is read.
        host.pump(Duration.ofMillis(300));
        assertFalse(listeners(ScreenShare.getInstance().getScreenMirrorManager()).contains(screen));
    }

    /** Who listens to this mirror. */
    static List<?> listeners(MirrorManager mirror) {
        // Reads the private field mListenerHandler through Robolectric's ReflectionHelpers, so
        // this breaks if that field is renamed.
        return ReflectionHelpers.<ListenerHandler<?>>getField(mirror, "mListenerHandler").getListeners();
    }

    private static ScreenShareStatus status() {
        return ScreenShare.getInstance().getStatus();
    }

    /**
     * Looks up a string resource by id, for comparison with what the screen shows.
     */
    private String text(int id) {
        return host.app.getString(id);
    }

    private String text(String idName) {
        // Finds the view by its id name on the current screen; the cast fails if that view is not
        // a TextView.
        return ((TextView) host.find(host.screen(), idName)).getText().toString();
    }
}
