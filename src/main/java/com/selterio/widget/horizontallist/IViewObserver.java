/*
 * Callback receiving a view and its index on removal from its parent.
 */
package com.selterio.widget.horizontallist;

import android.view.View;

public interface IViewObserver {
  public void onViewRemovedFromParent(View view, int index);
}
