/*
 * A compound remote-control panel: it inflates a fixed layout, attaches itself as the click and
 * long-click handler for the child views, and forwards each event to one of two optional
 * listeners. Button presses go to OnMenuPaneItemClickListener. Key, touch and mouse mode choices
 * go to OnControlSwitchListener, which also gets the back-control press. The panel keeps the
 * current mode and the selected state of the three mode views in step whenever a mode view is
 * clicked. A view placed in the center area by addCenterView receives direction and OK callbacks
 * through this panel when that view is a CenterMenu.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evrebex.maxhub.mobile.assistant.R;
import com.evrebex.maxhub.mobile.common.utils.FastClickHandler;

/**
 * The panel acts as its own listener for every child, so onClick tells the sources apart only by
 * view id. Ids that have no case fall through to default and are ignored.
 */
public class WirelessControlMenuPanel extends LinearLayout implements View.OnClickListener, CenterMenu.OnCenterMenuClickListener, View.OnLongClickListener {
    /**
     * There are three control modes. The panel starts in MODEKEY even though no mode view has been
     * marked selected yet.
     */
    public enum Mode {
        MODEKEY, MODETOUCH, MODEMOUSE;
    }

    //当前的控制模式
    private Mode mCurrentMode = Mode.MODEKEY;

    /**
     * The container inside the inflated layout that holds at most one center view, because
     * addCenterView clears it before each add.
     */
    private LinearLayout mCenterLl;
    private View mKeyModeView;
    private View mTouchModeView;
    private View mMouseModeView;
    /**
     * Kept as a field so that setOnAudioItemOnTouchListener can attach a touch listener after
     * construction, alongside the click listener set in init.
     */
    private View  mAudioView;
    //控制模式切换回调
    private OnControlSwitchListener mOnControlSwitchListener;
    //MenuPane的item点击回调
    private OnMenuPaneItemClickListener mOnMenuPaneItemClickListener;


    /**
     * Only this constructor and the four-argument one call init directly. The two- and
     * three-argument constructors chain into the four-argument one, so each constructor inflates
     * the layout exactly once.
     */
    public WirelessControlMenuPanel(Context context) {
        super(context);
        init();
    }

    public WirelessControlMenuPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public WirelessControlMenuPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WirelessControlMenuPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public void setKeyMode() {
        // This only marks the key view as selected. It does not clear the touch or mouse views and
        // does not change mCurrentMode.
        mKeyModeView.setSelected(true);
    }

    /**
     * 设置菜单面板元素的点击回调
     *
     * @param onMenuPaneItemClickListener 回调接口
     */
    public void setOnMenuPaneItemClickListener(OnMenuPaneItemClickListener onMenuPaneItemClickListener) {
        this.mOnMenuPaneItemClickListener = onMenuPaneItemClickListener;
    }

    /**
     * 设置语音按钮触摸回调
     *
     * @param listener 语音按钮触摸回调
     */
    public void setOnAudioItemOnTouchListener(OnTouchListener listener) {
        mAudioView.setOnTouchListener(listener);
    }

    /**
     * 模式切换回调
     *
     * @param onControlSwitchListener 切换模式回调
     */
    public void setOnControlSwitchListener(OnControlSwitchListener onControlSwitchListener) {
        this.mOnControlSwitchListener = onControlSwitchListener;
    }

