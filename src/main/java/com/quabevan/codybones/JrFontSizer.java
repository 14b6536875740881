package com.quabevan.codybones;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

/**
 * Finds the largest text size at which a test string fits a container: its width, and its height
 * too when flag_fitHeight is set.
 */
public class JrFontSizer {

    String testString = "";
    boolean flag_fitHeight = false;
    int containerWidth;
    int containerHeight;

    public void set_testString(String testString) { this.testString = testString; }
    public void set_flag_fitHeight(boolean flag_fitHeight) { this.flag_fitHeight = flag_fitHeight; }
    public void set_containerHeight(int containerHeight) { this.containerHeight = containerHeight; }

    /**
     * Takes the view's laid-out size, or its measured size with flag_useMeasured.
     */
    public void set_containerDimensionsFromView(View v, boolean flag_useMeasured) {
        containerWidth = flag_useMeasured ? v.getMeasuredWidth() : v.getWidth();
        containerHeight = flag_useMeasured ? v.getMeasuredHeight() : v.getHeight();
    }

    /**
     * Returns a size in sp, for TextView.setTextSize. While the container has no size yet, the
     * view's current size is returned.
     */
    public float calcFontsizeForTextView(TextView tv) {
        float scaledDensity = tv.getResources().getDisplayMetrics().scaledDensity;
        float hi = flag_fitHeight ? containerHeight : containerWidth;
        if (containerWidth <= 0 || hi <= 0)
            return tv.getTextSize() / scaledDensity;

        // binary search on the size in px, down to half a pixel
        Paint paint = new Paint(tv.getPaint());
        float lo = 1;
        while (hi - lo > 0.5f) {
            float mid = (lo + hi) / 2;
            paint.setTextSize(mid);
            boolean fits = paint.measureText(testString) <= containerWidth
                    && (!flag_fitHeight || paint.getFontSpacing() <= containerHeight);
            if (fits) lo = mid;
            else hi = mid;
        }
        return lo / scaledDensity;
    }

}
