/*
 * Presses each key of the Control tab and checks that the display prints the matching key line.
 * The power key goes through its confirm dialog. The touch pad is then swiped once in touch mode
 * and once in mouse mode. The microphone permission is granted first, so the tab opens without its
 * permission request.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.control;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.mobile.assistant.R;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.ConnectedCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * The Control tab's keys, power with its confirm, and the touch and mouse pads reach the display.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KeyRemoteTest extends ConnectedCase {
    @Test
    public void keysAndPadsReachTheDisplay() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.tap("tvHomeControl");
        // The arrow and OK keys get separate down and up touches at the view centre, as a finger
        // press would.
        for (String arrow : new String[]{"ivCenterTop", "ivCenterRight", "ivCenterBottom", "ivCenterLeft", "ivCenterOk"}) {
            host.touch(arrow, ACTION_DOWN, 0.5f, 0.5f);
            host.touch(arrow, ACTION_UP, 0.5f, 0.5f);
        }
        for (String key : new String[]{"ivBottomHome", "ivBottomBack", "ivBottomMenu", "ivBottomVoiceAdd", "ivBottomVoiceReduce"}) {
            host.tap(key);
        }
        host.tap("ivTopPower");
        // Power first shows a confirm text; nothing for POWER is expected until tvPopConfirm is
        // tapped.
        assertEquals(host.app.getString(R.string.shutdown_confirm_tips),
                ((TextView) host.find(host.screen(), "tvPopContent")).getText().toString());
        host.tap("tvPopConfirm");
        expect("key DPAD_UP", "key DPAD_RIGHT", "key DPAD_DOWN", "key DPAD_LEFT", "key DPAD_CENTER", "key HOME",
                "key BACK", "key MENU", "key VOLUME_UP", "key VOLUME_DOWN", "key POWER");

        host.pump(Duration.ofSeconds(1));
        host.tap("tvModeTouch");
        swipe(host);
        // The pad fractions map onto a 1920×1080 screen. For example, 0.25 of 1920 is 480 and 0.25
        // of 1080 is 270, and 0.75 and 0.6 give 1440,648.
        expect("key touch mode", "touch down 480,270 #0", "touch move 960,432 #0", "touch up 1440,648 #0");

        host.pump(Duration.ofSeconds(1));
        host.tap("tvModeMouse");
        swipe(host);
        // Only down and up are demanded in mouse mode; a move line between them is neither
        // required nor ruled out.
        expect("key mouse mode", "touch down 480,270 #0", "touch up 1440,648 #0");
    }

    /**
     * One stroke across the pad, as a down, a move and an up at growing fractions of its size.
     */
    private static void swipe(AppHost host) {
        host.touch("touchPad", ACTION_DOWN, 0.25f, 0.25f);
        host.touch("touchPad", ACTION_MOVE, 0.5f, 0.4f);
        host.touch("touchPad", ACTION_UP, 0.75f, 0.6f);
    }
}
