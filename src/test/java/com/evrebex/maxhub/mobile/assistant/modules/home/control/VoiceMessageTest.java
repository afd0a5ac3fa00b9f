package com.evrebex.maxhub.mobile.assistant.modules.home.control;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.mobile.assistant.R;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.ConnectedCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Holding the audio button records, counts down and sends the recording to the display; a tap
 * is too short.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VoiceMessageTest extends ConnectedCase {
    @Test
    public void heldButtonSendsTheRecording() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.tap("tvHomeControl");
        host.touch("ivBottomAudio", ACTION_DOWN, 0.5f, 0.5f);
        host.touch("ivBottomAudio", ACTION_UP, 0.5f, 0.5f);
        assertEquals(host.app.getString(R.string.wireless_control_audio_record_short_tip), pop(host));
        host.pump(Duration.ofSeconds(2));

        host.touch("ivBottomAudio", ACTION_DOWN, 0.5f, 0.5f);
        host.pump(Duration.ofSeconds(2));
        String countdown = host.app.getString(R.string.wireless_control_audio_record_left_tip, 10);
        // the countdown comes 10 s into the recording: the clock of the main looper runs on at once
        for (int i = 0; i < 120 && !countdown.equals(pop(host)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(countdown, pop(host));
        host.touch("ivBottomAudio", ACTION_UP, 0.5f, 0.5f);
        expect("http voice audio_record.", "-> 200 played");
        String sent = host.app.getString(R.string.wireless_control_audio_record_send_suc);
        assertTrue(host.pumpUntil(() -> sent.equals(pop(host)), Duration.ofSeconds(20)));
    }

    @Test
    public void cancelledGestureRecordsNothing() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.tap("tvHomeControl");
        cancelEndsTheRecording(host);
    }

    /**
     * On the audio button of the screen shown (the Control tab, or the control screen of the
     * floating button): a gesture that the system cancels while recording ends the recording.
     */
    public static void cancelEndsTheRecording(AppHost host) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        host.touch("ivBottomAudio", ACTION_DOWN, 0.5f, 0.5f);
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(host.app.getString(R.string.wireless_control_audio_record_tip), pop(host));
        host.touch("ivBottomAudio", ACTION_CANCEL, 0.5f, 0.5f);
        looper.idleFor(Duration.ofSeconds(12)); // past the start of the countdown
        assertNull(pop(host));
    }

    private static String pop(AppHost host) {
        PopupWindow pop = shadowOf(host.app).getLatestPopupWindow();
        return pop == null || !pop.isShowing() ? null
                : ((TextView) pop.getContentView().findViewById(R.id.tvPop)).getText().toString();
    }
}
