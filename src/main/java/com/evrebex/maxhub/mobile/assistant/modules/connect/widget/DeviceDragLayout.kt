/*
 * A FrameLayout holding two children: a top view on display and a bottom view that the user drags
 * up and down with ViewDragHelper. setTopExhibitionView and setBottomDragView must both be called
 * before any touch or toggle, because the drag callback reads their lateinit boxes. As the bottom
 * view moves between its box's startY and endY, the callback slides and shrinks the top view
 * through its top margin and sends expand, overlap and exchange events to the listener. A release
 * or toggle() animates the bottom view to startY or endY, and computeScroll runs that animation
 * one frame at a time.
 */
package com.evrebex.maxhub.mobile.assistant.modules.connect.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import com.evrebex.maxhub.mobile.common.utils.RLog

class DeviceDragLayout : FrameLayout{
    companion object {
        private var TAG = "VerticalDragContainer"
    }
    private var dragStateListener: DragStateListener? = null
    private lateinit var viewDragHelper: ViewDragHelper
    private var topExhibitionView : View? = null
    //拖拽的底部View
    private lateinit var bottomDragView: View
    var lastY = 0f
    // 是否重叠
    private var isOverlapping = false
    //顶部展现的View
    private lateinit var topActionViewBox:ActionViewBox
    //底部拖拽的View
    private lateinit var bottomActionViewBox: ActionViewBox
    private var isLayout = false

    constructor(context: Context) : super(context){
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init(context)
    }

    private fun init(context: Context){
        // A sensitivity of 10 divides the system touch slop by ten, so a drag starts after very
        // little finger movement.
        viewDragHelper = ViewDragHelper.create(this,10f,object: ViewDragHelper.Callback() {

            private var mTop = 0
            private var mLeft = 0

            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                //只有拖底部View才会有效果
                return child == bottomDragView
            }

            override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
                super.onViewCaptured(capturedChild, activePointerId)
                // mLeft is kept as the x target for every settle in onViewReleased.
                mLeft = capturedChild.left
                mTop = capturedChild.top
            }

            override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
                // Pins the dragged view to the left edge, so it can only move vertically.
                return 0
            }

