// Stand-in for SmartRefreshLayout 1.x's SpinnerStyle; in the same order as the served 2.x styles,
// to which SmartRefreshLayout maps it.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout
}
