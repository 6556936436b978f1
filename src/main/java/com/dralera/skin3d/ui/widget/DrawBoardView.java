/*
 * Free-hand drawing surface. Each touch-down starts a new Path and stores it with a Paint in
 * recordList. Moves extend that path, and onDraw replays every recorded path in order. A color
 * chosen with setColor affects only strokes begun afterwards, and clear drops all strokes.
 */
package com.dralera.skin3d.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class DrawBoardView extends View {

    private Path linePath;
    private float preX, preY;//记录上一个点的x,y位置
    private List<DrawRecord> recordList;
    private final int DEFAULT_COLOR = 0xFF000000;
    private final float DEFAULT_STROKE = 5;
    private int currentColor = DEFAULT_COLOR;

    public DrawBoardView(Context context) {
        this(context, null);
    }

    public DrawBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        recordList = new ArrayList<>();
    }

    public void clear() {
        if (recordList != null) {
            recordList.clear();
            invalidate();
        }
    }

    /**
     * Returns the Paint of the first earlier stroke with the current color, so strokes of one
     * color share a single Paint object; otherwise builds a round-capped 5 px stroke paint.
     */
    private Paint createPaint() {
        for (DrawRecord record : recordList) {
            if (record.getPaint().getColor() == currentColor) {
                return record.getPaint();
            }
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(currentColor);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DEFAULT_STROKE);
        return paint;
    }

    /**
     * Takes a color resource id and resolves it now; existing strokes keep the paint they were
     * recorded with.
     */
    public void setColor(@ColorRes int color) {
        currentColor = ContextCompat.getColor(getContext(), color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recordList.size() > 0) {
            for (DrawRecord record : recordList) {
                canvas.drawPath(record.getPath(), record.getPaint());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                linePath = new Path();
                linePath.reset();
                linePath.moveTo(x, y);
                preX = x;
                preY = y;
                // The path is recorded at touch-down, so later quadTo calls on linePath appear on
                // the next redraw.
                recordList.add(new DrawRecord(linePath, createPaint()));
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - preX);
                float dy = Math.abs(y - preY);
                // A move under 4 px on both axes is skipped and the previous point is kept.
                // Example: going from (0,0) to (10,2), the curve uses (0,0) as its control point
                // and ends at the midpoint (5,1), which smooths the line.
                if (dx >= 4 || dy >= 4) {
                    linePath.quadTo(preX, preY, (x + preX) / 2, (y + preY) / 2);
                    preX = x;
                    preY = y;
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Extends the curve from its last midpoint to the last accepted point.
                linePath.lineTo(preX, preY);
                postInvalidate();
                break;
        }
        // Consuming every event keeps MOVE and UP events coming after DOWN.
        return true;
    }

    class DrawRecord {
        private Path path;
        private Paint paint;

        public DrawRecord(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }

        public void setPath(Path path) {
            this.path = path;
        }

        public Path getPath() {
            return path;
        }

        public Paint getPaint() {
            return paint;
        }

        public void setPaint(Paint paint) {
            this.paint = paint;
        }
    }
}
