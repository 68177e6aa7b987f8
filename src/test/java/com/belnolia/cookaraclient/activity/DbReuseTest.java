/*
 * Sets up a song database as if an earlier run had downloaded it. The test copies the machine's
 * file into the app's external db/<MD5> folder and saves that path under DBPATH. It then starts
 * MainActivity and checks that the screen opens that file at once and, after login and the DB
 * check, never asks the machine for it.
 */
package com.belnolia.cookaraclient.activity;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DbReuseTest {
    // J6/J3: the next start opens the DB named by DBPATH; a DB already on disk for the MD5 is not downloaded again
    @Test
    public void downloadedDbIsReopenedAtStartAndNotFetchedAgain() throws Exception {
        KaraokeMachine machine = Harness.machine("Living room");
        Context app = RuntimeEnvironment.getApplication();
        // Uses the canonical external files path plus db/ and the MD5 with its first two
        // characters dropped, the location the app is expected to check.
        File db = new File(app.getExternalFilesDir(null).getCanonicalPath() + "/db/" + machine.dbMD5().substring(2), "song.db");
        db.getParentFile().mkdirs();
        Files.copy(machine.dbFile().toPath(), db.toPath());
        // commit writes the preference synchronously, so it is stored before the activity reads
        // it.
        app.getSharedPreferences("com.belnolia.cookaraclient1", Context.MODE_PRIVATE).edit().putString("DBPATH", db.getPath()).commit();
        Harness.wifiConnected();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Slot 0 is checked right after setup, before any login, so the file must have come from
        // DBPATH.
        assertEquals(db.getPath(), MainActivity.dbHandle[0].getPath());
        ListView songs = MainActivity.songFragment.getView().findViewById(R.id.recycleView);
        Harness.waitFor("the machine's 20 English songs", 5000, () -> songs.getCount() == 20);
        Harness.waitFor("login and DB check", 20000, () -> Cookara.DBStatus == 2);
        // No DB command and no dialog at all show that the stored file matched the MD5 and no
        // download started.
        assertEquals(0, machine.commandCount("DB"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
