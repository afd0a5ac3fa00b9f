/*
 * Supplies a SmartRefreshLayout pull-to-refresh header that shows one image spinning while a
 * refresh runs. All three constructors inflate the same layout and prepare a single endless
 * rotation. The refresh layout then calls onStartAnimator to start the spin and onFinish to stop
 * it. The other RefreshHeader callbacks have empty bodies, so pulling and releasing do not change
 * what is drawn.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wiget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrebex.maxhub.mobile.assistant.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 一个只做显示旋转动效头部组件
 */

@SuppressLint("RestrictedApi")
public class RoundRotateHeader extends RelativeLayout implements RefreshHeader{
    private Context mContext;
    private RotateAnimation rotateAnimation;
    private ImageView loading;

    public RoundRotateHeader(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public RoundRotateHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RoundRotateHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all constructors, so the header looks the same whether it is created in code or
     * from XML.
     */
    private void initView(Context context) {
        mContext = context;
        // Inflating with a null root drops the layout's own root parameters, which is why
        // parameters are set explicitly before addView.
        @SuppressLint("ResourceType") View view = LayoutInflater.from(mContext).inflate(R.layout.layout_head_anim_rotate,
                null);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loading = view.findViewById(R.id.ivLoading);
        // Rotates from 0 to 360 degrees around the image's own center, with the pivot at 0.5 of
        // its width and 0.5 of its height.
        rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // An infinite repeat, a linear interpolator and a 1000 ms duration give a steady
        // one-turn-per-second spin with no slowdown at each loop seam.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        addView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate style has the refresh layout move this header with the drag offset instead of
        // stretching it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onPulling(float percent, int offset, int height, int extendHeight) {

    }

    @Override
    public void onReleasing(float percent, int offset, int height, int extendHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
        // Calling startAnimation restarts the rotation from 0 degrees each time a refresh begins.
        loading.startAnimation(rotateAnimation);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        loading.clearAnimation();
        // The returned value is the delay in milliseconds the refresh layout waits before closing
        // the header. With 400, the stopped image stays visible briefly after the refresh ends.
        return 400;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }

    @NonNull
    @Override
    public View getView() {
        // The header is itself the view the refresh layout adds, so it returns this.
        return this;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }
}
