/*
 * Starts MainActivity without Wi-Fi and checks its first state: the Song title, the copied
 * default.db as the first database handle, the five tabs switched by the bottom buttons and the
 * local tables in cookara.db. It also checks that the screen gives up connecting without ever
 * contacting the machine. Finally it checks that a polling thread exists only while resumed, and
 * that cookaraCheckDBThread survives while lock1 is held from outside. Threads are found by their
 * anonymous class inside MainActivity, and lock1 is read by reflection.
 */
package com.belnolia.cookaraclient.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.machine.KaraokeMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.locks.Lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    // J3: Song tab over the copied default.db; the five bottom buttons switch tabs and titles; the
    // screen polls while resumed and its DB check keeps running
    @Test
    public void opensOnSongTabOverDefaultDbAndSwitchesTabs() throws Exception {
        // A machine runs, but Wi-Fi is never set as connected here, so it must receive no HELLO.
        KaraokeMachine machine = Harness.machine("Unseen");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView title = main.findViewById(R.id.TitleName);
        assertEquals("Song", title.getText().toString());
        // default.db is copied into the external documents folder and opened from there as slot 0.
        File copied = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "default.db");
        assertEquals(copied.getPath(), MainActivity.dbHandle[0].getPath());
        ListView songs = MainActivity.songFragment.getView().findViewById(R.id.recycleView);
        Harness.waitFor("default.db's four English songs", 10000, () -> songs.getCount() == 4);
        // buttons, titles and tabs are parallel arrays: index i of each belongs to the same tab.
        int[] buttons = {R.id.imageViewRecord, R.id.imageViewSinger, R.id.imageViewSong, R.id.imageViewFavo, R.id.imageViewProg};
        String[] titles = {"Record", "Singer", "Song", "Favorite", "Reserved"};
        Fragment[] tabs = {MainActivity.recordFragment, MainActivity.singerFragment, MainActivity.songFragment,
                MainActivity.favoFragment, MainActivity.proFragment};
        for (int i = 0; i < 5; i++) {
            main.findViewById(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(titles[i], title.getText().toString());
            // After each click exactly the matching tab is visible; the message names the clicked
            // and the checked tab when a case fails.
            for (int j = 0; j < 5; j++)
                assertEquals(titles[i] + " " + titles[j], i == j, tabs[j].isVisible());
        }
        // Opened read-only only to confirm the Favo and Table_LocalRec tables exist; both names
        // must be found.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Cookara.PATH_DB + "/cookara.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select name from sqlite_master where name in ('Favo','Table_LocalRec')", null);
        assertEquals(2, c.getCount());
        // without Wi-Fi the connect state machine never searches and gives up (disconnect icon)
        ImageView connect = main.findViewById(R.id.imageViewConnect);
        Harness.waitFor("give up", 15000, () -> shadowOf(connect.getDrawable()).getCreatedFromResId() == R.drawable.icon_disconnect);
        // Zero HELLO commands shows that no search reached the machine.
        assertEquals(0, machine.commandCount("HELLO"));

        // one polling thread while resumed, none while paused
        controller.pause();
        Harness.waitFor("no poll while paused", 3000, () -> pollThreads() == 0);
        controller.resume().pause().resume();
        Thread.sleep(1500);
        assertEquals(1, pollThreads());
        // the DB check goes on after onResume held lock1 while it looked
        Field lock1 = MainActivity.class.getDeclaredField("lock1");
        lock1.setAccessible(true);
        Lock lock = (Lock) lock1.get(main);
        lock.lock();
        Thread.sleep(300);
        lock.unlock();
        Thread.sleep(300);
        assertTrue(main.cookaraCheckDBThread.isAlive());
    }

    /**
     * Counts live threads whose class is an anonymous class declared directly in MainActivity;
     * threads of named classes are not counted.
     */
    private static long pollThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().isAnonymousClass() && t.getClass().getEnclosingClass() == MainActivity.class).count();
    }
}