    public void addCenterView(View view) {
        this.addCenterView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * 向中心圆区域添加view
     *
     * @param view 要添加的view
     * @param width width
     * @param height height
     */
    public void addCenterView(View view, int width, int height) {
        // Removing the old children first replaces the center view rather than stacking a second
        // one.
        mCenterLl.removeAllViews();
        // The LayoutParams object is taken from mCenterLl itself instead of being created. The
        // requested size is written into it and the child is then added with that same object.
        ViewGroup.LayoutParams layoutParams = mCenterLl.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mCenterLl.addView(view, layoutParams);
        // The panel is wired as the center-menu callback only after the view has been added, and
        // only when the view is a CenterMenu.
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
    public void onClick(View view) {
        // Every button case null-checks its listener, so clicks made before a listener is set are
        // silently dropped.
        switch (view.getId()) {
            case R.id.ivBottomAudio:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onAudioClick();
                }
                break;
            case R.id.ivBottomBack:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onBackClick();
                }
                break;
            case R.id.ivBottomHome:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onHomeClick();
                }
                break;
            case R.id.ivBottomMenu:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onMenuClick();
                }
                break;
            case R.id.ivBottomVoiceAdd:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onVoiceAddClick();
                }
                break;
            case R.id.ivBottomVoiceReduce:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onVoiceReduceClick();
                }
                break;
            case R.id.tvModeKey:
                // When FastClickHandler intercepts the click, the method returns early. The
                // selection, the callback and mCurrentMode all stay unchanged.
                if (FastClickHandler.shouldIntercepted(view)) {
                    return;
                }

                // The selected view is set and the other two are cleared, so after any mode click
                // exactly one mode view shows as selected.
                mKeyModeView.setSelected(true);
                mTouchModeView.setSelected(false);
                mMouseModeView.setSelected(false);
                if (mOnControlSwitchListener != null) {
                    // The listener runs before mCurrentMode is assigned, so a getMode call made
                    // inside this callback still returns the previous mode.
                    mOnControlSwitchListener.onSwitchToKeyMode();
                }
                mCurrentMode = Mode.MODEKEY;
                break;
            case R.id.tvModeMouse:
                if (FastClickHandler.shouldIntercepted(view)) {
                    return;
                }

                mMouseModeView.setSelected(true);
                mKeyModeView.setSelected(false);
                mTouchModeView.setSelected(false);
                if (mOnControlSwitchListener != null) {
                    // The mouse branch follows the same order: selection, then callback, then
                    // mCurrentMode = MODEMOUSE.
                    mOnControlSwitchListener.onSwitchToMouseMode();
                }
                mCurrentMode = Mode.MODEMOUSE;
                break;
            case R.id.ivTopKeyboard:
                if (mOnMenuPaneItemClickListener != null) {
                    mOnMenuPaneItemClickListener.onKeyboardClick();
                }
                break;
            case R.id.tvModeTouch:
                if (FastClickHandler.shouldIntercepted(view)) {
                    return;
                }

                mTouchModeView.setSelected(true);
                mKeyModeView.setSelected(false);
                mMouseModeView.setSelected(false);
                if (mOnControlSwitchListener != null) {
                    // The touch branch follows the same order, and mCurrentMode becomes MODETOUCH
                    // only after onSwitchToTouchMode returns.
                    mOnControlSwitchListener.onSwitchToTouchMode();
                }
                mCurrentMode = Mode.MODETOUCH;
                break;
            case R.id.ivControlBack:
                if (mOnControlSwitchListener != null) {
                    // Back-control goes to the mode listener rather than the menu listener, and it
                    // leaves mCurrentMode and the selection untouched.
                    mOnControlSwitchListener.onBackControlClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (mOnMenuPaneItemClickListener != null) {
            mOnMenuPaneItemClickListener.onPowerLongClick();
        }
        // Returning true consumes the long press, so no ordinary click is delivered for the same
        // gesture.
        return true;
    }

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

    private void init() {
        // Inflating with this panel as the parent attaches the layout's children directly beneath
        // it, so rootView here is the panel itself.
        View rootView = View.inflate(getContext(), R.layout.wirelesscontrol_menu_panel, this);
        mCenterLl = rootView.findViewById(R.id.llCenterMenu);
        rootView.findViewById(R.id.ivControlBack).setOnClickListener(this);

        mKeyModeView = rootView.findViewById(R.id.tvModeKey);
        mKeyModeView.setOnClickListener(this);

        mTouchModeView = rootView.findViewById(R.id.tvModeTouch);
        mTouchModeView.setOnClickListener(this);

        mMouseModeView = rootView.findViewById(R.id.tvModeMouse);
        mMouseModeView.setOnClickListener(this);

        rootView.findViewById(R.id.ivTopKeyboard).setOnClickListener(this);
        // Power is the only control wired for long press. It has no click handler, so a short tap
        // on it does nothing here.
        rootView.findViewById(R.id.ivTopPower).setOnLongClickListener(this);

        rootView.findViewById(R.id.ivBottomHome).setOnClickListener(this);
        rootView.findViewById(R.id.ivBottomBack).setOnClickListener(this);
        rootView.findViewById(R.id.ivBottomVoiceAdd).setOnClickListener(this);
        rootView.findViewById(R.id.ivBottomMenu).setOnClickListener(this);

        mAudioView = rootView.findViewById(R.id.ivBottomAudio);
        // The audio view is the one child that can hold two listeners: the click handled in
        // onClick, and an external touch listener.
        mAudioView.setOnClickListener(this);
        rootView.findViewById(R.id.ivBottomVoiceReduce).setOnClickListener(this);
    }

    private void setClickListener(View view) {
        if (view instanceof CenterMenu) {
            ((CenterMenu) view).setOnCenterMenuItemListenr(this);
        }
    }

    /**
     * MenuPane内的元素点击回调
     */
    public interface OnMenuPaneItemClickListener {
        void onAudioClick();

        void onKeyboardClick();

        void onHomeClick();

        void onBackClick();

        void onVoiceAddClick();

        void onMenuClick();

        void onVoiceReduceClick();

        /**
         * Fired from a long press on the power icon.
         */
        void onPowerLongClick();

        void onCenterMenuOkClick();

        void onCenterMenuLeftClick();

        void onCenterMenuTopClick();

        void onCenterMenuRightClick();

        void onCenterMenuBottomClick();
    }

    /**
     * The three switch callbacks fire only for mode clicks that FastClickHandler lets through.
     */
    public interface OnControlSwitchListener {
        void onSwitchToKeyMode();

        void onSwitchToTouchMode();

        void onSwitchToMouseMode();

        void onBackControlClick();
    }
}
