/*
 * Checks that the connect screen reuses a song database already stored on disk. The test copies
 * the machine's database into the folder derived from its MD5 and lets the screen find the
 * machine. It then picks the machine from the server list popup, waits for MainActivity to start,
 * and asserts that the machine received no DB command.
 */
package com.belnolia.cookaraclient.activity;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.belnolia.cookara.CooKaraClientLib;
import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.machine.KaraokeMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectScreenStoredDbTest {
    // A song.db already stored for the machine's MD5 is opened without downloading it again.
    @Test
    public void storedDbIsNotDownloadedAgain() throws Exception {
        KaraokeMachine machine = Harness.machine("Lounge");
        // The folder name is the machine's MD5 with its first two characters dropped, the name the
        // screen is expected to look up.
        File dbFolder = new File(Main2Activity.PATH_DB, machine.dbMD5().substring(2));
        dbFolder.mkdirs();
        Files.copy(machine.dbFile().toPath(), new File(dbFolder, "song.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Harness.wifiConnected();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Main2Activity screen = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // The server list only fills once the library's search has found the one machine; clicking
        // before that would open an empty list.
        Harness.waitFor("search", 10000, () -> CooKaraClientLib.GetCooKaraServerCount() == 1);
        screen.findViewById(R.id.textView_select).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent[] main = new Intent[1];
        Harness.waitFor("MainActivity", 20000, () -> (main[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        // Zero DB commands shows the file came from disk rather than from the machine.
        assertEquals(0, machine.commandCount("DB"));
        machine.stop();
        // The file is deleted before the folder, since File.delete fails on a directory that is
        // not empty.
        new File(dbFolder, "song.db").delete();
        dbFolder.delete();
    }
}
