/*
 * A frame layout that plays a looping pulse with two stacked image views, each of which grows
 * while fading, the second half a pass behind the first. start shows the layout and, one second
 * later through a handler message, resets both views and launches an animator set that is built
 * once and reused. The set's listener restarts it whenever it ends without a cancel, so it loops
 * until start or stop cancels it. stop also removes any pending message and hides both views.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.evrebex.maxhub.mobile.assistant.R;

public class BreatheAnimator extends FrameLayout {

    private static final String TAG = "BreatheHolder";

    /**
     * What of the only message the handler reacts to, the delayed launch of the animation.
     */
    private static final int MSG_START_ANIMATION = 100;
    /**
     * Attribute ids read from XML; each index constant below selects one slot of this array.
     */
    private static final int[] mAttr = {R.attr.breatheBackground,
            R.attr.toAlpha,
            R.attr.toScale,
            R.attr.animDuration
    };

    private static final int ATTR_DRAWABLE_INDEX = 0;
    private static final int ATTR_ALPHA_INDEX = 1;
    private static final int ATTR_SCALE_INDEX = 2;

    /**
     * Gap between a start call and the first pass of the animation.
     */
    private static final int POST_DELAY = 1000; //毫秒

    /**
     * Targets both views move to from the reset state of alpha 1 and scale 0.7.
     */
    private float mToAlpha;
    private float mToScale;
    /**
     * Length of one pass; the second view's start delay is half of it.
     */
    private int mDurationInMs;
    private View mBreathViewFirst;
    private View mBreathImageLater;

    private AnimatorSet mAnimatorSet;
    // Set by a cancel from start() or stop(), so the end that follows does not restart the set.
    private boolean mCancelled;

    /**
     * Created during construction with no looper given, so it runs on the looper of the
     * constructing thread and the delayed launch runs there too.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_START_ANIMATION:
                    // Both views go back to 0.7 scale, full alpha and hidden before the set
                    // starts, so a launch never begins from where a cancelled pass stopped.
                    resetView(mBreathViewFirst);
                    resetView(mBreathImageLater);
                    animBreathe();
                    break;
                default:
                    break;
            }
            // Returning false lets the handler also call its own handleMessage, which does nothing
            // in a plain Handler.
            return false;
        }
    });

    /**
     * Skips getAttr, so alpha, scale and duration keep their zero defaults and neither image view
     * gets a background.
     */
    public BreatheAnimator(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BreatheAnimator(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
        getAttr(context, attrs);
    }

    public BreatheAnimator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        getAttr(context, attrs);
    }

    /**
     * 获取xml的属性值
     * @param context
     * @param attrs
     */
    private void getAttr(Context context, @Nullable AttributeSet attrs) {
        // Only the alpha and scale slots are read, defaulting to 0, a full fade, and 1.8.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, mAttr);
        mToAlpha = typedArray.getFloat(ATTR_ALPHA_INDEX, 0f);
        mToScale = typedArray.getFloat(ATTR_SCALE_INDEX, 1.8f);
        // Duration is fixed at 1500 whatever the XML says, so the second view starts 750 after the
        // first.
        mDurationInMs = 1500;
        // Nothing may be read from the typed array after it is recycled, so both values are copied
        // out first.
        typedArray.recycle();
        mBreathViewFirst.setBackground(context.getDrawable(R.mipmap.device_anim_breathe));
        mBreathImageLater.setBackground(context.getDrawable(R.mipmap.device_anim_breathe));
    }

    /**
     * Must run before getAttr, which sets backgrounds on the two views created here.
     */
    private void init(Context context) {
        mBreathViewFirst = new ImageView(context);
        mBreathImageLater = new ImageView(context);
        addView(mBreathViewFirst, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mBreathImageLater, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each view stays hidden until its own animator's start action shows it.
        mBreathViewFirst.setVisibility(View.INVISIBLE);
        mBreathImageLater.setVisibility(View.INVISIBLE);
    }

    /**
     * With the default scale of 1.8, a pass takes each view from 0.7 to 1.8 while its alpha falls
     * from 1 to 0.
     */
    private void resetView(View view) {
        view.setScaleX(0.7f);
        view.setScaleY(0.7f);
        view.setAlpha(1f);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * 开始动画
     */
    public void start() {
        // Cancelling a running pass hides both views through the cancel listener before the new
        // delayed launch.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet.end();
        }
        setVisibility(View.VISIBLE);
        // Dropping a pending message first means several start calls within the delay produce one
        // launch, a second after the last call.
        mHandler.removeMessages(MSG_START_ANIMATION);
        mHandler.sendEmptyMessageDelayed(MSG_START_ANIMATION, POST_DELAY);
    }

    /**
     * 取消延迟发送的消息和动画
     */
    public void stop() {
        // Removed first so that a launch still pending cannot start the set after stop returns.
        mHandler.removeMessages(MSG_START_ANIMATION);
        setVisibility(View.INVISIBLE);
        mBreathViewFirst.setVisibility(View.INVISIBLE);
        mBreathImageLater.setVisibility(View.INVISIBLE);
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet.end();
        }
    }

    /**
     * 起动画的方法
     */
    private void animBreathe() {
        // The set is built on the first launch only, and later launches reuse it with the targets
        // read at that time.
        if (mAnimatorSet == null) {
            initAnimatorSet();
        }
        mAnimatorSet.start();
    }

    private void initAnimatorSet() {
        // Its start action resets and shows the view, and it runs on every pass, so each loop
        // begins this view from the reset state.
        ObjectAnimator a = ViewPropertyObjectAnimator
                .animate(mBreathViewFirst)
                .scales(mToScale)
                .alpha(mToAlpha)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        resetView(mBreathViewFirst);
                        mBreathViewFirst.setVisibility(View.VISIBLE);
                    }
                })
                .get();

        // Waits half the pass, 750 with the fixed 1500, before its start action resets and shows
        // it, so two pulses overlap.
        ObjectAnimator b = ViewPropertyObjectAnimator
                .animate(mBreathImageLater)
                .scales(mToScale)
                .alpha(mToAlpha)
                .setStartDelay(mDurationInMs / 2)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        resetView(mBreathImageLater);
                        mBreathImageLater.setVisibility(View.VISIBLE);
                    }
                })
                .get();
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet.end();
        }
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setInterpolator(new LinearInterpolator());
        mAnimatorSet.playTogether(a, b);
        // Setting the set's duration applies it to both children, while b keeps its start delay,
        // so with the defaults one pass of the set lasts 2250.
        mAnimatorSet.setDuration(mDurationInMs);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared on every launch, including the listener's own restarts, so a later end
                // without a cancel loops again.
                mCancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting on an end that no cancel caused makes the set loop, and each pass
                // re-runs the start actions that reset the views.
                if (!mCancelled) {
                    animation.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Hiding here means a cancelled set never leaves a half-faded view on screen.
                mCancelled = true;
                mBreathViewFirst.setVisibility(View.INVISIBLE);
                mBreathImageLater.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

}
