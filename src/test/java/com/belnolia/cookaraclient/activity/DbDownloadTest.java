/*
 * Checks the first download of a song database for a new MD5. MainActivity is started against a
 * simulated machine, and once Cookara.DBStatus reaches 2 the test makes its assertions. The
 * progress dialog must be closed and song.db must sit in the MD5 folder. The current dbHandle slot
 * and the DBPATH preference must both name that file, exactly one DB command must have been sent,
 * and the song and singer tabs must reload from it.
 */
package com.belnolia.cookaraclient.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ListView;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.machine.KaraokeMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DbDownloadTest {
    // J6: a new DB MD5 -> progress dialog, song.db downloaded into db/<md5>/, opened, tabs reloaded, DBPATH kept
    @Test
    public void newSongDbIsDownloadedOpenedAndRemembered() throws Exception {
        KaraokeMachine machine = Harness.machine("Living room");
        Harness.wifiConnected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageViewSinger).performClick();
        // DBStatus is a static value set by background code; 30 s covers the search, the login and
        // the download.
        Harness.waitFor("song.db opened", 30000, () -> Cookara.DBStatus == 2);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The dialog was shown during the download and must be closed once the file is open.
        assertFalse(progress.isShowing());
        File db = new File(Cookara.CooKaraDBFolder + "/" + machine.dbMD5().substring(2), "song.db");
        assertTrue(db.exists());
        // dbHandlePos selects the active entry of the static dbHandle array, so this checks that
        // the new file is the current one.
        assertEquals(db.getPath(), MainActivity.dbHandle[MainActivity.dbHandlePos].getPath());
        assertEquals(db.getPath(), main.getSharedPreferences("com.belnolia.cookaraclient1", Context.MODE_PRIVATE).getString("DBPATH", ""));
        // Exactly one DB command shows the download ran only once.
        assertEquals(1, machine.commandCount("DB"));
        ListView songs = MainActivity.songFragment.getView().findViewById(R.id.recycleView);
        ListView singers = MainActivity.singerFragment.getView().findViewById(R.id.recycleView);
        // default.db has 4 English songs and 3 singers
        Harness.waitFor("tabs reloaded", 10000, () -> songs.getCount() == 20 && singers.getCount() > 3);
        // the known MD5 is not taken for a new one: the DB is not reopened on the next checks
        int slot = MainActivity.dbHandlePos;
        // Four seconds span several periodic checks; an unchanged dbHandlePos shows that none of
        // them reopened the same MD5 into another slot.
        Thread.sleep(4000);
        assertEquals(slot, MainActivity.dbHandlePos);
    }
}
