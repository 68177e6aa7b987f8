/*
 * Shows the favourites stored in the local cookara.db, filtered by the search box, with a floating
 * menu that acts on the selected row. Tapping a row selects it and opens the menu when a machine
 * is logged in. The Order, Play and Top buttons send the song to the machine, and the delete
 * button removes it from the database. loadFavo rereads the list after each search change, each
 * time the tab is shown and after each delete, and clears the selection each time. The static
 * helpers openMenu, closeMenu and machineActions are shared with SingerSongsFragment.
 */
package com.belnolia.cookaraclient.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnolia.cookara.CooKaraClientLib;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.activity.MainActivity;
import com.belnolia.cookaraclient.adapter.FavoRecycleViewAdapter;
import com.belnolia.cookaraclient.constant.Constants;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.info.MessageInfo;
import com.belnolia.cookaraclient.info.SongInfo;
import com.belnolia.cookaraclient.info.ToastUtils;
import com.belnolia.cookaraclient.view.MySearchView;
import com.belnolia.cookaraclient.view.RoundImageView;
import com.belnolia.utils.AnimControler;
import com.belnolia.utils.DBHelp;
import com.belnolia.utils.PopupStyle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Favourites tab: the favourites of the local database, newest first.
 */
public class FavoFragment extends Fragment {