            override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
                var mTop = top
                // endY is the smallest top allowed, so the view can't be dragged above it; with
                // endY 200, a proposed top of 150 becomes 200. There is no limit on the downward
                // side.
                if (mTop < bottomActionViewBox.endY){
                    mTop = bottomActionViewBox.endY
                }
                return mTop
            }


            override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                super.onViewReleased(releasedChild, xvel, yvel)
                // Screen y grows downward, so a positive velocity means a downward release.
                if (yvel > 0){ // 代表下滑
                    // A downward fling faster than 400 px/s always settles at startY, and the
                    // listener gets onOverlapping(false).
                    if (yvel > 400){
                        RLog.d(TAG,"速度很快,会发生交错,方向:  :${yvel < 0f}")
                        dragStateListener?.onOverlapping(yvel<0f)
                        viewDragHelper.settleCapturedViewAt(mLeft,bottomActionViewBox.startY)
                    }else{
                        // For a slow release, both branches use the same rule: settle at endY if
                        // the view is more than 400 px from startY, otherwise go back to startY.
                        if (Math.abs(releasedChild.top - bottomActionViewBox.startY) > 400){
                            viewDragHelper.settleCapturedViewAt(mLeft,bottomActionViewBox.endY)
                        }else{
                            viewDragHelper.settleCapturedViewAt(mLeft,bottomActionViewBox.startY)
                        }
                    }
                }else {
                    // An upward fling faster than 400 px/s settles at endY and reports
                    // onOverlapping(true).
                    if (yvel < -400){
                        RLog.d(TAG,"速度很快,会发生交错,方向:  :${yvel < 0f}")
                        dragStateListener?.onOverlapping(yvel<0f)
                        viewDragHelper.settleCapturedViewAt(mLeft,bottomActionViewBox.endY)
                    }else{
                        if (Math.abs(releasedChild.top - bottomActionViewBox.startY) > 400){
                            viewDragHelper.settleCapturedViewAt(mLeft,bottomActionViewBox.endY)
                        }else{
                            viewDragHelper.settleCapturedViewAt(mLeft,bottomActionViewBox.startY)
                        }
                    }
                }
                RLog.d(TAG,"拖拽的Y: ${Math.abs(releasedChild.top - bottomActionViewBox.startY)}  速度:${yvel}")
                // Invalidating starts the computeScroll loop that runs the settle animation.
                this@DeviceDragLayout.invalidate()
            }

            override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
                super.onViewPositionChanged(changedView, left, top, dx, dy)
                // 1 - 计算顶部View百分比
                val exhibitionViewHeight: Float = (topActionViewBox.endY - topActionViewBox.startY).toFloat()
                // scale is 1 at startY and near 0 at endY. With bottom startY 800 and endY 200, a
                // top of 500 gives (300.5)/(600.5) ≈ 0.5. The added 0.5 keeps the denominator
                // nonzero when startY equals endY.
                val scale: Float = (Math.abs(top.toFloat() - bottomActionViewBox.endY.toFloat()) + 0.5f) / (Math.abs(
                    bottomActionViewBox.endY.toFloat() - bottomActionViewBox.startY.toFloat()
                ) + 0.5f)
                val percent: Float = 1 - scale
                var topMargin =
                    topActionViewBox.startY + percent * exhibitionViewHeight + 0.5f

                // A position within 1 px of startY counts as expanded, and onExpand fires on each
                // position change while it stays there.
                if (Math.abs(bottomActionViewBox.startY - top) < 1) {
                    RLog.d(TAG,"回到展开位置")
                    dragStateListener?.onExpand()
                    this@DeviceDragLayout.isOverlapping = false
                }

                // 2 - 更新顶部View位置
                //这里是获取顶部显示的View的layoutParams
                val layoutParams = topActionViewBox.view.layoutParams as MarginLayoutParams
                // Setting the layout params triggers a new layout, which moves the top view to
                // topMargin.
                layoutParams.topMargin = topMargin.toInt()
                topActionViewBox.view.layoutParams = layoutParams
                //更新底部View位置
                val layoutParams2 = bottomActionViewBox.view.layoutParams as MarginLayoutParams
                // ViewDragHelper moves the view by offsetting it, so copying its current y into
                // the margin keeps the next layout pass from snapping it back.
                layoutParams2.topMargin = bottomActionViewBox.view.y.toInt()
                bottomActionViewBox.view.layoutParams = layoutParams2
                // The top view shrinks from full size at startY to 0.4 at endY.
                topActionViewBox.view.scaleX = 0.4f + 0.6f * scale
                topActionViewBox.view.scaleY = 0.4f + 0.6f * scale


                val topViewBottom: Float = topActionViewBox.view.height + topMargin
                val bottomViewBottom: Float = bottomActionViewBox.view.bottom.toFloat()
                // 3 - 处理搅动展示处理方向
                if (Math.abs(topMargin - top) < 300 && topViewBottom <= bottomViewBottom) { //交错
                    RLog.d(TAG,"交错中,方向:  :${dy < 0}")
                    dragStateListener?.onOverlapping(dy<0f)
                }
                // 4 - 处理重叠监听
                if (topMargin >= topActionViewBox.endY) {
                    RLog.d(TAG,"到交错的底部")
                    dragStateListener?.onExchange()
                    this@DeviceDragLayout.isOverlapping = true
                    // 矫正Y
                    val params = topActionViewBox.view.layoutParams as MarginLayoutParams
                    params.topMargin = topActionViewBox.view.y.toInt()
                    topActionViewBox.view.layoutParams = params
                    val params2 = bottomActionViewBox.view.layoutParams as MarginLayoutParams
                    params2.topMargin = bottomActionViewBox.view.y.toInt()
                    bottomActionViewBox.view.layoutParams = params2
                }
            }

            override fun getViewVerticalDragRange(child: View): Int {
                // A positive range lets the helper treat vertical movement over a child as a drag
                // once it passes the touch slop.
                return  this@DeviceDragLayout.measuredHeight - child.measuredHeight
            }

            override fun getViewHorizontalDragRange(child: View): Int {
                return  this@DeviceDragLayout.measuredWidth - child.measuredWidth
            }

        })
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return viewDragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        viewDragHelper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture coming to the helper.
        return true
    }

    override fun computeScroll() {
        // continueSettling advances the animation by one step, and redrawing repeats it until the
        // view reaches its target.
        if (this.viewDragHelper.continueSettling(true)) {
            invalidate()
        }
    }


    fun toggle() {
        // isOverlapping is set only by the position callback, so toggle acts on the last state it
        // reported.
        if (isOverlapping) {
            expand()
        } else {
            overlapping()
        }
    }

    fun expand() {
        // smoothSlideViewTo returns true only if the view still has to move. Posting an invalidate
        // then drives computeScroll.
        if (viewDragHelper.smoothSlideViewTo(
                bottomActionViewBox.view,
                0,
                bottomActionViewBox.startY
            )
        ) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }
    fun overlapping() {
        if (viewDragHelper.smoothSlideViewTo(
                bottomActionViewBox.view,
                0,
                bottomActionViewBox.endY
            )
        ) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    /**
     * 创建topView
     */
    fun setTopExhibitionView(view: View, height: Int, startY: Int, endY: Int) {
        // The top view's startY and endY are top margins inside this layout; startY is where it
        // begins.
        topActionViewBox = ActionViewBox(view, startY, endY)
        this.topExhibitionView = view
        // startY becomes the initial top margin.
        val params = LayoutParams(LayoutParams.MATCH_PARENT, height)
        params.topMargin = startY
        params.gravity = Gravity.CENTER_HORIZONTAL
        addView(view, params)
    }

    /**
     * 创建底部可拖拽View
     */
    fun setBottomDragView(view: View, height: Int, startY: Int, endY: Int) {
        bottomActionViewBox = ActionViewBox(view, startY, endY)
        this.bottomDragView = view
        //创建拖拽Layout
        val params = LayoutParams(LayoutParams.MATCH_PARENT, height)
        // The bottom view starts at startY. Its endY is the highest top that the drag clamp
        // allows.
        params.topMargin = startY
        addView(view, params)
    }

    fun setDragStateListener(dragStateListener: DragStateListener) {
        this.dragStateListener = dragStateListener
    }

    interface DragStateListener {
        fun onExchange()

        fun onExpand()

        /**
         *
         * @param isBottomViewUp 底部View是往上交错
         */
        fun onOverlapping(isBottomViewUp: Boolean)
    }

    /**
     * Holds a child and its two vertical limits, given as top positions inside this layout.
     */
    data class ActionViewBox(
        var view: View,
        var startY : Int,
        var endY : Int,
    )


}
