/*
 * A RelativeLayout that sizes itself to fit the largest box of the configured aspect ratio inside
 * its measure specs, capped at 128 dp. It then reports a square of the smaller measured side.
 */
package com.torvotro.dc.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class SquareView extends RelativeLayout {
    /**
     * These public ratio fields are read at every measure pass, so changing them affects the next
     * layout; a zero value would make the division in init fail.
     */
    public int mAspectRatioWidth = 1; // default 1:1
    public int mAspectRatioHeight = 1;

    private int finalWidth;
    private int finalHeight;

    public SquareView(@NonNull Context context) {
        super(context);
        init();
    }

    public SquareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public SquareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    public SquareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();

    }

    private void init() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This call must run first because it fills finalWidth and finalHeight, which the super
        // call uses as exact sizes for the children.
        init(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int side = Math.min(measuredWidth, measuredHeight);
        // For example, a 384 by 300 measurement becomes 300 by 300.
        setMeasuredDimension(side, side);// square of the smaller side
    }

    public float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Uses densityDpi relative to the 160 dpi baseline, so 128 dp at 320 dpi gives 256 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
    private void init(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With a 1:1 ratio, a width of 1080 and a height of 600, calculatedHeight is 1080, which
        // exceeds 600. The branch then gives 600 by 600.
        int calculatedHeight = width * mAspectRatioHeight /mAspectRatioWidth;
        if (calculatedHeight > height) {
            finalWidth = mAspectRatioWidth * height / mAspectRatioHeight;
            finalHeight = height;
        } else {
            finalWidth = width;
            finalHeight = calculatedHeight;
        }
        // Caps the widget width and height at 128*128 dp
        if(finalHeight > convertDpToPixel(128, getContext())) {
            finalHeight = (int) convertDpToPixel(128, getContext());
            finalWidth = (int) convertDpToPixel(128, getContext());
        }
    }
}
