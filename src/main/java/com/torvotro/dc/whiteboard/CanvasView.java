package com.torvotro.dc.whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.torvotro.dc.model.CommonData;
import com.torvotro.dc.model.Paint;
import com.torvotro.dc.model.Path;
import com.torvotro.dc.model.Textbean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Transparent annotation layer over the whiteboard image or slide. Shapes, strokes and text are
 * kept in order, each tagged with its annotation index, and replayed on every draw into an
 * offscreen bitmap, so eraser strokes clear only annotations and never what lies under the view.
 * The pointer arrow is drawn on top of them. Colour, opacity and mode apply to the draws that
 * follow them.
 */
public class CanvasView extends View {

    private static final String TAG = CanvasView.class.getSimpleName();
    /**
     * Alpha values from 0 to 255: NORMAL is fully opaque, and MARKER (110) is about 43% opaque.
     */
    public static final int NORMAL = 255;
    public static final int MARKER = 110;
    /**
     * Text height in sender units; it is multiplied by the annotation scale.
     */
    private static final float TEXT_SIZE = 24f;

    public enum Mode {DRAW, ERASER}

    public enum Drawer {PEN}

    /**
     * Largest 16:9 box that fits the size offered by the parent, set on every measure; annotation
     * and pointer coordinates are scaled to it.
     */
    public int finalWidth, finalHeight;
    private int mAspectRatioWidth = 16;
    private int mAspectRatioHeight = 9;
    private Mode mode = Mode.DRAW;
    private Drawer drawer = Drawer.PEN;
    private int paintFillColor = Color.BLACK;
    private int paintStrokeColor = Color.BLACK;
    private int opacity = NORMAL;
    /**
     * invalidate() must run on the UI thread and this list is not synchronized, so all mutating
     * methods belong on the main thread.
     */
    private final List<Annotation> annotations = new ArrayList<>();
    private CommonData pointer;
    private Bitmap layer;
    private Canvas layerCanvas;

    public CanvasView(Context context) {
        super(context);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Same fit as PptView, so strokes line up with the slide under them.
        int calculatedHeight = originalWidth * mAspectRatioHeight / mAspectRatioWidth;
        // E.g. 1000x700 offered gives 562 <= 700, so 1000x562; 1600x800 gives 900 > 800, so
        // 1422x800. Integer division truncates.
        if (calculatedHeight > originalHeight) {
            finalWidth = originalHeight * mAspectRatioWidth / mAspectRatioHeight;
            finalHeight = originalHeight;
        } else {
            finalWidth = originalWidth;
            finalHeight = calculatedHeight;
        }
        // EXACTLY makes the view take this box whatever mode the parent used.
        super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old layer is recycled before one of the new size is made. Annotations survive, since
        // every draw replays them.
        if (layer != null) {
            layer.recycle();
            layer = null;
            layerCanvas = null;
        }
        // A zero width or height leaves layer null, and onDraw then draws nothing.
        if (w > 0 && h > 0) {
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layer == null) {
            return;
        }
        // Cleared each time because every element is replayed; without this, removed elements
        // would still show.
        layer.eraseColor(Color.TRANSPARENT);
        // List order matters: an eraser stroke clears only elements before it, and later ones draw
        // over the cleared area.
        for (Annotation annotation : annotations) {
            if (annotation.textbean != null) {
                drawTextLines(layerCanvas, annotation.textbean, annotation.paint);
            } else {
                layerCanvas.drawPath(annotation.path, annotation.paint);
            }
        }
        // Drawn after all annotations, so it sits on top and no eraser stroke can clear it.
        if (pointer != null) {
            layerCanvas.drawPath(pointer.path, pointer.paint);
        }
        // The transparent pixels of the layer let whatever lies under the view show through.
        canvas.drawBitmap(layer, 0, 0, null);
    }

    public void setPaintFillColor(int color) {
        paintFillColor = color;
    }

    public void setPaintStrokeColor(int color) {
        paintStrokeColor = color;
    }

    public void setOpacity(int alpha) {
        opacity = alpha;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setDrawer(Drawer drawer) {
        this.drawer = drawer;
    }

    /**
     * Coordinates are used as given, without scaling; size is the stroke width in pixels.
     */
    public void drawRect(float left, float top, float right, float bottom, int size, int index) {
        Path path = new Path();
        path.addRect(left, top, right, bottom, Path.Direction.CW);
        add(path, createStrokePaint(size), index);
    }

    /**
     * Draws the oval inscribed in the given box.
     */
    public void drawCircle(float left, float top, float right, float bottom, int size, int index) {
        Path path = new Path();
        path.addOval(new RectF(left, top, right, bottom), Path.Direction.CW);
        add(path, createStrokePaint(size), index);
    }

    public void drawLine(float startX, float startY, float endX, float endY, int size, int index) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        add(path, createStrokePaint(size), index);
    }

