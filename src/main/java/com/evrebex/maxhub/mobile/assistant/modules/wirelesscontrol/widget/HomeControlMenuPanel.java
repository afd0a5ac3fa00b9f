/*
 * Turns a remote-control menu panel into callbacks for its host: each button's click is routed by
 * view id to one of two listener interfaces. Three mode buttons (key, touch, mouse) are kept
 * mutually selected, and mCurrentMode tracks which one is active; all three share one 500 ms
 * debounce timestamp. A caller-supplied view can fill the centre slot, and when that view is a
 * CenterMenu its side and centre taps are forwarded to the item listener too. Listeners are
 * optional; every callback is null-checked, so a click with no listener set does nothing.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evrebex.maxhub.mobile.assistant.R;

public class HomeControlMenuPanel extends LinearLayout implements View.OnClickListener, CenterMenu.OnCenterMenuClickListener, View.OnLongClickListener {

    private OnControlSwitchListener mOnControlSwitchListener;
    private OnMenuPaneItemClickListener mOnMenuPaneItemClickListener;
    /**
     * Starts as key mode, though init() selects no mode view; setKeyMode() or a mode click does
     * that.
     */
    private Mode mCurrentMode = Mode.MODEKEY;
    private View mKeyModeView;
    private View mTouchModeView;
    private View mMouseModeView;
    /**
     * Minimum gap in milliseconds between two accepted mode clicks, shared by all three mode
     * buttons.
     */
    private long mModeClickInterval = 500;
    private long mLastModeClickTime = 0;
    private LinearLayout mCenterLl;
    private boolean isTouchUsable = true;
    private View mAudioView;

    /**
     * The one-argument constructor calls init() itself; every other constructor reaches init()
     * through the four-argument one.
     */
    public HomeControlMenuPanel(Context context) {
        super(context);
        init();
    }

    public HomeControlMenuPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public HomeControlMenuPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeControlMenuPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Only marks the key view as selected: it does not deselect the others, notify a listener,
     * change mCurrentMode or touch the debounce timestamp.
     */
    public void setKeyMode() {
        mKeyModeView.setSelected(true);
    }

    public void setOnMenuPaneItemClickListener(OnMenuPaneItemClickListener listener) {
        mOnMenuPaneItemClickListener = listener;
    }

    /**
     * A touch listener that returns true for an event stops the audio button's click from firing
     * for it.
     */
    public void setOnAudioItemOnTouchListener(OnTouchListener listener) {
        mAudioView.setOnTouchListener(listener);
    }

    public void setOnControlSwitchListener(OnControlSwitchListener onControlSwitchListener) {
        mOnControlSwitchListener = onControlSwitchListener;
    }

    public void addCenterView(View view) {
        addCenterView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Replaces whatever the centre slot held. The width and height are written into the
     * container's own layout params object, and that same object is passed as the new child's
     * params.
     */
    public void addCenterView(View view, int width, int height) {
        mCenterLl.removeAllViews();
        ViewGroup.LayoutParams layoutParams = mCenterLl.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mCenterLl.addView(view, layoutParams);
        setClickListener(view);
    }

    public Mode getMode() {
        return mCurrentMode;
    }

    public boolean isKeyMode() {
        return mCurrentMode == Mode.MODEKEY;
    }

    public boolean isMouseMode() {
        return mCurrentMode == Mode.MODEMOUSE;
    }

    public boolean isTouchMode() {
        return mCurrentMode == Mode.MODETOUCH;
    }

    @Override
    public void onClick(View v) {
        // Touch mode is switched to only while isTouchUsable is true; otherwise the item
        // listener's onTouchUnUsable() is called instead.
        switch (v.getId()) {
            case R.id.ivControlBack:
                if (mOnControlSwitchListener != null) {
                    mOnControlSwitchListener.onBackControlClick();
                }
                break;
            case R.id.tvModeKey:
                onClickKeyMode();
                break;
            case R.id.tvModeTouch:
                if (isTouchUsable) {
                    onClickTouchMode();
                } else {
                    onTouchUnUsable();
                }
                break;
            case R.id.tvModeMouse:
                onclickMouseMode();
                break;
            case R.id.ivTopKeyboard:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onKeyboardClick();
                }
                break;
            case R.id.ivTopPower:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onPowerClick();
                }
                break;
            case R.id.ivBottomHome:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onHomeClick();
                }
                break;
            case R.id.ivBottomBack:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onBackClick();
                }
                break;
            case R.id.ivBottomVoiceAdd:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onVoiceAddClick();
                }
                break;
            case R.id.ivBottomMenu:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onMenuClick();
                }
                break;
            case R.id.tvRemoteControl:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onRemoteControlClick();
                }
                break;
            case R.id.ivBottomVoiceReduce:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onVoiceReduceClick();
                }
                break;
            case R.id.ivBottomAudio:
                if(mOnMenuPaneItemClickListener != null){
                    mOnMenuPaneItemClickListener.onAudioClick();
                }
                break;
            default:
                break;

        }
    }

    private void onTouchUnUsable() {
        if (null != mOnMenuPaneItemClickListener) {
            mOnMenuPaneItemClickListener.onTouchUnUsable();
        }
    }

    private void onclickMouseMode() {
        // Shared debounce: a key click at 0 ms is accepted, a mouse click at 300 ms is dropped,
        // and one at 600 ms is accepted.
        if (System.currentTimeMillis() - mLastModeClickTime < mModeClickInterval) {
            return;
        }
        mLastModeClickTime = System.currentTimeMillis();
        mMouseModeView.setSelected(true);
        mKeyModeView.setSelected(false);
        mTouchModeView.setSelected(false);
        // The listener runs before mCurrentMode is updated, so getMode() inside the callback still
        // returns the previous mode.
        if (mOnControlSwitchListener != null) {
            mOnControlSwitchListener.onSwitchToMouseMode();
        }
        mCurrentMode = Mode.MODEMOUSE;
    }

    private void onClickTouchMode() {
        // A click on the already active mode after the interval still re-notifies the listener.
        if (System.currentTimeMillis() - mLastModeClickTime < mModeClickInterval) {
            return;
        }
        mLastModeClickTime = System.currentTimeMillis();
        mTouchModeView.setSelected(true);
        mKeyModeView.setSelected(false);
        mMouseModeView.setSelected(false);
        if (mOnControlSwitchListener != null) {
            mOnControlSwitchListener.onSwitchToTouchMode();
        }
        mCurrentMode = Mode.MODETOUCH;
    }

    private void onClickKeyMode() {
        if (System.currentTimeMillis() - mLastModeClickTime < mModeClickInterval) {
            return;
        }
        mLastModeClickTime = System.currentTimeMillis();
        mKeyModeView.setSelected(true);
        mTouchModeView.setSelected(false);
        mMouseModeView.setSelected(false);
        if (mOnControlSwitchListener != null) {
            mOnControlSwitchListener.onSwitchToKeyMode();
        }
        mCurrentMode = Mode.MODEKEY;
    }

    /**
     * Registered only on the power button; returning true keeps the press from also counting as a
     * click.
     */
    @Override
    public boolean onLongClick(View v) {
        if (mOnMenuPaneItemClickListener != null) {
            mOnMenuPaneItemClickListener.onPowerLongClick();
        }
        return true;
    }

    /**
     * This and the other side callbacks arrive only from a CenterMenu placed through
     * addCenterView.
     */
    @Override
    public void onLeftSideClick() {
        if (mOnMenuPaneItemClickListener != null) {
            mOnMenuPaneItemClickListener.onCenterMenuLeftClick();
        }
    }

    @Override
    public void onRightSideClick() {
        if (mOnMenuPaneItemClickListener != null) {
            mOnMenuPaneItemClickListener.onCenterMenuRightClick();
        }
    }

    @Override
    public void onTopSideClick() {
        if (mOnMenuPaneItemClickListener != null) {
            mOnMenuPaneItemClickListener.onCenterMenuTopClick();
        }
    }

    @Override
    public void onBottomSideClick() {
        if (mOnMenuPaneItemClickListener != null) {
            mOnMenuPaneItemClickListener.onCenterMenuBottomClick();
        }
    }

    @Override
    public void onCenterClick() {
        if (mOnMenuPaneItemClickListener != null) {
            mOnMenuPaneItemClickListener.onCenterMenuOkClick();
        }
    }

    /**
     * Fed by onClick, onLongClick and the CenterMenu callbacks.
     */
    public interface OnMenuPaneItemClickListener {

        void onKeyboardClick();

        void onPowerClick();

        void onPowerLongClick();

        void onHomeClick();

        void onBackClick();

        void onVoiceReduceClick();

        void onVoiceAddClick();
        void onAudioClick();

        void onMenuClick();

        void onRemoteControlClick();

        /*触控按钮不可用*/
        void onTouchUnUsable();

        void onCenterMenuLeftClick();

        void onCenterMenuRightClick();

        void onCenterMenuTopClick();

        void onCenterMenuBottomClick();

        void onCenterMenuOkClick();
    }

    public enum Mode {
        MODEKEY,
        MODETOUCH,
        MODEMOUSE
    }

    /**
     * The three mode callbacks fire only for mode clicks that pass the debounce;
     * onBackControlClick fires on every click of the back control.
     */
    public interface OnControlSwitchListener {
        void onSwitchToKeyMode();

        void onSwitchToTouchMode();

        void onSwitchToMouseMode();

        void onBackControlClick();
    }

    /**
     * Inflating with this panel as root attaches the layout to it, so each findViewById here
     * searches the panel; a missing id would throw on the setOnClickListener call that follows.
     * The power button gets both click and long-click listeners.
     */
    private void init() {
        View view = View.inflate(getContext(), R.layout.home_wirelesscontrol_menu_panel, this);
        mCenterLl = view.findViewById(R.id.llCenterMenu);
        view.findViewById(R.id.ivControlBack).setOnClickListener(this);
        mKeyModeView = view.findViewById(R.id.tvModeKey);
        mKeyModeView.setOnClickListener(this);
        mTouchModeView = view.findViewById(R.id.tvModeTouch);
        mTouchModeView.setOnClickListener(this);
        mMouseModeView = view.findViewById(R.id.tvModeMouse);
        mMouseModeView.setOnClickListener(this);

        view.findViewById(R.id.ivTopKeyboard).setOnClickListener(this);
        view.findViewById(R.id.ivTopPower).setOnLongClickListener(this);
        view.findViewById(R.id.ivTopPower).setOnClickListener(this);

        view.findViewById(R.id.ivBottomHome).setOnClickListener(this);
        view.findViewById(R.id.ivBottomBack).setOnClickListener(this);
        view.findViewById(R.id.ivBottomVoiceAdd).setOnClickListener(this);
        view.findViewById(R.id.ivBottomMenu).setOnClickListener(this);
        view.findViewById(R.id.tvRemoteControl).setOnClickListener(this);
        mAudioView = view.findViewById(R.id.ivBottomAudio);
        mAudioView.setOnClickListener(this);
        view.findViewById(R.id.ivBottomVoiceReduce).setOnClickListener(this);
    }

    /**
     * Unlike setKeyMode(), this takes the full mode path, so it can be dropped inside the debounce
     * window; otherwise it deselects the other modes, notifies the listener and sets mCurrentMode.
     */
    public void switchKeyMode() {
        onClickKeyMode();
    }

    /**
     * Checked only when the touch mode button is clicked; an already active touch mode is left
     * unchanged.
     */
    public void setTouchBordUsable(boolean isUsable) {
        isTouchUsable = isUsable;
    }

    private void setClickListener(View view) {
        // Views other than CenterMenu get no listener here.
        if (view instanceof CenterMenu) {
            CenterMenu menu = (CenterMenu) view;
            menu.setOnCenterMenuItemListenr(this);
        }
    }
}
