/*
 * Walks the Singer tab once the song database is ready. It covers the singer list with song
 * counts, a search that narrows and highlights, and a tap that opens one singer's songs. It then
 * sends that screen's menu actions to the machine, sets the favourite star, and checks that Back
 * returns to the singers. Results are read from views found by id and from the machine's playing
 * index and reserved list, using SongFragmentTest's shared helpers. The expected values depend on
 * the catalog the machine serves.
 */
package com.belnolia.cookaraclient.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.activity.MainActivity;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.machine.KaraokeMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SingerFragmentTest {
    @Test
    public void singersSearchSongsActionsAndBack() throws Exception {
        KaraokeMachine machine = Harness.machine("Singer room");
        Harness.wifiConnected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.waitFor("db", 30000, () -> Cookara.DBStatus == 2);
        main.findViewById(R.id.imageViewSinger).performClick();
        Harness.waitFor("singer tab", 5000, () -> MainActivity.singerFragment.isVisible());
        View singers = MainActivity.singerFragment.getView();
        ListView list = singers.findViewById(R.id.recycleView);
        // singers from the machine's catalog, with their song counts
        Harness.waitFor("singers", 10000, () -> list.getCount() == 9 && text(list.getChildAt(1), R.id.textView_Describe).equals("5"));
        assertEquals("Blue Harbor", text(list.getChildAt(1), R.id.textView_SingerName));

        ((EditText) ((ViewGroup) singers.findViewById(R.id.searchView_singer)).getChildAt(0)).setText("castell");
        // Both the adapter count and the number of bound child views must be one, so the row read
        // next is the search result and not a leftover view.
        Harness.waitFor("search", 10000, () -> list.getCount() == 1 && list.getChildCount() == 1);
        // "castell" is found inside "Ivy Castellan" at character 4, ignoring case.
        SongFragmentTest.assertHighlight(list.getChildAt(0), R.id.textView_SingerName, "Ivy Castellan", 4);
        assertEquals("4", text(list.getChildAt(0), R.id.textView_Describe));

        // tap -> the singer's songs, with the song menu's actions
        list.performItemClick(list.getChildAt(0), 0, 0);
        Harness.waitFor("singer songs", 5000, () -> MainActivity.singerSongsFragment.isVisible());
        View songs = MainActivity.singerSongsFragment.getView();
        assertEquals("Ivy Castellan", text(songs, R.id.textView_singerName));
        RecyclerView rows = songs.findViewById(R.id.recycleView_singersongs);
        // The singer has four songs. Waiting for more than two bound rows lets the test tap rows 0
        // to 2.
        Harness.waitFor("rows", 5000, () -> rows.getAdapter().getItemCount() == 4 && rows.getChildCount() > 2);
        assertEquals("Glass Garden", text(rows.getChildAt(0), R.id.textView_SongName));
        // Choosing a row makes the menu bar layout1 visible for the buttons that follow.
        rows.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, songs.findViewById(R.id.layout1).getVisibility());
        songs.findViewById(R.id.imageMenu_play).performClick();
        rows.getChildAt(1).performClick();
        songs.findViewById(R.id.imageMenu_order).performClick();
        rows.getChildAt(2).performClick();
        songs.findViewById(R.id.imageMenu_stick).performClick();
        // Play starts row 0 at once, order appends row 1 and stick puts row 2 at the head. The
        // expected values therefore mean row 0 is 1012, row 1 is 1011 and row 2 is 1010.
        Harness.waitFor("play, order and top", 3000, () -> machine.playingIndex() == 1012
                && SongFragmentTest.reserved(machine).equals(List.of(1010, 1011)));
        // Row 0 is chosen again, so like marks it and its image_favflag star must turn visible.
        rows.getChildAt(0).performClick();
        songs.findViewById(R.id.imageMenu_like).performClick();
        Harness.waitFor("star", 3000, () -> rows.getChildAt(0).findViewById(R.id.image_favflag).getVisibility() == View.VISIBLE);

        // back returns to the singers
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Harness.waitFor("singers again", 5000, () -> MainActivity.singerFragment.isVisible());
        assertFalse(MainActivity.singerSongsFragment.isVisible());
        // singers is the view captured before the tap, so isShown confirms that same view is back
        // on screen.
        assertTrue(singers.isShown());
        machine.stop();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if view has
     * no such id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
