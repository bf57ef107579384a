// Stand-in for the android-wheel library's picker: a vertical column of the adapter's items with the
// current one in the middle; a drag moves it by the items dragged over, a tap above or below the
// middle moves it by one, and each change is told to the OnWheelChangedListeners.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

    private static final int VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final int touchSlop;
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private float downY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // A new adapter starts at its first item.
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        buildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    // The index is kept within the adapter's items.
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamped here; the android-wheel WheelView, when not cyclic, ignores an out-of-range
        // index and keeps its item.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        buildItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    // Rows past either end hold an invisible item, so the current one stays in the middle.
    private void buildItems() {
        removeAllViews();
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            boolean exists = i >= 0 && i < viewAdapter.getItemsCount();
            View item = viewAdapter.getItem(exists ? i : 0, null, this);
            item.setVisibility(exists ? VISIBLE : INVISIBLE);
            item.setAlpha(i == currentItem ? 1f : 0.5f);
            addView(item);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            return true;
        case MotionEvent.ACTION_UP:
            float dy = event.getY() - downY;
            if (Math.abs(dy) > touchSlop) {
                // Dragging up brings the following items into the middle.
                int itemHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
                int steps = Math.max(1, Math.round(Math.abs(dy) / itemHeight));
                setCurrentItem(currentItem + (dy < 0 ? steps : -steps));
            } else if (event.getY() < getHeight() / 3f) {
                setCurrentItem(currentItem - 1);
            } else if (event.getY() > getHeight() * 2 / 3f) {
                setCurrentItem(currentItem + 1);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
