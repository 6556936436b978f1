/*
 * Draws a circular download indicator: a translucent dark overlay with a ring, a clockwise
 * progress wedge and a pause or wait icon erased out of it, and it animates between states.
 * setStatus picks an animation for STOP, WAIT or START. Each animation blocks clicks while it
 * runs, sets currStatus, then calls the matching onListener callback. setPorgress takes progress
 * only in the START state. Reaching 100 runs an animation that widens the erased wedge until the
 * view is hidden and onFinish fires.
 */
package com.dralera.skin3d.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ConvertUtils;
import com.dralera.skin3d.R;

public class DownloadView extends View {

    /**
     * Status codes passed to setStatus and returned by getCurrStatus; setStatus ignores
     * STATUS_DOWNLOADABLE and any value other than the first three.
     */
    public static final int STATUS_WAIT = 1;//待下载
    public static final int STATUS_START = 2;//下载中
    public static final int STATUS_STOP = 3;//下载暂停
    public static final int STATUS_DOWNLOADABLE = 4;
    private static final int MAX_PROGRESS = 100;//最大值

    private Paint paint;
    /**
     * mainRadius is the ring radius (26 dp); movingRaduis is the radius of the progress wedge,
     * equal to mainRadius until finishAnimation grows it to five times that.
     */
    private int mainRadius;
    private int mainRingWidth;
    private RectF mainRect;
    private float movingRaduis;

    private Bitmap stopBitmap;
    private Bitmap waitBitmap;

    /**
     * Starts as WAIT, so the wait icon is drawn at full scale before any setStatus call.
     */
    private int currStatus = STATUS_WAIT;
    private int curProgress = 0;

    private RectF waitRectF;
    private RectF stopRectF;
    /**
     * Icon scale factors from 0 to 1 set by the animations; the icon for the current status is
     * drawn at half its bitmap size times this factor around the center.
     */
    private float stopScale = 1f;
    private float waitScale = 1f;

    private onListener onListener;


    public DownloadView(Context context) {
        this(context, null);
    }

