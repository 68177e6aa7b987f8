/*
 * Exercises the favourites tab end to end. Three songs are written to the local favourites table
 * once the song database is ready, then the tab is opened and its rows are checked for
 * newest-first order. Row taps followed by the play, order and stick buttons must reach the
 * machine. A typed search must filter and highlight by name or singer, and delete must remove a
 * row from both the list and the table. names reads the rows field, so it works only after the tab
 * is shown.
 */
package com.belnolia.cookaraclient.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.activity.MainActivity;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.info.SongInfo;
import com.belnolia.machine.KaraokeMachine;
import com.belnolia.utils.DBHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FavoFragmentTest {
    private RecyclerView rows;

    @Test
    public void favouritesNewestFirstSearchActionsAndRemove() throws Exception {
        KaraokeMachine machine = Harness.machine("Favo room");
        Harness.wifiConnected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.waitFor("db", 30000, () -> Cookara.DBStatus == 2);
        // Inserted in this order, so newest-first shows them reversed. SongInfo's arguments here
        // run index, singer, name, as the expected rows confirm: 1013 shows as Blue Horizon by
        // Blue Harbor.
        for (SongInfo song : new SongInfo[]{new SongInfo("1001", "Nora Vale", "Harbor Lights", 0, 3, 0),
                new SongInfo("2007", "Mateo Ruiz", "Tu Sonrisa", 0, 1, 0), new SongInfo("1013", "Blue Harbor", "Blue Horizon", 0, 3, 0)})
            new DBHelp().insertLocal(DBHelp.getDataBase(Cookara.DBNameForCookara), song);
        main.findViewById(R.id.imageViewFavo).performClick();
        Harness.waitFor("favo tab", 5000, () -> MainActivity.favoFragment.isVisible());
        View favo = MainActivity.favoFragment.getView();
        rows = favo.findViewById(R.id.recycleView_favo);
        Harness.waitFor("newest first", 5000, () -> names().equals(List.of("Blue Horizon", "Tu Sonrisa", "Harbor Lights")));

        // the menu with no favourite chosen gives the hint
        favo.findViewById(R.id.imageMenu).performClick();
        // No row is chosen yet, so order only shows the menuhint toast.
        favo.findViewById(R.id.imageMenu_order).performClick();
        assertEquals(main.getString(R.string.menuhint), Harness.latestToast());
        // Row 0 (1013) is played, row 1 (2007) ordered and row 2 (1001) put first, giving a
        // reserved list of 1001 then 2007 while 1013 plays.
        rows.getChildAt(0).performClick();
        favo.findViewById(R.id.imageMenu_play).performClick();
        rows.getChildAt(1).performClick();
        favo.findViewById(R.id.imageMenu_order).performClick();
        rows.getChildAt(2).performClick();
        favo.findViewById(R.id.imageMenu_stick).performClick();
        Harness.waitFor("play, order and top", 3000, () -> machine.playingIndex() == 1013
                && SongFragmentTest.reserved(machine).equals(List.of(1001, 2007)));

        // search by name or singer, highlighted; remove the chosen one
        ((EditText) ((ViewGroup) favo.findViewById(R.id.searchView_favo)).getChildAt(0)).setText("harbor");
        // "harbor" matches Blue Horizon through its singer and Harbor Lights through its name,
        // ignoring case. Tu Sonrisa drops out and the newest-first order is kept.
        Harness.waitFor("search", 5000, () -> names().equals(List.of("Blue Horizon", "Harbor Lights")));
        // In "Blue Harbor" the match begins at character 5.
        SongFragmentTest.assertHighlight(rows.getChildAt(0), R.id.textView_SongSinger, "Blue Harbor", 5);
        SongFragmentTest.assertHighlight(rows.getChildAt(1), R.id.textView_SongName, "Harbor Lights", 0);
        // Row 1 is now Harbor Lights, so deleting it leaves only Blue Horizon on screen.
        rows.getChildAt(1).performClick();
        favo.findViewById(R.id.imageMenu_del).performClick();
        Harness.waitFor("removed", 5000, () -> names().equals(List.of("Blue Horizon")));
        // Two of the three rows remaining in the table shows the delete reached storage, not just
        // the view.
        assertEquals(2, new DBHelp().findAll(DBHelp.getDataBase(Cookara.DBNameForCookara), "").size());
        machine.stop();
    }

    /**
     * Reads only the child views currently bound in the RecyclerView, in screen order, so rows
     * scrolled off screen would not appear.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.textView_SongName)).getText().toString());
        return names;
    }
}
