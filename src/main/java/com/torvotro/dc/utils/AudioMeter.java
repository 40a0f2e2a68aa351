/*
 * Draws a row of vertical bars and colours the leftmost ones green in proportion to an audio level
 * between 0 and 1. createPathPaint rebuilds one path and one paint per bar from the view's current
 * size. It runs on construction, on measure and on size change. setAudioLevel recolours those
 * paints and repaints only when the number of green bars changes. onDraw fills the base colour,
 * then draws any bitmap, then the bars.
 */
package com.torvotro.dc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AudioMeter extends View {
    private static String TAG = AudioMeter.class.getSimpleName();
    private int width, height;
    private List<Paint> paintList = new ArrayList<>();
    private List<Path> pathList = new ArrayList<>();
    private int green = Color.rgb(109, 189, 70);
    private int white = Color.WHITE;
    private int baseColor = Color.TRANSPARENT;
    private int opacity = 0xFF;
    private Bitmap bitmap = null;
    /**
     * Bar lengths as percentages of the view height, one per bar; there are 14 entries, matching
     * the factor used in active.
     */
    private int[] lineSize = new int[]{
            10, 20, 25, 40, 25, 80, 100, 80, 35, 25, 17, 35, 20, 5
    };
    /**
     * Number of green bars last applied, from 0 to 14.
     */
    private int value = 0;
    private float audioLevel = 0.0f;


    public AudioMeter(Context context) {
        super(context);
        init();
    }

    public AudioMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioMeter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AudioMeter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        createPathPaint();
    }

    public void createPathPaint() {
        // Integer division: a width of 280 gives columns of 20 and a stroke of 10, with bar i
        // centred at x = 20i + 10; width left over when the size does not divide by 14 stays empty
        // on the right.
        int columnWidth = this.width / lineSize.length;
        int paintWidth = columnWidth / 2;
        float startX, startY, endX, endY;
        int lineHeightProportion;
        float lineHeight;
        paintList.clear();
        pathList.clear();
        for (int i = 0; i < lineSize.length; i++) {
            startX = (i * columnWidth) + paintWidth;
            // Example with height 100: an entry of 10 leaves 90, so 45 is trimmed at top and
            // bottom and the bar runs from 45 to 55; an entry of 100 spans the full height.
            lineHeightProportion = 100 - lineSize[i];
            // half of the unused height, left free above and below the bar
            lineHeight = lineHeightProportion / 100f * this.height / 2f;
            startY = 0 + lineHeight;
            endX = (i * columnWidth) + paintWidth;
            endY = this.height - lineHeight;
            drawLine(startX, startY, endX, endY, paintWidth);
        }
        // Re-applies the colours to the newly created paints, which start white like bucket 0.
        value = 0;
        setAudioLevel(audioLevel);
    }

    private void drawLine(float startX, float startY, float endX, float endY, float strokeWidth) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        pathList.add(path);
        Paint paint = new Paint();
        paint.setColor(white);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha(opacity);
        paint.setStrokeJoin(Paint.Join.MITER);
        paintList.add(paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(baseColor);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, new Paint());
        }
        for (int i = 0; i < paintList.size(); i++)
            canvas.drawPath(pathList.get(i), paintList.get(i));
    }

    public void setAudioLevel(float audioLevel) {
        // Levels outside 0 to 1 are dropped and the previous level is kept; NaN is dropped too,
        // because its comparisons are false.
        if (!((audioLevel >= 0) && (audioLevel <= 1.0))) {
            return;
        }
        this.audioLevel = audioLevel;
        if (value != active(audioLevel)) {
            value = active(audioLevel);
            Log.i("", "paint list length" + paintList.size());
            // Colours are applied only when there is one paint per bar, but invalidate still runs
            // otherwise.
            if (paintList.size() == lineSize.length) {
                for (int i = 0; i < lineSize.length; i++) {
                    if (i < value) {
                        paintList.get(i).setColor(green);
                    } else {
                        paintList.get(i).setColor(white);
                    }
                }
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getWidth and getHeight report the size from the last layout, so they may still be 0
        // during the first measure; onSizeChanged rebuilds the bars once the real size is known.
        width = getWidth();
        height = getHeight();

        createPathPaint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = getWidth();
        height = getHeight();

        createPathPaint();

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The result is truncated, not rounded: 0.5 gives 7 green bars, 0.07 gives 0.98 and so none,
     * and only exactly 1.0 gives all 14.
     */
    private int active(float ratio) {
        if (ratio < 0.0) {
            ratio = 0.0f;
        } else if (ratio > 1.0) {
            ratio = 1.0f;
        }
        double activeKey = ratio * 14;
        return (int) activeKey;
    }
}
