// Stand-in for the pull-to-refresh library's RefreshLayout interface (com.scwang.smartrefresh 1.0.x):
// what a listener may call on the layout that started it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    void finishRefresh();

    void finishLoadmore();
}
