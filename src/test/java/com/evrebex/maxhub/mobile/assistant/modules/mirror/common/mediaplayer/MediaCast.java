package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrebex.maxhub.mobile.assistant.modules.mirror.ConnectedCase;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.media.MediaCastManager;
import com.evrebex.maxhub.screensharesdk.media.MediaStatus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Casting as a user runs it: the app connected by air code to the display stand-in, two videos and
 * two tones in the phone's media store; what the display prints and what the screen shows are read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class MediaCast extends ConnectedCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The lines of the display's output that awaitDisplay has already taken, by their index. */
    private final Set<Integer> taken = new HashSet<>();

    @Before
    public void addMedia() throws Exception {
        host.addSampleMedia(folder.getRoot(), 20);
        host.pump(Duration.ofSeconds(2));
    }

    /** Pumps the app until the display has printed a line with this text that no earlier call took. */
    protected String awaitDisplay(String text) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            String[] lines = output().split("\n", -1);
            for (int i = 0; i < lines.length - 1; i++) { // the last one is not ended yet
                if (!taken.contains(i) && lines[i].contains(text)) {
                    taken.add(i);
                    return lines[i];
                }
            }
            host.pump(Duration.ofMillis(100));
        }
        String out = output();
        throw new AssertionError("the display did not print \"" + text + "\" after:\n"
                + out.substring(Math.max(0, out.length() - 2000)) + "\nthe screen:\n" + host.dump());
    }

    /** The text of this view on the screen, "" while the screen has none. */
    protected String text(String id) {
        TextView view = (TextView) host.find(host.screen(), id);
        return view == null ? "" : view.getText().toString();
    }

    /** Taps the item at this position of the list with this id. */
    protected void tapItem(String listId, int position, int childId) {
        RecyclerView list = (RecyclerView) host.find(host.screen(), listId);
        View item = list.getLayoutManager().findViewByPosition(position);
        (childId == 0 ? item : item.findViewById(childId)).performClick();
        host.pump(Duration.ofMillis(300));
    }

    /**
     * On the player: the display plays and its play time and state reach the screen; pause, start,
     * seek, volume, next, the playlist and the play mode at the end of an item reach the display;
     * stop ends the cast on both ends.
     */
    protected void controlPlayback(String first, String second) {
        assertTrue(awaitDisplay("play \"" + first + "\" from http://127.0.0.1:").contains("/file_name=" + first));
        assertTrue(awaitDisplay("media ready").endsWith(", 20 s)"));
        awaitDisplay("start \"" + first + "\" at 0 s -> playing");
        assertTrue(host.dump(), host.pumpUntil(() -> "Playing".equals(text("tvPlayDes"))
                && text("tvMediaTime").matches("00:0[1-9]"), Duration.ofSeconds(10)));

        host.tap("ivPlay");
        awaitDisplay("pause \"" + first + "\"");
        assertTrue(host.dump(), host.pumpUntil(() -> "Paused".equals(text("tvPlayDes")), Duration.ofSeconds(10)));
        host.tap("ivPlay");
        awaitDisplay("start \"" + first + "\"");

        SeekBar bar = (SeekBar) host.find(host.screen(), "sbPlayProgress");
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        seek.onProgressChanged(bar, 10000, true);
        seek.onStopTrackingTouch(bar);
        awaitDisplay("seek to 0.500 -> 10 s");
        assertTrue(host.dump(), host.pumpUntil(() -> text("tvMediaTime").matches("00:1[0-9]"), Duration.ofSeconds(10)));

        swipe(host.find(host.screen(), "gestureAreaView"), -30);
        awaitDisplay("volume +1");
        swipe(host.find(host.screen(), "gestureAreaView"), 30);
        awaitDisplay("volume -1");

        host.tap("ivNextPlay");
        awaitDisplay("exit \"" + first + "\"");
        awaitDisplay("play \"" + second + "\"");
        awaitDisplay("start \"" + second + "\" at 0 s -> playing");

        tapItem("rvMediaList", 0, 0);
        awaitDisplay("exit \"" + second + "\"");
        awaitDisplay("start \"" + first + "\" at 0 s -> playing");

        // the display ends the item: the list repeats, so the next one plays; the user goes back
        // as soon as the app has taken that start, before the screen has shown it: the first plays
        // next, and nothing in between
        MediaCastManager cast = ScreenShare.getInstance().getMediaCastManager();
        awaitCast(cast, MediaStatus.PLAYING);
        display.command("exit-media");
        awaitAsked(cast, second);
        awaitCast(cast, MediaStatus.PLAYING);
        host.find(host.screen(), "ivPrePlay").performClick();
        awaitCast(cast, MediaStatus.END);
        awaitDisplay("start \"" + second + "\" at 0 s -> playing");
        String exit = awaitDisplay("exit \"" + second + "\"");
        awaitDisplay("start \"" + first + "\" at 0 s -> playing");
        String out = output();
        String after = out.substring(out.indexOf(exit));
        assertEquals(after, after.indexOf(" play \""), after.indexOf(" play \"" + first));

        host.tap("ivBack");
        awaitDisplay("exit \"" + first + "\"");
        assertTrue(host.top().isFinishing() || !(host.top() instanceof MediaPlayerActivity));
    }

    /**
     * Runs the tasks queued on the app's main thread as they come, until the app has asked the
     * display for this item; the display's answer to that is left for later.
     */
    private static void awaitAsked(MediaCastManager cast, String name) {
        await("the app did not ask for " + name, () -> name.equals(cast.getMediaInfo().getName()), true);
    }

    /** Waits, without running the app's main thread, until the cast has taken a notice of the display. */
    private static void awaitCast(MediaCastManager cast, MediaStatus status) {
        await("the cast did not become " + status, () -> cast.getMediaStatus() == status, false);
    }

    /** Waits (at most 15 s) until the condition holds, running the app's main thread meanwhile or not. */
    private static void await(String failure, BooleanSupplier condition, boolean runMainThread) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(failure, System.currentTimeMillis() < end);
            if (runMainThread) shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
    }

    /** A vertical finger move over the view, dy pixels (negative is up). */
    private void swipe(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
        host.pump(Duration.ofMillis(200));
    }
}
