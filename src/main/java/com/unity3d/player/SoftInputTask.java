/*
 * Stores a flag, text and mode; a() either calls access$4600 or passes non-null text to
 * nativeSetInputString, then calls nativeSoftInputClosed when mode is 1.
 */
package com.unity3d.player;

final class SoftInputTask extends UnityPlayer.d {
    final UnityPlayer outer;
    final boolean flag;
    final String text;
    final int mode;

    SoftInputTask(UnityPlayer player, boolean flag, String text, int mode) {
        player.super((byte) 0);
        outer = player;
        this.flag = flag;
        this.text = text;
        this.mode = mode;
    }

    @Override
    public final void a() {
        if (flag) {
            UnityPlayer.access$4600(outer);
        } else if (text != null) {
            outer.nativeSetInputString(text);
        }
        // Checked after both branches, so it runs even when flag is set or text is null.
        if (mode == 1) {
            outer.nativeSoftInputClosed();
        }
    }
}
