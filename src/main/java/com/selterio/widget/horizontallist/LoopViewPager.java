package com.selterio.widget.horizontallist;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * ViewPager that goes round endlessly: the adapter's pages get a copy of the last one before
 * them and a copy of the first one after them, and on reaching a copy it moves to the page
 * the copy shows. Its own page numbers (getCurrentItem) count the leading copy; the page
 * change listener gets the adapter's 0-based positions.
 */
public class LoopViewPager extends ViewPager {

    public interface OnSingleTouchListener {
        /**
         * The tapped page, 1-based.
         */
        void onSingleTouch(int position);

        void onTouchDown();

        void onTouchUp();
    }

    private OnPageChangeListener mListener;
    private OnSingleTouchListener mOnSingleTouch;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The pager's own listener always runs, so copies are left and positions translated. The
        // caller's listener is kept apart through the override below.
        super.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (mListener != null) {
                    mListener.onPageSelected(toReal(position));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) {
                    mListener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a swipe has settled on a copy, it jumps to the real page that the copy
                // shows.
                if (state == SCROLL_STATE_IDLE) {
                    leaveCopy();
                }
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setOnSingleTouch(OnSingleTouchListener l) {
        mOnSingleTouch = l;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Shows the adapter's first page.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
        // Pager page 1 is the adapter's page 0, because page 0 is the copy of the last page.
        super.setCurrentItem(1, false);
    }

    /**
     * Leaves a copy first, so that moving on from it keeps going round.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Example: with three pages the pager has 5. Standing on 4, the copy of page 0, asking for
        // 5 first moves to 1, then lands on 2, which is the adapter's page 1.
        super.setCurrentItem(item + leaveCopy(), smoothScroll);
    }

    /**
     * Moves without animation from a copy to the page it shows; returns how far it moved.
     */
    private int leaveCopy() {
        int last = getAdapter() == null ? 0 : getAdapter().getCount() - 1;
        int current = super.getCurrentItem();
        // A non-empty adapter always gives last >= 2, so this check only lets an empty pager or
        // one with no adapter through.
        if (last < 2 || (current != 0 && current != last)) {
            return 0;
        }
        // Page 0 copies the last real page, which sits at last - 1. Page last copies the first
        // real page, which sits at 1.
        int page = current == 0 ? last - 1 : 1;
        super.setCurrentItem(page, false);
        return page - current;
    }

    private int toReal(int position) {
        return getAdapter() == null ? 0 : ((LoopAdapter) getAdapter()).toReal(position);
    }

    /**
     * Reports touch down and up, and a touch that did not move as a tap on the page shown.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnSingleTouch != null) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mOnSingleTouch.onTouchDown();
                break;
            case MotionEvent.ACTION_UP:
                // A tap must stay within the touch slop on both axes.
                if (Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
                    mOnSingleTouch.onSingleTouch(toReal(super.getCurrentItem()) + 1);
                }
                mOnSingleTouch.onTouchUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                mOnSingleTouch.onTouchUp();
                break;
            }
        }
        // The event always goes on to the pager, so swiping works whether or not a listener is
        // set.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The given adapter with a copy of its last page before and of its first page after.
     */
    private static class LoopAdapter extends PagerAdapter {

        private final PagerAdapter mAdapter;

        LoopAdapter(PagerAdapter adapter) {
            mAdapter = adapter;
        }

        int toReal(int position) {
            int count = mAdapter.getCount();
            // Example with three pages: pager pages 0,1,2,3,4 map to 2,0,1,2,0.
            return count == 0 ? 0 : (position - 1 + count) % count;
        }

        @Override
        public int getCount() {
            int count = mAdapter.getCount();
            // An empty adapter gives no pages and no copies.
            return count == 0 ? 0 : count + 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The wrapped adapter may be asked for one position at two pager pages at once. With
            // one page, all three pager pages map to position 0.
            return mAdapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mAdapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }
    }
}
