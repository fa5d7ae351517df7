// Stand-in for the pull-to-refresh library's ClassicsFooter (com.scwang.smartrefresh 1.0.x):
// one centred line of text below the content; SmartRefreshLayout sets the text while pulling.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsFooter extends TextView {

    public ClassicsFooter(Context context) {
        super(context);
        setText("上拉加载更多");
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }
}
