/*
 * A RelativeLayout that sizes itself to the largest box with the
 * mAspectRatioWidth:mAspectRatioHeight ratio, 16:9 by default, that fits in the space its parent
 * offers, and measures its children inside that exact box.
 */
package com.torvotro.dc.whiteboard;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RatioView extends RelativeLayout {

    /**
     * These fields are read on each measure, so a change takes effect on the next layout pass. A
     * width ratio of 0 makes the division in init throw ArithmeticException.
     */
    public int mAspectRatioWidth = 16;
    public int mAspectRatioHeight = 9;
    private int finalWidth, finalHeight;

    public RatioView(Context context) {
        super(context);
    }

    public RatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RatioView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        init(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(MeasureSpec.makeMeasureSpec(this.finalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.finalHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Uses the same fitting arithmetic as PptView. If the height spec has size 0, as an
     * UNSPECIFIED spec often does, any positive calculated height exceeds it and the view
     * collapses to 0x0.
     */
    private void init(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        int calculatedHeight = originalWidth * mAspectRatioHeight / mAspectRatioWidth;
        int finalWidth, finalHeight;
        if (calculatedHeight > originalHeight) {
            finalWidth = originalHeight * mAspectRatioWidth / mAspectRatioHeight;
            finalHeight = originalHeight;
        } else {
            finalWidth = originalWidth;
            finalHeight = calculatedHeight;
        }
        this.finalWidth = finalWidth;
        this.finalHeight = finalHeight;
    }
}
