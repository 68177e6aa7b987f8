/*
 * Exercises the Song tab of MainActivity against a logged-in machine. It covers the catalog list,
 * a view rebuilt by detach and attach, and the language dialog. It then checks search by number
 * and by name or singer with highlighting, the play, order, stick and like actions, and the
 * YouTube screen opened when nothing matches. root and list hold the tab's current view and
 * ListView, and they are reassigned whenever that view is rebuilt because names, tap and search
 * read them. The public static helpers items, reserved and assertHighlight are also used by the
 * favourites and singer tests.
 */
package com.belnolia.cookaraclient.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.activity.MainActivity;
import com.belnolia.cookaraclient.activity.YoutubeSearchActivity;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.machine.KaraokeMachine;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongFragmentTest {
    /**
     * Must be reassigned after detach and attach; the old reference would point at the destroyed
     * view.
     */
    private View root;
    private ListView list;

    // J7: languages, search with highlight, the menu's actions, the YouTube fallback; a view made
    // again keeps the songs; a removed tab leaves the event bus
    @Test
    public void languagesSearchAndMenuReachTheMachine() throws Exception {
        KaraokeMachine machine = Harness.machine("Song room");
        Harness.wifiConnected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.waitFor("db", 30000, () -> Cookara.DBStatus == 2);
        root = MainActivity.songFragment.getView();
        list = root.findViewById(R.id.recycleView);
        // Waits for exactly 20 rows including Lantern Dance, the list shown before any language or
        // search is chosen.
        Harness.waitFor("catalog songs", 10000, () -> names().contains("Lantern Dance") && names().size() == 20);
        // a view made again shows the songs too
        main.getSupportFragmentManager().beginTransaction().detach(MainActivity.songFragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(MainActivity.songFragment).commitNow();
        root = MainActivity.songFragment.getView();
        list = root.findViewById(R.id.recycleView);
        // The new view's adapter can still be null, so it is checked before names reads its
        // cursor.
        Harness.waitFor("songs in the new view", 10000, () -> list.getAdapter() != null && names().size() == 20);

        // the language dialog lists TableLan's names; choosing one reloads the list in it
        root.findViewById(R.id.imageView_language).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("English,Japanese,Spanish", items(dialog));
        // Item 2 is Spanish, by the order asserted just above.
        shadowOf(dialog).clickOnItem(2);
        // Ten Spanish songs, Camino de Luz among them, must replace the 20 shown before.
        Harness.waitFor("spanish songs", 10000, () -> names().size() == 10 && names().contains("Camino de Luz"));

        // search by number, then by name or singer, the match highlighted
        search("2003");
        // A digit string is matched against the song number: 2003 finds only Flor de Mayo.
        Harness.waitFor("number result", 10000, () -> names().equals(List.of("Flor de Mayo")));
        // The number is shown zero-padded to six digits, so the match "2003" in "002003" starts at
        // character 2.
        assertHighlight(list.getChildAt(0), R.id.textView_SongNum, "002003", 2);

        search("lantern");
        // "lantern" matches Lantern Dance by name and Kitchen Radio through its singer The Tin
        // Lanterns. The four results are in alphabetical order of song name.
        Harness.waitFor("name/singer result", 10000, () -> names().equals(List.of("Kitchen Radio", "Lantern Dance", "Morning Bells", "Rainy Saturday")));
        // In "The Tin Lanterns" the match begins at character 8.
        assertHighlight(list.getChildAt(0), R.id.textView_SongSinger, "The Tin Lanterns", 8);
        assertHighlight(list.getChildAt(1), R.id.textView_SongName, "Lantern Dance", 0);
        tap(0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout1).getVisibility());
        root.findViewById(R.id.imageMenu_play).performClick();
        tap(1);
        root.findViewById(R.id.imageMenu_order).performClick();
        tap(2);
        root.findViewById(R.id.imageMenu_stick).performClick();
        // Row 0 (1009) plays at once, row 1 (1007) is appended and row 2 (1018) is put at the
        // head, giving 1018 then 1007.
        Harness.waitFor("play, order and top", 3000, () -> machine.playingIndex() == 1009 && reserved(machine).equals(List.of(1018, 1007)));
        // Row 2 starts without the star, so the change after like can be seen.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.image_favflag).getVisibility());
        // Like acts on row 2, still the chosen row after stick.
        root.findViewById(R.id.imageMenu_like).performClick();
        Harness.waitFor("star", 3000, () -> list.getChildAt(2).findViewById(R.id.image_favflag).getVisibility() == View.VISIBLE);

        // nothing found: no song chosen -> hint; YouTube switch on -> the YouTube screen with the key
        MainActivity.YouTubeSearchFlag = 1;
        search("zzz");
        Harness.waitFor("empty", 5000, () -> names().isEmpty());
        // The search left no row chosen, so order only shows the menuhint toast.
        root.findViewById(R.id.imageMenu_order).performClick();
        assertEquals(main.getString(R.string.menuhint), Harness.latestToast());
        // Polled, because the YouTube screen is expected to start on its own after the empty
        // result, not from a click here.
        Harness.waitFor("youtube", 5000, () -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent that peekNextStartedActivity only looked at.
        Intent youtube = shadowOf(main).getNextStartedActivity();
        assertEquals(YoutubeSearchActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("zzz", youtube.getStringExtra("key"));
        main.getSupportFragmentManager().beginTransaction().remove(MainActivity.songFragment).commitNow();
        // Removing the fragment must leave it unregistered from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(MainActivity.songFragment));
        machine.stop();
    }

    /**
     * Reads SongName from every row of the adapter's cursor, not just the visible views. It gives
     * an empty list while the cursor is null or closed, and moveToPosition returning false past
     * the last row ends the loop.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        Cursor cursor = ((CursorAdapter) list.getAdapter()).getCursor();
        for (int i = 0; cursor != null && !cursor.isClosed() && cursor.moveToPosition(i); i++)
            names.add(cursor.getString(cursor.getColumnIndex("SongName")));
        return names;
    }

    /**
     * Clicks through the ListView so its item listener runs. It then waits up to 3000 ms for the
     * row to get a background, the sign that it is chosen.
     */
    private void tap(int row) throws Exception {
        list.performItemClick(list.getChildAt(row), row, 0);
        Harness.waitFor("row chosen", 3000, () -> list.getChildAt(row).getBackground() != null);
    }

    /**
     * Treats the first child of searchView_song as its EditText; setting the text alone is
     * expected to run the search.
     */
    private void search(String key) {
        ((EditText) ((ViewGroup) root.findViewById(R.id.searchView_song)).getChildAt(0)).setText(key);
    }

    /**
     * Joins each adapter item's toString with commas, for example "English,Japanese,Spanish".
     * Because it reads the adapter, rows off screen are included.
     */
    public static String items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getCount(); i++)
            items.add(dialog.getListView().getItemAtPosition(i).toString());
        return String.join(",", items);
    }

    /**
     * Gives the song indexes of the machine's reserved entries in queue order, taken from the copy
     * that reserved() returns.
     */
    public static List<Integer> reserved(KaraokeMachine machine) {
        List<Integer> indexes = new ArrayList<>();
        for (KaraokeMachine.Entry entry : machine.reserved())
            indexes.add(entry.index);
        return indexes;
    }

    /**
     * Checks the shown text and where the first ForegroundColorSpan begins, not its end or colour.
     * It throws ArrayIndexOutOfBoundsException if there is no such span, and ClassCastException if
     * the text is not Spanned.
     */
    public static void assertHighlight(View row, int id, String text, int start) {
        CharSequence shown = ((TextView) row.findViewById(id)).getText();
        assertEquals(text, shown.toString());
        ForegroundColorSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(start, ((Spanned) shown).getSpanStart(spans[0]));
    }
}
