/*
 * Shows a searchable, language-filtered song list read from the SQLite database selected by
 * MainActivity.dbHandlePos, with a pop-up menu that passes the selected song to CooKaraClientLib
 * (PlayEx, AddOrder, FirstOrder) or saves it as a favourite. Database-ready broadcasts, search
 * text and language-dialog picks all become Handler messages. Those messages restart the single
 * loader under TABLE_SONGID, and onCreateLoader returns either a LIKE search query or a LanType
 * query depending on isSearchViewData. onLoadFinished reloads the favourite song indexes and swaps
 * the cursor into myListAdapter. The adapter's bindView highlights search hits, marks favourites
 * and sets ClickSongIndex from the selected row. sqlTableChange and PrepareLanguage must run
 * before inLoader, because the loader reads tableName, lanType and isExistChinese.
 */
package com.belnolia.cookaraclient.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.gigamole.library.ShadowLayout;
import com.belnolia.cookara.CooKaraClientLib;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.activity.MainActivity;
import com.belnolia.cookaraclient.activity.YoutubeSearchActivity;
import com.belnolia.cookaraclient.constant.Constants;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.info.LanguageInfo;
import com.belnolia.cookaraclient.info.MessageInfo;
import com.belnolia.cookaraclient.info.SongInfo;
import com.belnolia.cookaraclient.info.ToastUtils;
import com.belnolia.cookaraclient.view.MySearchView;
import com.belnolia.cookaraclient.view.RippleImageView;
import com.belnolia.cookaraclient.view.RoundImageView;
import com.belnolia.utils.AnimControler;
import com.belnolia.utils.DBHelp;
import com.belnolia.utils.KeyBoardUtils;
import com.belnolia.utils.KeyHighlightUtil;
import com.belnolia.utils.PopupStyle;
import com.belnolia.utils.SQLStrUtil;
import com.belnolia.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements LoaderManager.LoaderCallbacks so the framework loader delivers song cursors here, and
 * OnLayoutChangeListener on rootView so a keyboard-sized shrink of the layout closes the menu.
 */
public class SongFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnLayoutChangeListener {

    private static final String TAG = "SongFragmentTag";
    /**
     * Loader ID used by initLoader and by every restartLoader call; with a single ID, each new
     * query replaces the previous loader and its cursor.
     */
    public static int TABLE_SONGID = 1;
    /**
     * Joined to tableName with no separator to form the loaders' URI; the rows themselves come
     * from rawQuery on MainActivity.dbHandle, not from a provider at that URI.
     */
    public static String uriString = "content://com.belnolia.cookaraclient/song.db";

    ViewGroup rootView;
    ImageView imageView_language;
    ListView recycleView;
    RoundImageView imageMenu, imageMenu_order, imageMenu_play, imageMenu_stick, imageMenu_like;
    MySearchView searchView;
    LinearLayout layout1, layout2, layout3, layout4, layout5, layout_laoding;
    ShadowLayout shadowLayout1, shadowLayout2, shadowLayout3, shadowLayout4, shadowLayout5;
    Context context;
    LinearLayout anim_layout;
    TextView anim_textView_SongName;
    TextView anim_textView_SongSinger;
    myListAdapter myListAdapter;
    Context ctxWithTheme;
    LayoutInflater localLayoutInflater;
    private LoaderManager loaderManager;
    String tableName;
    /**
     * Language filter for the LanType query; it starts at 4 and is overwritten by PrepareLanguage
     * and by picks in the language dialog.
     */
    int lanType = 4;
    /**
     * Day/night style read once in onCreateView (1 selects day colours, 2 night colours) and used
     * only by itemIniaialize.
     */
    int styleNow;
    /**
     * Handler message codes, each checked by its own if in handleMessage: 1 database ready, 200
     * language pick, 201 hide loading view, 300 search text, 1001 YouTube fallback, 10002 hide
     * keyboard.
     */
    private static int MSG_CLOSESOFTINPUT = 10002;
    List<LanguageInfo> language;
    int languageMsgWhat = 200;
    int searchSongMsgWhat = 300;
    final int searchYouTubeMsgWhat = 1001;
    int msgWhat = 201;
    /**
     * Menu state: 1 closed, 2 open; startAnim sets 2, closeAnim sets 1, and the menu button
     * toggles between them.
     */
    int flag = 1;
    /**
     * Song of the selected row, set when bindView binds the row at myListAdapter.tag and cleared
     * to null on each new search or language pick; every menu action needs it non-null and
     * otherwise shows the hint toast.
     */
    SongInfo ClickSongIndex;
    /**
     * Max_X and Max_Y hold the display width and height used as the fly-out target; FromX and
     * FromY hold the screen position of the last clicked row.
     */
    int Max_X, Max_Y, FromX, FromY;
    int screenHeight = 0;
    /**
     * LastHandlePos starts at -1, so the first database-ready message always differs from
     * MainActivity.dbHandlePos and rebuilds the language list.
     */
    int keyHeight = 0, LastHandlePos = -1;
    /**
     * Search text after SQLStrUtil.stringChange, used for highlighting in bindView and as the
     * YouTube search key; an empty value means no highlight and no YouTube launch.
     */
    private String searchKey = "";
    /**
     * Sub-menu layouts 1 to 4 that startAnim slides up; layout5 is not in the list and only
     * supplies the step height.
     */
    private List<LinearLayout> imgs = new ArrayList();
    List<SongInfo> data = new ArrayList<>();
    //------添加我的最爱功能相关变量
    List<SongInfo> listDataFava = new ArrayList<>();
    /**
     * Song indexes of the saved favourites, rebuilt from listDataFava whenever favourites may have
     * changed; bindView shows the favourite flag for rows whose SongIndex is in this list.
     */
    List<String> listFavo = new ArrayList<>();

