package com.evrebex.maxhub.mobile.assistant.modules.home.control;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.display.Display;
import com.evrebex.maxhub.mobile.assistant.modules.home.HomeActivity;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * For the control tests: the display stand-in in this JVM on its usual ports (tests run under the
 * display lock), its output kept so that a test reads what it received as a user reads a run; and
 * the app started by the host and connected to it by air code as a user does it.
 */
final class ConnectedToDisplay {
    final AppHost host;
    final Display display;
    private final PrintStream mStdout = System.out;
    private final ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
    /** Where the next expect() starts reading the display's output. */
    private int mRead;

    ConnectedToDisplay(String... displayFlags) throws IOException {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                mStdout.write(b);
                mOutput.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                mStdout.write(b, off, len);
                mOutput.write(b, off, len);
            }
        }, true));
        display = new Display(displayFlags);
        display.start();
        host = new AppHost();
        // the user has let the app use the microphone (else the Control tab asks first)
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.launch();
        host.pump(Duration.ofSeconds(1));
        host.tap("tvConfirm"); // the experience plan
        host.tap("tvCancel"); // the permission list
        host.tap("btnHomeConnectTv");
        host.tap("tvAircodeConnect");
        ((TextView) host.find(host.screen(), "pinCodeView")).setText(display.getAirCode());
        host.tap("btnConnectDevice");
        assertTrue("connected", until(() -> host.top() instanceof HomeActivity
                && ScreenShare.getInstance().getStatus() == ScreenShareStatus.CONNECTED));
    }

    /** Runs the app until the condition holds, at most 20 s; tells whether it held. */
    boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) host.pump(Duration.ofMillis(100));
        return condition.getAsBoolean();
    }

    /** Waits until the display has printed these texts in this order, after what earlier calls found. */
    void expect(String... texts) {
        for (String text : texts) {
            assertTrue("the display printed \"" + text + "\" after:\n" + output().substring(mRead),
                    until(() -> output().indexOf(text, mRead) >= 0));
            mRead = output().indexOf(text, mRead) + text.length();
        }
    }

    String output() {
        return new String(mOutput.toByteArray(), StandardCharsets.UTF_8);
    }

    void close() {
        display.stop();
        System.setOut(mStdout);
    }
}
