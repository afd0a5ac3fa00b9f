/*
 * Walks a first run against a running display. The experience plan comes first; confirming it
 * lists the permissions and requests location. A row removed from the permission list must
 * disappear from both the adapter and the RecyclerView. After cancel and a granted permission, the
 * Share tab shows the Wi-Fi line and the connect button. Connected by air code, the Control, App
 * and Share tabs then replace one another's content while HomeActivity stays on top.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.display.Display;
import com.evrebex.maxhub.mobile.assistant.R;
import com.evrebex.maxhub.mobile.assistant.base.BaseAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * The app starts as the host starts it; a first run asks for the experience plan, then lists the
 * permissions and asks for location; the Share tab shows the Wi-Fi; with a display connected the
 * three tabs switch.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FirstRunTest {
    private final Display mDisplay = new Display();

    @After
    public void tearDown() {
        mDisplay.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void firstRunThenTabs() throws Exception {
        mDisplay.start();
        AppHost host = new AppHost();
        Activity home = host.launch();
        // The title text starts with a line break.
        assertEquals("\n" + home.getString(R.string.user_experience_plan), text(host, "tvTitle"));

        host.tap("tvConfirm");
        assertTrue(host.dump().contains(home.getString(R.string.common_permission_location_title)));
        // The last permission request must be exactly the location set the home screen declares.
        assertArrayEquals(HomeActivity.Companion.getPERMISSION_GETLOCATION(),
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // a row taken off the list leaves it
        RecyclerView rows = (RecyclerView) host.find(host.screen(), "rcPermissions");
        BaseAdapter<Object> adapter = (BaseAdapter<Object>) rows.getAdapter();
        int count = adapter.getItemCount();
        adapter.removeData(adapter.getAllData().get(0));
        // Half a second for the list to lay out again, so the child count below matches the data.
        host.pump(Duration.ofMillis(500));
        assertEquals(count - 1, adapter.getItemCount());
        assertEquals(count - 1, rows.getChildCount());
        host.tap("tvCancel");
        host.answerPermissions(true);
        // With the permission granted, the Share tab shows the current Wi-Fi line.
        assertEquals(home.getString(R.string.home_connect_current_wifi) + " MeetingRoom", text(host, "tvHomeCurrentWifi"));
        assertEquals(home.getString(R.string.home_connect_tv), text(host, "btnHomeConnectTv"));

        // the Control and App tabs need a display
        assertTrue(host.connectByAirCode(mDisplay.getAirCode()));
        host.tap("tvHomeControl");
        host.answerPermissions(true); // the Control tab asks for the microphone
        assertNotNull(host.find(host.screen(), "tvRemoteControl"));
        // The Control tab takes the Share content's place, so the connect button is gone.
        assertNull(host.find(host.screen(), "btnHomeConnectTv"));
        host.tap("tvHomeApp");
        assertNotNull(host.find(host.screen(), "rvAppList"));
        host.tap("tvHomeShare");
        // Back on Share, the connect button returns, and HomeActivity is still the top activity.
        assertNotNull(host.find(host.screen(), "btnHomeConnectTv"));
        assertTrue(host.top() instanceof HomeActivity);
    }

    /**
     * Fails with a NullPointerException if no view with that id is on screen.
     */
    private static String text(AppHost host, String idName) {
        return ((TextView) host.find(host.screen(), idName)).getText().toString();
    }
}