    /**
     * Polyline through the {x,y} points of path, each multiplied by scale; in ERASER mode it
     * clears what is under it. A malformed path is logged and nothing is added.
     */
    public void freeHandDrawing(JSONArray points, float scale, int size, int index) {
        // One bad point throws and drops the whole path, including the points already read.
        try {
            Path path = new Path();
            for (int i = 0; i < points.length(); i++) {
                JSONObject point = points.getJSONObject(i);
                // E.g. x 100 with scale 1.5 is drawn at 150.
                float x = (float) point.getDouble("x") * scale;
                float y = (float) point.getDouble("y") * scale;
                if (i == 0) {
                    path.moveTo(x, y);
                }
                // Also for the first point, so a single tap still leaves a round dot.
                path.lineTo(x, y);
            }
            Paint paint = createStrokePaint(size);
            // The round cap is what turns the zero-length first segment into a dot.
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            add(path, paint, index);
        } catch (JSONException e) {
            Log.e(TAG, "freeHandDrawing " + e.toString());
        }
    }

    /**
     * Draws the text lines downward from (textX, textY), the first line's baseline, in the
     * textbean's colour.
     */
    public void drawText(Textbean textbean, int index, float scale) {
        // Text ignores ERASER mode and the stroke colour; setAlpha after setColor overrides the
        // textbean colour's alpha.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textbean.getPaintTextColor());
        paint.setAlpha(opacity);
        // E.g. scale 2 gives 48 px.
        paint.setTextSize(TEXT_SIZE * scale);
        Annotation annotation = new Annotation(index);
        annotation.paint = paint;
        // Stored by reference, so later changes to the textbean show on the next draw.
        annotation.textbean = textbean;
        annotations.add(annotation);
        invalidate();
    }

    /**
     * Replaces the pointer with the filled closed polygon through the given {x,y} points, which are
     * already in view pixels.
     */
    public void updatePointer(JSONArray points) throws JSONException {
        // On a JSONException the current pointer is kept. An empty array still sets an empty
        // pointer, and hasPointer then returns true.
        Path path = new Path();
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            if (i == 0) {
                path.moveTo((float) point.getDouble("x"), (float) point.getDouble("y"));
            } else {
                path.lineTo((float) point.getDouble("x"), (float) point.getDouble("y"));
            }
        }
        path.close();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Uses the fill colour, not the stroke colour, and ignores ERASER mode.
        paint.setColor(paintFillColor);
        paint.setAlpha(opacity);
        pointer = new CommonData();
        pointer.path = path;
        pointer.paint = paint;
        invalidate();
    }

    public void deletePointer() {
        pointer = null;
        invalidate();
    }

    /**
     * Drops every annotation and the pointer.
     */
    public void clear() {
        // Colour, opacity, mode and drawer are kept.
        annotations.clear();
        pointer = null;
        invalidate();
    }

    /**
     * Removes every element tagged with index; whatever an erased eraser stroke had cleared shows
     * again on the next draw.
     */
    public void pathEraser(int index) {
        // Indexes need not be unique, so every element with this index goes; an unknown index
        // removes nothing.
        Iterator<Annotation> iterator = annotations.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().index == index) {
                iterator.remove();
            }
        }
        invalidate();
    }

    /**
     * Annotation indexes of the drawn elements, in drawing order.
     */
    public List<Integer> getIndexes() {
        // One entry per element, so an index appears as often as elements carry it.
        List<Integer> indexes = new ArrayList<>();
        for (Annotation annotation : annotations) {
            indexes.add(annotation.index);
        }
        return indexes;
    }

    public boolean hasPointer() {
        return pointer != null;
    }

    private Paint createStrokePaint(int size) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size);
        paint.setColor(paintStrokeColor);
        paint.setAlpha(opacity);
        if (mode == Mode.ERASER) {
            // CLEAR zeroes the layer pixels under the stroke, whatever the paint's colour and
            // alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    private void add(Path path, Paint paint, int index) {
        Annotation annotation = new Annotation(index);
        annotation.path = path;
        annotation.paint = paint;
        annotations.add(annotation);
        invalidate();
    }

    private void drawTextLines(Canvas canvas, Textbean textbean, android.graphics.Paint paint) {
        float y = textbean.getTextY();
        for (String line : textbean.getText()) {
            canvas.drawText(line, textbean.getTextX(), y, paint);
            y += paint.getFontSpacing();
        }
    }

    /**
     * A drawn element with the index of the annotation it belongs to.
     */
    private static class Annotation extends CommonData {
        final int index;

        Annotation(int index) {
            this.index = index;
        }
    }
}
