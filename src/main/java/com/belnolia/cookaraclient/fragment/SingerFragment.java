/*
 * Shows a searchable list of singers read from the shared database handle
 * MainActivity.dbHandle[dbHandlePos]. A loader runs a LIKE query on TableSinger for the typed key,
 * and the resulting cursor feeds a SimpleCursorAdapter subclass. Background threads fill `map`
 * with a song count per singer index, which bindView shows next to each name. A tap stores the row
 * position; the rebind of that row copies the singer into static fields, and a delayed message
 * then asks MainActivity to switch to fragment 6. A "dbready" broadcast clears and refills the
 * counts and reloads the list, and an empty result can open a YouTube search for the key.
 */
package com.belnolia.cookaraclient.fragment;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.activity.MainActivity;
import com.belnolia.cookaraclient.activity.YoutubeSearchActivity;
import com.belnolia.cookaraclient.constant.Constants;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.info.MessageInfo;
import com.belnolia.cookaraclient.view.MySearchView;
import com.belnolia.cookaraclient.view.RippleImageView;
import com.belnolia.utils.KeyHighlightUtil;
import com.belnolia.utils.PopupStyle;
import com.belnolia.utils.SQLStrUtil;
import com.belnolia.utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the platform LoaderCallbacks so that the activity's LoaderManager calls
 * onCreateLoader, onLoadFinished and onLoaderReset on this fragment.
 */