    /**
     * Central dispatcher: broadcasts, text changes, dialog picks and onLoadFinished all post here,
     * and each branch either restarts the loader or changes views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Runs only when MainActivity has switched database handles since the last
                // message; the PrepareLanguage call further down runs for every message
                // regardless.
                if (LastHandlePos != MainActivity.dbHandlePos) {
                    LastHandlePos = MainActivity.dbHandlePos;
                    PrepareLanguage();
                    Log.d("lantype:", "PrepareLanguage:166-- --" + lanType);
                }

                layout_laoding.setVisibility(View.VISIBLE);

                // tableName must be chosen before the loader is created or restarted, because
                // onCreateLoader builds its queries from it.
                sqlTableChange();
                PrepareLanguage();
                Log.d("lantype:", "PrepareLanguage:172-- --" + lanType);

                // With no adapter yet, this message builds the adapter and starts the loader;
                // later messages restart the existing loader with an empty key instead.
                if (myListAdapter == null) {
                    myListAdapter = new myListAdapter(getContext(), R.layout.recycleview_item_layout, null, columnsAdapter,
                            new int[]{R.id.textView_SongName, R.id.textView_SongSinger}, 0);
                    myListAdapter.setStyle(MainActivity.DayOrNight);
                    recycleView.setAdapter(myListAdapter);
                    // Same row-click behaviour as the listener set in onCreateView, attached here
                    // when this path created the adapter.
                    recycleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (KeyBoardUtils.isSoftInputShow(getActivity())) {
                                handler.sendEmptyMessageDelayed(MSG_CLOSESOFTINPUT, 400);
                            }
                            myListAdapter.setClickItem(position);
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            FromX = location[0];
                            FromY = location[1];
                            Log.d(TAG, "onItemClick: 点击的位置location--" + FromX + "--" + FromY);
                            if (flag == 1 && Cookara.LoginStatus == 1) {
                                startAnim();
                            }
                        }
                    });
                    inLoader();
                    Log.d("lantype:", "PrepareLanguage:更新数据：203---- --" + lanType);
                } else {
                    // An empty key in the search loader becomes the pattern %%, which matches
                    // every row whose columns are non-null; the language loader ignores the key.
                    Bundle bundle = new Bundle();
                    bundle.putString("key", "");
                    bundle.putInt("LanType", lanType);
                    Log.d("lantype:", "PrepareLanguage:205-- --" + lanType);
                    loaderManager.restartLoader(TABLE_SONGID, bundle, SongFragment.this);
                    Log.d("lantype:", "PrepareLanguage:更新数据：211---- --" + lanType);
                }
            }
            // Search text switches to search mode so onCreateLoader returns the LIKE loader, and
            // passes the raw text, not the converted searchKey, as the key.
            if (msg.what == searchSongMsgWhat) {
                ClickSongIndex = null;
                isSearchViewData = true;
                String keyString = msg.obj.toString();
                Bundle bundle = new Bundle();
                bundle.putString("key", keyString);
                bundle.putInt("LanType", lanType);

                // The catch covers loaderManager, which stays null until inLoader has run once.
                try {
                    loaderManager.restartLoader(TABLE_SONGID, bundle, SongFragment.this);
                } catch (NullPointerException ex) {
                    Log.i(TAG, "playActivity-handleMessage: 捕捉--" + ex.toString());
                }
            }
            // Language pick: the LanType put in the bundle is not what filters rows, because the
            // LanType query reads the lanType field, which the dialog has already set.
            if (msg.what == languageMsgWhat) {
                ClickSongIndex = null;
                int type = (int) msg.obj;
                Bundle bundle = new Bundle();
                bundle.putInt("LanType", type);
                bundle.putString("key", "");
                loaderManager.restartLoader(TABLE_SONGID, bundle, SongFragment.this);
            }
            // Hides the loading view; the null check covers messages arriving before onCreateView
            // has bound it.
            if (msg.what == msgWhat && layout_laoding != null) {
                layout_laoding.setVisibility(View.GONE);
            }
            // Sent by onLoadFinished 500 ms after a query returns no rows; it opens the YouTube
            // search only when MainActivity.YouTubeSearchFlag is 1 and searchKey is non-empty.
            if (msg.what == searchYouTubeMsgWhat) {

                try {
                    if (MainActivity.YouTubeSearchFlag == 1 && !searchKey.equals("")) {
                        Intent intent = new Intent(getActivity(), YoutubeSearchActivity.class);
                        intent.putExtra("key", searchKey);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.anim_vertical_in, R.anim.anim_vartical_out);
                    }
                } catch (NullPointerException e) {
                    Log.i(TAG, "handleMessage: 捕捉异常---" + e.toString());
                }
            }
            // Posted with a 400 ms delay by the row-click listeners when the soft keyboard is
            // showing.
            if (msg.what == MSG_CLOSESOFTINPUT) {
                KeyBoardUtils.exitSoftKeyboard(getActivity());
            }
        }
    };
    /**
     * Becomes true once the user types; it selects the LIKE loader in onCreateLoader until a
     * language pick sets it back to false.
     */
    private boolean isSearchViewData = false;
    private boolean isEnglistLanguage = true;
    /**
     * isChinese comes from the device locale; isExistChinese is a one-shot flag that makes
     * inLoader and onCreateLoader use LanType 1, and onCreateLoader clears it after use.
     */
    private boolean isChinese = false;
    private boolean isExistChinese = false;
    /**
     * Language names indexed by LanType; the array has 200 slots, so every LanType read from the
     * database must be below 200.
     */
    String[] LanName = new String[200];
    /**
     * Index of the checked item in the language dialog; it keeps its previous value when no entry
     * matches the current lanType.
     */
    private int defSel = 0;
    /**
     * Columns that SimpleCursorAdapter binds to the name and singer TextViews; both must appear in
     * every loader query.
     */
    private String[] columnsAdapter = {"SongName", "SingerName"};
    private AlertDialog dialogLanguage;
    /**
     * Registered in onCreate and removed in onDestroy; a database-ready broadcast becomes handler
     * message 1, while database-change broadcasts are received and do nothing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.w(TAG, "BroadcastReceiver " + action);
            if (action.equals("android.intent.action.dbready")) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
                Log.d(TAG, "onReceive: 广播接收song");
            } else if (action.equals("android.intent.action.dbchange")) {

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation goes through a clone of the inflater with FragmentTheme1 applied, so theme
        // attributes in the layout resolve against that style.
        ctxWithTheme = new ContextThemeWrapper(
                getActivity().getApplicationContext(), R.style.FragmentTheme1);
        localLayoutInflater = inflater.cloneInContext(ctxWithTheme);
        rootView = (ViewGroup) localLayoutInflater.inflate(R.layout.fragment_song, null, false);
        // Reads the saved day/night preference, with a default of 1, into both styleNow and
        // AlertLanguageStyle.
        styleNow = AlertLanguageStyle = SharedPreferencesUtils.getParamDarkorNight(getActivity(), 1);

        initializeAnimLayout();
        searchView = (MySearchView) rootView.findViewById(R.id.searchView_song);
        searchView.setSearchViewListener(new MySearchView.MyOnQueryTextListener() {
            @Override
            public void MyonQueryTextSubmit(String query) {

            }

            @Override
            public void MyonQueryTextChange(String newText) {
                // searchKey keeps the converted text for highlighting, while the message carries
                // the raw text that becomes the LIKE key; any typing also clears
                // isEnglistLanguage.
                searchKey = SQLStrUtil.stringChange(newText);
                Message message = handler.obtainMessage();
                message.what = searchSongMsgWhat;
                message.obj = newText;
                isSearchViewData = true;
                isEnglistLanguage = false;
                handler.sendMessageDelayed(message, 10);
            }
        });

        PopupStyle.setSearchViewStrokeColor(searchView, getContext());

        recycleView = (ListView) rootView.findViewById(R.id.recycleView);
        layout_laoding = (LinearLayout) rootView.findViewById(R.id.layout_loading);
        imageView_language = (ImageView) rootView.findViewById(R.id.imageView_language);

        PopupStyle.setImageLanguageColor(imageView_language, getContext());

        // Only the language code is compared, so any locale whose code is "zh" sets isChinese
        // before PrepareLanguage reads it.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh")) {
            isChinese = true;
        }
        context = getActivity();

        initMenu();

        // Tapping the language icon closes an open menu, then rebuilds the dialog so its items and
        // checked entry follow the current language list and lanType.
        imageView_language.setOnClickListener(v -> {
            if (flag == 2) {
                closeAnim();
            }
            initLanguageDialog();
            dialogLanguage.show();
        });
        // Screen height in pixels; a third of it is the drop in the root view's bottom that
        // onLayoutChange treats as the keyboard opening, so 1920 gives 640.
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        keyHeight = screenHeight / 3;//弹起高度为屏幕高度的1/3
        rootView.addOnLayoutChangeListener(SongFragment.this);
        loadingAnim();

        // Reuses an adapter built by an earlier onCreateView or by handler message 1, so its
        // selected position and style carry over.
        if (myListAdapter == null) {
            myListAdapter = new myListAdapter(getContext(), R.layout.recycleview_item_layout, null, columnsAdapter,
                    new int[]{R.id.textView_SongName, R.id.textView_SongSinger}, 0);

            myListAdapter.setStyle(MainActivity.DayOrNight);
        }
        // A view created again, with the adapter kept from the first one, gets it as well.
        recycleView.setAdapter(myListAdapter);
        // Row click records the row's screen position as the fly-out start, marks the row selected
        // (which rebinds rows and sets ClickSongIndex), and opens the menu when it is closed and
        // the client is logged in.
        recycleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (KeyBoardUtils.isSoftInputShow(getActivity())) {
                    handler.sendEmptyMessageDelayed(MSG_CLOSESOFTINPUT, 400);
                }
                myListAdapter.setClickItem(position);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                FromX = location[0];
                FromY = location[1];
                Log.d(TAG, "onItemClick: 点击的位置location--" + FromX + "--" + FromY);
                if (flag == 1 && Cookara.LoginStatus == 1) {
                    startAnim();
                }
            }
        });
        Log.d("lantype:", "PrepareLanguage:更新数据：203---- --" + lanType);

        // Order matters: sqlTableChange picks tableName, PrepareLanguage sets lanType and
        // isExistChinese, and inLoader then reads all three to start the query.
        sqlTableChange();
        PrepareLanguage();
        inLoader();
        Log.d("lantype:", "PrepareLanguage:更新数据：336 ---- --" + lanType);
        return rootView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Log.d(TAG, "onHiddenChanged+: --隐藏");
        } else {
            Log.d(TAG, "onHiddenChanged+: --显示");
        }
        listDataFava.clear();
        listDataFava = new DBHelp().findAll(DBHelp.getDataBase(Cookara.DBNameForCookara), "");
        listFavo.clear();
        for (int i = 0; i < listDataFava.size(); i++) {
            listFavo.add(listDataFava.get(i).getSongIndex());
        }
        if (myListAdapter != null) {
            myListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guarded because onResume registers as well, and EventBus rejects registering the same
        // subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The catch covers MainActivity.broadcastManager being null at this point, in which case
        // the receiver gets no database-ready broadcasts.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.dbready");
            intentFilter.addAction("android.intent.action.dbchange");
            MainActivity.broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        } catch (NullPointerException ex) {
            Log.d(TAG, "onCreate: -捕捉" + ex.toString());
        }
    }

    @Override
    public void onResume() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: 测试datasize:--" + data.size());
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate.
        MainActivity.broadcastManager.unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Rebinds layout_laoding from rootView and hides it; no animation runs.
     */
    public void loadingAnim() {
        layout_laoding = (LinearLayout) rootView.findViewById(R.id.layout_loading);
        layout_laoding.setVisibility(View.GONE);
    }

