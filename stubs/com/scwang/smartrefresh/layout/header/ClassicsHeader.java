// Stand-in for the pull-to-refresh library's ClassicsHeader (com.scwang.smartrefresh 1.0.x):
// one centred line of text above the content; SmartRefreshLayout sets the text while pulling.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {

    public ClassicsHeader(Context context) {
        super(context);
        setText("下拉刷新");
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }
}
