// Stand-in for SmartRefreshLayout 1.x's RefreshLayout: what a header creator may set on the layout
// (SmartRefreshLayout, the plain stand-in layout, is the one implementation).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout setHeaderHeightPx(int heightPx);
}
