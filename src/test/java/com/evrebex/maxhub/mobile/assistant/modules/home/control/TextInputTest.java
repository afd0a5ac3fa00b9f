package com.evrebex.maxhub.mobile.assistant.modules.home.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlTextEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * J12: the keyboard button opens the text screen; what is typed reaches the display once typing pauses.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TextInputTest {
    private ConnectedToDisplay mRun;

    @Before
    public void setUp() throws Exception {
        mRun = new ConnectedToDisplay();
    }

    @After
    public void tearDown() {
        mRun.close();
    }

    @Test
    public void typedTextReachesTheDisplay() {
        AppHost host = mRun.host;
        host.tap("tvHomeControl");
        host.tap("ivTopKeyboard");
        assertTrue(host.top() instanceof WirelessControlTextEditActivity);
        EditText input = (EditText) host.find(host.screen(), "etTextInput");
        input.setText("Hello");
        input.append(" room");
        mRun.expect("http text \"Hello room\" -> typed");
        assertFalse(mRun.output().contains("\"Hello\""));
    }
}
