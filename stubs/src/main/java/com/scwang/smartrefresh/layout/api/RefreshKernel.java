// Stand-in for SmartRefreshLayout 1.x's RefreshKernel, handed to a header when it is set up; the
// 2.x kernel does the work.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