    public DownloadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        stopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_download_stop);
        waitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_download_wait);
        mainRingWidth = ConvertUtils.dp2px(5);
        mainRadius = ConvertUtils.dp2px(26);
        movingRaduis = mainRadius;
        // A hardware layer gives the view its own offscreen buffer, so the CLEAR drawing in onDraw
        // erases only this view's overlay and the content behind it shows through.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        // The stroke width sets the ring thickness in onDraw's STROKE pass; the same paint is
        // reused for the fills and the bitmaps.
        paint.setStrokeWidth(mainRingWidth);
    }

    public void setOnListener(DownloadView.onListener onListener) {
        this.onListener = onListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;

        // Fills the whole view with semi-transparent black; every later shape is drawn in CLEAR
        // mode, so each one leaves a fully transparent hole in this overlay.
        canvas.drawColor(Color.parseColor("#99000000"));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, mainRadius, paint);
        paint.setStyle(Paint.Style.FILL);

        // Example: curProgress 25 gives 25 * 360 / 100 = 90, so from the 270-degree start (twelve
        // o'clock) a quarter pie sweeps clockwise to three o'clock.
        int proSweep = curProgress * 360 / MAX_PROGRESS;
        if (mainRect == null) mainRect = new RectF();
        mainRect.left = centerX - movingRaduis;
        mainRect.top = centerY - movingRaduis;
        mainRect.right = centerX + movingRaduis;
        mainRect.bottom = centerY + movingRaduis;
        // useCenter true makes this a filled pie slice rather than an arc outline.
        canvas.drawArc(mainRect, 270, proSweep, true, paint);

        // Only STOP and WAIT draw an icon; in START the view shows just the ring and the wedge.
        if (currStatus == STATUS_STOP) {
            if (stopRectF == null) stopRectF = new RectF();
            // At scale 0 the rectangle collapses to the center point, so nothing is erased for the
            // icon.
            float w = stopBitmap.getWidth() / 2 * stopScale;
            float h = stopBitmap.getHeight() / 2 * stopScale;
            stopRectF.left = centerX - w;
            stopRectF.top = centerY - h;
            stopRectF.right = centerX + w;
            stopRectF.bottom = centerY + h;
            canvas.drawBitmap(stopBitmap, null, stopRectF, paint);
        } else if (currStatus == STATUS_WAIT) {
            if (waitRectF == null) waitRectF = new RectF();
            float w = waitBitmap.getWidth() / 2 * waitScale;
            float h = waitBitmap.getHeight() / 2 * waitScale;
            waitRectF.left = centerX - w;
            waitRectF.top = centerY - h;
            waitRectF.right = centerX + w;
            waitRectF.bottom = centerY + h;
            canvas.drawBitmap(waitBitmap, null, waitRectF, paint);
        }

        // Restores normal compositing so the shared paint is not left in CLEAR mode.
        paint.setXfermode(null);
    }

    /**
     * Only setPorgress at 100 calls this. The wedge is then a full circle, so widening its radius
     * from 26 dp to 130 dp over one second erases the overlay outward. At the end the view is set
     * GONE and onFinish is called.
     */
    private void finishAnimation() {
        float endRaduis = mainRadius * 5;
        ValueAnimator vv = ValueAnimator.ofFloat(movingRaduis, endRaduis);
        vv.setDuration(1000);
        vv.setInterpolator(new AccelerateInterpolator());
        vv.addUpdateListener(animation -> {
            movingRaduis = (float) animation.getAnimatedValue();
            postInvalidate();
        });
        vv.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
                if (onListener != null) {
                    onListener.onFinish();
                }
            }
        });
        vv.start();
    }

    /**
     * Progress runs back to 0 while the stop icon grows from 0 to 1, both for 400 ms in one
     * AnimatorSet; clicks stay off until it ends.
     */
    private void stopAnimation() {
        setClickable(false);
        ValueAnimator p = ValueAnimator.ofInt(curProgress, 0);
        p.addUpdateListener(animation -> {
            curProgress = (int) animation.getAnimatedValue();
            postInvalidate();
        });
        ValueAnimator vv = ValueAnimator.ofFloat(0f, 1f);
        vv.addUpdateListener(animation -> {
            stopScale = (float) animation.getAnimatedValue();
            postInvalidate();
        });
        vv.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Set at start as well as at the end, so onDraw shows the growing stop icon from
                // the first frame.
                currStatus = STATUS_STOP;
            }
        });

        AnimatorSet as = new AnimatorSet();
        as.setDuration(400);
        as.play(vv).with(p);
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                currStatus = STATUS_STOP;
                setClickable(true);
                if (onListener != null) {
                    onListener.onStop();
                }
            }
        });
        as.start();
    }

    /**
     * Clears progress at once, then shrinks whichever icon matches the current status from 1 to 0
     * at the animator's default duration. START is set only at the end, so setPorgress calls made
     * during the shrink are ignored.
     */
    private void startAnimation() {
        setClickable(false);
        curProgress = 0;
        ValueAnimator vv = ValueAnimator.ofFloat(1f, 0f);
        vv.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                if (currStatus == STATUS_WAIT) {
                    waitScale = scale;
                } else if (currStatus == STATUS_STOP) {
                    stopScale = scale;
                }
                postInvalidate();
            }
        });
        vv.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                currStatus = STATUS_START;
                setClickable(true);
                if (onListener != null) {
                    onListener.onStart();
                }
            }
        });
        vv.start();
    }

    /**
     * Animates only from STOP; in any other state it just turns clicking off and returns.
     */
    private void waitAnimation() {
        setClickable(false);
        if (currStatus == STATUS_STOP) {
            ValueAnimator vv1 = ValueAnimator.ofFloat(1f, 0f);
            vv1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Reads the value from vv1 itself, which is the same animator the callback
                    // receives.
                    stopScale = (float) vv1.getAnimatedValue();
                    postInvalidate();
                }
            });
            vv1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    currStatus = STATUS_WAIT;
                    setClickable(true);
                    if (onListener != null) {
                        onListener.onWait();
                    }
                }
            });
            ValueAnimator vv2 = ValueAnimator.ofFloat(0f, 1f);
            vv2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    waitScale = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });

            AnimatorSet aset = new AnimatorSet();
            aset.setDuration(800);
            // vv1 shrinks the stop icon first, then vv2 grows the wait icon, each for 800 ms. The
            // state becomes WAIT and onWait fires when vv1 ends.
            aset.play(vv1).before(vv2);
            aset.start();
        }
    }

    /**
     * Values other than STOP, WAIT and START fall through the switch and do nothing.
     */
    public void setStatus(int status) {
        switch (status) {
            case STATUS_STOP:
                stopAnimation();
                break;
            case STATUS_WAIT:
                waitAnimation();
                break;
            case STATUS_START:
                startAnimation();
                break;
        }
    }

    /**
     * Ignored unless the state is START and the value lies in 0..100; exactly 100 queues the
     * full-circle redraw and then starts finishAnimation.
     */
    public void setPorgress(int porgress) {
        if (currStatus == STATUS_START && porgress >= 0 && porgress <= MAX_PROGRESS) {
            curProgress = porgress;
            postInvalidate();
            if (curProgress == MAX_PROGRESS) {
                finishAnimation();
            }
        }
    }

    public int getCurrStatus() {
        return currStatus;
    }

    /**
     * Each callback runs when the matching animation ends.
     */
    public interface onListener {

        void onStart();

        void onStop();

        void onWait();

        void onFinish();

    }
}
