/*
 * Lays the adapter's views out in one row, each at its own measured width, and lets the user drag
 * the row sideways. A data change only marks the list as stale and requests a layout. The next
 * measure pass then rebuilds the children from the adapter, and layout places them left to right
 * and records the total width. Scrolling is kept between zero and that width minus the view's
 * width. Child index always equals adapter position, which setSelection, getSelectedView and the
 * tap handling rely on.
 */
package com.selterio.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows the adapter's views side by side in one row that scrolls sideways; a tap clicks the item.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Set by the observer and by setAdapter; onMeasure refills the children only while it is true.
     */
    private boolean mDataChanged;
    /**
     * Holds INVALID_POSITION until setSelection is called.
     */
    private int mSelectedPosition = INVALID_POSITION;
    /**
     * Width of all children plus both paddings, recorded by onLayout; it bounds the scroll range.
     */
    private int mContentWidth;
    /**
     * Distance in pixels a finger may move before the touch counts as a drag rather than a tap.
     */
    private final int mTouchSlop;
    private float mDownX;
    /**
     * Last finger x, used to scroll by the difference between two move events.
     */
    private float mLastX;
    /**
     * Once true for a gesture, that gesture scrolls instead of clicking; it is cleared on each
     * ACTION_DOWN.
     */
    private boolean mDragging;

    /**
     * Invalidation is treated like a change, so both end in a refill on the next measure.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Old children are dropped and the scroll is reset, so no view from the previous adapter
        // is reused. The call to onChanged then schedules the refill.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        // getChildAt returns null for an index out of range, so this is null until a valid
        // position is selected.
        return getChildAt(mSelectedPosition);
    }

    /**
     * Scrolls the item at position to the left edge as far as the row allows.
     */
    @Override
    public void setSelection(int position) {
        // The position is stored even when no child exists there, in which case nothing scrolls.
        mSelectedPosition = position;
        View child = getChildAt(position);
        if (child != null) {
            scrollToClamped(child.getLeft() - getPaddingLeft());
        }
    }

    /**
     * Asks the adapter for every item, giving back the view shown before at the same place.
     */
    private void fillViews() {
        // Cleared first, so a change reported during the refill schedules another one.
        mDataChanged = false;
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // The view already at index i is offered as the convert view. Keeping it when the
            // adapter returns it again avoids removing and re-adding that child.
            View old = getChildAt(i);
            View child = mAdapter.getView(i, old, this);
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                addViewInLayout(child, i, generateDefaultLayoutParams(), true);
            }
        }
        // When the adapter shrank, trailing children beyond its count are removed; for example 5
        // children and 3 items remove 2 from index 3.
        if (getChildCount() > count) {
            removeViewsInLayout(count, getChildCount() - count);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            fillViews();
        }
        // An unspecified width lets each child take its natural width however narrow this view is.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Children get the parent's height spec minus vertical padding, asked to wrap their
        // content.
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                LayoutParams.WRAP_CONTENT);
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The content size is the sum of child widths and the tallest child, plus padding.
        // resolveSize then fits it to what the parent allows.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed edge to edge from the left padding, all top-aligned, at their
        // measured sizes.
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // x ends at the right edge of the last child, so adding the right padding gives the
        // scrollable content width.
        mContentWidth = x + getPaddingRight();
        // The current scroll is clamped again, because the content may have shrunk or the view
        // grown since the last scroll.
        scrollToClamped(getScrollX());
    }

    private void scrollToClamped(int x) {
        // For example, content 900 wide in a view 400 wide gives max 500. A request for 600 stops
        // at 500, one for -20 stops at 0, and content narrower than the view never scrolls.
        int max = Math.max(0, mContentWidth - getWidth());
        scrollTo(Math.max(0, Math.min(x, max)), 0);
    }

    /**
     * Takes the touch from the items once the finger moves sideways past the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each new gesture starts as a possible tap; the down position is kept for both the slop
        // test and the scroll deltas.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mLastX = ev.getX();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
        }
        // Returning true takes the rest of the gesture away from the child under the finger, which
        // is then sent a cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                mDragging = true;
            }
            if (mDragging) {
                // The scroll moves by the finger's change since the last event, reversed: a finger
                // moving 30 px left scrolls 30 px right.
                scrollToClamped(getScrollX() + (int) (mLastX - ev.getX()));
            }
            mLastX = ev.getX();
            break;
        case MotionEvent.ACTION_UP:
            // A touch that did not drag clicks the item under the finger.
            if (!mDragging) {
                // The touch x is shifted by the scroll, because children are laid out in content
                // coordinates.
                int x = (int) ev.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        break;
                    }
                }
            }
            break;
        }
        // Every event is consumed, so this view keeps receiving the whole gesture.
        return true;
    }
}