    private View view;
    private MySearchView searchView;
    private FavoRecycleViewAdapter favoAdapter;
    private RoundImageView imageMenu, imageMenu_order, imageMenu_play, imageMenu_stick, imageMenu_del;
    private LinearLayout layout5;
    /**
     * The four menu item layouts, bottom to top; the index of an item sets how far openMenu lifts
     * it.
     */
    private List<LinearLayout> imgs = new ArrayList<>();
    /**
     * The adapter holds this same list, so it is refilled in place and never replaced.
     */
    private List<SongInfo> lists_Favo = new ArrayList<>();
    private String searchKey = "";
    /**
     * 1 means the floating menu is closed, 2 means it is open.
     */
    private int flag = 1;
    /**
     * Position of the selected row, or -1 when nothing is selected.
     */
    private int clickNow = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initMenu looks up the menu views through it.
        view = inflater.inflate(R.layout.fragment_favo, container, false);
        searchView = view.findViewById(R.id.searchView_favo);
        PopupStyle.setSearchViewStrokeColor(searchView, getContext());
        searchView.setSearchViewListener(new MySearchView.MyOnQueryTextListener() {
            @Override
            public void MyonQueryTextChange(String newText) {
                // Each keystroke reruns the database query; submitting adds nothing because the
                // list already follows the text.
                searchKey = newText;
                loadFavo();
            }

            @Override
            public void MyonQueryTextSubmit(String query) {
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycleView_favo);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        favoAdapter = new FavoRecycleViewAdapter(lists_Favo, getActivity());
        // The adapter is created before loadFavo runs, because loadFavo hands it the search key
        // and selection.
        favoAdapter.setStyleNow(MainActivity.DayOrNight);
        recyclerView.setAdapter(favoAdapter);
        favoAdapter.setOnItemClickListener((v, position) -> {
            favoAdapter.setItemClickColor(position, MainActivity.DayOrNight);
            clickNow = position;
            // A row is selected even when no machine is connected, so it can still be deleted; the
            // menu opens by itself only if it is closed and logged in.
            if (flag == 1 && Cookara.LoginStatus == 1) {
                startAnim();
            }
        });
        initMenu();
        loadFavo();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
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
        // favourites are added on the other tabs
        if (!hidden) {
            loadFavo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageInfo mMessage) {
        // Registration happens in onCreate, before onCreateView builds the adapter, so a style
        // event can arrive while favoAdapter is still null.
        if (mMessage != null && favoAdapter != null) {
            favoAdapter.setStyleNow(MainActivity.DayOrNight);
            favoAdapter.notifyDataSetChanged();
            // The search box stroke is redrawn for the new day or night style as well.
            PopupStyle.setSearchViewStrokeColor(searchView, getContext());
        }
    }

    private void loadFavo() {
        lists_Favo.clear();
        lists_Favo.addAll(new DBHelp().findAll(DBHelp.getDataBase(Cookara.DBNameForCookara), searchKey));
        // Positions from the old list could point at another favourite or past the end, so the
        // selection is dropped on every reload.
        clickNow = -1;
        favoAdapter.setSearchString(searchKey);
        favoAdapter.setItemClickColor(clickNow, MainActivity.DayOrNight);
    }

    private void initMenu() {
        imageMenu = view.findViewById(R.id.imageMenu);
        imageMenu_order = view.findViewById(R.id.imageMenu_order);
        imageMenu_play = view.findViewById(R.id.imageMenu_play);
        imageMenu_stick = view.findViewById(R.id.imageMenu_stick);
        imageMenu_del = view.findViewById(R.id.imageMenu_del);
        layout5 = view.findViewById(R.id.layout5);
        // The list outlives the view, so without clearing, a recreated view would add four more
        // layouts after the stale ones.
        imgs.clear();
        imgs.add(view.findViewById(R.id.layout1));
        imgs.add(view.findViewById(R.id.layout2));
        imgs.add(view.findViewById(R.id.layout3));
        imgs.add(view.findViewById(R.id.layout4));
        imageMenu.setOnClickListener(v -> {
            if (flag == 1) {
                startAnim();
            } else {
                closeAnim();
            }
        });
        // The lambda reads clickNow at the moment of each click, not its value now.
        machineActions(this, imageMenu_order, imageMenu_play, imageMenu_stick, lists_Favo, () -> clickNow);
        imageMenu_del.setOnClickListener(v -> {
            AnimControler.animMenu(imageMenu_del);
            if (clickNow == -1) {
                ToastUtils.showtoast(getContext(), getResources().getString(R.string.menuhint));
            } else {
                // Deleting touches only the local database, so it needs no login; the reload then
                // resets clickNow to -1.
                new DBHelp().delLocal(DBHelp.getDataBase(Cookara.DBNameForCookara), lists_Favo.get(clickNow));
                loadFavo();
            }
        });
    }

    /**
     * flag tracks the menu so the menu button and row taps know whether to open or close it.
     */
    private void startAnim() {
        flag = 2;
        openMenu(imgs, layout5, imageMenu);
    }

    private void closeAnim() {
        flag = 1;
        closeMenu(imgs, imageMenu);
    }

    /**
     * Item i rises by (i+1) times (layout5 height + GAPS), plus GAP, as in SongFragment.
     */
    static void openMenu(List<LinearLayout> imgs, LinearLayout layout5, RoundImageView imageMenu) {
        // Item i rises by (i + 1) × (layout5 height + 20) + 10 px; with a 60 px layout5, item 0
        // rises 90 px and item 3 rises 330 px.
        for (int i = 0; i < imgs.size(); i++) {
            imgs.get(i).setVisibility(View.VISIBLE);
            // layout5.getHeight() is 0 before layout, in which case the items rise only by the gap
            // terms (30, 50, 70, 90 px).
            ObjectAnimator animY = ObjectAnimator.ofFloat(imgs.get(i), "translationY", 0f, -((i + 1) * (layout5.getHeight() + Constants.GAPS) + Constants.GAP));
            ObjectAnimator animAlpha = ObjectAnimator.ofFloat(imgs.get(i), View.ALPHA, 0f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.playTogether(animY, animAlpha);
            animatorSet.setDuration(300);
            animatorSet.start();
        }
        // The menu button turns from 1° to 45° while the items slide out, all over 300 ms.
        ObjectAnimator.ofFloat(imageMenu, "rotation", 1f, 45f).setDuration(300).start();
    }

    /**
     * The shared listeners take the owning fragment's selection through this, because a plain int
     * argument would be fixed when the listeners are set.
     */
    interface Selected {
        int position();
    }

    /**
     * Order, Play and Top on the selected row of songs (clickNow), or a hint when no row is
     * selected or the machine is not logged in.
     */
    static void machineActions(Fragment fragment, RoundImageView order, RoundImageView play, RoundImageView stick, List<SongInfo> songs, Selected clickNow) {
        // Each button first goes through machineSong, which plays the press animation and returns
        // null when the action cannot run.
        order.setOnClickListener(v -> {
            SongInfo info = machineSong(fragment, order, songs, clickNow.position());
            if (info != null) {
                // The order is stamped with the current Unix second as text.
                CooKaraClientLib.AddOrder(info.getSongIndex(), Constants.getCurrentSecond() + "");
            }
        });
        play.setOnClickListener(v -> {
            SongInfo info = machineSong(fragment, play, songs, clickNow.position());
            if (info != null) {
                CooKaraClientLib.PlayEx(info.getSongIndex());
            }
        });
        // Top is two library calls in this order: the song is ordered first, then moved to the
        // front.
        stick.setOnClickListener(v -> {
            SongInfo info = machineSong(fragment, stick, songs, clickNow.position());
            if (info != null) {
                // the same stamp names the new entry when it goes to the top
                String epochSecond = Constants.getCurrentSecond() + "";
                CooKaraClientLib.AddOrder(info.getSongIndex(), epochSecond);
                CooKaraClientLib.FirstOrder(info.getSongIndex(), epochSecond);
            }
        });
    }

    /**
     * The selection is checked before the login, so with no row selected and no machine the user
     * sees the selection hint.
     */
    private static SongInfo machineSong(Fragment fragment, RoundImageView button, List<SongInfo> songs, int clickNow) {
        AnimControler.animMenu(button);
        if (clickNow == -1) {
            ToastUtils.showtoast(fragment.getContext(), fragment.getString(R.string.menuhint));
            return null;
        }
        if (Cookara.LoginStatus != 1) {
            ToastUtils.showtoast(fragment.getContext(), fragment.getString(R.string.needconnecthint));
            return null;
        }
        // clickNow stays inside songs because both fragments reset it to -1 whenever they refill
        // the list.
        return songs.get(clickNow);
    }

    /**
     * Items are hidden at once, without reversing their lift or fade; openMenu starts them again
     * from 0 offset and 0 alpha.
     */
    static void closeMenu(List<LinearLayout> imgs, RoundImageView imageMenu) {
        for (LinearLayout layout : imgs) {
            layout.setVisibility(View.GONE);
        }
        // The menu button turns back from 45° to 1° in 100 ms.
        ObjectAnimator.ofFloat(imageMenu, "rotation", 45f, 1f).setDuration(100).start();
    }
}
