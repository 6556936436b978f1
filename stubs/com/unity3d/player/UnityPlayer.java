// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The engine is not
// rebuilt here: this is a plain FrameLayout with a solid background that keeps what the app hands
// it (messages, lifecycle calls, input events, soft-input results) where tests can read it, and
// answers a "Display" message the way the 3D scene does, by calling the activity's
// ProcessImageDone().
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "UnityPlayer";

    /** The activity the most recent player was created for. */
    public static volatile Activity currentActivity;

    /** Every UnitySendMessage call, in order, as {gameObject, method, argument}. */
    private static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    /** What the soft keyboard handed back, through SoftInputTask. */
    public volatile String inputString;
    public volatile boolean softInputClosed;
    public volatile boolean softInputCanceled;

    /** Every call made on this player, in order: "resume", "pause", "injectEvent", ... */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setBackgroundColor(0xFF333333);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return this;
    }

    public void resume() {
        calls.add("resume");
    }

    public void pause() {
        calls.add("pause");
    }

    /** Stops the engine for good and ends, as the engine does, by killing it. */
    public void quit() {
        calls.add("quit");
        kill();
    }

    /** The engine's own process kill; this one only takes the view out of its parent. */
    protected void kill() {
        calls.add("kill");
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void lowMemory() {
        calls.add("lowMemory");
    }

    public void configurationChanged(Configuration configuration) {
        calls.add("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("windowFocusChanged " + hasFocus);
    }

    /** Hands an input event to the player's view; returns whether the view handled it. */
    public boolean injectEvent(InputEvent event) {
        calls.add("injectEvent");
        if (event instanceof KeyEvent) {
            return dispatchKeyEvent((KeyEvent) event);
        }
        return event instanceof MotionEvent && dispatchTouchEvent((MotionEvent) event);
    }

    /** The scene takes touches (they turn the model). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /** Whether image bytes came since the last "Display". */
    private static volatile boolean newImage;

    /**
     * Sends a message to a scene object, from any thread. "Display" after new image bytes makes
     * the scene process and show the image, then call the current activity's ProcessImageDone()
     * on the main thread; a "Display" that only changes the display type calls nothing.
     */
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        sentMessages.add(new String[]{gameObject, method, argument});
        Log.i(TAG, gameObject + " " + method + " " + (argument != null && argument.length() > 64
                ? "<" + argument.length() + " chars>" : argument));
        if (method.endsWith("Bytes")) {
            newImage = true;
        }
        final Activity target = currentActivity;
        if ("Display".equals(method) && newImage && target != null) {
            newImage = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Method callback = target.getClass().getMethod("ProcessImageDone");
                        if (!target.isDestroyed()) {
                            callback.invoke(target);
                        }
                    } catch (NoSuchMethodException e) {
                        // this activity does not listen to the scene
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
    }

    /** A copy of every message sent so far, in order, each as {gameObject, method, argument}. */
    public static List<String[]> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }

    public static void clearSentMessages() {
        sentMessages.clear();
    }

    /** A job the player runs for its soft keyboard; run() does the work in a(). */
    abstract class d implements Runnable {
        d(byte unused) {
        }

        @Override
        public final void run() {
            a();
        }

        public abstract void a();
    }

    /**
     * The soft keyboard's result: the text typed, how it was closed (1 = the keyboard closed) and
     * whether it was cancelled.
     */
    public void reportSoftInputStr(String text, int closeMode, boolean canceled) {
        new SoftInputTask(this, canceled, text, closeMode).run();
    }

    static void access$4600(UnityPlayer player) {
        player.softInputCanceled = true;
    }

    void nativeSetInputString(String text) {
        inputString = text;
    }

    void nativeSoftInputClosed() {
        softInputClosed = true;
    }
}
