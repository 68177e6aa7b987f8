/*
 * Runs MainActivity with no machine and checks that every song action shown here answers with the
 * needconnecthint toast. These are the song list tap and menu button, the number pad's reserve and
 * play buttons, and the favourite's pin button. It then edits the database file the activity has
 * open through languages(). That helper rebroadcasts the dbready action and opens the language
 * dialog, so the test can see the list follow TableLan or fall back to the built-in names.
 */
package com.belnolia.cookaraclient.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.fragment.SongFragmentTest;
import com.belnolia.cookaraclient.info.SongInfo;
import com.belnolia.utils.DBHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** No machine: the song actions ask for a login; the language list follows TableLan, else the built-in names. */
@RunWith(RobolectricTestRunner.class)
public class NotConnectedTest {
    @Test
    public void hintsAndLanguageNames() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String needLogin = main.getString(R.string.needconnecthint);
        View song = MainActivity.songFragment.getView();
        ListView list = song.findViewById(R.id.recycleView);
        // The list is filled from default.db. Waiting for more than one child view as well keeps
        // getChildAt(1) below from being null.
        Harness.waitFor("default.db songs", 10000, () -> list.getCount() == 4 && list.getChildCount() > 1);
        // a tap does not open the song menu, its button gives the hint
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(View.GONE, song.findViewById(R.id.layout1).getVisibility());
        song.findViewById(R.id.imageMenu).performClick();
        assertEquals(needLogin, Harness.latestToast());
        assertEquals(View.GONE, song.findViewById(R.id.layout1).getVisibility());

        // the number pad finds the name in default.db but does not reserve or play
        View pad = NumberPadTest.openPad(main);
        // The pad is opened and typed through NumberPadTest's helpers. Without a machine the name
        // still comes from default.db, so 1004 shows with its name.
        NumberPadTest.type(pad, "1004");
        assertEquals("001004 Northbound Train", NumberPadTest.shown(pad, R.id.numberSong, R.id.numberName));
        for (int button : new int[]{R.id.numberRes, R.id.numberPlay}) {
            // The toast record is reset so that latestToast reports this button's toast, not the
            // one left by the previous button.
            ShadowToast.reset();
            pad.findViewById(button).performClick();
            assertEquals(needLogin, Harness.latestToast());
        }

        // a chosen favourite is not sent either
        new DBHelp().insertLocal(DBHelp.getDataBase(Cookara.DBNameForCookara), new SongInfo("1001", "Nora Vale", "Harbor Lights", 0, 3, 0));
        // The favourite row written straight into the local table above gives the Favo tab one
        // entry to choose.
        main.findViewById(R.id.imageViewFavo).performClick();
        Harness.waitFor("favourite", 5000, () -> MainActivity.favoFragment.isVisible());
        View favo = MainActivity.favoFragment.getView();
        // After the menu button, the first favourite row is chosen, so the pin button below has a
        // song to act on.
        favo.findViewById(R.id.imageMenu).performClick();
        ((RecyclerView) favo.findViewById(R.id.recycleView_favo)).getChildAt(0).performClick();
        favo.findViewById(R.id.imageMenu_stick).performClick();
        assertEquals(needLogin, Harness.latestToast());

        // languages: names from TableLan when present, else the built-in names by LanType
        String path = MainActivity.dbHandle[MainActivity.dbHandlePos].getPath();
        // With LanType 11 renamed, the dialog lists Castellano first. After the table is dropped,
        // the built-in names English and Spanish come back.
        assertEquals("Castellano,English", languages(main, path, "update TableLan set LanName_EG = 'Castellano' where LanType = 11"));
        assertEquals("English,Spanish", languages(main, path, "drop table TableLan"));
    }

    /**
     * Runs one SQL statement on the file at path and closes it. It then sends the dbready
     * broadcast and drains the main looper, so the song fragment has reloaded before its language
     * button is clicked. It returns the latest dialog's items as SongFragmentTest.items renders
     * them.
     */
    private static String languages(MainActivity main, String path, String sql) throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql);
        db.close();
        MainActivity.broadcastManager.sendBroadcast(new Intent("android.intent.action.dbready"));
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity.songFragment.getView().findViewById(R.id.imageView_language).performClick();
        return SongFragmentTest.items(ShadowAlertDialog.getLatestAlertDialog());
    }
}
