/*
 * UnityPlayer with a ready flag that callers set and read. It logs the source of each injected
 * input event before passing it on, and overrides kill with an empty body.
 */
package com.dralera.skin3d.ui.widget;

import android.content.ContextWrapper;
import android.util.Log;
import android.view.InputEvent;

import com.unity3d.player.UnityPlayer;

public class MyUnityPlayer extends UnityPlayer {
    public MyUnityPlayer(ContextWrapper contextWrapper) {
        super(contextWrapper);
    }

    boolean ready = false;

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public boolean injectEvent(InputEvent event) {
        Log.e("inputEvent", event.getSource() + "");
        return super.injectEvent(event);
    }

    /**
     * Empty override, so the superclass kill code does not run.
     */
    @Override
    protected void kill() {
    }
}
