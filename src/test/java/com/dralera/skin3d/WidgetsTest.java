/*
 * Exercises the drawing and download widgets directly, without an activity. Each view is measured,
 * laid out and touched by hand, and results are read back from pixel counts of bitmaps or from
 * private fields read by reflection. A five-event stroke is the touch input shared by the drawing
 * tests. Download animations are advanced by idling the main looper in 16 ms steps.
 */
package com.dralera.skin3d;

import static com.dralera.skin3d.ui.widget.DownloadView.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dralera.skin3d.ui.widget.DownloadView;
import com.dralera.skin3d.ui.widget.DrawBoardView;
import com.dralera.skin3d.ui.widget.DrawingImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * This makes views exactly 100 px in each dimension, matching the 100×100 layout and
     * screenshot sizes used below.
     */
    private static final int EXACT_100 = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
    /**
     * A 50×50 source image is erased to white before each use, so marks can be counted as
     * non-white pixels.
     */
    private final Bitmap white = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

    private static boolean stroke(View v) {
        boolean down = false;
        for (int i = 0; i < 5; i++) {
            int a = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The stroke is one horizontal line at y=50: a down, three moves and an up, at x = 10,
            // 30, 50, 70 and 90, with times 0 to 40 ms.
            boolean r = v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, a, 10 + 20 * i, 50, 0));
            // Only the down event's acceptance is kept, as it shows whether the view took the
            // stroke at all.
            down |= i == 0 && r;
        }
        return down;
    }

    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++) n += b.getPixel(x, y) == color ? 1 : 0;
        return n;
    }

    private static int marks(Bitmap b) {
        return b.getWidth() * b.getHeight() - count(b, Color.WHITE);
    }

    private DrawingImageView drawing() {
        // The white image is erased here as well as created, so an earlier stroke on the same
        // bitmap can't leak into the next view.
        white.eraseColor(Color.WHITE);
        DrawingImageView v = new DrawingImageView(ctx);
        v.setImageBitmap(white);
        v.measure(EXACT_100, EXACT_100);
        v.layout(0, 0, 100, 100);
        return v;
    }

    private static void idle(int ms) {
        for (int t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private static int intField(Object o, String name) {
        return ReflectionHelpers.<Integer>getField(o, name);
    }

    @Test
    public void strokeMarksTheCopyAndResetRestoresIt() {
        DrawingImageView v = drawing();
        assertTrue(stroke(v));
        // Marks appear in the view's drawing bitmap while the source bitmap stays all white,
        // showing the stroke lands on a copy.
        assertTrue(marks(v.getDrawBitmap()) > 0);
        assertEquals(0, marks(white));
        // Measuring again must not discard strokes already drawn.
        v.measure(EXACT_100, EXACT_100);
        assertTrue(marks(v.getDrawBitmap()) > 0);
        v.reSetDrawing();
        assertEquals(0, marks(v.getDrawBitmap()));
    }

    @Test
    public void dontDrawBlocksStrokes() {
        DrawingImageView v = drawing();
        v.setDontDraw(true);
        assertFalse(stroke(v));
        assertEquals(0, marks(v.getDrawBitmap()));
    }

    @Test
    public void boldStrokeIsWider() {
        DrawingImageView v = drawing();
        stroke(v);
        int normal = marks(v.getDrawBitmap());
        v.reSetDrawing();
        v.setBlod(true);
        stroke(v);
        // Bold must cover more than one and a half times the normal pixels: with 120 normal marks
        // it needs more than 180, since 120*3/2 rounds down.
        assertTrue(marks(v.getDrawBitmap()) > normal * 3 / 2);
    }

    @Test
    public void boardDrawsStrokesInPenColourUntilCleared() {
        DrawBoardView b = new DrawBoardView(ctx);
        // setColor takes a colour resource id, which is why the expected pixels are resolved
        // through ContextCompat.
        b.setColor(R.color.skin3d_pen_color_blue);
        stroke(b);
        Bitmap shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.draw(new Canvas(shot));
        assertTrue(count(shot, ContextCompat.getColor(ctx, R.color.skin3d_pen_color_blue)) > 50);
        b.clear();
        shot.eraseColor(0);
        b.draw(new Canvas(shot));
        // After clear, drawing onto a transparent bitmap must leave all 100×100 = 10000 pixels at
        // 0.
        assertEquals(10000, count(shot, 0));
    }

    @Test
    public void downloadCycleAndProgressBounds() {
        DownloadView d = new DownloadView(ctx);
        d.setPorgress(50);
        d.setStatus(STATUS_STOP);
        // 500 ms is 32 idle steps of 16 ms, long enough for the status change to settle.
        idle(500);
        assertEquals(STATUS_STOP, d.getCurrStatus());
        d.setStatus(STATUS_START);
        idle(500);
        assertEquals(STATUS_START, d.getCurrStatus());
        // Starting resets progress to 0, even though 50 was set before.
        assertEquals(0, intField(d, "curProgress"));
        d.setPorgress(101);
        d.setPorgress(-1);
        // Values above 100 or below 0 are ignored, so progress stays at 0.
        assertEquals(0, intField(d, "curProgress"));
        d.setPorgress(100);
        assertEquals(100, intField(d, "curProgress"));
        idle(1200);
        // Once progress reaches 100, the view hides itself within 1200 ms.
        assertEquals(View.GONE, d.getVisibility());
    }

    @Test
    public void waitShrinksStopThenGrowsWait() {
        List<float[]> s = new ArrayList<>();
        DownloadView d = new DownloadView(ctx) {
            @Override
            public void postInvalidate() {
                // Each redraw request logs the status, stopScale and waitScale as floats, giving a
                // time series of the animation.
                s.add(new float[]{intField(this, "currStatus"), ReflectionHelpers.<Float>getField(this, "stopScale"),
                        ReflectionHelpers.<Float>getField(this, "waitScale")});
                super.postInvalidate();
            }
        };
        d.setStatus(STATUS_STOP);
        idle(600);
        // Samples from the settling STOP animation are dropped, so only the switch to WAIT is
        // recorded.
        s.clear();
        d.setStatus(STATUS_WAIT);
        idle(2000);
        // s.size() serves as "no WAIT sample yet", since any real index is smaller.
        int firstWait = s.size();
        for (int i = 0; i < s.size(); i++) {
            float[] f = s.get(i);
            if (f[0] == STATUS_WAIT) firstWait = Math.min(firstWait, i);
            else assertTrue(f[0] == STATUS_STOP && i < firstWait);
            // Between consecutive WAIT samples, waitScale never decreases.
            if (i > 0 && f[0] == STATUS_WAIT && s.get(i - 1)[0] == STATUS_WAIT) assertTrue(f[2] >= s.get(i - 1)[2]);
        }
        float[] last = s.get(s.size() - 1);
        // At least two STOP frames must come first, and WAIT must start below full scale.
        assertTrue(firstWait > 1 && s.get(firstWait)[2] < 1);
        assertEquals(STATUS_WAIT, (int) last[0]);
        assertTrue(d.isClickable());
        // It must end at waitScale 1 and stopScale 0, with the view clickable again.
        assertEquals(1f, last[2], 0);
        assertEquals(0f, last[1], 0);
    }
}
