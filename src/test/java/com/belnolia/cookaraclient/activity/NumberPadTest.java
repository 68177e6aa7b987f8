/*
 * Tests the number pad popup against a machine. Digits shift into a six-place song number whose
 * name is looked up, play and reserve send commands, delete drops the last digit, and cancel
 * clears the number. The static helpers openPad, type and shown are shared with NotConnectedTest:
 * they open the popup, press digits and read the number and name as one string.
 */
package com.belnolia.cookaraclient.activity;

import android.view.View;
import android.widget.TextView;

import com.belnolia.cookara.ColorUtils;
import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.machine.KaraokeMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NumberPadTest {
    /**
     * The array index is the digit, so DIGITS[d] is the view id of button d.
     */
    static final int[] DIGITS = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
            R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9};

    @Test
    public void numberShiftsInNameLookedUpPlayAndReserve() throws Exception {
        KaraokeMachine machine = Harness.machine("Pad room");
        Harness.wifiConnected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits for DBStatus 2 together with the login, because the name is looked up in
        // the machine's song database.
        Harness.waitFor("db", 30000, () -> Cookara.LoginStatus == 1 && Cookara.DBStatus == 2);
        View pad = openPad(main);
        // fresh install, no colour chosen: the typed number is drawn in the theme colour
        assertEquals(ColorUtils.GlobalColor, ((TextView) pad.findViewById(R.id.numberSong)).getCurrentTextColor());
        // seven digits: the first shifts out; the name comes from the machine's song DB
        type(pad, "9002007");
        // Only the last six of the seven digits stay: 9002007 becomes 002007, which is song 2007.
        assertEquals("002007 Tu Sonrisa", shown(pad, R.id.numberSong, R.id.numberName));
        pad.findViewById(R.id.numberPlay).performClick();
        Harness.waitFor("play", 3000, () -> machine.playingIndex() == 2007);
        pad.findViewById(R.id.numberRes).performClick();
        Harness.waitFor("reserve", 3000, () -> machine.reserved().size() == 1 && machine.reserved().get(0).index == 2007);
        // After the reserve, the anim_ fields repeat the same number and name.
        assertEquals("002007 Tu Sonrisa", shown(pad, R.id.anim_numberSong, R.id.anim_numberName));

        // delete drops the last digit; no such song -> the reserve is refused with a toast
        pad.findViewById(R.id.numberDelete).performClick();
        // Dropping the last 7 of 002007 leaves 00200, shown as 000200. Nothing follows the space
        // because that number has no name.
        assertEquals("000200 ", shown(pad, R.id.numberSong, R.id.numberName));
        pad.findViewById(R.id.numberRes).performClick();
        assertEquals(main.getString(R.string.error_input2), Harness.latestToast());
        // ADD is still counted once, so the refused reserve sent nothing to the machine.
        assertEquals(1, machine.commandCount("ADD"));
        pad.findViewById(R.id.numberCancel).performClick();
        assertEquals("000000 ", shown(pad, R.id.numberSong, R.id.numberName));
        machine.stop();
    }

    static View openPad(MainActivity main) {
        main.findViewById(R.id.imageViewKeyboard).performClick();
        // The pad is the content view of the newest popup window the application has shown.
        return shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void type(View pad, String digits) {
        // digit - '0' turns each character into its DIGITS index, so the string must hold only the
        // characters 0 to 9.
        for (char digit : digits.toCharArray())
            pad.findViewById(DIGITS[digit - '0']).performClick();
    }

    static String shown(View pad, int number, int name) {
        // The two texts are joined with one space, so a number without a name reads with a
        // trailing space.
        return ((TextView) pad.findViewById(number)).getText() + " " + ((TextView) pad.findViewById(name)).getText();
    }
}
