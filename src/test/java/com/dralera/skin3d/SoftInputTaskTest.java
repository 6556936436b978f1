/*
 * Checks what UnityPlayer.reportSoftInputStr records from its text, mode and cancel arguments,
 * using only the public fields the test reads back: inputString, softInputClosed and
 * softInputCanceled.
 */
package com.dralera.skin3d;

import static org.junit.Assert.*;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoftInputTaskTest {
    private final UnityPlayer p = new UnityPlayer(RuntimeEnvironment.getApplication());

    @Test
    public void closedTextReachesPlayer() {
        // With mode 1 and no cancel, the test expects the text to be stored and the input marked
        // closed.
        p.reportSoftInputStr("hello", 1, false);
        assertEquals("hello", p.inputString);
        assertTrue(p.softInputClosed);
        assertFalse(p.softInputCanceled);
    }

    @Test
    public void cancelIgnoresText() {
        // A cancel must leave inputString null, so canceled input never reaches the player as
        // text.
        p.reportSoftInputStr("hello", 1, true);
        assertNull(p.inputString);
        assertTrue(p.softInputCanceled);
    }

    @Test
    public void otherModeDoesNotCloseAndNullTextIsSkipped() {
        // Mode 2 stores the text without closing, and the following null text must not overwrite
        // the stored "hello".
        p.reportSoftInputStr("hello", 2, false);
        p.reportSoftInputStr(null, 2, false);
        assertEquals("hello", p.inputString);
        assertFalse(p.softInputClosed);
        assertFalse(p.softInputCanceled);
    }
}