    /**
     * Binds the menu views, tints the five shadows from the saved day/night preference, and wires
     * the four action buttons; each action needs a selected song in ClickSongIndex.
     */
    public void initMenu() {
        imageMenu = (RoundImageView) rootView.findViewById(R.id.imageMenu);
        layout1 = (LinearLayout) rootView.findViewById(R.id.layout1);
        layout2 = (LinearLayout) rootView.findViewById(R.id.layout2);
        layout3 = (LinearLayout) rootView.findViewById(R.id.layout3);
        layout4 = (LinearLayout) rootView.findViewById(R.id.layout4);
        layout5 = (LinearLayout) rootView.findViewById(R.id.layout5);
        shadowLayout1 = (ShadowLayout) rootView.findViewById(R.id.shadowLayout1);
        shadowLayout2 = (ShadowLayout) rootView.findViewById(R.id.shadowLayout2);
        shadowLayout3 = (ShadowLayout) rootView.findViewById(R.id.shadowLayout3);
        shadowLayout4 = (ShadowLayout) rootView.findViewById(R.id.shadowLayout4);
        shadowLayout5 = (ShadowLayout) rootView.findViewById(R.id.shadowLayout5);
        shadowLayout1.setShadowAngle(90);
        shadowLayout2.setShadowAngle(90);
        shadowLayout3.setShadowAngle(90);
        shadowLayout4.setShadowAngle(90);
        shadowLayout5.setShadowAngle(90);
        if (SharedPreferencesUtils.getParamDarkorNight(getContext(), 1) == 1) {

            shadowLayout1.setShadowColor(getResources().getColor(R.color.shadowDayColor));
            shadowLayout2.setShadowColor(getResources().getColor(R.color.shadowDayColor));
            shadowLayout3.setShadowColor(getResources().getColor(R.color.shadowDayColor));
            shadowLayout4.setShadowColor(getResources().getColor(R.color.shadowDayColor));
            shadowLayout5.setShadowColor(getResources().getColor(R.color.shadowDayColor));
        } else {
            shadowLayout1.setShadowColor(getResources().getColor(R.color.shadowNightColor));
            shadowLayout2.setShadowColor(getResources().getColor(R.color.shadowNightColor));
            shadowLayout3.setShadowColor(getResources().getColor(R.color.shadowNightColor));
            shadowLayout4.setShadowColor(getResources().getColor(R.color.shadowNightColor));
            shadowLayout5.setShadowColor(getResources().getColor(R.color.shadowNightColor));
        }


        imageMenu_order = (RoundImageView) rootView.findViewById(R.id.imageMenu_order);
        imageMenu_play = (RoundImageView) rootView.findViewById(R.id.imageMenu_play);
        imageMenu_stick = (RoundImageView) rootView.findViewById(R.id.imageMenu_stick);
        imageMenu_like = rootView.findViewById(R.id.imageMenu_like);
        // Cleared first so a re-created view does not keep layouts from the old one.
        imgs.clear();
        imgs.add(layout1);
        imgs.add(layout2);
        imgs.add(layout3);
        imgs.add(layout4);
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
        imageMenu_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimControler.animMenu(imageMenu_like);
                if (ClickSongIndex == null) {
                    ToastUtils.showtoast(getContext(), getResources().getString(R.string.menuhint));
                } else {
                    // Saves the song locally, then rebuilds listFavo from the whole favourites
                    // table so the new flag appears when rows are rebound.
                    new DBHelp().insertLocal(DBHelp.getDataBase(Cookara.DBNameForCookara), ClickSongIndex);
                    listDataFava.clear();
                    listDataFava = new DBHelp().findAll(DBHelp.getDataBase(Cookara.DBNameForCookara), "");
                    listFavo.clear();
                    for (int i = 0; i < listDataFava.size(); i++) {
                        listFavo.add(listDataFava.get(i).getSongIndex());
                    }
                    myListAdapter.notifyDataSetChanged();
                }
            }
        });
        imageMenu_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimControler.animMenu(imageMenu_play);
                if (ClickSongIndex == null) {
                    ToastUtils.showtoast(getContext(), getResources().getString(R.string.menuhint));
                } else {
                    // Plays the song by its index, then flies its name and singer out of the
                    // clicked row.
                    CooKaraClientLib.PlayEx(ClickSongIndex.getSongIndex());
                    itemIniaialize();
                }
            }
        });
        imageMenu_stick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimControler.animMenu(imageMenu_stick);
                if (ClickSongIndex == null) {
                    ToastUtils.showtoast(getContext(), getResources().getString(R.string.menuhint));
                } else {
                    // The same second-based stamp, as a string, goes to both AddOrder and
                    // FirstOrder, with a 200 ms pause between the two calls.
                    int epochSecond = Constants.getCurrentSecond();
                    CooKaraClientLib.AddOrder(ClickSongIndex.getSongIndex(), epochSecond + "");
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CooKaraClientLib.FirstOrder(ClickSongIndex.getSongIndex(), epochSecond + "");
                    itemIniaialize();
                }
            }
        });
        imageMenu_order.setOnClickListener(v -> {
            AnimControler.animMenu(imageMenu_order);
            if (ClickSongIndex == null) {
                ToastUtils.showtoast(getContext(), getResources().getString(R.string.menuhint));
            } else {
                // Adds the song with the current-second stamp as a string.
                int epochSecond = Constants.getCurrentSecond();
                CooKaraClientLib.AddOrder(ClickSongIndex.getSongIndex(), epochSecond + "");
                itemIniaialize();
            }
        });

    }

    /**
     * Opens the menu only when LoginStatus is not 0: hides the keyboard, shows layouts 1 to 4 and
     * slides each one a step higher than the one before while fading it in over 300 ms.
     */
    private void startAnim() {
        if (Cookara.LoginStatus == 0) {
            ToastUtils.showtoast(getContext(), getResources().getString(R.string.needconnecthint));
        } else {
            flag = 2;
            KeyBoardUtils.exitSoftKeyboard(getActivity());
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.VISIBLE);
            layout4.setVisibility(View.VISIBLE);
            for (int index = 0; index < imgs.size(); index++) {
                // Step is layout5's height plus Constants.GAPS, with one Constants.GAP added; with
                // a height of 100, GAPS 10 and GAP 20, layouts 1 to 4 end at -130, -240, -350 and
                // -460.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgs.get(index), "translationY", 0.0F, -((index + 1) * (layout5.getHeight() + Constants.GAPS) + Constants.GAP));
                ObjectAnimator openAlpha = ObjectAnimator.ofFloat(imgs.get(index), "alpha", 0.0F, 1.0F);
                AnimatorSet openSet = new AnimatorSet();
                objectAnimator.setInterpolator(new LinearInterpolator());
                openAlpha.setInterpolator(new LinearInterpolator());
                openSet.playTogether(objectAnimator, openAlpha);
                openSet.setDuration(300);
                openSet.start();
                // Rotates the main button to 45 degrees and turns each of the four action buttons
                // a full circle over 600 ms.
                ObjectAnimator animation1 = ObjectAnimator.ofFloat(imageMenu, "rotation", 1.0F, 45.0F);
                animation1.setDuration(300);
                animation1.start();

                ObjectAnimator animation2 = ObjectAnimator.ofFloat(imageMenu_like, "rotation", 1.0F, 360F);
                animation2.setDuration(600);
                animation2.start();
                ObjectAnimator animation3 = ObjectAnimator.ofFloat(imageMenu_order, "rotation", 1.0F, 360F);
                animation3.setDuration(600);
                animation3.start();
                ObjectAnimator animation4 = ObjectAnimator.ofFloat(imageMenu_play, "rotation", 1.0F, 360F);
                animation4.setDuration(600);
                animation4.start();
                ObjectAnimator animation5 = ObjectAnimator.ofFloat(imageMenu_stick, "rotation", 1.0F, 360F);
                animation5.setDuration(600);
                animation5.start();
            }
        }
    }

    private void closeAnim() {
        // The sub-menus are hidden at once, with no slide back, while the main button rotates back
        // from 45 degrees in 100 ms.
        flag = 1;
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);
        layout4.setVisibility(View.GONE);
        ObjectAnimator animation = ObjectAnimator.ofFloat(imageMenu, "rotation", 45.0F, 1.0F);
        animation.setDuration(100);
        animation.start();
    }

    //初始化一个用于显示动画文字的布局
    public void initializeAnimLayout() {
        anim_layout = (LinearLayout) rootView.findViewById(R.id.anim_layout);
        anim_textView_SongName = (TextView) rootView.findViewById(R.id.anim_textView_SongName);
        anim_textView_SongSinger = (TextView) rootView.findViewById(R.id.anim_textView_SongSinger);
        // Max_X and Max_Y take the display size here, before any row click uses them as the
        // fly-out target.
        Display dis = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        Max_X = dis.getWidth();
        Max_Y = dis.getHeight();


    }

    /**
     * Moves the overlay from the clicked row toward (ToX, ToY) while shrinking it to nothing over
     * 1200 ms; translationY runs from FromY - 240 to FromY - ToY, so a row at y 800 on a 1920-high
     * screen goes from 560 to -1120.
     */
    private void itemClickOrderAnim(LinearLayout view, int FromX, int FromY, int ToX, int ToY) {

        ObjectAnimator ob_alpha = ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F);
        ObjectAnimator ob_y = ObjectAnimator.ofFloat(view, "translationY", FromY - 240, FromY - ToY);
        ObjectAnimator ob_x = ObjectAnimator.ofFloat(view, "translationX", FromX, ToX);
        ObjectAnimator ob_scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0F, 0.0F);
        ObjectAnimator ob_scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0F, 0.0F);

        AnimatorSet openSet = new AnimatorSet();
        openSet.playTogether(ob_y, ob_x, ob_scaleY, ob_scaleX);
        openSet.setDuration(1200);
        openSet.start();
    }

    public void itemIniaialize() {
        // Needs ClickSongIndex non-null, which every caller checks; it fills the overlay with the
        // song's name and singer, colours them for styleNow 1 or 2, then starts the fly-out.
        String SongName = ClickSongIndex.getSongName();
        String SingerName = ClickSongIndex.getSingerName();
        anim_textView_SongName.setText(SongName);
        anim_textView_SongSinger.setText(SingerName);
        if (styleNow == 2) {
            anim_textView_SongName.setTextColor(context.getResources().getColor(R.color.night_SongTextColor));
            anim_textView_SongSinger.setTextColor(context.getResources().getColor(R.color.night_SingerTextColor));
        } else if (styleNow == 1) {
            anim_textView_SongName.setTextColor(context.getResources().getColor(R.color.day_SongTextColor));
            anim_textView_SongSinger.setTextColor(context.getResources().getColor(R.color.day_SingerTextColor));
        }
        itemClickOrderAnim(anim_layout, FromX, FromY, Max_X, Max_Y);
    }

    public void sqlTableChange() {
        // A TableSong with a SingerName column is queried directly, otherwise the loaders read
        // View_PINYIN; a KJBCode column sets Constants.ProductKJB to 1, and nothing here sets it
        // back.
        boolean tableExist = DBHelp.isFieldExist(MainActivity.dbHandle[MainActivity.dbHandlePos], "TableSong", "SingerName");
        if (tableExist) {
            tableName = "TableSong";
        } else {
            tableName = "View_PINYIN";
        }

        if (DBHelp.isFieldExist(MainActivity.dbHandle[MainActivity.dbHandlePos], "TableSong", "KJBCode")) {
            Constants.ProductKJB = 1;
        }

        Log.w("Belnolia", "DB " + tableName);
    }

    //获得系统语言
    public void languageLocal() {
        // Only logs the device language; it returns nothing and changes no state.
        String language = Locale.getDefault().getLanguage();
        Log.d(TAG, "languageLocal: " + language);
    }

    //获取歌曲语言列表并封装到List<LanguageInfo>
    private void PrepareLanguage() {
        // Builds the language list from the LanType values actually used in TableSong, naming them
        // from TableLan when that table exists or from a built-in table otherwise, then chooses
        // lanType and rebuilds the language dialog.
        int LanType;
        boolean isHaveRecord = false;
        // TableLan's existence decides where names come from; the distinct song LanTypes are read
        // the same way in both branches.
        boolean existFlag = DBHelp.tabbleIsExist("TableLan", MainActivity.dbHandle[MainActivity.dbHandlePos]);
        language = new ArrayList<>();
        List<Integer> list = new ArrayList<>();

        if (existFlag) {
            // 查询歌曲的语言类型
            Cursor cursor_song_language = MainActivity.dbHandle[MainActivity.dbHandlePos].rawQuery("select distinct LanType from  TableSong", null);
            while (cursor_song_language.moveToNext()) {
                LanType = cursor_song_language.getInt(cursor_song_language.getColumnIndex("LanType"));
                list.add(LanType);
            }
            cursor_song_language.close();
            //获取歌曲语言表中的最大语言类型数，并将数组中到该类型数为止的项置为空串
            Cursor cursor_count = MainActivity.dbHandle[MainActivity.dbHandlePos].rawQuery("select max (LanType) as num  from  TableLan", null);
            int maxLanType = 0;
            while (cursor_count.moveToNext()) {
                maxLanType = cursor_count.getInt(cursor_count.getColumnIndex("num"));
            }
            // Blanks slots 0 to max + 2, so a max of 20 clears slots 0 to 22, and types without a
            // TableLan row stay empty and are skipped below; max must stay at or below 197 for the
            // 200-slot array.
            for (int i = 0; i <= maxLanType + 2; i++) {
                LanName[i] = "";
            }
            cursor_count.close();
            //获取歌曲语言表中歌曲类型的所有数据，并存储到数组中
            Cursor cursor_language = MainActivity.dbHandle[MainActivity.dbHandlePos].rawQuery("select *  from   TableLan order by LanType", null);
            while (cursor_language.moveToNext()) {
                int langType = cursor_language.getInt(cursor_language.getColumnIndex("LanType"));
                String item_LanName = cursor_language.getString(cursor_language.getColumnIndex("LanName_EG"));
                LanName[langType] = item_LanName;
                Log.d(TAG, "PrepareLanguage743 : --" + langType + "---" + item_LanName);

            }
            cursor_language.close();

            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Blank slots, whether set above or read from an empty LanName_EG, are
                    // skipped.
                    if ("".equals(LanName[list.get(i)])) {
                        continue;
                    } else {
                        language.add(new LanguageInfo(list.get(i), LanName[list.get(i)]));
                    }
                }
                if (language.size() > 0) {
                    // lanType is taken from the first entry before sorting, in the order the
                    // distinct query returned, and may be replaced just below.
                    lanType = language.get(0).getIndex();
                }
                //根据字母排序
                Collections.sort(language);
                Log.d("lantype:", "PrepareLanguage763 : --" + lanType);
                for (int i = 0; i < language.size(); i++) {
                    if (language.get(i).getStrlanguage().equals("English")) {
                        isHaveRecord = true;
                        break;
                    }
                }
                // With a zh locale, finding Indonesian sets isExistChinese and lanType 18,
                // otherwise the pre-sort choice stays; other locales use 4 when English is
                // present, else the first entry after sorting.
                if (isChinese) {

                    for (int i = 0; i < language.size(); i++) {
                        if (language.get(i).getStrlanguage().equals("Indonesian")) {
                            isExistChinese = true;
                            lanType = 18;
                            break;
                        }
                    }
                } else {
                    if (isHaveRecord) {
                        lanType = 4;
                    } else {
                        lanType = language.get(0).getIndex();
                    }
                }

            }
        } else {
            Cursor cursor_song_language = MainActivity.dbHandle[MainActivity.dbHandlePos].rawQuery("select distinct LanType from  TableSong", null);
            while (cursor_song_language.moveToNext()) {
                LanType = cursor_song_language.getInt(cursor_song_language.getColumnIndex("LanType"));
                list.add(LanType);
            }
            cursor_song_language.close();
            language = new ArrayList<>();

            // Fallback names indexed by LanType 0 to 60; empty strings mark types that have no
            // name.
            String[] LanNameString = {"", "Mandarin", "Cantonese", "Hokkian", "English", "", "Korean", "Vietnam", "Thai", "", "Brazil", "Spanish",
                    "Tagalog", "Italiano", "Deutsch", "French", "Portuguese", "Latin", "Indonesian", "Japanese", "Russian", "Holland", "Hindi",
                    "Indoirania", "Persian", "Hebrew", "Polish", "", "Bhajans", "Malaysia", "", "", "", "", "", "Mongolian", "Arabic", "Tuikish",
                    "", "Garba", "Gujarati", "Malayalam", "Marathi", "Tamil", "Telugu", "Bengali", "Kannada", "Sinhala", "Konkani", "Urdu", "Punjabi",
                    "Translate", "Nepali", "Bhojpuri", "Dhivehi", "Kazakh", "Inner Mongolian", "", "", "", ""};
            // Copies the 61 built-in names into LanName; later slots are not touched here.
            for (int i = 0; i < 61; i++) {
                LanName[i] = LanNameString[i];
            }

            // In this branch lanType is left unchanged, so it keeps its default of 4 or the last
            // value chosen.
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (LanName[list.get(i)] == "") {
                        continue;
                    } else {
                        language.add(new LanguageInfo(list.get(i), LanName[list.get(i)]));
                    }
                }
                //根据字母排序
                Collections.sort(language);
                for (int i = 0; i < language.size(); i++) {
                    Log.d(TAG, "PrepareLanguage: ***" + language.get(i).getIndex() + "**" + language.get(i).getStrlanguage());
                }
            }
        }
        // initLanguageDialog clears isExistChinese; the choice made here must still reach inLoader.
        boolean existChinese = isExistChinese;
        initLanguageDialog();
        isExistChinese = existChinese;
    }

    /**
     * Reports whether any LanType used in TableSong is named Mandarin in the built-in table, and
     * replaces the language field with the sorted, built-in-named list as a side effect.
     */
    private boolean seleceIsExistChinese() {
        List<Integer> songTypeList = new ArrayList<>();
        Cursor cursor_song_language = MainActivity.dbHandle[MainActivity.dbHandlePos].rawQuery("select distinct LanType from  TableSong", null);
        while (cursor_song_language.moveToNext()) {
            int LanType = cursor_song_language.getInt(cursor_song_language.getColumnIndex("LanType"));
            songTypeList.add(LanType);
        }
        language = new ArrayList<>();
        String[] LanNameString = {"", "Mandarin", "Cantonese", "Hokkian", "English", "", "Korean", "Vietnam", "Thai", "", "Brazil", "Spanish",
                "Tagalog", "Italiano", "Deutsch", "French", "Portuguese", "Latin", "Indonesian", "Japanese", "Russian", "Holland", "Hindi",
                "Indoirania", "Persian", "Hebrew", "Polish", "", "Bhajans", "Malaysia", "", "", "", "", "", "Mongolian", "Arabic", "Tuikish",
                "", "Garba", "Gujarati", "Malayalam", "Marathi", "Tamil", "Telugu", "Bengali", "Kannada", "Sinhala", "Konkani", "Urdu", "Punjabi",
                "Translate", "Nepali", "Bhojpuri", "Dhivehi", "Kazakh", "Inner Mongolian", "", "", "", ""};

        if (songTypeList.size() > 0) {
            for (int i = 0; i < songTypeList.size(); i++) {
                if (LanNameString[songTypeList.get(i)] == "") {
                    continue;
                } else {
                    language.add(new LanguageInfo(songTypeList.get(i), LanNameString[songTypeList.get(i)]));
                }
            }
            //根据字母排序
            Collections.sort(language);
            for (int i = 0; i < language.size(); i++) {
                Log.i(TAG, "PrepareLanguage814 : ***" + language.get(i).getIndex() + "**" + language.get(i).getStrlanguage());
                if (language.get(i).getStrlanguage().equals("Mandarin")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds list dialogs from the current language names; a pick sets lanType, leaves search
     * mode, flags English for type 4 and posts languageMsgWhat after 10 ms.
     */
    public void language_Alert() {
        languageLocal();
        isExistChinese = false;
        Log.i(TAG, "language_Alert:643:标记 " + MainActivity.DayOrNight);
        AlertDialog.Builder builder;
        if (MainActivity.DayOrNight == 1) {
            builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
        }
        String[] arrayOfString = new String[language.size()];
        for (int j = 0; j < language.size(); j++)
            arrayOfString[j] = language.get(j).getStrlanguage();

        builder.setPositiveButton("Return", (dialogInterface, i) -> {
        });
        builder.setTitle(getResources().getString(R.string.LanguageAlertTitle)).setIcon(R.mipmap.ic_launcher).setItems(arrayOfString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int j = 0; j < language.size(); j++) {
                    if (language.get(j).getStrlanguage().equals(arrayOfString[which])) {
                        int type = language.get(j).getIndex();
                        lanType = type;
                        Message message = handler.obtainMessage();
                        message.what = languageMsgWhat;
                        message.obj = type;
                        isSearchViewData = false;
                        if (type == 4) {
                            isEnglistLanguage = true;
                        } else {
                            isEnglistLanguage = false;
                        }
                        handler.sendMessageDelayed(message, 10);
                        layout_laoding.setVisibility(View.VISIBLE);
                        loadingAnim();
                    }
                }
                dialog.dismiss();
            }
        }).create().show();

        builder.setSingleChoiceItems(arrayOfString, 1, (dialog, which) -> {
        }).create().show();


    }

    private void initLanguageDialog() {
        // Rebuilds dialogLanguage without showing it: items are the language names in list order,
        // the checked item is the entry equal to LanName[lanType], and a pick maps the name back
        // to its LanType.
        try {
            languageLocal();
            isExistChinese = false;
            Log.d(TAG, "language_Alert:643:标记 " + MainActivity.DayOrNight);
            AlertDialog.Builder builder;
            if (MainActivity.DayOrNight == 1) {
                builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            } else {
                builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
            }
            int languageSize = language.size();
            String[] arrayOfString = new String[languageSize];
            for (int j = 0; j < language.size(); j++)
                arrayOfString[j] = language.get(j).getStrlanguage();
            for (int i = 0; i < languageSize; i++) {
                Log.d(TAG, "initLanguageDialog: ---language: " + arrayOfString[i]);
                // Matching is by name, so with lanType 4 and LanName[4] equal to English the
                // English row is checked; if two entries share the name, the later one wins.
                if (arrayOfString[i].equals(LanName[lanType])) {
                    defSel = i;
                }
            }
            dialogLanguage = builder.setPositiveButton("Return", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setTitle(getResources().getString(R.string.LanguageAlertTitle)).setIcon(R.mipmap.ic_launcher).setSingleChoiceItems(arrayOfString, defSel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Looks the picked name up in language instead of using which directly, then
                    // sets lanType, leaves search mode, flags English for type 4 and restarts the
                    // loader through the handler after 10 ms.
                    for (int j = 0; j < language.size(); j++) {
                        if (language.get(j).getStrlanguage().equals(arrayOfString[which])) {
                            int type = language.get(j).getIndex();
                            lanType = type;
                            Message message = handler.obtainMessage();
                            message.what = languageMsgWhat;
                            message.obj = type;
                            isSearchViewData = false;
                            if (type == 4) {
                                isEnglistLanguage = true;
                            } else {
                                isEnglistLanguage = false;
                            }
                            handler.sendMessageDelayed(message, 10);
                            layout_laoding.setVisibility(View.VISIBLE);
                            loadingAnim();
                            dialogLanguage.dismiss();
                        }
                    }
                }
            }).create();
            isExistChinese = false;
        }catch (NullPointerException e){
            Log.e("ErrorTag:", "language_Alert:930: "+e.toString() );
        }

    }

    /**
     * Last style carried by a MessageInfo event; it is stored only when the adapter exists.
     */
    int AlertLanguageStyle;
    /**
     * EventBus delivers this on the main thread, so views can be changed directly; the adapter's
     * style comes from MainActivity.DayOrNight, not from the event itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageInfo msg) {
        if (msg != null) {
            if(myListAdapter != null){
                myListAdapter.setStyle(MainActivity.DayOrNight);
                AlertLanguageStyle = msg.getStyle();
            }
        }
        if (getContext() != null && searchView != null && msg !=null) {
            PopupStyle.setSearchViewStrokeColor(searchView, getContext());
            PopupStyle.setImageLanguageColor(imageView_language, getContext());

        }
    }

    public void inLoader() {
        // Starts the song loader on the activity's LoaderManager; if a loader with this ID already
        // exists, initLoader keeps it and its data and ignores the new bundle.
        loaderManager = getActivity().getLoaderManager();
        Bundle bundle = new Bundle();
        bundle.putString("key", "");
        // isExistChinese, set by PrepareLanguage for zh locales, makes this load ask for LanType
        // 1.
        if (isExistChinese) {
            bundle.putInt("LanType", 1);
            Log.d(TAG, "inLoader: --PrepareLanguage:--1---960-inloader");
        } else {
            bundle.putInt("LanType", lanType);
            Log.d(TAG, "inLoader: --PrepareLanguage:--4---960--inloader");
        }
        loaderManager.initLoader(TABLE_SONGID, bundle, SongFragment.this);
        Log.d("lantype:", "PrepareLanguage:更新数据：1057  ---- --" + lanType);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Returns one of two loaders that query MainActivity's current database directly;
        // tableName, the key and isSearchViewData are read now, while lanType is read when the
        // background load runs.
        Log.d(TAG, "onCreateLoader: SongFragment------+onCreateLoader");
        CursorLoader cursorLoader;

        cursorLoader = new CursorLoader(getActivity());
        cursorLoader.setUri(Uri.parse("content://com.belnolia.cookaraclient/" + tableName));
        cursorLoader.setSelection(bundle.getString("key"));//"key" 传过来的SQL

        // The key is captured in a final local so each background load uses the key of the call
        // that created it.
        final String selection = bundle.getString("key");
        cursorLoader.setSelectionArgs(new String[]{bundle.getInt("LanType") + ""});//LanType 搜索的语言种类
        try {
            CursorLoader loader = new CursorLoader(getActivity(), Uri.parse(uriString + tableName), null, "", null, "") {
                @Override
                public Cursor loadInBackground() {
                    if (MainActivity.dbHandle[MainActivity.dbHandlePos] != null) {
                        // The key is bound as a parameter inside %…%, so "ab" matches any row
                        // whose singer, name or index contains ab; a null or empty key gives %%.
                        String likeArg = "%" + (selection == null ? "" : selection) + "%";
                        // SongIndex is aliased to _id because CursorAdapter needs an _id column;
                        // bindView's numbered getters rely on the column order _id, SongIndex,
                        // SongName, SingerName, FileType, SubFileType.
                        Cursor cursor = MainActivity.dbHandle[MainActivity.dbHandlePos].rawQuery("select SongIndex as _id, SongIndex, SongName, SingerName, FileType, SubFileType from " + tableName + " where SingerName like " +
                                "(?) or SongName like (?) or SongIndex like(?) order by SongName", new String[]{likeArg, likeArg, likeArg});
                        return cursor;
                    } else {
                        Log.d(TAG, "loadInBackground: null");
                        return null;
                    }
                }
            };
            // Uses up the one-shot flag: lanType becomes 1 before the language loader runs, and
            // later loads use whatever lanType holds then.
            if (isExistChinese) {
                lanType = 1;
                isExistChinese = false;
            }
            CursorLoader loaderLanType = new CursorLoader(getActivity(), Uri.parse(uriString + tableName), null, "", null, "") {
                @Override
                public Cursor loadInBackground() {
                    Log.d(TAG, "loadInBackground: -----+return--" + lanType + "/" + selection);
                    if (MainActivity.dbHandle[MainActivity.dbHandlePos] != null) {
                        // Filters by the lanType field as it is at run time and sorts by
                        // FirstWord, then SongName.
                        Cursor cursor = MainActivity.dbHandle[MainActivity.dbHandlePos].rawQuery("select SongIndex as _id, SongIndex, SongName, SingerName, FileType, SubFileType from " + tableName + " where LanType = " + lanType + " order by FirstWord, SongName", null);
                        return cursor;
                    } else {
                        return null;
                    }
                }
            };
            // Search mode wins over language mode, and only the chosen loader is returned.
            if (isSearchViewData) {
                Log.d(TAG, "isSearchViewData true " + lanType);
                return loader;
            } else {
                Log.d(TAG, "isSearchViewData false " + lanType);
                return loaderLanType;
            }
        } catch (Exception e) {
            // Any exception while building the loaders is logged, and null is returned to the
            // LoaderManager.
            Log.d(TAG, "onCreateLoader: 捕捉-" + e.toString());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hides the loading view, reloads the favourites so the new rows get correct flags, then
        // swaps in the cursor; an empty result schedules the YouTube fallback after 500 ms.
        Log.w("Belnolia", "onLoadFinished " + cursor.getCount());
        if (layout_laoding != null) {
            layout_laoding.setVisibility(View.GONE);
        }
        //------添加我的最爱功能
        listDataFava.clear();
        listDataFava = new DBHelp().findAll(DBHelp.getDataBase(Cookara.DBNameForCookara), "");
        listFavo.clear();
        for (int i = 0; i < listDataFava.size(); i++) {
            listFavo.add(listDataFava.get(i).getSongIndex());
        }
        try {
            // The loader stays the owner of the cursor and closes it when a newer one replaces it.
            myListAdapter.swapCursor(cursor);
            myListAdapter.notifyDataSetChanged();
            if(cursor.getCount() == 0){
                handler.sendEmptyMessageDelayed(searchYouTubeMsgWhat, 500);
            }
        } catch (Exception e) {
            Log.d(TAG, "onLoadFinished: 捕捉：songfragment --" + e.toString());
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor before the loader releases it.
        myListAdapter.swapCursor(null);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight) && flag != 1) {
            closeAnim();
        }
    }

    /**
     * tag holds the clicked position, and style holds the day or night style passed from
     * MainActivity.DayOrNight.
     */
    private class myListAdapter extends SimpleCursorAdapter {
        /**
         * Clicked position; it starts at 0, so until a row is clicked the first row counts as
         * selected and sets ClickSongIndex when it is bound.
         */
        public int tag;
        public int style = 1;

        /**
         * Changing the style or the selection rebinds the visible rows, so colours and the
         * highlighted row update at once.
         */
        public void setStyle(int dayOrNight) {
            this.style = dayOrNight;
            notifyDataSetChanged();
        }

        public void setClickItem(int position) {
            // Setting the position alone does not update ClickSongIndex; that happens when
            // bindView next binds this row, which the notifyDataSetChanged below triggers.
            tag = position;
            notifyDataSetChanged();
        }

        /**
         * Built with a null cursor, so rows appear only after onLoadFinished swaps one in.
         */
        public myListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Caches the row's child views in a ViewHolder on the view's tag so bindView can skip
            // findViewById.
            View view = super.newView(context, cursor, parent);
            ViewHolder holder = new ViewHolder();
            holder.textView_SongName = (TextView) view.findViewById(R.id.textView_SongName);
            holder.textView_SongSinger = (TextView) view.findViewById(R.id.textView_SongSinger);
            holder.textView_SongNumber = (TextView) view.findViewById(R.id.textView_SongNum);
            holder.image_SongType = view.findViewById(R.id.image_songtype);
            holder.image_FavFlag = view.findViewById(R.id.image_favflag);
            holder.image_ResFlag = view.findViewById(R.id.image_reservedflag);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // super.bindView fills in SongName and SingerName first; the code below overwrites
            // them, with highlighted text when a search is active.
            super.bindView(view, context, cursor);
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {
                // Pads SongIndex to six characters by prefixing five zeros and keeping the last
                // six: "123" becomes "000123", and a seven-digit index such as "1234567" keeps
                // only "234567".
                String songNumberStr = "00000" + cursor.getString(cursor.getColumnIndex("SongIndex"));
                songNumberStr = songNumberStr.substring(songNumberStr.length() - 6);
                if (searchKey.length() > 0) {

                    // A null result from KeyHighlightUtil falls back to the plain text, here and
                    // for the name and singer below.
                    SpannableString spannableString = KeyHighlightUtil.setKeyHighUtil(songNumberStr, searchKey);
                    if (spannableString == null) {
                        holder.textView_SongNumber.setText(songNumberStr);
                    } else {
                        holder.textView_SongNumber.setText(spannableString);
                    }

                    SpannableString spannableString_Name = KeyHighlightUtil.setKeyHighUtil(cursor.getString(cursor.getColumnIndex("SongName")), searchKey);
                    if (spannableString_Name == null) {
                        holder.textView_SongName.setText(cursor.getString(cursor.getColumnIndex("SongName")));
                    } else {
                        holder.textView_SongName.setText(spannableString_Name);
                    }
                    SpannableString spannableString_Singer = KeyHighlightUtil.setKeyHighUtil(cursor.getString(cursor.getColumnIndex("SingerName")), searchKey);
                    if (spannableString_Singer == null) {
                        holder.textView_SongSinger.setText(cursor.getString(cursor.getColumnIndex("SingerName")));
                    } else {
                        holder.textView_SongSinger.setText(spannableString_Singer);
                    }

                } else {

                    holder.textView_SongNumber.setText(songNumberStr);
                    holder.textView_SongName.setText(cursor.getString(cursor.getColumnIndex("SongName")));
                    holder.textView_SongSinger.setText(cursor.getString(cursor.getColumnIndex("SingerName")));
                }

                // The number colour comes from the user-defined colour preference, with a default
                // of 0, on every bind.
                holder.textView_SongNumber.setTextColor(SharedPreferencesUtils.getParamUserDefineColor(getActivity(), 0));
                int FileType = cursor.getInt(cursor.getColumnIndex("FileType"));
                int FileSubType = cursor.getInt(cursor.getColumnIndex("SubFileType"));
                // Icon by FileType: 1 midi, 3 or 145 mv, 4 mp3, 5 movie, and 255 split by
                // SubFileType (1 midi, else mp3); every other type shows the mp3 icon.
                if (FileType == 1) {

                    holder.image_SongType.setImageResource(R.drawable.icon_song_type_midi);
                } else if (FileType == 3 || FileType == 145) {
                    holder.image_SongType.setImageResource(R.drawable.icon_song_type_mv);
                } else if (FileType == 0x04) {
                    holder.image_SongType.setImageResource(R.drawable.icon_song_type_mp3);
                } else if (FileType == 5) {
                    holder.image_SongType.setImageResource(R.drawable.icon_song_type_movie);
                } else if (FileType == 255) {
                    if (FileSubType == 1) {
                        holder.image_SongType.setImageResource(R.drawable.icon_song_type_midi);

                    } else {
                        holder.image_SongType.setImageResource(R.drawable.icon_song_type_mp3);
                    }
                } else {
                    holder.image_SongType.setImageResource(R.drawable.icon_song_type_mp3);
                }

                String curr_SongIndex = cursor.getString((cursor.getColumnIndex("SongIndex")));
                // The favourite flag shows only when this row's SongIndex string is in listFavo.
                if (!listFavo.contains(curr_SongIndex)) {
                    holder.image_FavFlag.setVisibility(View.GONE);
                } else {
                    holder.image_FavFlag.setVisibility(View.VISIBLE);
                }

                // style 1 and 2 pick the day and night colours; any other value leaves the text
                // colours unchanged.
                if (style == 2) {
                    holder.textView_SongName.setTextColor(context.getResources().getColor(R.color.night_SongTextColor));
                    holder.textView_SongSinger.setTextColor(context.getResources().getColor(R.color.night_SingerTextColor));
                } else if (style == 1) {
                    holder.textView_SongName.setTextColor(context.getResources().getColor(R.color.day_SongTextColor));
                    holder.textView_SongSinger.setTextColor(context.getResources().getColor(R.color.day_SingerTextColor));
                }

            }
            // Binding the selected row rebuilds ClickSongIndex from the numbered columns (1
            // SongIndex, 3 SingerName, 2 SongName, 4 FileType, 5 SubFileType) and tints the row by
            // style; other rows have their background cleared because views are recycled.
            if (cursor.getPosition() == myListAdapter.tag) {
                ClickSongIndex = new SongInfo(cursor.getString(1), cursor.getString(3)
                        , cursor.getString(2),
                        0, cursor.getInt(4), cursor.getInt(5));
                if (style == 1) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.itemChecked));
                } else if (style == 2) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.itemCheckednight));
                }
            } else {
                view.setBackgroundDrawable(null);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * Holds one row's views; newView sets it as the view's tag and bindView reads it back.
     */
    final static class ViewHolder {
        public TextView textView_SongName, textView_SongSinger, textView_SongNumber;
        public RippleImageView image_SongType;
        public RippleImageView image_FavFlag;
        public RippleImageView image_ResFlag;
    }

}
