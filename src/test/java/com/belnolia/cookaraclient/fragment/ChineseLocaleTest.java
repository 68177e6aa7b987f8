/*
 * Checks that under a Chinese default locale the Song tab opens on Mandarin songs even though the
 * song database also has an Indonesian language. The machine's generated song.db is copied into
 * the app's files directory and given two languages with one song each. It is then registered as
 * DBPATH in the app's preferences before MainActivity starts. The test polls the Song tab's cursor
 * until it holds exactly the one Mandarin song.
 */
package com.belnolia.cookaraclient.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.belnolia.cookaraclient.Harness;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.activity.MainActivity;
import com.belnolia.machine.KaraokeMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChineseLocaleTest {
    // J7: in a Chinese locale a song DB that holds Indonesian opens the Song tab on its Mandarin songs
    @Test
    public void songTabOpensOnMandarin() throws Exception {
        KaraokeMachine machine = Harness.machine("Song room");
        // Stopped at once, since only its database file is used below.
        machine.stop();
        Context app = RuntimeEnvironment.getApplication();
        File db = new File(app.getFilesDir(), "song.db");
        Files.copy(machine.dbFile().toPath(), db.toPath());
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // LanType is TableLan's primary key, so this insert fails if the copied table already uses
        // key 1 or 18.
        sql.execSQL("insert into TableLan values (1, 'Mandarin'), (18, 'Indonesian')");
        // Song 5001 has LanType 1 and 5002 has LanType 18, so the single expected row shows which
        // language the tab opened on.
        sql.execSQL("insert into TableSong (SongIndex, SongName, SingerName, FileType, SubFileType, LanType, FirstWord)"
                + " values (5001, 'Yue Guang', 'Lin Yu', 3, 0, 1, 'Y'), (5002, 'Bulan Purnama', 'Sari Dewi', 3, 0, 18, 'B')");
        sql.close();
        // commit writes synchronously, so DBPATH is stored before the activity below reads its
        // preferences.
        app.getSharedPreferences("com.belnolia.cookaraclient1", Context.MODE_PRIVATE).edit().putString("DBPATH", db.getPath()).commit();
        // Set before the activity is built, so its start-up already sees the Chinese locale.
        Locale.setDefault(Locale.CHINA);
        Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = MainActivity.songFragment.getView().findViewById(R.id.recycleView);
        Harness.waitFor("the Mandarin song alone", 10000, () -> {
            Cursor cursor = ((CursorAdapter) list.getAdapter()).getCursor();
            return cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()
                    && "Yue Guang".equals(cursor.getString(cursor.getColumnIndex("SongName")));
        });
    }
}
