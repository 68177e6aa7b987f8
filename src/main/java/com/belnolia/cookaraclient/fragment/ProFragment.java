/*
 * Shows the list of reserved songs and a floating menu for deleting a reservation or moving it to
 * the top. A Timer started in onResume, and again when the fragment is shown, runs RevListInfo on
 * its own thread every 2 s while LoginStatus is 1 and DBStatus is 2. RevListInfo reads the
 * reserved entries from CooKaraClientLib, builds rows in lists_Rev2, and posts a copy to the main
 * thread. On the main thread that copy replaces lists_Rev, the list the adapter displays. Tapping
 * a row stores its position in clickNow and opens the menu, and the delete and top buttons send
 * that row's order to CooKaraClientLib and change lists_Rev straight away. EventBus MessageInfo
 * posts only restyle the adapter.
 */
package com.belnolia.cookaraclient.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gigamole.library.ShadowLayout;
import com.belnolia.cookara.CooKaraClientLib;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.activity.MainActivity;
import com.belnolia.cookaraclient.adapter.ProRecycleViewAdapter;
import com.belnolia.cookaraclient.constant.Constants;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.info.MessageInfo;
import com.belnolia.cookaraclient.info.SongInformation;
import com.belnolia.cookaraclient.info.ToastUtils;
import com.belnolia.cookaraclient.view.RoundImageView;
import com.belnolia.utils.AnimControler;
import com.belnolia.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProFragment extends Fragment {

    private RecyclerView recyclerView;
    private RoundImageView imageMenu;
    private FrameLayout frameLayoutMenu;
    private LinearLayout layout1, layout2,layout5;
    private ShadowLayout shadowLayout1, shadowLayout2, shadowLayout5;
    /**
     * Holds the layouts that slide up when the menu opens. initMenu fills it with layout1 and
     * layout2 only, while layout5 supplies just the row height for the offsets.
     */
    private List<LinearLayout> imgs = new ArrayList<>();
    /**
     * Menu state: 1 means closed and 2 means open. startAnim sets 2 and closeAnim sets 1, and the
     * menu button reads it to decide which of the two to call.
     */
    private int flag = 1;
    private View view;
    private ProRecycleViewAdapter proRecycleAdapter;
    private ImageView imageMenu_del, imageMenu_stick;
    /**
     * Adapter position of the selected row, or -1 when none is selected. The delete and top
     * handlers reset it to -1 after acting.
     */
    private int clickNow = -1;
    /**
     * RevListInfo takes this lock with tryLock, so a refresh that starts while another is running
     * is skipped instead of waiting. More than one Timer can be live, because onResume creates one
     * without cancelling an earlier one.
     */
    private Lock lock = new ReentrantLock();
    private Timer timer;
    private static final String TAG = "ProFragment";
    /**
     * Scratch list filled on the timer thread; it is never handed to the adapter directly.
     */
    private List<SongInformation> lists_Rev2 = new ArrayList<>();
    /**
     * The same list object is given to ProRecycleViewAdapter, so any change here followed by
     * notifyDataSetChanged is what the screen shows.
     */
    private List<SongInformation> lists_Rev = new ArrayList<>();
    private TimerTask timerTask;
    /**
     * Upper bound on the rows built per refresh; for example, 1500 reserved songs give 1000 rows,
     * and 300 give 300.
     */
    private int Max_Reserved_DisplaySize = 1000;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept in a field because initMenu looks up its views from it, so
        // initMenu must run after this line.
        view = inflater.inflate(R.layout.fragment_pro, container, false);
        recyclerView = view.findViewById(R.id.recycleView_Pro);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        final Context context =getActivity();
        //RecycleView控制器
        final LinearLayoutManager lManager = new LinearLayoutManager(context);
        lManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(lManager);
        //设置适配器
        proRecycleAdapter = new ProRecycleViewAdapter(lists_Rev, context);
        proRecycleAdapter.setStyleNow(MainActivity.DayOrNight);
        recyclerView.setAdapter(proRecycleAdapter);
        //初始化悬浮窗
        initMenu();
        //点击事件并传参
        proRecycleAdapter.setOnItemClickListener(new ProRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the stored day/night value with default 1, then reads it again with that
                // value as default; the result sets the highlight colour of the tapped row.
                int paramDarkorNight = SharedPreferencesUtils.getParamDarkorNight(getActivity(), 1);
                proRecycleAdapter.setItemClickColor(position, SharedPreferencesUtils.getParamDarkorNight(context, paramDarkorNight));
                clickNow = position;
                // Tapping a row opens the menu only when it is closed and the client is logged in;
                // an open menu stays open.
                if (flag == 1 && Cookara.LoginStatus==1) {
                    startAnim();
                }
            }
        });


        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids a second registration of the same instance, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        //注册定时器
        timer = new Timer();
