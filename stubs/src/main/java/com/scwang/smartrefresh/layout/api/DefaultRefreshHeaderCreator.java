// Stand-in for SmartRefreshLayout 1.x's DefaultRefreshHeaderCreator; SmartRefreshLayout hands the
// header it makes on to the 2.x kernel.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
