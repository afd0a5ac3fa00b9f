/*
 * Launches the app inside Robolectric with native graphics, optionally seeding it with JPEG photos
 * and generated sample media, and then follows a user script read from system properties. Every
 * action goes through one AppHost, which also dumps the top screen as text and saves screenshots.
 * Each script step is split into a command and an argument. A recognised step is followed by a 500
 * ms pump of simulated time and a dump. The run ends with one more pump lasting app.seconds, 3 by
 * default.
 */
package com.evrebex.maxhub;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ServerConnectCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app as the host does (README: the start command). Outside Surefire's default includes.
 * -Dapp.steps="tap:id;text:id=words;down:id;up:id;press:id;swipe:id[@left|right|up|down];wait:seconds;back;shot:name;grant:permission;allow;deny;
 * float;notification:n;qr:content" drives it as a user would;
 * after each step the screen on top is printed. -Dapp.media=dir puts two videos and two tones into the
 * phone's media store (-Dapp.media.seconds long, default 30).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {
    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        // -Dapp.photos=folder: its JPEG files are the phone's pictures
        File[] photos = new File(System.getProperty("app.photos", "-")).listFiles((d, n) -> n.endsWith(".jpg"));
        // That null becomes an empty array, so a missing folder adds no photos.
        for (File photo : photos == null ? new File[0] : photos) host.addPhoto(photo);
        String media = System.getProperty("app.media");
        // Integer.getInteger also falls back to 30 when the property is present but is not an
        // integer.
        if (media != null) host.addSampleMedia(new File(media), Integer.getInteger("app.media.seconds", 30));
        host.launch();
        // Startup work gets two simulated seconds before the first dump and screenshot.
        host.pump(Duration.ofSeconds(2));
        System.out.println(host.dump());
        host.screenshot(new File("target/screens/start.png"));
        // An empty or missing app.steps splits into one empty step, and the default case skips it,
        // so nothing beyond the start dump is printed.
        for (String step : System.getProperty("app.steps", "").split(";")) {
            String[] parts = step.trim().split(":", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "tap": host.tap(arg); break;
                case "text": {
                    // For "text:name=Room A" the view id is "name" and the text is "Room A".
                    // Without "=" the field is cleared. A view that is not a TextView fails the
                    // cast.
                    String[] kv = arg.split("=", 2);
                    View view = host.find(host.screen(), kv[0]);
                    ((TextView) view).setText(kv.length > 1 ? kv[1] : "");
                    break;
                }
                // down and up are separate steps, so each gets its own pump and dump, which lets a
                // long press be held across a wait step.
                case "down": host.touch(arg, MotionEvent.ACTION_DOWN, 0.5f, 0.5f); break;
                case "up": host.touch(arg, MotionEvent.ACTION_UP, 0.5f, 0.5f); break;
                case "press":
                    // press sends both events without pumping between them.
                    host.touch(arg, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
                    host.touch(arg, MotionEvent.ACTION_UP, 0.5f, 0.5f);
                    break;
                case "swipe": {
                    // from the upper left to the lower right; "id@left" (right, up, down) across the middle that way
                    String[] way = arg.split("@", 2);
                    // to is -1 for a bare id and 0 to 3 for a direction. An unknown word also
                    // gives -1, which the next line turns into an exception.
                    int to = way.length == 1 ? -1 : List.of("left", "right", "up", "down").indexOf(way[1]);
                    if (way.length > 1 && to < 0) throw new IllegalArgumentException("swipe:<view id>@left, right, up or down, not " + arg);
                    // For "list@left", to is 0, so dx is -0.25 and dy is 0. The path then runs
                    // 0.75,0.5 → 0.5,0.5 → 0.25,0.5, which is leftward through the middle.
                    float dx = to == 0 ? -0.25f : to == 1 ? 0.25f : 0, dy = to == 2 ? -0.25f : to == 3 ? 0.25f : 0;
                    float[] path = to < 0 ? new float[]{0.25f, 0.25f, 0.5f, 0.4f, 0.75f, 0.6f}
                            : new float[]{0.5f - dx, 0.5f - dy, 0.5f, 0.5f, 0.5f + dx, 0.5f + dy};
                    // Down, one move and up are sent without pumping between them.
                    host.touch(way[0], MotionEvent.ACTION_DOWN, path[0], path[1]);
                    host.touch(way[0], MotionEvent.ACTION_MOVE, path[2], path[3]);
                    host.touch(way[0], MotionEvent.ACTION_UP, path[4], path[5]);
                    break;
                }
                // Fractions are allowed: "wait:1.5" pumps 1500 ms, and the cast truncates any
                // sub-millisecond part.
                case "wait": host.pump(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000))); break;
                case "back": host.top().onBackPressed(); break;
                case "shot": host.screenshot(new File("target/screens/" + arg + ".png")); break;
                case "grant":
                    // The permission is granted on the shadow application. The overlay permission
                    // also needs ShadowSettings so that canDrawOverlays reports it.
                    org.robolectric.Shadows.shadowOf(host.app).grantPermissions(arg);
                    if (arg.equals(android.Manifest.permission.SYSTEM_ALERT_WINDOW)) ShadowSettings.setCanDrawOverlays(true);
                    break;
                // Both commands answer the pending permission request, with true only for "allow".
                case "allow": case "deny": host.answerPermissions(parts[0].equals("allow")); break;
                case "float": host.press(host.overlay()); break;
                case "qr": // the content of a first-version display's QR code, handed to the SDK as a scan does
                    // from a disconnected SDK: the managers it built before keep their protocol until a disconnect
                    ScreenShare.getInstance().disconnect();
                    // The callbacks only print, so a failed connect shows up in the output and
                    // does not stop the script.
                    ScreenShare.getInstance().connect(arg, false, new ServerConnectCallback() {
                        @Override
                        public void onSuccess(String name) {
                            System.out.println("qr connect: connected to " + name);
                        }

                        @Override
                        public void onError(String error, int code) {
                            System.out.println("qr connect: error " + code + " " + error);
                        }

                        @Override
                        public void onSyncWifi(String ssid) {
                            System.out.println("qr connect: joining Wi-Fi " + ssid);
                        }
                    });
                    break;
                case "notification": {
                    // the user taps the n-th button of the app's newest notification
                    List<Notification> shown = org.robolectric.Shadows.shadowOf((NotificationManager)
                            host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                    // The newest notification is the last in the list. The argument is a
                    // zero-based button index, so "notification:0" taps the first button. An empty
                    // list or a bad index throws.
                    Notification.Action action = shown.get(shown.size() - 1).actions[Integer.parseInt(arg)];
                    System.out.println("notification button \"" + action.title + "\"");
                    // Sending the action's PendingIntent does what tapping that button would do.
                    action.actionIntent.send();
                    break;
                }
                // Unknown commands skip the pump and the dump that follow.
                default: continue;
            }
            host.pump(Duration.ofMillis(500));
            System.out.println("after " + step.trim() + ":\n" + host.dump());
        }
        // app.seconds defaults to 3 when it is unset or not a number.
        host.pump(Duration.ofSeconds(Long.getLong("app.seconds", 3)));
        System.out.println(host.dump());
    }
}
