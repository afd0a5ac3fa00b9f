package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView that zooms by pinch and pans by drag while zoomed. Its state is the one the display
 * is sent: the point of the picture shown at the view's centre, as fractions (centerX, centerY) of
 * the picture's width and height, and the scale over the picture fitted into the view, in
 * [1, MAX_SCALE]. The same three values given back to {@link #scale} show the same part of the
 * picture.
 */
public class ZoomImageView extends ImageView {

    /**
     * The largest zoom; the same maxZoomIn that PhotoCastManager sends with each photo.
     */
    public static final double MAX_SCALE = 3.0;

    private ZoomImageViewListener mZoomImageViewListener;
    private final ScaleGestureDetector mScaleGestureDetector;
    private final GestureDetector mGestureDetector;

    private double mCenterX = 0.5;
    private double mCenterY = 0.5;
    private double mScale = 1.0;
    // While a finger is down, scales from the display (its echo of ours) would undo the gesture.
    private boolean mTouching;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                double width = fitScale() * getDrawable().getIntrinsicWidth();
                double height = fitScale() * getDrawable().getIntrinsicHeight();
                // The picture point under the focus stays under it.
                double dx = detector.getFocusX() - getWidth() / 2.0;
                double dy = detector.getFocusY() - getHeight() / 2.0;
                double focusX = mCenterX + dx / (width * mScale);
                double focusY = mCenterY + dy / (height * mScale);
                double scale = Math.max(1.0, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                update(focusX - dx / (width * scale), focusY - dy / (height * scale), scale);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mZoomImageViewListener != null) {
                    mZoomImageViewListener.onScaleEnd();
                }
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                double k = fitScale() * mScale;
                update(mCenterX + distanceX / (k * getDrawable().getIntrinsicWidth()),
                        mCenterY + distanceY / (k * getDrawable().getIntrinsicHeight()), mScale);
                return true;
            }
        });
    }

    public void setZoomImageViewListener(ZoomImageViewListener listener) {
        mZoomImageViewListener = listener;
    }

    /**
     * Shows the whole picture again, without telling the listener.
     */
    public void resetScale() {
        mCenterX = 0.5;
        mCenterY = 0.5;
        mScale = 1.0;
        applyMatrix();
    }

    /**
     * Applies a zoom sent by the display, without telling the listener. Ignored while the user
     * touches the view.
     */
    public void scale(double centerX, double centerY, double scale) {
        if (mTouching) {
            return;
        }
        mCenterX = centerX;
        mCenterY = centerY;
        mScale = Math.max(1.0, Math.min(MAX_SCALE, scale));
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        mTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (!hasPicture()) {
            return super.onTouchEvent(event);
        }
        // Zoomed or pinching: the drag belongs to this view, not to the pager around it.
        ViewParent parent = getParent();
        if (parent != null && (mScale > 1.0 || event.getPointerCount() > 1)) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    // Sets the new state and reports it when it changed.
    private void update(double centerX, double centerY, double scale) {
        double oldX = mCenterX;
        double oldY = mCenterY;
        double oldScale = mScale;
        mCenterX = centerX;
        mCenterY = centerY;
        mScale = scale;
        applyMatrix();
        if (mZoomImageViewListener != null && (oldX != mCenterX || oldY != mCenterY || oldScale != mScale)) {
            mZoomImageViewListener.onScale(mCenterX, mCenterY, mScale);
        }
    }

    private boolean hasPicture() {
        Drawable drawable = getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    // The scale at which the whole picture fits the view.
    private double fitScale() {
        return Math.min((double) getWidth() / getDrawable().getIntrinsicWidth(),
                (double) getHeight() / getDrawable().getIntrinsicHeight());
    }

    // Keeps the centre where the picture still covers the view (or centred where it is narrower),
    // then maps the centre point of the picture to the centre of the view.
    private void applyMatrix() {
        if (!hasPicture()) {
            return;
        }
        double k = fitScale() * mScale;
        double width = k * getDrawable().getIntrinsicWidth();
        double height = k * getDrawable().getIntrinsicHeight();
        mCenterX = clampCenter(mCenterX, getWidth() / (2 * width));
        mCenterY = clampCenter(mCenterY, getHeight() / (2 * height));
        Matrix matrix = new Matrix();
        matrix.setScale((float) k, (float) k);
        matrix.postTranslate((float) (getWidth() / 2.0 - mCenterX * width),
                (float) (getHeight() / 2.0 - mCenterY * height));
        setImageMatrix(matrix);
    }

    private static double clampCenter(double center, double halfView) {
        return halfView >= 0.5 ? 0.5 : Math.max(halfView, Math.min(1 - halfView, center));
    }

    /**
     * Told of each zoom or pan the user makes.
     */
    public interface ZoomImageViewListener {
        /**
         * @param centerX the picture point at the view's centre, as a fraction of the picture width
         * @param centerY the same, as a fraction of the picture height
         * @param scale   the zoom over the fitted picture, in [1, MAX_SCALE]
         */
        void onScale(double centerX, double centerY, double scale);

        void onScaleEnd();
    }
}
