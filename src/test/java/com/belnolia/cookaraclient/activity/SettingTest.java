/*
 * Tests SettingActivity on its own. The Dark and Light radio buttons store Style 2 or 1 in the
 * package-named private preferences and set MainActivity.DayOrNight. A colour sent through the
 * picker's listener colours the three setting rows and the status bar after 300 ms of looper time,
 * and is stored as UserDefineColor. The second test writes those keys first and checks that a
 * fresh activity shows them.
 */
package com.belnolia.cookaraclient.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.RadioButton;

import com.belnolia.cookaraclient.R;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    // J2: Light/Dark land in MainActivity's "Style" setting and DayOrNight; a picked colour
    // recolours the three rows and the status bar and is kept; the back arrow closes.
    @Test
    public void styleAndColourAreAppliedAndStored() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each pair is a button id and the Style value it must store. Dark goes first, so the
        // Light click is a real change.
        for (int[] choice : new int[][]{{R.id.radioButtonDark, 2}, {R.id.radioButtonLight, 1}}) {
            setting.findViewById(choice[0]).performClick();
            // getInt defaults to 0 here, which matches neither expected value, so a missing key
            // fails the check.
            assertEquals(choice[1], setting.getSharedPreferences(setting.getPackageName(), Context.MODE_PRIVATE).getInt("Style", 0));
            assertEquals(choice[1], MainActivity.DayOrNight);
        }

        // The listener is called directly, as a drag on the picker would call it. The rows take
        // the colour only once 300 ms of main looper time has run.
        int colour = 0xff336699;
        ((ColorPicker) setting.findViewById(R.id.picker)).getOnColorChangedListener().onColorChanged(colour);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        for (int id : new int[]{R.id.rela_setting1, R.id.rela_setting2, R.id.rela_setting3}) {
            assertEquals(colour, ((ColorDrawable) setting.findViewById(id).getBackground()).getColor());
        }
        assertEquals(colour, setting.getWindow().getStatusBarColor());
        assertEquals(colour, setting.getSharedPreferences(setting.getPackageName(), Context.MODE_PRIVATE).getInt("UserDefineColor", 0));

        setting.findViewById(R.id.imageViewBackFromSetting).performClick();
        assertTrue(setting.isFinishing());
    }

    // Reopening shows the stored style and colour.
    @Test
    public void reopenShowsStoredStyleAndColour() {
        // commit writes synchronously, so both values are stored before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
                .edit().putInt("Style", 2).putInt("UserDefineColor", 0xff884422).commit();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((RadioButton) setting.findViewById(R.id.radioButtonDark)).isChecked());
        assertFalse(((RadioButton) setting.findViewById(R.id.radioButtonLight)).isChecked());
        assertEquals(0xff884422, ((ColorDrawable) setting.findViewById(R.id.rela_setting2).getBackground()).getColor());
    }
}