public class SingerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "SingerFragment";

    /**
     * Message codes that the handler switches on; each one selects one case in handleMessage.
     */
    private static final int MSG_WHAT_SEARCH = 1002;
    private static final int MSG_WHAT_SINGER = 1001;
    private static final int MSG_WHAT_UPDATE = 1003;
    private static final int MSG_WHAT_TO_SINGERSONGS = 1004;
    private static final int MSG_WHAT_DB_READY = 1006;

    /**
     * Sent from onLoadFinished when a search returns no rows.
     */
    private static final int searchYouTubeMsgWhat = 1101;

    int StyleNow;
    Context ctxWithTheme;
    LinearLayout layout_laoding;
    MySearchView searchView;
    ListView recyclerView;
    myListAdapter myListAdapter;
    LayoutInflater localLayoutInflater;
    ViewGroup rootView;
    private LoaderManager loaderManager;
    /**
     * One loader id shared by initLoader and every restartLoader call, so a restart replaces the
     * same loader instead of adding a second one.
     */
    public static int TABLE_SINGER = 2;
    /**
     * The cursor column that SimpleCursorAdapter copies into textView_SingerName, so the loader
     * query must keep a column named SingerName.
     */
    private String[] columnsAdapter = new String[]{"SingerName"};
    private int Count = 0;
    /**
     * The table used for the song-count queries. TableName() may change it to TableSinger or
     * TableSongSinger1, and nothing sets it back.
     */
    private String TABLENAME = "TableSongSinger";
    /**
     * The search text after SQLStrUtil.stringChange. bindView reads it for highlighting and the
     * YouTube fallback reads it, so it is set before the search message is posted.
     */
    private String searchKey = "";
    /**
     * Static hand-off of the chosen singer. bindView writes these when the row at postionTag is
     * bound, and MSG_WHAT_TO_SINGERSONGS checks them. Before any bind the name is null, so no
     * switch happens.
     */
    static int SIngerCount_FOR = 0, SingerIndex_FOR = 0;
    static String SingerName_FOR = null;
    int userDefineColor;
    /**
     * The database slot seen by the last MSG_WHAT_DB_READY. It starts at -1, so the first
     * broadcast always updates it.
     */
    int LastHandlePos = -1;
    /**
     * Maps SingerIndex to song count. Worker threads write it and bindView reads it on the UI
     * thread, which is why it is a concurrent map. Rows without an entry show an empty
     * description.
     */
    ConcurrentHashMap<Integer, Integer> map = new ConcurrentHashMap<Integer, Integer>();

    /**
     * Built with no Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment. Messages posted by worker threads therefore run there, which lets
     * every case touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SINGER:
                    if (layout_laoding != null)
                        layout_laoding.setVisibility(View.GONE);
                    myListAdapter.notifyDataSetChanged();
                    break;
                case MSG_WHAT_UPDATE:
                    // Posted 100 ms after a worker fills `map`, so visible rows rebind and show
                    // the counts.
                    myListAdapter.notifyDataSetChanged();
                    break;

                case MSG_WHAT_SEARCH:
                    // Each keystroke restarts the loader with the new key in the bundle.
                    // restartLoader drops the current load and calls onCreateLoader again with
                    // these args.
                    Bundle bundle = new Bundle();
                    bundle.putString("key", msg.obj.toString());
                    loaderManager.restartLoader(TABLE_SINGER, bundle, SingerFragment.this);
                    break;
                case MSG_WHAT_TO_SINGERSONGS:
                    // All three hand-off values must have been set by a bind of the selected row
                    // before the fragment switch is tried.
                    if (SIngerCount_FOR >= 0 && SingerIndex_FOR >= 0 && SingerName_FOR != null)
                        try {
                            ((MainActivity) getActivity()).changeFragment(6);
                        } catch (Exception e) {
                            Log.d(TAG, "handleMessage: " + e.toString());
                        }
                    break;
                case MSG_WHAT_DB_READY:
                    if (LastHandlePos != MainActivity.dbHandlePos)
                        LastHandlePos = MainActivity.dbHandlePos;
                    // Clears the counts from the previous database before refilling them, so no
                    // stale numbers remain for singers that are gone.
                    map.clear();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Cursor cursor;

                            // Counts are read only when DBStatus is 2 and the current handle is
                            // non-null. Otherwise `map` stays empty and no update message is sent.
                            if (Cookara.DBStatus == 2) {
                                if (MainActivity.dbHandle[MainActivity.dbHandlePos] != null) {
                                    // Must run before the query because it picks TABLENAME.
                                    TableName();
                                    if (Constants.ProductKJB == 1) {
                                        // With ProductKJB 1, counts come from the TotalSongs
                                        // column, skipping deleted singers and singers with no
                                        // songs.
                                        cursor = MainActivity.dbHandle[MainActivity.dbHandlePos].rawQuery("select SingerIndex, TotalSongs as num from " + TABLENAME + " where Deleted=0 and TotalSongs>0", null);
                                        while (cursor.moveToNext()) {
                                            int SingerIndex_Temp = cursor.getInt(cursor.getColumnIndex("SingerIndex"));
                                            int num = cursor.getInt(cursor.getColumnIndex("num"));
                                            map.put(SingerIndex_Temp, num);
                                        }
                                    } else {
                                        // Otherwise each singer's count is the number of link rows
                                        // grouped by SingerIndex. For example, three rows with
                                        // SingerIndex 7 give map entry 7→3.
                                        cursor = MainActivity.dbHandle[MainActivity.dbHandlePos].rawQuery("select SingerIndex,COUNT(*) as num from " + TABLENAME + " group by " + TABLENAME + ".SingerIndex", null);
                                        while (cursor.moveToNext()) {
                                            int SingerIndex_Temp = cursor.getInt(cursor.getColumnIndex("SingerIndex"));
                                            int num = cursor.getInt(cursor.getColumnIndex("num"));
                                            map.put(SingerIndex_Temp, num);
                                        }
                                    }
                                    cursor.close();
                                    handler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE, 100);
                                }
                            }
                        }
                    }).start();

                    // With no adapter yet, this builds the adapter, click handler and first loader
                    // the way onCreateView does. Otherwise it restarts the loader with an empty
                    // key, so the reload lists every singer whatever the search field holds.
                    if (myListAdapter == null) {
                        myListAdapter = new SingerFragment.myListAdapter(getContext(), R.layout.singlerrecycle_layout, null, columnsAdapter, new int[]{R.id.textView_SingerName}, 0);
                        recyclerView.setAdapter(myListAdapter);
                        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (myListAdapter != null) {
                                    if (position >= 0) {
                                        myListAdapter.setItem(position);
                                        handler.sendEmptyMessageDelayed(MSG_WHAT_TO_SINGERSONGS, 200);
                                    }
                                }
                            }
                        });
                        inLoader();
                    } else {
                        loaderManager = getActivity().getLoaderManager();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("key", "");
                        loaderManager.restartLoader(TABLE_SINGER, bundle1, SingerFragment.this);
                    }

                    break;
                case searchYouTubeMsgWhat:
                    try {
                        // Runs only when MainActivity.YouTubeSearchFlag is 1 and a key was typed.
                        // A detached fragment raises a NullPointerException from getActivity,
                        // which is caught and logged.
                        if (MainActivity.YouTubeSearchFlag == 1 && !(searchKey.equals(""))) {
                            Intent intent = new Intent(getActivity(), YoutubeSearchActivity.class);
                            intent.putExtra("key", searchKey);
                            startActivity(intent);
                            // The transition override must follow startActivity for the vertical
                            // slide to apply to this launch.
                            getActivity().overridePendingTransition(R.anim.anim_vertical_in, R.anim.anim_vartical_out);
                        }
                    } catch (NullPointerException e) {
                        Log.i(TAG, "handleMessage: 捕捉异常---" + e.toString());
                    }
                    break;


            }
        }


    };

    /**
     * Registered on MainActivity.broadcastManager in onCreate. Both dbready and dbchange are
     * delivered, but only dbready triggers a reload.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.w(TAG, "BroadcastReceiver " + action);

            if (action.equals("android.intent.action.dbready")) {
                Message dbReadyMsg = new Message();
                dbReadyMsg.what = MSG_WHAT_DB_READY;
                handler.sendMessage(dbReadyMsg);
            }


        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Wraps the application context in FragmentTheme6 and clones the inflater with it, so the
        // inflated views take that theme rather than the activity's.
        ctxWithTheme = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.FragmentTheme6);
        localLayoutInflater = inflater.cloneInContext(ctxWithTheme);
        // Inflated with no parent. The fragment manager attaches the returned view.
        rootView = (ViewGroup) localLayoutInflater.inflate(R.layout.fragment_singer, null, false);
        userDefineColor= SharedPreferencesUtils.getParamUserDefineColor(getContext(),1);
        searchView = (MySearchView) rootView.findViewById(R.id.searchView_singer);
        PopupStyle.setSearchViewStrokeColor(searchView, getContext());
        searchView.setSearchViewListener(new MySearchView.MyOnQueryTextListener() {
            @Override
            public void MyonQueryTextChange(String newText) {
                // The text is normalized before it is stored, and the same string is later placed
                // inside the LIKE pattern in loadInBackground.
                searchKey = SQLStrUtil.stringChange(newText);

                Message msg = handler.obtainMessage();
                msg.what = MSG_WHAT_SEARCH;
                msg.obj = searchKey;
                // The restart goes through the handler with a 10 ms delay instead of running
                // inside the listener callback.
                handler.sendMessageDelayed(msg, 10);

            }

            @Override
            public void MyonQueryTextSubmit(String query) {
            }
        });


        StyleNow = SharedPreferencesUtils.getParamDarkorNight(getActivity(), 1);

        recyclerView = (ListView) rootView.findViewById(R.id.recycleView);


        layout_laoding = (LinearLayout) rootView.findViewById(R.id.layout_laoding);
        // Hidden here and again in onLoadFinished, so the loading panel stays hidden.
        layout_laoding.setVisibility(View.GONE);
        // Fills the counts the same way as the DB_READY case but without clearing `map` first; a
        // repeated singer index just overwrites its entry.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor;
                if (Cookara.DBStatus == 2) {
                    if (MainActivity.dbHandle[MainActivity.dbHandlePos] != null) {
                        TableName();
                        if (Constants.ProductKJB == 1) {
                            cursor = MainActivity.dbHandle[MainActivity.dbHandlePos].rawQuery("select SingerIndex, TotalSongs as num from " + TABLENAME + " where Deleted=0 and TotalSongs>0", null);
                            while (cursor.moveToNext()) {
                                int SingerIndex_Temp = cursor.getInt(cursor.getColumnIndex("SingerIndex"));
                                int num = cursor.getInt(cursor.getColumnIndex("num"));
                                map.put(SingerIndex_Temp, num);
                            }
                        } else {
                            cursor = MainActivity.dbHandle[MainActivity.dbHandlePos].rawQuery("select SingerIndex,COUNT(*) as num from " + TABLENAME + " group by " + TABLENAME + ".SingerIndex", null);
                            while (cursor.moveToNext()) {
                                int SingerIndex_Temp = cursor.getInt(cursor.getColumnIndex("SingerIndex"));
                                int num = cursor.getInt(cursor.getColumnIndex("num"));
                                map.put(SingerIndex_Temp, num);
                            }
                        }
                        cursor.close();
                        handler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE, 100);
                    }
                }
            }
        }).start();

        // Starts with a null cursor, so the list is empty until onLoadFinished swaps in a result.
        myListAdapter = new myListAdapter(getContext(), R.layout.singlerrecycle_layout, null, columnsAdapter, new int[]{R.id.textView_SingerName}, 0);
        recyclerView.setAdapter(myListAdapter);
        // DayOrNight 2 selects night colors and 1 day colors in bindView. Any other value leaves
        // the text colors unchanged.
        myListAdapter.setStyle(MainActivity.DayOrNight);

        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Stores the position, then switches 200 ms later. The notifyDataSetChanged inside
                // setItem rebinds the tapped row, and that rebind writes SingerIndex_FOR and
                // SingerName_FOR before the switch message runs.
                if (position >= 0) {
                    if (myListAdapter != null) {
                        myListAdapter.setItem(position);
                        handler.sendEmptyMessageDelayed(MSG_WHAT_TO_SINGERSONGS, 200);
                    }
                }

            }
        });
        // If the activity's LoaderManager already has a loader with this id, initLoader reuses it
        // and its last result instead of starting a new query.
        inLoader();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.dbready");
        intentFilter.addAction("android.intent.action.dbchange");
        try {
            // If MainActivity has not set broadcastManager, the NullPointerException is logged and
            // the fragment is created without the receiver.
            MainActivity.broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        } catch (NullPointerException e) {
            Log.d(TAG, "onCreate: --捕捉--239--" + e.toString());
        }
        Log.d(TAG, "测试---onCreate: ----onCreate");

    }

    @Override
    public void onResume() {

        // The isRegistered check prevents EventBus from rejecting a second registration. Together
        // with the unregister in onPause, events arrive only while the fragment is resumed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.broadcastManager.unregisterReceiver(broadcastReceiver);


    }

    /**
     * Any posted MessageInfo is delivered on the main thread and refreshes the day/night row
     * colors and the search box stroke.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageInfo msgInfo) {
        // The non-short-circuit & evaluates all three null checks; the update runs only when all
        // are true.
        boolean isValueVail = (msgInfo != null)
                & (myListAdapter != null)
                & (searchView != null);
        if (isValueVail) {
            Log.d(TAG, "onEventMainThread: 接收eventbus-----+singer");
            myListAdapter.setStyle(MainActivity.DayOrNight);
            PopupStyle.setSearchViewStrokeColor(searchView, getContext());
        }
    }

    /**
     * Fetches the LoaderManager again before each call, so the field is set even when this runs
     * before any other loader call.
     */
    public void inLoader() {
        loaderManager = getActivity().getLoaderManager();
        Bundle bundle = new Bundle();
        bundle.putString("key", "");
        loaderManager.initLoader(TABLE_SINGER, bundle, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every caller puts "key" in the bundle. An empty key gives the pattern '%%', which
        // matches every name.
        final String keyStr = args.getString("key");

        CursorLoader cursorLoader = new CursorLoader(getActivity());
        Uri uri = Uri.parse("content://com.belnolia.cookaraclient/TableSinger,TableSongSinger1");
        cursorLoader.setUri(uri);
        cursorLoader.setSelection(keyStr);
        // Overrides loadInBackground, so no content URI is queried. The raw SQL runs on the shared
        // handle on the loader's worker thread and returns null when no database is open.
        return new CursorLoader(getActivity(), uri, null, keyStr, null, "") {
            @Override
            public Cursor loadInBackground() {
                // The _id alias is required by CursorAdapter. Columns come back as 0=_id
                // (SingerIndex), 1=SingerName, 2=SingerIndex, and bindView reads them by these
                // positions. For example, key "an" becomes LIKE('%an%'), ordered by FirstWord and
                // then name.
                String SQL = "select SingerIndex as _id,TableSinger.SingerName ,TableSinger.SingerIndex from TableSinger  where TableSinger.SingerName like( '%" + keyStr + "%') order by FirstWord,TableSinger.SingerName";
                if (MainActivity.dbHandle[MainActivity.dbHandlePos] != null) {
                    return MainActivity.dbHandle[MainActivity.dbHandlePos].rawQuery(SQL, null);
                } else
                    return null;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (layout_laoding != null)
            layout_laoding.setVisibility(View.GONE);
        // Puts the new cursor into the adapter; a null cursor empties the list.
        myListAdapter.swapCursor(cursor);
        myListAdapter.notifyDataSetChanged();
        // the loader yields no cursor while no database is open
        if (cursor != null && cursor.getCount() == 0)
            handler.sendEmptyMessageDelayed(searchYouTubeMsgWhat, 500);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so rows are no longer bound from data
        // the loader is releasing.
        myListAdapter.swapCursor(null);
        myListAdapter.notifyDataSetChanged();
    }

    /**
     * Sets TABLENAME before a count query. With ProductKJB 1 it is always TableSinger. Otherwise
     * it counts the rows of the current table and switches to TableSongSinger1 when that count is
     * 0; for example, 500 rows keep the current name.
     */
    private void TableName() {
        if (Constants.ProductKJB == 1) {
            TABLENAME = "TableSinger";
        } else {
            // The COUNT query returns a single row, so the loop assigns Count once.
            Cursor cursor = MainActivity.dbHandle[MainActivity.dbHandlePos].rawQuery("select COUNT(*) as num from " + TABLENAME, null);
            while (cursor.moveToNext()) {
                Count = cursor.getInt(cursor.getColumnIndex("num"));

            }
            cursor.close();
            if (Count == 0) {
                TABLENAME = "TableSongSinger1";
            }
        }

    }


    /**
     * SimpleCursorAdapter fills the singer name from the cursor, and the overrides add
     * highlighting, the song count, colors, the avatar and the selection hand-off.
     */
    private class myListAdapter extends SimpleCursorAdapter {
        private int style = 1;
        /**
         * The avatar number picked for the previous bind, used to make back-to-back repeats less
         * likely.
         */
        private int lstRand = 0;
        /**
         * The tapped position. It starts at 0, so binding the first row sets the hand-off fields
         * even before any tap.
         */
        public int postionTag;

        public myListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Caches the child views in a ViewHolder stored as the row's tag, so bindView on a
            // recycled row needs no findViewById.
            View view = super.newView(context, cursor, parent);
            SingerFragment.ViewHolder viewHolder = new SingerFragment.ViewHolder();
            viewHolder.textView_SingerName = (TextView) view.findViewById(R.id.textView_SingerName);
            viewHolder.imageView_Singer = (RippleImageView) view.findViewById(R.id.imageView_Singer);
            viewHolder.image_singsong= (RippleImageView) view.findViewById(R.id.image_singsong);
            viewHolder.textView_Describe = (TextView) view.findViewById(R.id.textView_Describe);
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // super sets the plain name first. With a non-empty search key the code below replaces
            // it with the highlighted text.
            super.bindView(view, context, cursor);
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder != null) {


                String strSingerName_Key = null;
                if (searchKey.length() > 0) {
                    strSingerName_Key = cursor.getString(1);
                    // KeyHighlightUtil can return null, and in that case the plain name is shown.
                    SpannableString spannableString = KeyHighlightUtil.setKeyHighUtil(cursor.getString(1), searchKey);

                    if (spannableString == null)
                        viewHolder.textView_SingerName.setText(cursor.getString(1));
                    else viewHolder.textView_SingerName.setText(spannableString);
                } else {
                    strSingerName_Key = cursor.getString(1);
                }
                // Column 0 is SingerIndex under the _id alias and serves as the map key. For
                // example, entry 7→12 shows "12" for singer 7.
                int SingerIndex_Temp = cursor.getInt(0);
                if (map != null)
                    viewHolder.textView_Describe.setText(map.containsKey(SingerIndex_Temp) ? map.get(SingerIndex_Temp) + "" : "");

                //歌曲前-歌手数目描述颜色调整
                if (style == 2) {
                    viewHolder.textView_SingerName.setTextColor(context.getResources().getColor(R.color.night_SongTextColor));
                    viewHolder.textView_Describe.setTextColor(context.getResources().getColor(R.color.night_SingerTextColor));
                } else if (style == 1) {
                    viewHolder.textView_SingerName.setTextColor(context.getResources().getColor(R.color.day_SongTextColor));
                    viewHolder.textView_Describe.setTextColor(context.getResources().getColor(R.color.day_SingerTextColor));
                }
                if (Constants.ProductKJB == 1) {
                    // With ProductKJB 1, the photo URL is built from the singer name with only
                    // spaces encoded as %20, then loaded by Picasso resized to 180×145.
                    String strSingerPicPath = "https://pics.example/kjb/pic/" + strSingerName_Key + ".jpg";
                    strSingerPicPath = strSingerPicPath.replace(" ", "%20");
                    Log.d("KaraokeClient", "url=" + strSingerPicPath);
                    Picasso.with(getActivity()).load(strSingerPicPath).resize(180, 145).into(viewHolder.imageView_Singer);
                } else {
                    // random placeholder avatar, re-rolled once to avoid repeating the previous one
                    int imageType = (int) (Math.random() * 5 + 1);

                    if (lstRand == imageType) {
                        imageType = (int) (Math.random() * 5 + 1);
                    }
                    if (imageType == 1)
                        viewHolder.imageView_Singer.setImageResource(R.drawable.icon_singer1);
                    else if (imageType == 2)
                        viewHolder.imageView_Singer.setImageResource(R.drawable.icon_singer2);
                    else if (imageType == 3)
                        viewHolder.imageView_Singer.setImageResource(R.drawable.icon_singer3);
                    else if (imageType == 4)
                        viewHolder.imageView_Singer.setImageResource(R.drawable.icon_singer4);
                    else
                        viewHolder.imageView_Singer.setImageResource(R.drawable.icon_singer5);
                    lstRand = imageType;
                }


            }
            // Runs even when the row has no ViewHolder. For the row at postionTag it copies the
            // index and name into the static hand-off, and SIngerCount_FOR also takes column 0.
            // Every other row has its background cleared.
            if (cursor.getPosition() == myListAdapter.postionTag) {
                SingerIndex_FOR = cursor.getInt(0);
                SingerName_FOR = cursor.getString(1);
                SIngerCount_FOR = cursor.getInt(0);

                Log.i(TAG, "bindView: --singerIndex--" + cursor.getString(0) + "--" + cursor.getString(1) + "--" + cursor.getString(2));
            } else {
                view.setBackgroundDrawable(null);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        /**
         * Stores the color mode and rebinds all visible rows through the outer adapter field,
         * which holds this same adapter.
         */
        public void setStyle(int style) {
            this.style = style;
            myListAdapter.notifyDataSetChanged();
        }

        /**
         * Records the tapped position and rebinds rows, so bindView can copy that row's singer
         * into the static fields.
         */
        public void setItem(int pos) {
            postionTag = pos;
            myListAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Per-row cache of child views that newView creates and stores as the row View's tag.
     */
    static final class ViewHolder {
        public RippleImageView imageView_Singer, image_singsong;
        public TextView textView_SingerName;
        public TextView textView_Describe;
        public LinearLayout layout_item;
    }
}
