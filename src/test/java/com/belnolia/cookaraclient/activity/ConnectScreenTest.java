/*
 * Walks the connect screen through its whole flow against a simulated machine on localhost: the
 * offline button, the server list popup, login, the song database download and the Disconnect
 * toast. The popup's update button must pick up a machine that started late. The library's server
 * count and Main2Activity.LoginStatus are static values changed by other threads, so each step
 * waits on a condition with Harness.waitFor instead of asserting at once. The DB folder is cleared
 * before and after, so the download always happens.
 */
package com.belnolia.cookaraclient.activity;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belnolia.cookara.CooKaraClientLib;
import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.machine.KaraokeMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectScreenTest {
    /**
     * Deletes a folder tree by walking it and sorting paths in reverse, which puts every child
     * before its parent so each directory is empty when it is deleted; a missing folder is skipped
     * because Files.walk would throw on it.
     */
    private static void delete(File folder) throws Exception {
        if (folder.exists()) {
            Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    /**
     * Opens the server list popup by clicking the select label and returns the list from the
     * latest popup window; each call opens a new popup, so the list must be fetched again after
     * another click.
     */
    private static ListView servers(Main2Activity screen) {
        screen.findViewById(R.id.textView_select).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
    }

    // J19: offline opens MainActivity; the open server list's refresh shows a machine that came on
    // (and adds no duplicate); it connects to the chosen machine with a login toast; the song DB
    // downloads and MainActivity opens on it; a lost machine toasts Disconnect.
    @Test
    public void chooseServerLogsInDownloadsAndOpensMain() throws Exception {
        KaraokeMachine machine = Harness.machine("Lounge");
        File dbFolder = new File(Main2Activity.PATH_DB, machine.dbMD5().substring(2));
        // Stopping the machine at once makes the first server list empty, so the later start
        // exercises the refresh path; its port is kept for that restart.
        machine.stop(); // it comes on while the server list is open
        delete(dbFolder);
        Harness.wifiConnected();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity screen = controller.get();

        screen.findViewById(R.id.textView_offline).performClick();
        Intent offline = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), offline.getComponent().getClassName());
        // Offline mode points MainActivity at the app's internal databases folder rather than at a
        // downloaded DB.
        assertEquals("/data/data/com.belnolia.cookaraclient/databases", offline.getStringExtra("dbString"));

        ListView list = servers(screen);
        assertEquals(0, list.getCount());
        machine = KaraokeMachine.start("127.0.0.1", machine.port(), "Lounge", 5);
        Harness.waitFor("search", 10000, () -> CooKaraClientLib.GetCooKaraServerCount() == 1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The update button pulls the found server into the popup that is already open, so the
        // count goes from 0 to 1 without reopening it.
        popup.getContentView().findViewById(R.id.bt_update).performClick();
        assertEquals(1, list.getCount());
        // A second refresh and a freshly opened popup still show one entry, so a known server is
        // not added twice.
        popup.getContentView().findViewById(R.id.bt_update).performClick();
        list = servers(screen);
        assertEquals(1, list.getCount());
        assertEquals("[127.0.0.1]  Lounge", list.getItemAtPosition(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // LoginStatus is static and set from another thread, so the test polls it instead of
        // asserting right after the click.
        Harness.waitFor("login", 10000, () -> Main2Activity.LoginStatus == 1);
        assertEquals("Succeed to login", Harness.latestToast());

        Intent[] main = new Intent[1];
        Harness.waitFor("MainActivity", 20000, () -> (main[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        // Canonical paths are compared because the extra may name the same folder through an
        // equivalent but different path.
        assertEquals(dbFolder.getCanonicalFile(), new File(main[0].getStringExtra("dbString")).getCanonicalFile());
        assertArrayEquals(Files.readAllBytes(machine.dbFile().toPath()), Files.readAllBytes(new File(dbFolder, "song.db").toPath()));

        // About 5 s of idling and sleeping gives the periodic DB check time to start MainActivity
        // a second time if it took the known DB for a new one; the null check after the loop shows
        // it did not.
        for (int i = 0; i < 100; i++) { // a known song DB opens MainActivity once
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
        machine.dropConnections();
        Harness.waitFor("disconnect", 10000, () -> "Disconnect".equals(Harness.latestToast()));
        // Destroying the screen must end cookaraCheckDBThread; the join, bounded to 3 s, and the
        // isAlive check show the thread stopped instead of running on into later tests.
        controller.pause().stop().destroy(); // the DB check ends with the screen
        screen.cookaraCheckDBThread.join(3000);
        assertFalse(screen.cookaraCheckDBThread.isAlive());
        machine.stop();
        delete(dbFolder);
    }
}
