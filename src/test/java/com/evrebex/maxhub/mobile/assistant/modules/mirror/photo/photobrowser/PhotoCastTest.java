/*
 * Casts gallery photos end to end. It generates three JPEGs and starts a Display on its own ports.
 * Everything written to System.out is copied into displayOut, so the display's printed lines can
 * be awaited and matched. After connecting by air code, the test picks two photos, previews,
 * recreates the screen and starts sharing, then swipes to the second photo. It zooms both ways, by
 * pinch on the phone and by a command from the display, then swipes back and stops. It checks the
 * served URL, the zoom values on both ends, and that the server is down and the cache empty at the
 * end. tearDown restores System.out and stops the display.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.display.Display;
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.views.ZoomImageView;
import com.evrebex.maxhub.screensharesdk.httpserver.HttpServerManager;
import com.evrebex.maxhub.screensharesdk.photo.PhotoCastManager;
import com.seewo.fridayreport.FridayAnalyzeAgent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Photos from the phone's gallery cast to the display stand-in, connected by air code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotoCastTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The original stdout, kept so the tee below still echoes output and tearDown can put it back.
     */
    private final PrintStream stdout = System.out;
    /**
     * Grows for the whole test; await and the asserts call toString on it each time and so search
     * everything printed so far.
     */
    private final ByteArrayOutputStream displayOut = new ByteArrayOutputStream();
    private Display display;
    private AppHost host;

    @After
    public void tearDown() {
        System.setOut(stdout);
        // display is still null if the test failed before creating it.
        if (display != null) display.stop();
    }

    @Test
    public void castsPickedPhotosInOrderSwipesZoomsBothWaysAndStops() throws Exception {
        host = new AppHost();
        host.addPhoto(jpeg("IMG_1.jpg", 320, 0));
        host.addPhoto(jpeg("IMG_2.jpg", 320, 1));
        // The day argument spaces the modification times, so IMG_3 is newest and is listed first.
        host.addPhoto(jpeg("IMG_3.jpg", 1600, 2)); // over 100 KB: compressed before it is served
        // A tee over stdout with autoflush. The single-byte write routes into the synchronized
        // array write, so bytes from different threads reach both streams in the same order.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                stdout.write(b, off, len);
                displayOut.write(b, off, len);
            }
        }, true));
        // ports of its own, so that it stands beside a display stand-in run on the usual ones
        display = new Display("--crcp-port", "27435", "--query-port", "27434", "--app-port", "27433", "--update-port", "27436", "--old-port", "27437");
        display.start();

        host.launch();
        // Taps through the two prompts the launch shows, then opens the air-code connect screen.
        host.tap("tvConfirm");
        host.tap("tvCancel");
        host.tap("btnHomeConnectTv");
        host.tap("tvAircodeConnect");
        ((TextView) host.find(host.screen(), "pinCodeView")).setText(display.getAirCode());
        // The air code is typed straight into pinCodeView before connecting; the session counts as
        // open once the display prints "session opened".
        host.tap("btnConnectDevice");
        await("session opened", 1);

        host.tap("llHomePicture");
        RecyclerView list = (RecyclerView) host.find(host.screen(), "rcMediaList");
        // newest first: IMG_3, IMG_2, IMG_1; picked IMG_2 then IMG_3, numbered in that order
        for (int i : new int[]{1, 0}) {
            // Positions 1 then 0 pick IMG_2 then IMG_3, so the choice numbers read 2 on child 0
            // (IMG_3) and 1 on child 1 (IMG_2).
            host.find(list.getChildAt(i), "ivPhotoThumbnail").performClick();
            host.pump(Duration.ofMillis(200));
        }
        assertEquals("2", ((TextView) host.find(list.getChildAt(0), "tvMediaChoose")).getText().toString());
        assertEquals("1", ((TextView) host.find(list.getChildAt(1), "tvMediaChoose")).getText().toString());
        host.tap("tvPreviewPhoto");
        host.recreate(); // the phone turned: the preview shows its photos again
        host.tap("btnStartShare");

        // The first photo shown is IMG_2, the first one picked, and only after the display allowed
        // the share.
        await("photo shown", 1);
        String shown = displayOut.toString();
        assertTrue(shown, shown.contains("asks to share -> allowed"));
        // The served URL must carry IMG_2's media-store path with id 2 and its file name.
        assertTrue(shown, Pattern.compile("show photo http://127\\.0\\.0\\.1:\\d+/content://media/external/images/media/2/file_name=IMG_2\\.jpg").matcher(shown).find());

        ViewPager pager = (ViewPager) host.find(host.screen(), "vpPhoto");
        // Page 1 is IMG_3. Its show must print a path containing "mirror/img/" and leave a file in
        // the cache directory.
        pager.setCurrentItem(1);
        await("photo shown", 2);
        assertTrue(displayOut.toString(), displayOut.toString().contains("mirror/img/"));
        assertTrue(new File(PhotoCastManager.CACHE_PATH).list().length > 0);

        ZoomImageView photo = pager.findViewById(1);
        // Waits up to 50 × 100 ms for the picture to load, because scale() divides by the
        // drawable's intrinsic size.
        for (int i = 0; i < 50 && photo.getDrawable() == null; i++) host.pump(Duration.ofMillis(100));
        pinch(photo);
        await("zoom ", 1);
        // the display follows the view: its last zoom is the view's
        Matcher zoom = Pattern.compile("<- .*: zoom (\\d+\\.\\d+) at").matcher(displayOut.toString());
        double last = 0;
        while (zoom.find()) last = Double.parseDouble(zoom.group(1));
        // Only the last "zoom X at" line the display received counts. It must exceed 1.2 and match
        // the view's own scale within 0.01.
        assertTrue(last > 1.2);
        assertEquals(last, scale(photo), 0.01);

        // The reverse direction: a zoom of 2.0 centred at (0.5, 0.5), sent from the display, must
        // bring the view's scale to 2.
        display.command("zoom 2.0 0.5 0.5");
        assertTrue(host.pumpUntil(() -> Math.abs(scale(photo) - 2.0) < 0.01, Duration.ofSeconds(10)));

        // the other photo shows unzoomed, and no zoom goes with it
        long shows = starts();
        pager.setCurrentItem(0);
        // shows is a snapshot of the APP_PHOTO_START count, so this waits until swiping back to
        // page 0 has recorded a new photo start.
        assertTrue(host.pumpUntil(() -> starts() > shows, Duration.ofSeconds(20)));
        host.tap("btnStartShare");
        await("exit photo", 1);
        // Everything after the last "photo shown" must hold no zoom line: the earlier zoom is not
        // carried over to the other photo. Stopping must also shut the HTTP server and empty the
        // cache.
        String afterShow = displayOut.toString().substring(displayOut.toString().lastIndexOf("photo shown"));
        assertFalse(afterShow, afterShow.contains("zoom "));
        assertFalse(HttpServerManager.getInstance().isServerAlive());
        assertEquals(0, new File(PhotoCastManager.CACHE_PATH).list().length);
    }

    // How many photos the app has seen shown.
    private static long starts() {
        // Counts only analytics records equal to exactly this event string.
        return FridayAnalyzeAgent.getRecords().stream().filter(r -> r.equals("event APP_PHOTO_START")).count();
    }

    // The view's zoom over the fitted picture.
    private static double scale(ZoomImageView view) {
        // Divides the matrix's x scale by the fit scale, the smaller of the width and height
        // ratios, so 1 means fitted. For a 200x100 picture in a 400x400 view the fit is min(2, 4)
        // = 2, and a matrix scale of 4 gives 2.0.
        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X] / Math.min((float) view.getWidth() / view.getDrawable().getIntrinsicWidth(),
                (float) view.getHeight() / view.getDrawable().getIntrinsicHeight());
    }

    // Spreads two fingers from 100 px to 280 px apart across the view's middle.
    private void pinch(View view) {
        // The fingers start 100 px apart at x ± 50. Each of the 10 moves adds 9 px per side,
        // ending at x ± 140, 280 px apart, in 16 ms steps. The second finger lifts before the
        // first.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x - 50, y));
        // The pointer index 1, shifted into the action's index bits, marks the second finger as
        // the one going down.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x - 50, y, x + 50, y));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(touch(t + 16 * i, MotionEvent.ACTION_MOVE, x - 50 - 9 * i, y, x + 50 + 9 * i, y));
        }
        view.dispatchTouchEvent(touch(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x - 140, y, x + 140, y));
        view.dispatchTouchEvent(touch(t + 216, MotionEvent.ACTION_UP, x - 140, y));
        host.pump(Duration.ofMillis(500));
    }

    /** A touch event of one or more fingers at these x, y pairs. */
    public static MotionEvent touch(long time, int action, float... xy) {
        // xy holds x, y pairs, and integer division drops an unpaired last value. Each pointer's
        // id is its index, and down time equals event time.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Runs the phone until the display has printed the text this many times (at most 20 s). */
    private void await(String text, int times) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            // The split with -1 keeps trailing empty pieces, so the piece count is the number of
            // occurrences plus one. "a X b X" gives 3 pieces and passes for times = 2.
            // Pattern.quote makes the text literal.
            if (displayOut.toString().split(Pattern.quote(text), -1).length > times) return;
            host.pump(Duration.ofMillis(100));
        }
        throw new AssertionError("no " + times + " x \"" + text + "\" from the display:\n" + displayOut + "\n" + host.dump());
    }

    /** A JPEG file; noise makes it large. */
    private File jpeg(String name, int width, int day) throws Exception {
        // The height is three quarters of the width: 320 gives 240, 1600 gives 1200.
        Bitmap bitmap = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        // Only the 1600-wide picture gets noise, from a generator seeded with 1, so it is the same
        // on every run and JPEG cannot shrink it.
        if (width > 1000) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            Random random = new Random(1);
            for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt();
            bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        file.setLastModified(1_700_000_000_000L + day * 86_400_000L);
        return file;
    }
}
