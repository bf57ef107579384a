// Stand-in for the SwipeBackLayout library's activity: the swipe-out exit ends in finish().
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;

public class SwipeBackActivity extends Activity {

    public void scrollToFinishActivity() {
        // Finishes at once; the library slides the page out first.
        finish();
    }
}