// ③创建TimerTask类
        timerTask = new TimerTask() {

            @Override
            public void run() {

                if (Cookara.LoginStatus==1&&Cookara.DBStatus==2){

                    RevListInfo();

                }

            }
        };
        // ④开启定时器，每2s调用任务
        timer.scheduleAtFixedRate(timerTask, 100, 2000);

        super.onResume();
    }

    @Override
    public void onPause() {
        //注销定时器
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so both fields are cleared and onResume
            // builds a new one.
            timer.cancel();
            timerTask = null;
            timer = null;
        }
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageInfo mMessage) {
        // Because the thread mode is MAIN, the adapter can be touched directly here. Any non-null
        // MessageInfo triggers the restyle, whatever it contains.
        if (mMessage != null) {
            if (proRecycleAdapter != null) {

                proRecycleAdapter.setStyleNow(MainActivity.DayOrNight);
                proRecycleAdapter.notifyDataSetChanged();

            }
        }
    }

    public void initMenu() {

        frameLayoutMenu = view.findViewById(R.id.framelayout_menu);
        imageMenu = (RoundImageView) view.findViewById(R.id.imageMenu);
        layout1 = view.findViewById(R.id.layout1);
        layout2 = view.findViewById(R.id.layout2);
        layout5 = view.findViewById(R.id.layout5);
        shadowLayout1 = view.findViewById(R.id.shadowLayout1);
        shadowLayout2 = view.findViewById(R.id.shadowLayout2);
        shadowLayout5 = view.findViewById(R.id.shadowLayout5);
        // Only shadowLayout1 is switched on explicitly; the other two keep their layout defaults.
        shadowLayout1.setIsShadowed(true);
        //阴影角度
        shadowLayout1.setShadowAngle(90.0F);//必须
        shadowLayout2.setShadowAngle(90.0F);//必须
        shadowLayout5.setShadowAngle(90.0F);//必须

        // A stored value of 1, which is also the default, selects the day shadow colour; any other
        // value selects the night colour.
        int paramDarkorNight = SharedPreferencesUtils.getParamDarkorNight(getContext(), 1);
        //阴影颜色
        if (paramDarkorNight == 1) {

            shadowLayout1.setShadowColor(getResources().getColor(R.color.shadowDayColor));
            shadowLayout2.setShadowColor(getResources().getColor(R.color.shadowDayColor));
            shadowLayout5.setShadowColor(getResources().getColor(R.color.shadowDayColor));
        } else {
            shadowLayout1.setShadowColor(getResources().getColor(R.color.shadowNightColor));
            shadowLayout2.setShadowColor(getResources().getColor(R.color.shadowNightColor));
            shadowLayout5.setShadowColor(getResources().getColor(R.color.shadowNightColor));

        }


        imageMenu_del = view.findViewById(R.id.imageMenu_del);
        imageMenu_stick = view.findViewById(R.id.imageMenu_stick);

        // Clearing first keeps the list at two entries if initMenu runs again.
        imgs.clear();
        imgs.add(layout1);
        imgs.add(layout2);

        imageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 1) {

                    startAnim();


                } else if (flag == 2) {

                    closeAnim();
                }
            }
        });

        imageMenu_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnimControler.animMenu(imageMenu_del);
                // With nothing selected, the press only shows the hint toast.
                if (clickNow != -1) {

                    // The size check skips a position that a refresh has since removed, for
                    // example clickNow 5 after the list shrank to 3 rows.
                    if (lists_Rev.size() > clickNow) {

                        try {
                            Log.d(TAG, "预约随机数:删除--: ---" + lists_Rev.get(clickNow).getSongName() + "----" + lists_Rev.get(clickNow).getNumIndex());

                            // The reservation is identified by its song index and random number.
                            // The row is also removed locally at once, and the next refresh
                            // rebuilds the list from the library anyway.
                            CooKaraClientLib.DelOrder(lists_Rev.get(clickNow).getSongIndex(), lists_Rev.get(clickNow).getNumIndex());

                            // Removes the element fetched at clickNow through remove(Object),
                            // which drops the first element equal to it.
                            lists_Rev.remove(lists_Rev.get(clickNow));


                        } catch (IndexOutOfBoundsException e) {

                            Log.d(TAG, "onClick: --捕捉-" + e.toString());

                        }

                        // Selection and highlight are cleared only when the position was in range.
                        clickNow = -1;
                        proRecycleAdapter.setItemClickColor(clickNow, 1);

                        proRecycleAdapter.notifyDataSetChanged();


                    }

                } else {


                    ToastUtils.showtoast(getContext(), getResources().getString(R.string.menuhint));
                }
            }
        });
        imageMenu_stick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnimControler.animMenu(imageMenu_stick);
                if (clickNow != -1) {
                    if (lists_Rev.size() > clickNow) {

                        try {

                            // After the order is sent, the row is moved locally. For [A, B, C]
                            // with clickNow 2, remove gives [A, B] and add at 0 gives [C, A, B].
                            CooKaraClientLib.FirstOrder(lists_Rev.get(clickNow).getSongIndex(), lists_Rev.get(clickNow).getNumIndex());

                            // Captured before the removal on the next lines, which would otherwise
                            // shift positions.
                            SongInformation songInformation = lists_Rev.get(clickNow);

                            Log.d(TAG, "预约自顶--: ---" + lists_Rev.get(clickNow).getSongName() + "----" + lists_Rev.get(clickNow).getNumIndex());

                            lists_Rev.remove(clickNow);

                            lists_Rev.add(0, songInformation);

                            clickNow = -1;
                            proRecycleAdapter.setItemClickColor(clickNow, 1);
                            proRecycleAdapter.notifyDataSetChanged();

                        } catch (IndexOutOfBoundsException e) {


                            Log.d(TAG, "onClick: --捕捉-" + e.toString());

                        }

                    }

                } else {

                    ToastUtils.showtoast(getContext(), getResources().getString(R.string.menuhint));

                }
            }
        });

    }

    private void startAnim() {

        // When not connected, the menu stays closed, flag stays 1, and only a hint is shown.
        if (Cookara.LoginStatus==0){

            ToastUtils.showtoast(getContext(),getResources().getString(R.string.needconnecthint));

        }else {

            // A translucent backdrop is shown behind the opened menu.
            frameLayoutMenu.setAlpha(0.99f);
            frameLayoutMenu.setBackgroundColor(getResources().getColor(R.color.transparent1_background));
            flag = 2;
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);

            for (int i = 0; i < imgs.size(); i++) {//里面是两个布局迭代

                //所有的动画,setProperty可以设置view的翻转缩放等属性
                ObjectAnimator animY = ObjectAnimator.ofFloat(imgs.get(i), "translationY", 0f,-((i + 1) * (layout5.getHeight()+Constants.GAPS)+Constants.GAP));
                ObjectAnimator animAlpha = ObjectAnimator.ofFloat(imgs.get(i), View.ALPHA, 0f, 1f);

                //所有的动画必须放在AnimatorSet的playTogether()方法中才能执行
                AnimatorSet animatorSet = new AnimatorSet();
                //插值器，表示动画的变化率，你可以表示动画是均匀执行的，或是开始慢然后快或其他，可以自定义
                animY.setInterpolator(new LinearInterpolator());
                animAlpha.setInterpolator(new LinearInterpolator());
                // Movement and fade run in parallel for 300 ms at a constant rate.
                animatorSet.playTogether(animY, animAlpha);
                animatorSet.setDuration(300);//速度
                animatorSet.start();
                //+号旋转动画
                ObjectAnimator animTo45 = ObjectAnimator.ofFloat(imageMenu, "rotation", 1f, 45f);
                animTo45.setDuration(300);
                animTo45.start();
                //删除按钮旋转动画
                ObjectAnimator animDel = ObjectAnimator.ofFloat(imageMenu_del, "rotation", 1f, 360f);
                animDel.setDuration(600);
                animDel.start();
                //置顶按钮旋转动画
                ObjectAnimator animStick = ObjectAnimator.ofFloat(imageMenu_stick, "rotation", 1f, 360f);
                animStick.setDuration(600);
                animStick.start();

            }
        }
    }

    private void closeAnim() {
        // The layouts are hidden at once with no reverse slide; only the plus icon animates back,
        // over 100 ms.
        flag = 1;

        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);


        //还原+号旋转动画
        ObjectAnimator animTo0 = ObjectAnimator.ofFloat(imageMenu, "rotation", 45f, 1f);
        animTo0.setDuration(100);
        animTo0.start();

    }

    //List中所存放的SongInformation是一个实体类，存放每行数据
    private void RevListInfo() {


        // tryLock returns false at once if another refresh holds the lock, and this tick then does
        // nothing.
        if (lock.tryLock()) {
            try {
                // The list is rebuilt when the library reports a newly received list, or when
                // nothing is shown yet, so an empty list is retried on every tick.
                if (CooKaraClientLib.GetRevListReceivedFlag() == 1 || lists_Rev.size() == 0) {

                    // 以只读方式打开歌曲数据库
                    SQLiteDatabase dbSong = SQLiteDatabase.openDatabase(Cookara.dbStr + File.separator + Cookara.DBNameForSong, null, SQLiteDatabase.OPEN_READONLY);

                    final int revSongSize = CooKaraClientLib.GetRevSongSize();
                    // Reading indexes 0 to listSize - 1 keeps the request within the size the
                    // library reported.
                    final int listSize = revSongSize > Max_Reserved_DisplaySize ? Max_Reserved_DisplaySize : revSongSize;
                    //先清空
                    lists_Rev2.clear();
                    //得到歌曲列表
                    for (int i = 0; i < listSize; i++) {
                        //得到SongIndex
                        String currentSongIndex = String.valueOf(CooKaraClientLib.GetRevSongIndex(i));
                        //得到randomNumber
                        String currentSongRandom = String.valueOf(CooKaraClientLib.GetRevSongRandNum(i));
                        //UserName
                        String userName = CooKaraClientLib.GetRevSongUserID(i);
                        //SongName
                        String songName = CooKaraClientLib.GetRevSongName(i);
                        //srtingIndex for userName
                        String[] split = userName.split("\\.");
                        if (split.length > 1) {
                            // The user name is split on a literal dot, and the second part is kept
                            // when there is more than one. For example, "a.b.c" becomes "b", and a
                            // name without a dot stays whole.
                            userName = split[1];
                        }
                        String songNameNow = "";
                        //songName
                        if (CooKaraClientLib.GetRevSongFlag(i) == 1) {
                            //赋值Revlist
                            SongInformation songInformation = new SongInformation();
                            songInformation.setSongName(songName);
                            songInformation.setSongIndex(currentSongIndex);
                            songInformation.setNumIndex(currentSongRandom);
                            songInformation.setUserID(userName);
                            lists_Rev2.add(songInformation);
                        } else if (dbSong != null) {
                            //赋值歌名
                            String strSql = "SongIndex = ?";
                            String[] selectionArgs = {currentSongIndex};
                            Cursor cursor = null;
                            try {
                                // If the query throws, the trace is printed and the cursor stays
                                // null, so this entry is skipped.
                                cursor = dbSong.query("TableSong", new String[]{"SongName"}, strSql, selectionArgs, null, null, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Only the first matching row's SongName is used.
                                if (cursor != null && cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    //得到歌名
                                    songNameNow = cursor.getString(0);
                                    //赋值Reservedlist
                                    SongInformation songInformation = new SongInformation();
                                    songInformation.setSongName(songNameNow);
                                    songInformation.setSongIndex(currentSongIndex);
                                    songInformation.setNumIndex(currentSongRandom);
                                    songInformation.setUserID(userName);

                                    lists_Rev2.add(songInformation);
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                        }
                    }

                    if (dbSong != null) {
                        dbSong.close();
                    }
                    // Rows are built in lists_Rev2 off the UI thread, and a copy taken here goes
                    // into the adapter's list, so the next tick can refill lists_Rev2 meanwhile.
                    // lists_Rev is only changed on the main thread, between notifyDataSetChanged
                    // calls. A fragment no longer attached to its activity shows nothing.
                    final List<SongInformation> rows = new ArrayList<>(lists_Rev2);
                    Activity activity = getActivity();
                    // When the fragment is detached, getActivity returns null, the built rows are
                    // dropped, and lists_Rev keeps its old content.
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //清除播放列表
                            lists_Rev.clear();
                            lists_Rev.addAll(rows);
                            proRecycleAdapter.notifyDataSetChanged();
                        }
                    });


                }


            } finally {
                // Unlocking in finally matters: an exception during the rebuild, such as failing
                // to open the database, would otherwise leave the lock held, and every later
                // tryLock would fail, so refreshing would stop.
                lock.unlock();
            }

        }


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops polling just as onPause does, because a hidden fragment does not
        // necessarily receive onPause.
        if (hidden) {//不在最前端显示 相当于调用了onPause();
            if (timer != null) {
                timer.cancel();
                timerTask = null;
                timer = null;
            }
        } else {//重新显示到最前端中
            // A timer that onResume started while the fragment was hidden is replaced, not kept.
            if (timer != null) {
                timer.cancel();
            }
            //注册定时器
            timer = new Timer();
// ③创建TimerTask类
            timerTask = new TimerTask() {

                @Override
                public void run() {

                    if (Cookara.LoginStatus==1&&Cookara.DBStatus==2){

                        RevListInfo();

                    }

                }
            };

            // Same schedule as in onResume: first run after 100 ms, then every 2 s on the timer
            // thread.
            timer.scheduleAtFixedRate(timerTask, 100, 2000);

        }
    }
}
