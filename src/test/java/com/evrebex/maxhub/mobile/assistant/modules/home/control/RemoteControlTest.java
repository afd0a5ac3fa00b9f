/*
 * Starts the display as if RoomPC holds it and registers a fake H.264 decoder that records the NAL
 * type each buffer starts with. The test opens remote control, accepts the takeover and checks
 * that the picture arrives. It then sends touches and buttons and lets a second client take
 * control over. The phone must name that client in its dialog before the user exits. The recorded
 * types live in a concurrent set, because the codec callback writes it while the test's polls read
 * it.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home.control;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.crcp.ConnectCallback;
import com.evrebex.maxhub.crcp.Crcp;
import com.evrebex.maxhub.crcp.info.DeviceInfo;
import com.evrebex.maxhub.crcp.info.DeviceInfoOffer;
import com.evrebex.maxhub.crcp.notify.sender.EventNotifySender;
import com.evrebex.maxhub.mobile.assistant.R;
import com.evrebex.maxhub.mobile.assistant.modules.home.HomeActivity;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.ConnectedCase;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.remotecontrol.RemoteControlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaCodec;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The display's picture reaches the phone's decoder; the phone takes control from the device
 * holding it, forwards touches and buttons, is told when a second phone takes control over, and exits.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteControlTest extends ConnectedCase {
    /** The NAL unit types at the start of what the phone's decoder got; -1 for no start code. */
    private final Set<Integer> mDecoded = ConcurrentHashMap.newKeySet();

    /**
     * JUnit runs the superclass setUp first, so the decoder is registered after launch and
     * connection but before the picture is asked for.
     */
    @Before
    public void watchDecoder() {
        // Input and output buffers are both 1 << 20 = 1048576 bytes.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> {
            int at = in.position();
            // The check needs more than 4 bytes so that the byte after the 00 00 00 01 start code
            // exists; a buffer with a three-byte start code is also recorded as -1.
            boolean startCode = in.remaining() > 4 && in.get(at) == 0 && in.get(at + 1) == 0 && in.get(at + 2) == 0
                    && in.get(at + 3) == 1;
            // The low five bits give the NAL type. For example, the bytes 00 00 00 01 67 give 0x67
            // & 0x1f = 7, a sequence parameter set.
            mDecoded.add(startCode ? in.get(at + 4) & 0x1f : -1);
            // The input is copied to the output unchanged, so the app sees decoded data of the
            // same size.
            out.put(in);
        }));
    }

    @Override
    protected String[] displayFlags() {
        // These flags make the display report RoomPC as the current holder, which leads to the
        // event 201 line and the takeover dialog.
        return new String[]{"--occupied", "RoomPC"};
    }

    @Test
    public void controlsTheDisplaysScreen() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.tap("tvHomeControl");
        host.tap("tvRemoteControl");
        assertTrue(host.top() instanceof RemoteControlActivity);
        expect("asks for the display's picture", "asks for remote control", "event 201 RoomPC");
        // The dialog is shown only after the display's answer arrives, so it is polled for; a
        // missing dialog reads as an empty string.
        assertTrue(host.pumpUntil(() -> dialogText(host).startsWith("RoomPC is"), Duration.ofSeconds(20)));
        host.tap("tvPopConfirm");
        expect("takes remote control over", "event 200");
        // H.264 Annex B, with the sequence parameter set (NAL type 7) that decoding starts from
        assertTrue(host.pumpUntil(() -> mDecoded.contains(7), Duration.ofSeconds(20)));
        assertFalse(mDecoded.contains(-1));

        host.pump(Duration.ofSeconds(1));
        // At 0.5,0.5 the touch maps to 960,540, and at 0.25 it maps to 480 on the 1920-wide
        // screen.
        host.touch("surfaceContentView", ACTION_DOWN, 0.5f, 0.5f);
        host.touch("surfaceContentView", ACTION_MOVE, 0.25f, 0.5f);
        host.touch("surfaceContentView", ACTION_UP, 0.25f, 0.5f);
        expect("touch down 960,540 #0", "touch move 480,540 #0", "touch up 480,540 #0");
        // Each button tap is followed by nextTap, or the later buttons would be dropped and their
        // lines would never be printed.
        for (String button : new String[]{"cbBack", "cbHome", "cbProcess", "cbMark"}) {
            host.tap(button);
            nextTap(host);
        }
        expect("button back", "button home", "button task list", "button annotate");

        String phoneB = takeOverAsSecondPhone();
        assertTrue(host.pumpUntil(() -> dialogText(host).equals(
                String.format(host.app.getString(R.string.control_replaced), phoneB)), Duration.ofSeconds(20)));
        host.tap("tvPopConfirm");
        // The pause after closing the notice keeps the exit tap from being dropped as too close.
        nextTap(host);
        host.tap("cbExit");
        host.tap("tvPopConfirm");
        expect("leaves remote control", "picture stopped");
        assertTrue(host.top() instanceof HomeActivity);
    }

    /** A second phone connects and takes remote control over; returns the name the display tells. */
    private String takeOverAsSecondPhone() throws Exception {
        // Builds a second client that offers a device name and can send events, both added before
        // connect.
        Crcp phone = new Crcp("phone-b");
        DeviceInfoOffer info = new DeviceInfoOffer();
        info.setDeviceInfo(new DeviceInfo("Phone B"));
        EventNotifySender events = new EventNotifySender();
        phone.addService(info);
        phone.addService(events);
        CompletableFuture<String> session = new CompletableFuture<>();
        // The callback completes the future. An error code completes it exceptionally, and get
        // then throws with that code inside.
        phone.connect("127.0.0.1", 7435, new ConnectCallback() {
            @Override
            public void onConnected(String sessionId, String[] services) {
                session.complete(sessionId);
            }

            @Override
            public void onError(int error) {
                session.completeExceptionally(new IllegalStateException("crcp error " + error));
            }
        });
        String sessionId = session.get(10, TimeUnit.SECONDS);
        // The name is the device name plus at most the first 8 characters of the session id. For
        // example, abcdef123456 gives Phone B abcdef12, and Math.min covers shorter ids.
        String name = "Phone B " + sessionId.substring(0, Math.min(8, sessionId.length()));
        expect(name + ": session opened"); // the display has read its name
        // This event is sent only after the display has logged the session, so the display already
        // has the name when control changes hands.
        events.sendEvent(sessionId, "{\"type\":1,\"version\":1,\"id\":107}");
        return name;
    }

    /** Taps closer than 800 ms are dropped: the next comes a second later on both clocks. */
    private static void nextTap(AppHost host) {
        // Time moves on both the host's clock and the main looper's clock, so a tap gate measured
        // on either one sees a full second.
        host.pump(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String dialogText(AppHost host) {
        // With no dialog shown the lookup yields null, which becomes an empty string so that polls
        // can call startsWith and equals safely.
        TextView text = (TextView) host.find(host.screen(), "tvPopContent");
        return text == null ? "" : text.getText().toString();
    }
}
