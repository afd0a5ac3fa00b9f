/*
 * Tests ZoomImageView's scale arithmetic on a bare view with no activity. newView fits a 200x100
 * drawable into a 400x400 view, and map() sends picture points through the current image matrix to
 * view coordinates. One test drives scale() with a relative centre and a factor, checking the
 * centring, the cap and the clamping to the view's edges. The other pinches with synthetic touches
 * and records what the listener reports. It then checks that replaying that report through scale()
 * on a fresh view gives the same matrix.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;

import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.PhotoCastTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ZoomImageViewTest {
    /**
     * Advances 16 ms per event, so each event is later than the one before.
     */
    private long mTime;

    // A 200x100 picture in a 400x400 view: fitted it is 400x200.
    private static ZoomImageView newView() {
        ZoomImageView view = new ZoomImageView(RuntimeEnvironment.getApplication());
        GradientDrawable picture = new GradientDrawable();
        picture.setSize(200, 100);
        view.setImageDrawable(picture);
        view.layout(0, 0, 400, 400);
        return view;
    }

    private static float[] map(ZoomImageView view, float x, float y) {
        float[] point = {x, y};
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void scaleShowsThePictureCentreInTheViewCentreWithinBounds() {
        ZoomImageView view = newView();
        view.scale(0.7, 0.6, 2.5);
        // The picture point at 70% and 60%, (140, 60), lands on the view's centre (200, 200).
        assertArrayEquals(new float[]{200, 200}, map(view, 0.7f * 200, 0.6f * 100), 0.01f);

        // Scale is capped at 3 and the centre kept where the picture still covers the view.
        view.scale(0.95, 0.6, 5.0);
        // At the cap of 3 over the fit of 2, one picture pixel spans 6 view pixels. The picture's
        // right edge x = 200 lands on the view's right edge 400, so the 0.95 centre was pulled
        // back.
        assertArrayEquals(new float[]{400, 200}, map(view, 200, 0.6f * 100), 0.01f);
        // The view's origin shows the picture point 400/6 pixels left of the right edge, and 200/6
        // above the 60 that sits at view y 200.
        assertArrayEquals(new float[]{0, 0}, map(view, 200 - 400 / 6f, 0.6f * 100 - 200 / 6f), 0.01f);
    }

    @Test
    public void pinchReportedToTheListenerGivesTheSameMatrixThroughScale() {
        ZoomImageView view = newView();
        double[] reported = new double[4];
        view.setZoomImageViewListener(new ZoomImageView.ZoomImageViewListener() {
            @Override
            public void onScale(double centerX, double centerY, double scale) {
                reported[0] = centerX;
                reported[1] = centerY;
                reported[2] = scale;
            }

            @Override
            public void onScaleEnd() {
                reported[3]++;
            }
        });
        // Pointer index 1 in the action's index bits marks the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 250));
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, 100, 250, 200, 250));
        for (int i = 1; i <= 10; i++) {
            // Each step adds 18 px to the gap between the fingers, so 100 px grows to 280. Both
            // fingers rise 3 px per step, moving the midpoint.
            view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100 - 6 * i, 250 - 3 * i, 200 + 12 * i, 250 - 3 * i));
        }
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, 40, 220, 320, 220));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 40, 220));
        assertTrue(reported[2] > 1.5);
        // The scale end is reported once, when the second finger lifts.
        assertEquals(1, reported[3], 0);

        ZoomImageView display = newView();
        // Replaying the reported centre and scale through scale() on a fresh view must reproduce
        // the pinched view's matrix within 0.01.
        display.scale(reported[0], reported[1], reported[2]);
        float[] expected = new float[9];
        float[] actual = new float[9];
        view.getImageMatrix().getValues(expected);
        display.getImageMatrix().getValues(actual);
        assertArrayEquals(expected, actual, 0.01f);
    }

    private MotionEvent event(int action, float... xy) {
        mTime += 16;
        // Builds the event with PhotoCastTest.touch, so both tests build touches the same way.
        return PhotoCastTest.touch(mTime, action, xy);
    }
}
