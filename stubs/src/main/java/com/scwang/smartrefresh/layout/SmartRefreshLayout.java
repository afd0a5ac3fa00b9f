// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves.
// It hands on to the served 2.x kernel (io.github.scwang90:refresh-layout-kernel, package
// com.scwang.smart.refresh.layout): this class is the 2.x layout under the 1.x name the layout XML
// uses, and 1.x headers are adapted to the 2.x header interface.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Every layout made after this call gets its header from {@code creator}. */
    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        com.scwang.smart.refresh.layout.SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            RefreshLayout layoutV1 = (RefreshLayout) layout;
            return new HeaderAdapter(creator.createRefreshHeader(context, layoutV1), layoutV1);
        });
    }

    /** Shows a 1.x header to the 2.x kernel. */
    private static final class HeaderAdapter implements com.scwang.smart.refresh.layout.api.RefreshHeader {
        private final RefreshHeader header;
        private final RefreshLayout layout;

        HeaderAdapter(RefreshHeader header, RefreshLayout layout) {
            this.header = header;
            this.layout = layout;
        }

        @Override
        public View getView() {
            return header.getView();
        }

        @Override
        public com.scwang.smart.refresh.layout.constant.SpinnerStyle getSpinnerStyle() {
            // Both versions list the styles in the same order.
            return com.scwang.smart.refresh.layout.constant.SpinnerStyle.values[header.getSpinnerStyle().ordinal()];
        }

        @Override
        public void setPrimaryColors(int... colors) {
            header.setPrimaryColors(colors);
        }

        @Override
        public void onInitialized(com.scwang.smart.refresh.layout.api.RefreshKernel kernel, int height, int maxDragHeight) {
            header.onInitialized(() -> layout, height, maxDragHeight);
        }

        @Override
        public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
            // 1.x passes the drag room beyond the header (extendHeight), 2.x the whole drag room.
            if (isDragging) {
                header.onPulling(percent, offset, height, maxDragHeight - height);
            } else {
                header.onReleasing(percent, offset, height, maxDragHeight - height);
            }
        }

        @Override
        public void onReleased(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout, int height, int maxDragHeight) {
            header.onReleased(layout, height, maxDragHeight);
        }

        @Override
        public void onStartAnimator(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout, int height, int maxDragHeight) {
            header.onStartAnimator(layout, height, maxDragHeight - height);
        }

        @Override
        public int onFinish(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout, boolean success) {
            return header.onFinish(layout, success);
        }

        @Override
        public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
            header.onHorizontalDrag(percentX, offsetX, offsetMax);
        }

        @Override
        public boolean isSupportHorizontalDrag() {
            return header.isSupportHorizontalDrag();
        }

        @Override
        public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
            // 1.x headers have no auto-open; the kernel then opens the header itself.
            return false;
        }

        @Override
        public void onStateChanged(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout,
                                   com.scwang.smart.refresh.layout.constant.RefreshState oldState,
                                   com.scwang.smart.refresh.layout.constant.RefreshState newState) {
            header.onStateChanged(layout, RefreshState.valueOf(oldState.name()), RefreshState.valueOf(newState.name()));
        }
    }
}
