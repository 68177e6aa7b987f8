/*
 * Checks that MusicSettingActivity's echo and mic 1 knobs mirror the machine's mixer at half scale
 * and write back at double scale. The client library is connected directly and the mixer is set
 * through it. The login flag is then set by hand before the screen is built, since the knobs only
 * poll while logged in.
 */
package com.belnolia.cookaraclient.activity;

import android.view.MotionEvent;

import com.belnolia.cookara.CooKaraClientLib;
import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.machine.KaraokeMachine;
import com.sdsmdg.harjot.crollerTest.Croller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicSettingTest {
    /**
     * Sets the knob and sends an ACTION_UP at the origin, standing for the user letting go, the
     * point at which the value is sent.
     */
    private static void release(Croller knob, int progress) {
        knob.setProgress(progress);
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    // J20: the knobs show the machine's echo and mic 1 halved and follow it by polling while
    // logged in; releasing a knob sends twice its value.
    @Test
    public void knobsFollowMachineAndSendOnRelease() throws Exception {
        KaraokeMachine machine = Harness.machine("Mixer");
        CooKaraClientLib.ConnectToServer("127.0.0.1", "");
        // Waits until the library's echo equals the machine's and is above zero, so a real value
        // has been read after login.
        Harness.waitFor("login", 10000, () -> CooKaraClientLib.GetEcho() == machine.echo() && machine.echo() > 0);
        // above 50: the knobs get their value before their max of 50
        CooKaraClientLib.SetEcho(62);
        CooKaraClientLib.SetMic1Volume(70);
        Harness.waitFor("mixer", 5000, () -> CooKaraClientLib.GetEcho() == 62 && CooKaraClientLib.GetMic1Volume() == 70);
        // Set by hand because the connection was made through the library rather than through
        // MainActivity.
        Cookara.LoginStatus = 1;
        MusicSettingActivity screen = Robolectric.buildActivity(MusicSettingActivity.class).setup().get();
        Croller echo = screen.findViewById(R.id.croller_echo), mic = screen.findViewById(R.id.croller_mic);
        assertEquals(31, echo.getProgress());
        assertEquals(35, mic.getProgress());

        CooKaraClientLib.SetEcho(71);
        CooKaraClientLib.SetMic1Volume(30);
        // 71 halves to 35 under integer division and 30 halves to 15; the VOLQ commands show the
        // new values arrived by polling.
        Harness.waitFor("poll", 5000, () -> echo.getProgress() == 35 && mic.getProgress() == 15);
        assertTrue(machine.commandCount("VOLQ") > 0);

        release(echo, 10);
        release(mic, 12);
        // Knob values 10 and 12 reach the machine doubled, as 20 and 24.
        Harness.waitFor("sent", 5000, () -> machine.echo() == 20 && machine.mic(1) == 24);
        machine.stop();
    }
}
