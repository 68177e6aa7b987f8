/*
 * Lists the songs of the singer picked in SingerFragment and marks which are favourites. Each load
 * reads SingerFragment's static SingerIndex_FOR and SingerName_FOR and queries the song database
 * MainActivity currently points to. It then rereads the favourite song indexes from cookara.db and
 * clears the selection. The floating menu reuses FavoFragment's helpers for Order, Play and Top,
 * and its like button adds the selected song to the favourites.
 */
package com.belnolia.cookaraclient.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.activity.MainActivity;
import com.belnolia.cookaraclient.adapter.SingerSongsAdapter;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.info.MessageInfo;
import com.belnolia.cookaraclient.info.SongInfo;
import com.belnolia.cookaraclient.info.ToastUtils;
import com.belnolia.cookaraclient.view.RoundImageView;
import com.belnolia.utils.AnimControler;
import com.belnolia.utils.DBHelp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The songs of the singer chosen in SingerFragment (SingerIndex_FOR / SingerName_FOR).
 */
public class SingerSongsFragment extends Fragment {

    private View view;
    private TextView textView_singerName;
    private SingerSongsAdapter singerSongsAdapter;
    private RoundImageView imageMenu, imageMenu_order, imageMenu_play, imageMenu_stick, imageMenu_like;
    private LinearLayout layout5;
    private List<LinearLayout> imgs = new ArrayList<>();
    private List<SongInfo> lists_Song = new ArrayList<>();
    /**
     * Song indexes of all favourites, handed to the adapter so it can mark those rows.
     */
    private List<String> lists_Favo = new ArrayList<>();
    /**
     * 1 means the floating menu is closed, 2 means it is open.
     */
    private int flag = 1;
    /**
     * Position of the selected row, or -1 when none is selected.
     */
    private int clickNow = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_singer_songs, container, false);
        textView_singerName = view.findViewById(R.id.textView_singerName);
        RecyclerView recyclerView = view.findViewById(R.id.recycleView_singersongs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets both lists by reference, so they are always refilled in place.
        singerSongsAdapter = new SingerSongsAdapter(lists_Song, getActivity(), lists_Favo);
        singerSongsAdapter.setStyleNow(MainActivity.DayOrNight);
        recyclerView.setAdapter(singerSongsAdapter);
        singerSongsAdapter.setOnItemClickListener((v, position) -> {
            singerSongsAdapter.setItemClickColor(position, MainActivity.DayOrNight);
            clickNow = position;
            if (flag == 1 && Cookara.LoginStatus == 1) {
                startAnim();
            }
        });
        initMenu();
        // loadSongs needs the adapter and the name view, so it runs last.
        loadSongs();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // each showing follows the singer chosen last
        if (!hidden) {
            loadSongs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageInfo mMessage) {
        if (mMessage != null && singerSongsAdapter != null) {
            singerSongsAdapter.setStyleNow(MainActivity.DayOrNight);
            singerSongsAdapter.notifyDataSetChanged();
        }
    }

    private void loadSongs() {
        textView_singerName.setText(SingerFragment.SingerName_FOR);
        lists_Song.clear();
        // The singer index is bound as text to the placeholder, for example 12 becomes "12". The
        // join yields one row for each song linked to that singer, sorted by song name.
        Cursor cursor = MainActivity.dbHandle[MainActivity.dbHandlePos].rawQuery("select TableSong.SongIndex, SingerName, SongName, FileType, SubFileType from TableSong, TableSongSinger"
                + " where TableSongSinger.SingerIndex = ? and TableSong.SongIndex = TableSongSinger.SongIndex order by SongName", new String[]{SingerFragment.SingerIndex_FOR + ""});
        while (cursor.moveToNext()) {
            // Columns 0 to 4 follow the select list; favo is 0 because the row comes from the song
            // database.
            lists_Song.add(new SongInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), 0, cursor.getInt(3), cursor.getInt(4)));
        }
        // The cursor is closed before the favourites are read.
        cursor.close();
        loadFavo();
        // The old positions no longer fit the new list, so the selection is cleared.
        clickNow = -1;
        singerSongsAdapter.setItemClickColor(clickNow, MainActivity.DayOrNight);
    }

    private void loadFavo() {
        lists_Favo.clear();
        // This is the same query FavoFragment makes with an empty search box, and only the song
        // indexes are kept.
        for (SongInfo info : new DBHelp().findAll(DBHelp.getDataBase(Cookara.DBNameForCookara), "")) {
            lists_Favo.add(info.getSongIndex());
        }
    }

    private void initMenu() {
        imageMenu = view.findViewById(R.id.imageMenu);
        imageMenu_order = view.findViewById(R.id.imageMenu_order);
        imageMenu_play = view.findViewById(R.id.imageMenu_play);
        imageMenu_stick = view.findViewById(R.id.imageMenu_stick);
        imageMenu_like = view.findViewById(R.id.imageMenu_like);
        layout5 = view.findViewById(R.id.layout5);
        // The list outlives the view, so clearing keeps a recreated view from adding four more
        // layouts.
        imgs.clear();
        imgs.add(view.findViewById(R.id.layout1));
        imgs.add(view.findViewById(R.id.layout2));
        imgs.add(view.findViewById(R.id.layout3));
        imgs.add(view.findViewById(R.id.layout4));
        imageMenu.setOnClickListener(v -> {
            if (flag == 1) {
                startAnim();
            } else {
                // This closes the menu the same way FavoFragment.closeAnim does.
                flag = 1;
                FavoFragment.closeMenu(imgs, imageMenu);
            }
        });
        FavoFragment.machineActions(this, imageMenu_order, imageMenu_play, imageMenu_stick, lists_Song, () -> clickNow);
        imageMenu_like.setOnClickListener(v -> {
            AnimControler.animMenu(imageMenu_like);
            if (clickNow == -1) {
                ToastUtils.showtoast(getContext(), getResources().getString(R.string.menuhint));
            } else {
                // Adding a favourite writes only to the local database, so it needs no login.
                new DBHelp().insertLocal(DBHelp.getDataBase(Cookara.DBNameForCookara), lists_Song.get(clickNow));
                // Only the favourites are reread, so the selection stays; the redraw lets the row
                // show its new mark.
                loadFavo();
                singerSongsAdapter.notifyDataSetChanged();
            }
        });
    }

    private void startAnim() {
        flag = 2;
        FavoFragment.openMenu(imgs, layout5, imageMenu);
    }
}
