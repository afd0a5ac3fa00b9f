/*
 * Builds a circular remote-control pad: a center OK button surrounded by top, right, bottom and
 * left buttons, inflated from one layout into this FrameLayout. Each button sends its touches to
 * onTouch, which swaps pressed and normal images on press and release. On release it also reports
 * the button to OnCenterMenuClickListener, but only if the press lasted no longer than CLICK_TIME.
 * Direction buttons share one outer ring image that shows which side is pressed, while OK changes
 * its own background. mDownTime carries the press time from the press step to the release step.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrebex.maxhub.mobile.assistant.R;

public class CenterMenu extends FrameLayout implements View.OnTouchListener {

    /**
     * Presses held longer than 3000 ms count as cancelled and trigger no callback.
     */
    private static final long CLICK_TIME = 3 * 1000;

    private View mCenterTopView;
    private View mCenterBottom;
    private View mCenterOkView;
    private View mCenterOuterView;
    private View mCenterRight;
    private View mCenterLeftView;

    private OnCenterMenuClickListener mOnCenterMenuClickListener;

    /**
     * Set on ACTION_DOWN and read on ACTION_UP to measure how long the press lasted.
     */
    private long mDownTime;

    public CenterMenu(@NonNull Context context) {
        this(context, null);
    }

    public CenterMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Passing null clears the listener; each private click method checks for null before calling
     * it.
     */
    public void setOnCenterMenuItemListenr(OnCenterMenuClickListener listener) {
        mOnCenterMenuClickListener = listener;
    }

    @Override
    public boolean onTouch(View aV, MotionEvent aEvent) {
        int id = aV.getId();
        switch (aEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                changeBackground(MotionEvent.ACTION_DOWN, id);
                break;
            case MotionEvent.ACTION_UP:
                // Must precede changeBackground(ACTION_UP, id). That call overwrites mDownTime with
                // the release time, which would make every press measure about 0 ms.
                handleClickEvent(id);
                changeBackground(MotionEvent.ACTION_UP, id);
                break;
            default:
                break;
        }
        // Returning true consumes the whole gesture, so the same view goes on to receive its
        // ACTION_UP.
        return true;
    }

    /**
     * Compares the current time with the press time. For example, a press at t=1000 ms released at
     * t=3500 ms gives 2500, which is within 3000, so the click fires; released at t=4500 ms it
     * gives 3500 and is ignored.
     */
    private void handleClickEvent(int id) {
        if (System.currentTimeMillis() - mDownTime > CLICK_TIME) {
            return;
        }
        // Ids other than the five buttons fall to default and do nothing.
        switch (id) {
            case R.id.ivCenterBottom:
                bottomClick();
                break;
            case R.id.ivCenterLeft:
                leftClick();
                break;
            case R.id.ivCenterOk:
                centerClick();
                break;
            case R.id.ivCenterRight:
                rightClick();
                break;
            case R.id.ivCenterTop:
                topClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The OK button and the four direction buttons get this class as their touch listener. The
     * outer ring gets no listener and is used only as the surface for the direction highlight
     * images.
     */
    private void init() {
        View centerMenu = View.inflate(getContext(), R.layout.wirelesscontrol_center_menu, this);
        mCenterOkView = centerMenu.findViewById(R.id.ivCenterOk);
        mCenterOkView.setOnTouchListener(this);
        mCenterOuterView = centerMenu.findViewById(R.id.ivCenterOuter);
        mCenterLeftView = centerMenu.findViewById(R.id.ivCenterLeft);
        mCenterLeftView.setOnTouchListener(this);
        mCenterTopView = centerMenu.findViewById(R.id.ivCenterTop);
        mCenterTopView.setOnTouchListener(this);
        mCenterRight = centerMenu.findViewById(R.id.ivCenterRight);
        mCenterRight.setOnTouchListener(this);
        mCenterBottom = centerMenu.findViewById(R.id.ivCenterBottom);
        mCenterBottom.setOnTouchListener(this);
    }


    private void bottomClick() {
        if (mOnCenterMenuClickListener != null) {
            mOnCenterMenuClickListener.onBottomSideClick();
        }
    }

    private void rightClick() {
        if (mOnCenterMenuClickListener != null) {
            mOnCenterMenuClickListener.onRightSideClick();
        }
    }

    private void topClick() {
        if (mOnCenterMenuClickListener != null) {
            mOnCenterMenuClickListener.onTopSideClick();

        }
    }

    private void centerClick() {
        if (mOnCenterMenuClickListener != null) {
            mOnCenterMenuClickListener.onCenterClick();
        }
    }

    private void leftClick() {
        if (mOnCenterMenuClickListener != null) {
            mOnCenterMenuClickListener.onLeftSideClick();
        }
    }

    /**
     * id holds the ring image to apply; it stays -1 for the OK button, which updates its own
     * background instead of the ring.
     */
    private void changeBackground(int aAction, int aViewId) {
        int id = -1;
        if (aAction == MotionEvent.ACTION_DOWN) {
            // Recording the press time here ties timing to the same step that shows the pressed
            // image.
            mDownTime = System.currentTimeMillis();
            if (aViewId == R.id.ivCenterOk) {
                mCenterOkView.setBackgroundResource(R.mipmap.control_circle_menu_ok_pressed);
            } else {
                id = getPressedBgId(aViewId);
            }
        } else if (aAction == MotionEvent.ACTION_UP) {
            if (aViewId == R.id.ivCenterOk) {
                mCenterOkView.setBackgroundResource(R.mipmap.control_circle_menu_ok_normal);
            } else {
                // Any direction release restores the neutral ring, whichever side was lit.
                id = R.mipmap.control_circle_menu_bg;
            }
            mDownTime = System.currentTimeMillis();
        }
        if (id != -1) {
            mCenterOuterView.setBackgroundResource(id);
        }
    }

    /**
     * Maps each direction button to its highlighted ring image. Unknown ids return -1, which
     * leaves the ring unchanged.
     */
    private int getPressedBgId(int aId) {
        switch (aId) {
            case R.id.ivCenterLeft:
                return R.mipmap.control_circle_menu_left_presse_bg;
            case R.id.ivCenterRight:
                return R.mipmap.control_circle_menu_right_presse_bg;
            case R.id.ivCenterTop:
                return R.mipmap.control_circle_menu_top_presse_bg;
            case R.id.ivCenterBottom:
                return R.mipmap.control_circle_menu_bottom_presse_bg;
            default:
                break;
        }
        return -1;
    }

    /**
     * Has one callback per region. Each fires at most once per completed press, and only for
     * presses within CLICK_TIME.
     */
    public interface OnCenterMenuClickListener {
        void onTopSideClick();

        void onRightSideClick();

        void onBottomSideClick();

        void onLeftSideClick();

        void onCenterClick();

    }


}
