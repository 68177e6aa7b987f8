/*
 * Lists the connected machine's recordings and plays one on tap. A Timer polls CooKaraClientLib
 * every two seconds on its own thread, builds a fresh list there and passes it to the UI thread,
 * which refills the adapter's list. The timer runs only while the fragment is resumed and shown:
 * onResume and being shown start it, onPause and being hidden stop it. Style events from EventBus
 * restyle the adapter.
 */
package com.belnolia.cookaraclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnolia.cookara.CooKaraClientLib;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.activity.MainActivity;
import com.belnolia.cookaraclient.adapter.RecordRecycleAdapter;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.info.MessageInfo;
import com.belnolia.cookaraclient.info.RecSongInformation;
import com.belnolia.cookaraclient.info.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The machine's recordings. MainActivity asks the machine for the list while this tab shows
 * (reqRecordInfo); a timer here reads what the library holds.
 */
public class RecordFragment extends Fragment {

    private RecordRecycleAdapter recordAdapter;
    /**
     * Shared with the adapter and changed only on the UI thread.
     */
    private List<RecSongInformation> lists_Rec = new ArrayList<>();
    /**
     * Null while stopped; startTimer keeps at most one running.
     */
    private Timer timer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycleView_record);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recordAdapter = new RecordRecycleAdapter(lists_Rec, getActivity());
        recordAdapter.setStyleNow(MainActivity.DayOrNight);
        recyclerView.setAdapter(recordAdapter);
        recordAdapter.setOnItemClickListener((v, position) -> {
            recordAdapter.setItemClickColor(position, MainActivity.DayOrNight);
            if (Cookara.LoginStatus == 1) {
                // The row position is sent as the recording's index, which matches the library's
                // order from the last poll.
                CooKaraClientLib.PlayRecSong(position);
                // The row is flagged as playing right after the request, without waiting for any
                // reply from the machine.
                recordAdapter.setPlayingFlag(true, position);
            } else {
                ToastUtils.showtoast(getContext(), getResources().getString(R.string.needconnecthint));
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws on a second registration, hence the check.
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
    public void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    public void onPause() {
        stopTimer();
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopTimer();
        } else {
            startTimer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageInfo mMessage) {
        // Events can arrive between onCreate and onCreateView, while recordAdapter is still null.
        if (mMessage != null && recordAdapter != null) {
            recordAdapter.setStyleNow(MainActivity.DayOrNight);
            recordAdapter.notifyDataSetChanged();
        }
    }

    private void startTimer() {
        // Resuming and then being shown both call this, so the old timer is stopped first;
        // otherwise two timers would poll at once.
        stopTimer();
        timer = new Timer();
        // every 2 s while shown and logged in, the list the library holds now
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Read once into a local, because the fragment can detach between the check and
                // the runOnUiThread call.
                FragmentActivity activity = getActivity();
                if (Cookara.LoginStatus == 1 && !isHidden() && activity != null) {
                    // The new list is built on the timer thread so that lists_Rec itself is only
                    // touched on the UI thread.
                    final List<RecSongInformation> list = new ArrayList<>();
                    // The count is read once, then names are fetched for indexes 0 to count - 1.
                    int count = CooKaraClientLib.GetRecListCount();
                    for (int i = 0; i < count; i++) {
                        list.add(new RecSongInformation(CooKaraClientLib.GetRecSongName(i)));
                    }
                    activity.runOnUiThread(() -> {
                        lists_Rec.clear();
                        lists_Rec.addAll(list);
                        recordAdapter.notifyDataSetChanged();
                    });
                }
            }
        }, 100, 2000);
    }

    private void stopTimer() {
        if (timer != null) {
            // Cancelling stops future runs; a run already in progress still finishes.
            timer.cancel();
            // A cancelled Timer cannot be scheduled again, so the field is cleared and startTimer
            // makes a new one.
            timer = null;
        }
    }
}
