// Stand-in for SmartRefreshLayout 1.x's RefreshLayout: the served 2.x interface under the 1.x name
// (its setHeaderHeightPx is what the app calls).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
