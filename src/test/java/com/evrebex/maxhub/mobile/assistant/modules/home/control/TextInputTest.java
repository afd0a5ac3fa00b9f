/*
 * Opens the text-entry screen from the Control tab and types Hello and then room in quick
 * succession. It checks that the display receives the joined text in one send and never receives
 * the partial word.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import com.evrebex.maxhub.mobile.assistant.modules.mirror.ConnectedCase;
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlTextEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The keyboard button opens the text screen; what is typed reaches the display once typing pauses.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TextInputTest extends ConnectedCase {
    @Test
    public void typedTextReachesTheDisplay() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.tap("tvHomeControl");
        host.tap("ivTopKeyboard");
        assertTrue(host.top() instanceof WirelessControlTextEditActivity);
        EditText input = (EditText) host.find(host.screen(), "etTextInput");
        // Both edits come before any pause, so only one send of the final text is expected.
        input.setText("Hello");
        input.append(" room");
        expect("http text \"Hello room\" -> typed");
        // The quoted partial text must appear nowhere in the output, which also holds the app's
        // own prints.
        assertFalse(output().contains("\"Hello\""));
    }
}
