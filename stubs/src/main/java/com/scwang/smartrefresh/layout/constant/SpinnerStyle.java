// Stand-in for SmartRefreshLayout 1.x's SpinnerStyle: the plain stand-in layout moves the header
// with the content (Translate).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
