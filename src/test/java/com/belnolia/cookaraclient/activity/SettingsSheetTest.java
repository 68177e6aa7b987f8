/*
 * Runs MainActivity's "more" bottom sheet, with a Harness machine but no Wi-Fi. The sheet opens
 * expanded and shows the version, takes the dark background, and gives a distinct colour for each
 * of sixteen swatches and for the picker. It also turns on YouTube search, connects through the
 * server list, starts the QR scanner and closes. Choosing a language restarts the app, so NoExit
 * turns System.exit into a counted SecurityException, and allowExit removes it after the test.
 * restyled checks that a colour reached the app bar, a row, the status bar and the stored
 * preference.
 */
package com.belnolia.cookaraclient.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.machine.KaraokeMachine;
import com.belnolia.utils.SharedPreferencesUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsSheetTest {
    private MainActivity main;
    /**
     * The count is static so that the static nested NoExit class can add to it.
     */
    private static int exits;

    // refuses System.exit and counts the attempts (not instrumented, or its checks recurse)
    @DoNotInstrument
    private static class NoExit extends SecurityManager {
        /**
         * Every other permission check passes, so only exit is refused.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            exits++;
            // Throwing stops the exit, so the test keeps running in the same JVM and can check
            // what the restart did.
            throw new SecurityException("exit " + status);
        }
    }

    @After
    public void allowExit() {
        // This runs after each test even when the test fails, so later code can exit normally.
        System.setSecurityManager(null);
    }

    // J16: the "more" sheet: background, colours, YouTube switch, server list, QR, version, language, back
    @Test
    public void settingsSheetWorks() throws Exception {
        System.setSecurityManager(new NoExit());
        KaraokeMachine machine = Harness.machine("Bar");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageViewMore).performClick();
        View sheet = main.findViewById(R.id.bottomSetting);
        // One second of looper time lets the sheet finish expanding before its state is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        assertEquals("3.8.1", text(R.id.textView_version2));

        main.findViewById(R.id.radioButtonDark).performClick();
        assertEquals(R.drawable.bg02, shadowOf(main.findViewById(R.id.layoutbase).getBackground()).getCreatedFromResId());
        Set<Integer> colours = new HashSet<>();
        // Swatches tvColorSelect1 to tvColorSelect16 are found by name. The set ends with 16
        // entries only if every swatch gives a different colour.
        for (int i = 1; i <= 16; i++) {
            main.findViewById(main.getResources().getIdentifier("tvColorSelect" + i, "id", main.getPackageName())).performClick();
            colours.add(restyled());
        }
        assertEquals(16, colours.size());
        ((ColorPicker) main.findViewById(R.id.picker)).setColor(0xff2050e0);
        // Setting the picker must restyle the screen with exactly the picker's colour.
        assertEquals(((ColorPicker) main.findViewById(R.id.picker)).getColor(), restyled());
        main.findViewById(R.id.switch_YTBSearch).performClick();
        assertEquals(1, SharedPreferencesUtils.getParamYouTubeSearch(main));

        // no Wi-Fi: the search gives up, the list waits; the connect icon opens the way to it
        ImageView connect = main.findViewById(R.id.imageViewConnect);
        // Without Wi-Fi, the automatic search ends by showing the disconnect icon. Only after that
        // does the list stop answering with the searching toast.
        Harness.waitFor("search given up", 20000, () -> shadowOf(connect.getDrawable()).getCreatedFromResId() == R.drawable.icon_disconnect);
        main.findViewById(R.id.textViewScan).performClick();
        assertEquals("Searching for machines, please wait", Harness.latestToast());
        connect.performClick();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The connect icon's dialog is dismissed. After that, the scan entry opens a dialog whose
        // positive button leads on to the server list.
        main.findViewById(R.id.textViewScan).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.waitFor("server list", 10000, () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        // Each item reads "[address]name".
        assertEquals("[127.0.0.1]Bar", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing the item connects, and the sheet then shows the machine's name and address.
        Harness.waitFor("connected", 10000, () -> Cookara.LoginStatus == 1 && "Bar".equals(text(R.id.textView_connect_name2)));
        assertEquals("127.0.0.1", text(R.id.textView_connect_ip2));

        main.findViewById(R.id.textViewScanQR).performClick();
        // The scanner is started for a result, which the shadow records as the next started
        // activity.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        main.findViewById(R.id.imageViewBackFromSetting).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).getState());
        // The default here is 1, so only a stored dark choice gives 2.
        assertEquals(2, main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).getInt("Style", 1));

        main.findViewById(R.id.layoutSelLan).performClick();
        try {
            // Item 1 is the second language. Its restart calls System.exit, which NoExit refuses;
            // after that, "es" must be stored and an alarm scheduled.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        } catch (SecurityException expected) {
            // the restart's System.exit, refused
        }
        assertEquals(1, exits);
        assertEquals("es", PreferenceManager.getDefaultSharedPreferences(main).getString("language", ""));
        assertNotNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        machine.stop();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    // the colour the app bar took 300 ms on; rows and status bar must have it too
    private int restyled() {
        // 400 ms covers the 300 ms delay before the new colour is applied.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        int colour = ((ColorDrawable) main.findViewById(R.id.appBarTitle).getBackground()).getColor();
        assertEquals(colour, ((ColorDrawable) main.findViewById(R.id.rela_setting2).getBackground()).getColor());
        // The status bar is compared with alpha forced to ff, so a colour taken without full alpha
        // still matches.
        assertEquals(colour | 0xff000000, main.getWindow().getStatusBarColor());
        assertEquals(colour, SharedPreferencesUtils.getParamUserDefineColor(main, 0));
        return colour;
    }
}
