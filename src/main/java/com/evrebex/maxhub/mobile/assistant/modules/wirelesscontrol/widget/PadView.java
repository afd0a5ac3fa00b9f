/*
 * Wraps a touch pad and two scale strips (right and bottom) and forwards their touches to one
 * listener. Each event first goes to the child view that draws it: the path view for pad touches,
 * and the touched scale view for its own. The listener then gets the raw event, and for scale
 * strips also the pad view and the strip's orientation.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrebex.maxhub.mobile.assistant.R;

public class PadView extends RelativeLayout implements View.OnTouchListener {
    private TouchPathView mTouchPathView;
    private TouchScaleView mRightScaleView;
    private TouchScaleView mBottomScaleView;
    private OnPadTouchListener mOnPadTouchListener;
    private RelativeLayout mPadView;

    public PadView(Context context) {
        this(context, null);
    }

    public PadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Hiding the path view does not stop it from receiving pad events, since onTouch calls it
     * directly.
     */
    public void setShowTouchPath(boolean isShow) {
        mTouchPathView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setShowTouchScale(boolean isShow){
        mRightScaleView.setVisibility(isShow ? VISIBLE : GONE);
        mBottomScaleView.setVisibility(isShow ? VISIBLE : GONE);
    }

    private void init() {
        View contentView = View.inflate(getContext(), R.layout.wirelesscontrol_touch_mode_layout, this);
        mTouchPathView = contentView.findViewById(R.id.touchPathView);
        mRightScaleView = contentView.findViewById(R.id.rightTouchScaleView);
        mBottomScaleView = contentView.findViewById(R.id.bottomTouchScaleView);
        mPadView = contentView.findViewById(R.id.touchPad);
        mPadView.setOnTouchListener(this);
        mRightScaleView.setOnTouchListener(this);
        mBottomScaleView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.touchPad) {
            mTouchPathView.onTouchEvent(event);
            if (mOnPadTouchListener != null) {
                mOnPadTouchListener.onPadTouch(v, event);
            }
        } else if (v.getId() == R.id.rightTouchScaleView) {
            mRightScaleView.onTouchEvent(event);
            if (mOnPadTouchListener != null) {
                // The orientation is read after the scale view has handled the event, so the
                // listener sees its state as of this event.
                mOnPadTouchListener.onScaleTouchEvent(mPadView, mRightScaleView.getScaleOrientation(), event);
            }
        }else if(v.getId() == R.id.bottomTouchScaleView){
            mBottomScaleView.onTouchEvent(event);
            if (mOnPadTouchListener != null) {
                mOnPadTouchListener.onScaleTouchEvent(mPadView, mBottomScaleView.getScaleOrientation(), event);
            }
        }else {
            // Only reached for a view other than the three registered here.
            return false;
        }

        return true;

    }


    public interface OnPadTouchListener {
        void onPadTouch(View view, MotionEvent event);

        void onScaleTouchEvent(View parent, TouchScaleView.Orientation orientation, MotionEvent event);
    }

    public void setOnPadTouchListener(OnPadTouchListener listener) {
        mOnPadTouchListener = listener;
    }
}
