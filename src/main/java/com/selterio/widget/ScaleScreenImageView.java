package com.selterio.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * ImageView that shows its whole image as large as the screen allows, keeping its proportions.
 */
public class ScaleScreenImageView extends ImageView {

    public ScaleScreenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Without a drawable that has a real size, this measures like a plain ImageView.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The image grows or shrinks until it meets the screen's width or height.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: on a 1080x1920 screen, a 540x1200 image gets min(2.0, 1.6) = 1.6 and measures
        // 864x1920. The screen, not the parent, sets the target size.
        float scale = Math.min((float) dm.widthPixels / drawable.getIntrinsicWidth(),
                (float) dm.heightPixels / drawable.getIntrinsicHeight());
        int width = Math.round(drawable.getIntrinsicWidth() * scale);
        int height = Math.round(drawable.getIntrinsicHeight() * scale);
        // resolveSize still lets an exact or at-most spec from the parent win.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
