package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.display.Display;
import com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.WirelessControlActivity;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

/**
 * J18: with overlay permission the app shows its floating button; the button opens the control
 * screen, whose keys and touch pad reach the connected display.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FloatControlTest {
    private final PrintStream mStdout = System.out;
    private final ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
    private final Display mDisplay = new Display();

    @After
    public void tearDown() {
        mDisplay.stop();
        System.setOut(mStdout);
    }

    @Test
    public void floatingButtonOpensControl() throws Exception {
        System.setOut(new PrintStream(new TeeStream(mStdout, mOutput), true));
        mDisplay.start();
        ShadowSettings.setCanDrawOverlays(true);
        AppHost host = new AppHost();
        host.launch();
        host.tap("tvConfirm");
        host.tap("tvCancel");
        host.tap("btnHomeConnectTv");
        host.tap("tvAircodeConnect");
        ((TextView) host.find(host.screen(), "pinCodeView")).setText(mDisplay.getAirCode());
        host.tap("btnConnectDevice");
        until(host, () -> ScreenShare.getInstance().getStatus() == ScreenShareStatus.CONNECTED && overlay(host) != null);

        View button = overlay(host);
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        host.pump(Duration.ofMillis(500));
        assertTrue(host.top() instanceof WirelessControlActivity);
        assertEquals(null, overlay(host));

        host.tap("ivBottomHome");
        host.tap("tvModeTouch");
        touch(host.find(host.screen(), "touchPathView"), MotionEvent.ACTION_DOWN);
        touch(host.find(host.screen(), "touchPathView"), MotionEvent.ACTION_UP);
        until(host, () -> mOutput.toString().contains("touch up"));
        String heard = mOutput.toString();
        assertTrue(heard, heard.matches("(?s).*key HOME.*key touch mode.*touch down.*touch up.*"));
    }

    private static View overlay(AppHost host) {
        List<View> windows = host.windows();
        View top = windows.get(windows.size() - 1);
        return ((WindowManager.LayoutParams) top.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY ? top : null;
    }

    /** A finger on the middle of the view, as the window manager hands it on: to the view's window. */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    private static void until(AppHost host, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) host.pump(Duration.ofMillis(100));
    }

    private static class TeeStream extends java.io.OutputStream {
        private final PrintStream mOut;
        private final ByteArrayOutputStream mCopy;

        TeeStream(PrintStream out, ByteArrayOutputStream copy) {
            mOut = out;
            mCopy = copy;
        }

        @Override
        public synchronized void write(int b) {
            mOut.write(b);
            mCopy.write(b);
        }
    }
}
