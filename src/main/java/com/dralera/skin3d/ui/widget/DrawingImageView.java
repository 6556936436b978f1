/*
 * Image view that lets the user draw strokes straight onto a mutable copy of the shown bitmap,
 * scaled to the view's size. setImageBitmap makes the copy, and the scaling and drawing canvas are
 * set up there once the view size is known, or else in onMeasure. Touch events paint onto
 * drawCanvas, and onDraw draws the marked bitmap over the image. resetBitmap holds an unmarked
 * copy that reSetDrawing restores, and getDrawBitmap returns the marked result.
 */
package com.dralera.skin3d.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

public class DrawingImageView extends AppCompatImageView {

    private boolean isDrawMode = false;//是否已设置可绘制的图片
    private boolean isBold = false;//是否是粗笔模式
    private boolean dontDraw = false;//是否不能绘制

    /**
     * Stroke widths in pixels for setBlod true and false.
     */
    private final float paintBold = 10;
    private final float paintNormal = 5;

    private Paint paint;//画笔
    private Path strokePath;//路径
    private Canvas drawCanvas;//画布
    private float mX, mY;//记录path上一个点的坐标
    private Bitmap drawBitmap;
    private Bitmap resetBitmap; //重置的时候加载的bitmap
    private int w, h;//记录view的宽高

    private Context context;

    /**
     * Set by a large enough move, by touch-up and by the delayed runnable; cleared on each
     * touch-down.
     */
    private boolean isRelease = false;

    public DrawingImageView(Context context) {
        this(context, null);
        init(context);
    }

    public DrawingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    public DrawingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.RED);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // SRC_OVER is ordinary blending, so strokes cover the bitmap's pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setStrokeWidth(paintNormal);
    }

    public void setColor(@ColorRes int color) {
        if (paint != null) {
            int paintColor = ContextCompat.getColor(getContext(), color);
            paint.setColor(paintColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        if (drawBitmap != null && drawCanvas != null) {
            // Drawn unscaled at the origin because the bitmap is already scaled to the view size;
            // until drawCanvas exists only the plain image shows.
            canvas.drawBitmap(drawBitmap, 0, 0, p);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int vw = getMeasuredWidth();
        int vh = getMeasuredHeight();
        // Scaling waits until a bitmap is set and the view has a size. Only here are w and h
        // stored, which lets later setImageBitmap calls scale right away. resetBitmap keeps the
        // unmarked scaled image; on a later measure it is scaled from itself, not from the marks.
        if (vw != 0 && vh != 0 && isDrawMode) {
            this.w = vw;
            this.h = vh;
            Matrix m = new Matrix();
            // Example: a 200x100 bitmap in a 400x300 view scales by 2 across and 3 down, so the
            // image is stretched rather than kept at its aspect ratio.
            m.postScale(w / (float) drawBitmap.getWidth(), h / (float) drawBitmap.getHeight());
            resetBitmap = Bitmap.createBitmap(resetBitmap != null ? resetBitmap : drawBitmap, 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight(), m, true);
            drawBitmap = Bitmap.createBitmap(drawBitmap, 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight(), m, true);
            drawCanvas = new Canvas(drawBitmap);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Without a ready canvas, or with drawing turned off, it returns false so the touch is not
        // consumed.
        if (drawBitmap == null || drawCanvas == null || dontDraw) {
            Log.e("DrawingImageView", x + "   " + y + "  " + drawBitmap + "  " + drawCanvas + "  " + dontDraw);
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isRelease = false;
                strokePath = new Path();
                strokePath.reset();
                strokePath.moveTo(x, y);
                mX = x;
                mY = y;
                // Each event redraws the whole path so far onto the bitmap, so the marks live in
                // the bitmap's pixels rather than in a list.
                drawCanvas.drawPath(strokePath, paint);
                // After 2 seconds countDownRunnable sets isRelease unless a 4 px move or a
                // touch-up already has.
                postDelayed(countDownRunnable,2000);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - mX);
                float dy = Math.abs(y - mY);
                if (dx >= 4 || dy >= 4) {
                    isRelease = true;
                    strokePath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                }
                drawCanvas.drawPath(strokePath, paint);
                break;
            case MotionEvent.ACTION_UP:
                isRelease = true;
                strokePath.lineTo(mX, mY);
                drawCanvas.drawPath(strokePath, paint);
                // Dropping the path ends the stroke; the next stroke begins at a new ACTION_DOWN.
                strokePath = null;
                break;
        }
        invalidate();
        return true;
    }

    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks and sets isRelease under a lock on the class object.
            synchronized (DrawingImageView.class){
                if (isRelease){
                    return;
                }
                isRelease = true;
            }
        }
    };

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm == null) {
            setImageDrawable(null);
            drawBitmap = null;
            drawCanvas = null;
            isDrawMode = false;
            resetBitmap = null;
        } else {
            isDrawMode = true;
            // copy makes a separate mutable ARGB_8888 bitmap, so strokes never change the caller's
            // bitmap.
            drawBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
            // Before the first measure w and h are 0; onMeasure then does the scaling and creates
            // the canvas.
            if (w == 0 || h == 0) {
                return;
            }
            Matrix m = new Matrix();
            m.postScale(w / (float) drawBitmap.getWidth(), h / (float) drawBitmap.getHeight());
            drawBitmap = Bitmap.createBitmap(drawBitmap, 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight(), m, true);
            // Copied after scaling, so later strokes on drawBitmap never reach the reset image.
            resetBitmap = drawBitmap.copy(Bitmap.Config.ARGB_8888, true);
            drawCanvas = new Canvas(drawBitmap);
        }
    }

    public void reSetDrawing() {
        if (resetBitmap != null) {
            // Draws on a fresh copy so resetBitmap stays unmarked for later resets.
            drawBitmap = resetBitmap.copy(Bitmap.Config.ARGB_8888, true);
            drawCanvas = new Canvas(drawBitmap);
            invalidate();
        }
    }

    public boolean isBlod() {
        return isBold;
    }

    public void setBlod(boolean blod) {
        if (paint != null) {
            isBold = blod;
            // 10 px when bold, 5 px otherwise; applies to strokes drawn from now on.
            paint.setStrokeWidth(blod ? paintBold : paintNormal);
        }
    }

    public void setDontDraw(boolean dontDraw) {
        this.dontDraw = dontDraw;
    }

    public Bitmap getDrawBitmap() {
        return drawBitmap;
    }
}
