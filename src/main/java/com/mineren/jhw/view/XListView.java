/*
 * Extends a list with a header that opens as the user pulls down at the top, and a footer that
 * asks for more rows. onTouchEvent resizes the header and, when it is released past its layout
 * height, calls startRefresh. The scroll listener and a tap on the footer both call startLoadMore.
 * Both report through IXListViewListener, and the owner must call stopRefresh or stopLoadMore when
 * its work ends, because the mRefreshing and mLoading flags block new pulls and loads until then.
 */
package com.mineren.jhw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mineren.jhw.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private View mHeaderContent;
    private View mHeaderArrow;
    private View mHeaderProgress;
    private TextView mHeaderHint;
    private int mHeaderHeight;
    private View mFooterContent;
    private View mFooterProgress;
    private View mFooterHint;
    private boolean mPullLoadEnable;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * Minus one means no gesture is being tracked; the next touch event then records its own Y
     * before any delta is taken.
     */
    private float mLastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View header = inflate(context, R.layout.xlistview_header, null);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        // The header's height in its layout is how far a pull must go to refresh; it starts hidden.
        mHeaderHeight = mHeaderContent.getLayoutParams().height;
        setHeaderHeight(0);
        // Passing false makes the header row unselectable, so a tap on it is not an item click.
        addHeaderView(header, null, false);

        View footer = inflate(context, R.layout.xlistview_footer, null);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = footer.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterContent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // Load more starts off: the footer is hidden and startLoadMore returns early until the
        // owner enables it.
        setPullLoadEnable(false);

        // A scroll that ends with the footer in view loads more.
        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the header and footer rows, so the last position is the footer
                // itself; startLoadMore still drops the call while load more is disabled, a load
                // is running or a refresh is running.
                if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    /**
     * Shows the footer, and with it load more, only while enabled.
     */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Does nothing unless a refresh is in progress; it then collapses the header and puts back the
     * arrow and the normal hint.
     */
    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderHeight(0);
            mHeaderProgress.setVisibility(INVISIBLE);
            mHeaderArrow.setVisibility(VISIBLE);
            mHeaderArrow.setRotation(0);
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        }
    }

    /**
     * Clears the flag unconditionally, so the next scroll to the bottom or footer tap can load
     * again.
     */
    public void stopLoadMore() {
        mLoading = false;
        mFooterProgress.setVisibility(INVISIBLE);
        mFooterHint.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event after a release, or any new press, becomes the reference point, so the
        // first move gives a delta from there.
        if (mLastY == -1 || ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // The delta is taken between consecutive events on raw screen Y, so the list's own
            // scrolling does not change it.
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            int height = mHeaderContent.getLayoutParams().height;
            // At the top of the list a pull down opens the header, at half the finger's speed.
            if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                // The cast truncates toward zero: a 1 px move adds nothing and a 40 px move adds
                // 20. An upward move of 30 from a 10 px header gives -5, which setHeaderHeight
                // clamps to 0.
                height += (int) (deltaY / 2);
                setHeaderHeight(height);
                // The arrow turns up once a release would refresh.
                boolean ready = height > mHeaderHeight;
                // For example, with a layout height of 60, a header at 50 plus a 24 px pull
                // reaches 62, so the arrow turns and the ready hint shows; pushing back to 60 or
                // below reverses both.
                mHeaderArrow.setRotation(ready ? 180 : 0);
                mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready
                        : R.string.xlistview_header_hint_normal);
                // Pins the list to its first row, so the pull grows the header instead of
                // scrolling the list.
                setSelection(0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Ends the gesture, so the next touch starts from a fresh reference point.
            mLastY = -1;
            if (!mRefreshing) {
                // Released past the layout height, the list refreshes and the header snaps back to
                // exactly that height; otherwise the header closes.
                if (mHeaderContent.getLayoutParams().height > mHeaderHeight) {
                    startRefresh();
                } else {
                    setHeaderHeight(0);
                }
            }
            break;
        }
        // The event always goes on to the list, so ordinary scrolling and item clicks keep working
        // during a pull.
        return super.onTouchEvent(ev);
    }

    /**
     * Negative heights are clamped to 0; requestLayout is needed because changing the params field
     * alone does not lay the view out again.
     */
    private void setHeaderHeight(int height) {
        mHeaderContent.getLayoutParams().height = Math.max(height, 0);
        mHeaderContent.requestLayout();
    }

    /**
     * Sets mRefreshing before notifying the listener, so touch pulls and startLoadMore stay
     * blocked until stopRefresh.
     */
    private void startRefresh() {
        mRefreshing = true;
        setHeaderHeight(mHeaderHeight);
        mHeaderArrow.setVisibility(INVISIBLE);
        mHeaderProgress.setVisibility(VISIBLE);
        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /**
     * Runs one load at a time, and none while disabled or refreshing.
     */
    private void startLoadMore() {
        if (!mPullLoadEnable || mLoading || mRefreshing) {
            return;
        }
        // Swaps the footer hint for its progress bar until stopLoadMore swaps them back.
        mLoading = true;
        mFooterHint.setVisibility(INVISIBLE);
        mFooterProgress.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }
}
