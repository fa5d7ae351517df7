// Stand-in for the pull-to-refresh layout of com.scwang.smartrefresh (1.0.x API). It wraps one
// content view (its XML child). Pulling down while the content is at its top shows the header, and
// releasing past 60dp calls onRefresh; pulling up at the bottom does the same with the footer and
// onLoadmore. The header / footer stays until finishRefresh() / finishLoadmore().
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private View mContent;
    private TextView mHeader;
    private TextView mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private int mTouchSlop;
    private int mThreshold;
    private float mDownY;
    // 1 while pulling down, -1 while pulling up, 0 otherwise
    private int mDrag;
    private boolean mRefreshing;
    private boolean mLoading;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
    }

    public void setRefreshHeader(ClassicsHeader header) {
        mHeader = header;
        header.setVisibility(GONE);
        addView(header);
    }

    public void setRefreshFooter(ClassicsFooter footer) {
        mFooter = footer;
        footer.setVisibility(GONE);
        addView(footer);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        mRefreshing = false;
        // Here the header is hidden at once; the library first shows the header's finished state
        // and then animates it back out of sight.
        mHeader.setVisibility(GONE);
    }

    @Override
    public void finishLoadmore() {
        mLoading = false;
        mFooter.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int used = 0;
        for (View bar : new View[]{mHeader, mFooter}) {
            if (bar != null && bar.getVisibility() != GONE) {
                bar.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                used += bar.getMeasuredHeight();
            }
        }
        if (mContent != null) {
            mContent.measure(exactWidth, MeasureSpec.makeMeasureSpec(Math.max(0, height - used), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (View child : new View[]{mHeader, mContent, mFooter}) {
            if (child != null && child.getVisibility() != GONE) {
                // Header, content and footer are stacked at their measured heights, so a shown
                // header pushes the content down by its full height at once; the library moves the
                // content with the finger and animates it back.
                child.layout(0, top, r - l, top + child.getMeasuredHeight());
                top += child.getMeasuredHeight();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDrag = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDrag == 0) {
            startDrag(ev.getY() - mDownY);
        }
        return mDrag != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 0) {
                    startDrag(dy);
                } else if (mDrag > 0) {
                    mHeader.setText(dy > mThreshold ? "释放立即刷新" : "下拉刷新");
                } else {
                    mFooter.setText(-dy > mThreshold ? "释放立即加载" : "上拉加载更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int drag = mDrag;
                mDrag = 0;
                boolean past = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > mThreshold;
                if (drag > 0 && past) {
                    mRefreshing = true;
                    mHeader.setText("正在刷新...");
                    mRefreshListener.onRefresh(this);
                } else if (drag < 0 && past) {
                    mLoading = true;
                    mFooter.setText("正在加载...");
                    mLoadmoreListener.onLoadmore(this);
                } else if (drag > 0) {
                    mHeader.setVisibility(GONE);
                } else if (drag < 0) {
                    mFooter.setVisibility(GONE);
                }
                break;
        }
        return true;
    }

    private void startDrag(float dy) {
        if (mRefreshing || mLoading || mContent == null) {
            return;
        }
        // Here a pull starts only if a header (or footer) was set; the library falls back to a
        // default header and footer when none is given.
        if (dy > mTouchSlop && mRefreshListener != null && mHeader != null && !mContent.canScrollVertically(-1)) {
            mDrag = 1;
            mHeader.setText("下拉刷新");
            mHeader.setVisibility(VISIBLE);
        } else if (dy < -mTouchSlop && mLoadmoreListener != null && mFooter != null && !mContent.canScrollVertically(1)) {
            mDrag = -1;
            mFooter.setText("上拉加载更多");
            mFooter.setVisibility(VISIBLE);
        }
    }
}
