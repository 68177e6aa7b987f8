/*
 * Runs the main screen of a remote-control client for a karaoke machine reached over Wi-Fi through
 * the native CooKaraClientLib: a bottom bar switches among six shared static fragments, a settings
 * sheet sets theme, colour and language, and a full-screen popup drives playback, levels, key and
 * tempo. Three background loops cooperate through shared fields: ConnectedThread walks the
 * NextStatus state machine to find and log into a server, CooKaraCheckDBThread fetches and opens
 * the song database after login, and a per-resume poll thread pulls lyrics, queue size, names and
 * levels each second. Background work reaches the UI as messages to mHandler, which is also handed
 * to CooKaraClientLib. RunFlag, set in onStart and cleared in onDestroy, ends the connection and
 * database loops, while onPause ends the poll loop.
 */
package com.belnolia.cookaraclient.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.DigitsKeyListener;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.belnolia.cookara.ColorUtils;
import com.belnolia.cookara.CooKaraClientLib;
import com.belnolia.cookara.StatusBarUtils;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Constants;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.fragment.FavoFragment;
import com.belnolia.cookaraclient.fragment.ProFragment;
import com.belnolia.cookaraclient.fragment.RecordFragment;
import com.belnolia.cookaraclient.fragment.SingerFragment;
import com.belnolia.cookaraclient.fragment.SingerSongsFragment;
import com.belnolia.cookaraclient.fragment.SongFragment;
import com.belnolia.cookaraclient.info.MessageInfo;
import com.belnolia.cookaraclient.info.ServerInformation;
import com.belnolia.cookaraclient.info.ToastUtils;
import com.belnolia.cookaraclient.receiver.HomeListener;
import com.belnolia.cookaraclient.receiver.NetworkReceiver;
import com.belnolia.cookaraclient.view.ColorSelectView;
import com.belnolia.cookaraclient.view.RippleImageView;
import com.belnolia.cookaraclient.view.RippleList;
import com.belnolia.cookaraclient.view.VerticalScrolledListview;
import com.belnolia.cookaraclient.view.VerticalSeekBar;
import com.belnolia.utils.CopyAssetsFiles;
import com.belnolia.utils.DBHelp;
import com.belnolia.utils.MUtils;
import com.belnolia.utils.PopupStyle;
import com.belnolia.utils.SharedPreferencesUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Minimum gap in milliseconds between accepted presses of the playback, key and tempo buttons.
     * Every one of them reads and writes the same CurClickTime, so an accepted press on one button
     * also blocks the others for the next 800 ms.
     */
    private static final int ClickInterval = 800;
    /**
     * Each *_NUM is a fragment number as passed to changeFragment and kept in fragmentNow; each
     * *_INDEX is a position in the bottom bar, always NUM minus one because SetChecked calls
     * changeFragment(i + 1). SINGERSONG_FRAGMENT_NUM has no button and is reached only by number,
     * for example from the back key.
     */
    private static final int SINGER_FRAGMENT_NUM = 2;
    private static final int SINGER_FRAGMENT_INDEX = 1;
    private static final int SONG_FRAGMENT_NUM = 3;
    private static final int SONG_FRAGMENT_INDEX = 2;
    private static final int FAVO_FRAGMENT_NUM = 4;
    private static final int FAVO_FRAGMENT_INDEX = 3;
    private static final int PROG_FRAGMENT_NUM = 5;
    private static final int PROG_FRAGMENT_INDEX = 4;
    private static final int RECORD_FRAGMENT_NUM = 1;
    private static final int RECORD_FRAGMENT_INDEX = 0;
    private static final int SINGERSONG_FRAGMENT_NUM = 6;

    static {
        // Loads the native library named CooKaraClientLib when the class is first initialised, so
        // it is in place before onCreate calls any CooKaraClientLib method.
        System.loadLibrary("CooKaraClientLib");
    }

    /**
     * Application context, stored by initialCookaraDB; static, so it outlives any single activity
     * instance.
     */
    public static Context mContext;
    /**
     * Theme choice: 1 for the day style, 2 for the night style. It is read from the "Style"
     * preference in onCreate, changed by the two theme radio buttons and consulted by the popups
     * and colour code.
     */
    public static int DayOrNight = 1;
    /**
     * Message codes for mHandler; the public ones can also be used from other classes, the private
     * ones are posted only from inside this activity.
     */
    public final static int MSG_SCAN_WIFI = 1001;
    public static final int MSG_COLOR_CHANGE = 1002;
    public static final int MSG_SONG_AND_SINGER_NAME = 1003;
    public static final int MSG_SCAN_UPDATE = 1005;
    public static final int MSG_SCAN_DONE = 1006;
    public static final int MSG_CUSTOM_COLOR_CHANGE = 1007;
    private static final int MSG_DISCONNECT_ANIM = 1008;
    private static final int MSG_PLAY_GET_LRC = 1009;
    private static final int MSG_PLAY_VOLUME = 1010;
    private static final int MSG_IP_CHANGE = 1011;
    private static final int MSG_CHANGE_ANMI_IMG = 1013;
    /**
     * Static so the static addShow can set the title; it always points at the title view of the
     * most recently created activity.
     */
    static TextView appTitleView;
    /**
     * Number, 1 to 6, of the fragment currently shown. changeFragment compares it with the target
     * to choose the slide direction, the back key checks it for the singer-songs list, and the
     * poll thread checks it for the record fragment.
     */
    public static int fragmentNow;
    public static FragmentManager fragmentManager;
    public static FragmentTransaction fragmentTransaction;
    /**
     * One instance of each fragment per process; each is added to the container on its first show
     * and afterwards only hidden and shown, so its state survives tab changes.
     */
    public static FavoFragment favoFragment = new FavoFragment();
    public static SingerFragment singerFragment = new SingerFragment();
    public static SongFragment songFragment = new SongFragment();
    public static RecordFragment recordFragment = new RecordFragment();
    public static ProFragment proFragment = new ProFragment();
    private final static int MSG_CHANGE_COLOR = 1012;
    public static SingerSongsFragment singerSongsFragment = new SingerSongsFragment();
    public static LocalBroadcastManager broadcastManager;
    /**
     * Database checksum last handled by CooKaraCheckDBThread, kept without the "MD" prefix.
     * Reconnection paths clear it to an empty string so the next check treats the machine's
     * checksum as new.
     */
    public static String CurrentDBMD5 = "";
    public static boolean HotSpotExist = false;
    /**
     * Two read-only song database slots used in turn: a newly ready database opens in the slot
     * after dbHandlePos, then dbHandlePos points at it, so readers switch to the new file in one
     * step. dbHandlePos is -1 until the first database opens, 0 or 1 afterwards.
     */
    public static SQLiteDatabase[] dbHandle = new SQLiteDatabase[2];
    public static int dbHandlePos = -1;
    /**
     * Root folder for the app's record and database folders, set by initialCookaraDB to the
     * external files folder or, when that is unavailable, the internal one.
     */
    public static String CooKaraFolder = "";
    public static int YouTubeSearchFlag;
    /**
     * Record count seen at the last list request; reqRecordInfo asks for the list again only when
     * GetRecListCount differs from it.
     */
    public static int lastRecSongCount = 0;
    /**
     * Counter shared by every reqRecordInfo call; its parity chooses between asking the machine
     * for the record count and reading that count back.
     */
    private static int queryCount = 0;
    /**
     * Matches exactly four dot-separated parts, each 0 to 255 written with at most three digits; a
     * part of 256, a missing part or any extra character makes the whole value fail.
     */
    private static final String IP_ADDRESS_PATTERN =
            "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
    /**
     * The three title-bar views that share the ripple colour through rippleList.
     */
    List<RippleImageView> viewlist = new ArrayList<>();
    ArrayList<ImageView> buttonGroup = new ArrayList<>();
    int selectedButtonID = -1;
    /**
     * Reserved-song count last read by GetProNum and shown in the program badge; 0 hides the
     * badge.
     */
    int ProSize = 0;
    /**
     * 0 until changeFragment first runs; that first call always shows the song fragment, whatever
     * number it is given.
     */
    int firstFragmentShown = 0;
    Cookara myCookara = new Cookara(this);
    ColorSelectView[] colorSelectViews = new ColorSelectView[16];
    /**
     * View ids of the sixteen preset colour swatches, in the same order as colorSelectViews; a
     * position here is the index saved as the user's preset choice.
     */
    int[] colorSelectIDs = {
            R.id.tvColorSelect1, R.id.tvColorSelect2, R.id.tvColorSelect3, R.id.tvColorSelect4,
            R.id.tvColorSelect5, R.id.tvColorSelect6, R.id.tvColorSelect7, R.id.tvColorSelect8,
            R.id.tvColorSelect9, R.id.tvColorSelect10, R.id.tvColorSelect11, R.id.tvColorSelect12,
            R.id.tvColorSelect13, R.id.tvColorSelect14, R.id.tvColorSelect15, R.id.tvColorSelect16
    };
    /**
     * Frame counter for the searching icon in showConnect: it runs 1, 2, 3 and is reset to 0 after
     * frame 3, so the icon cycles every three poll ticks.
     */
    private int connectStatus;
    ImageView imageView_back;
    private VerticalSeekBar SeekBar_Vol;
    private VerticalSeekBar SeekBar_Mic;
    private VerticalSeekBar SeekBar_Echo;
    private Button tvPorKey;
    private Button tvPorTempo;
    /**
     * Key shift shown on tvPorKey, kept between -6 and 6 on devices without "MK8168" in
     * DB_VERSION.
     */
    private int CurrentKey;
    /**
     * Tempo shift shown on tvPorTempo, kept between -6 and 6; readings from the machine are
     * converted into it by MSG_PLAY_VOLUME.
     */
    private int CurrentTempo;
    private Button tvPorMelody;
    /**
     * Guards GetSingerNameAndSongName; a caller that finds it taken skips that update rather than
     * waiting.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Held by CooKaraCheckDBThread for each pass and by onResume while it reopens the song
     * database, so the two never replace a database handle at the same time. Both only tryLock, so
     * whichever loses skips its turn instead of blocking.
     */
    private ReentrantLock lock1 = new ReentrantLock();
    /**
     * True between onStart and onDestroy; the database thread, the connection thread and the Wi-Fi
     * scan loop all end once it turns false.
     */
    public boolean RunFlag = false;
    public CooKaraCheckDBThread cookaraCheckDBThread = null;
    /**
     * The polling thread started by the latest onResume, or null while paused.
     */
    private volatile Thread pollThread;
    /**
     * Position of the chosen server in the library's server list. A successful login shows that
     * server's name and IP, and cancelling a database download passes it to
     * SetCooKaraConnectByIndex.
     */
    private int connectIndex = 0;
    /**
     * True while not logged in. It stops the playback popup from opening, and the image timer
     * blinks the disc icon only while it holds.
     */
    boolean isDisconnection = true;
    private ObjectAnimator mTranslationX;
    /**
     * Timer behind the disconnected-icon blink; scheduled once from onResume and cancelled in
     * onDestroy.
     */
    Timer timerImge = new Timer();
    /**
     * Blink phase: true means the next MSG_DISCONNECT_ANIM paints the user colour, false means
     * gray.
     */
    boolean flagImage = true;
    TimerTask timerTaskImage;
    /**
     * Home-key watcher; started on every resume and stopped on every pause so Home is caught only
     * while this screen is in front.
     */
    private HomeListener mHomeListen = null;
    public NetState receiver;

    // 监听网络、wifi强度信息
    public class NetState extends BroadcastReceiver {

        /**
         * Pauses the native network layer when Wi-Fi is off or the Wi-Fi network is a failover,
         * and resumes it with the phone's IPv4 address from WifiInfo.getIpAddress when Wi-Fi is on
         * and connected. Wi-Fi on but not yet connected changes nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            NetworkInfo info = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiMan.isWifiEnabled() && !info.isFailover()) {
                if (info.isConnected()) {
                    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();
                    Log.i(TAG, "onReceive: --" + wifiInfo.getSSID());
                    CooKaraClientLib.NetWorkResume(0, ipAddress);
                }
            } else {
                CooKaraClientLib.NetWorkPause();
            }
        }
    }

    /**
     * Adds a hide of the fragment numbered now to the given transaction; a number with no fragment
     * adds nothing. The caller commits the transaction.
     */
    public static void hideFragment(FragmentTransaction ft, int now) {
        switch (now) {
            case RECORD_FRAGMENT_NUM:
                ft.hide(recordFragment);
                break;
            case SINGER_FRAGMENT_NUM:
                ft.hide(singerFragment);
                break;
            case SONG_FRAGMENT_NUM:
                ft.hide(songFragment);
                break;
            case FAVO_FRAGMENT_NUM:
                ft.hide(favoFragment);
                break;
            case PROG_FRAGMENT_NUM:
                ft.hide(proFragment);
                break;
            case SINGERSONG_FRAGMENT_NUM:
                ft.hide(singerSongsFragment);
            default:
                break;
        }
    }

    /**
     * Adds the fragment to R.id.fragmentlayout under its number as tag the first time it is shown,
     * then shows it and sets the matching title; the singer-songs fragment reuses the song title.
     * appTitleView must already be set, which onCreate does before its first SetChecked.
     */
    public static void addShow(FragmentTransaction ft, int now) {
        if (now == RECORD_FRAGMENT_NUM) {
            if (!recordFragment.isAdded()) {
                ft.add(R.id.fragmentlayout, recordFragment, "1");
            }
            appTitleView.setText(R.string.RecordTitle);
            ft.show(recordFragment);
        }
        if (now == SINGER_FRAGMENT_NUM) {
            if (!singerFragment.isAdded()) {
                ft.add(R.id.fragmentlayout, singerFragment, "2");
            }
            appTitleView.setText(R.string.SingerTitle);
            ft.show(singerFragment);
        }
        if (now == SONG_FRAGMENT_NUM) {
            if (!songFragment.isAdded()) {
                ft.add(R.id.fragmentlayout, songFragment, "3");
            }
            appTitleView.setText(R.string.SongTitle);
            ft.show(songFragment);
        }
        if (now == FAVO_FRAGMENT_NUM) {
            if (!favoFragment.isAdded()) {
                ft.add(R.id.fragmentlayout, favoFragment, "4");
            }
            appTitleView.setText(R.string.FavoriteTitle);
            ft.show(favoFragment);
        }
        if (now == PROG_FRAGMENT_NUM) {
            if (!proFragment.isAdded()) {
                ft.add(R.id.fragmentlayout, proFragment, "5");
            }
            appTitleView.setText(R.string.ReservedTitle);
            ft.show(proFragment);
        }
        if (now == SINGERSONG_FRAGMENT_NUM) {
            if (!singerSongsFragment.isAdded()) {
                ft.add(R.id.fragmentlayout, singerSongsFragment, "6");
            }
            appTitleView.setText(R.string.SongTitle);
            ft.show(singerSongsFragment);
        }
    }

    LinearLayout layoutScan;
    LinearLayout Layout_scanQrCode;
    TextView textViewScan, textViewScanQR;
    RelativeLayout rela_setting1, rela_setting2, rela_setting3;
    RippleImageView imageViewCD, imageViewNext, imageViewKeyBoard;      //其他界面的可触发背景波纹的View
    /**
     * Width in pixels the banner is taken to have for the pan animation, recomputed in
     * setImageBgAnim and capped at 1280.
     */
    int realImgShowWidth;
    /**
     * Time of the last back press that showed the exit hint; another press within 2000 ms ends the
     * process.
     */
    private long mExitTime;
    String packName;
    private Button tvPorSkip;
    private LinearLayout anmi_NumberLayout;
    private TextView text_SongNumber;
    private TextView text_SongName;
    /**
     * On-screen position of the reserve animation overlay, measured on the first reserve after the
     * keypad opens and reused afterwards; -1 means not measured yet.
     */
    private int anmi_FromX;
    private int anmi_FromY;
    private TextView anmi_SongNumber;
    private TextView anmi_SongName;
    private NetworkInfo wifiNetworkInfo;
    private WifiManager manager;
    AlertDialog dialogShowDevices;
    private final static int MSG_START_ANMI_IMG = 1014;
    TextView textView_bagde;
    TextView textView_playingSongName;
    TextView textView_playingLyric;
    TextView textView_youtubeSearch, textView_connect_name, textView_connect_ip, textView_version;
    //设置页面UI
    Switch switch_YTBSearch;
    ColorPicker picker;
    RelativeLayout appBarTitle, layout, appBarLayoutSettingMiddle, setting_layout_play;
    LinearLayout appBarLayoutUp, appBarLayoutSetting;
    TextView textView_SongName;
    BottomSheetBehavior behaviorSetting;
    private PopupWindow popupWindowPlay;
    ImageView imageBg;
    VerticalScrolledListview lyricScrolledListView;
    /**
     * Index of the next lyric line to ask GetLyricString for; reset to 0 when a song starts,
     * changes or stops so lyrics are read again from the top.
     */
    private int lyricnum;
    private View popView;
    LinearLayout layoutPlayingInfo;
    LinearLayout layoutTitle;
    /**
     * Lyric text colour for the current theme, set by loadBackgroundPhoto_Play.
     */
    int currentColor;
    /**
     * True while the playback popup is open; the disconnect message uses it to close the popup.
     */
    boolean playDialogIsShow = false;
    int flag_MusicNeedle = 0;
    // 变换唱针界面的banner
    int lstImgRandom;
    RippleImageView imageViewConnect;
    /**
     * Number of pending MSG_PLAY_VOLUME refreshes to ignore. Each user change to a level, key or
     * tempo sets it to 1 when it is 0, so the next poll's readback, which may be taken before the
     * machine applies the change, does not move the control back.
     */
    private int skipPlayInfoUpdate = 0;
    RippleList rippleList;
    /**
     * Database version string from QueryDBVersion, set whenever a new checksum is handled and
     * empty before that. Containing "MK8168" switches the mic, key and tempo controls to that
     * device's 0 to 100 scale; being equal to "MK-8509-MO-A" keeps the program fragment from
     * opening.
     */
    private String DB_VERSION = "";
    /**
     * Time of the last accepted button press, shared by all debounced buttons in the playback
     * popup and the next-song icon.
     */
    private long CurClickTime = 0;
    /**
     * Static so other classes can reach the program tab button, which also carries the
     * reserved-song badge.
     */
    public static RippleImageView imageViewProg;
    /**
     * True after a successful login; the failure and disconnect paths check it so NextStatus is
     * sent back to 0 only once per lost connection.
     */
    private boolean isConSuccess = false;
    /**
     * Documents folder inside the app's external files, holding the bundled default.db copied at
     * start-up.
     */
    private String documentPath = "";
    private RippleImageView tvPorKeyDown;
    private RippleImageView tvPorKeyUp;
    private RippleImageView tvPorTempoDown;
    private RippleImageView tvPorTempoUp;
    private RippleImageView buttonPlayPause;
    private RippleImageView buttonStop;
    private RippleImageView buttonNext;
    private Button buttonNum0;
    private Button buttonNum1;
    private Button buttonNum2;
    private Button buttonNum3;
    private Button buttonNum4;
    private Button buttonNum5;
    private Button buttonNum6;
    private Button buttonNum7;
    private Button buttonNum8;
    private Button buttonNum9;
    private Button buttonNumCancel;
    private Button buttonNumDelete;
    private Button buttonNumPlay;
    private Button buttonNumRes;
    LinearLayout layout_ScanYTB1;
    ProgressDialog progressDialog;
    String currentSongName = "";
    String currentSingerName = "";
    /**
     * True when the freshly opened database still needs its one-time follow-up queries;
     * afterLoadDb clears it and the database thread sets it again for each newly opened file.
     */
    private boolean afterDbLoadRunOnce = true;
    /**
     * Main-thread handler for all cross-thread UI work. It is also assigned to
     * CooKaraClientLib.mHandler; the numeric cases 1, 2, 4, 6, 9 and 10 are not posted anywhere in
     * this class. handleMessage returns false for every message.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //登录结果
                case 1:
                    // Login result in arg1: 1 is success and 2 is failure; any other value changes
                    // nothing.
                    if (msg.arg1 == 1) {
                        isConSuccess = true;
                        Cookara.LoginStatus = 1;
                        ToastUtils.showtoast(MainActivity.this, getResources().getString(R.string.LoginSucceed));
                        // Shows the name and IP of the server at connectIndex, the one last picked
                        // from a list.
                        connectSuccessOrFail(connectIndex, true);
                        isDisconnection = false;
                        // The blink timer may have left the disc icon gray when it stopped, so the
                        // user colour is painted again one second later, after isDisconnection has
                        // ended the blinking.
                        mHandler.sendEmptyMessageDelayed(MSG_CHANGE_COLOR, 1000);
                    } else if (msg.arg1 == 2) {
                        Cookara.LoginStatus = 0;
                        Log.w(TAG, "handleMessage:\u93ba\u30e6\u6579\u9352\u7674ail  ");
                        // The forced server search is blocking, so it runs off the main thread;
                        // NextStatus returns to 0 only if a login had succeeded before, which
                        // restarts ConnectedThread from the Wi-Fi check.
                        new Thread(() -> {
                            CooKaraClientLib.ForceSearchCooKaraServer();
                            if (isConSuccess) {
                                Log.w(TAG, "handleMessage:\u93ba\u30e6\u6579\u9352\u7674ail ,NextStatus =0 ");
                                NextStatus = 0;
                                isConSuccess = false;
                            }
                        }).start();
                        ToastUtils.showtoast(MainActivity.this, getResources().getString(R.string.LoginFailed));
                        isDisconnection = true;
                    }
                    break;
                case 2:
                    //断开连接
                    Cookara.LoginStatus = 0;
                    ToastUtils.showtoast(MainActivity.this, getResources().getString(R.string.Disconnect));
                    new Thread(() -> {
                        if (isConSuccess) {
                            Log.w(TAG, "handleMessage:\u93ba\u30e6\u6579\u9352\u7674ail ,NextStatus =0 ");
                            CooKaraClientLib.ForceSearchCooKaraServer();
                            NextStatus = 0;
                            isConSuccess = false;
                        }
                    }).start();
                    isDisconnection = true;
                    Intent disconnectIntent = new Intent();
                    disconnectIntent.setAction("connectMsg");
                    disconnectIntent.putExtra("key", "Disconnect");
                    sendBroadcast(disconnectIntent);
                    if (playDialogIsShow) {
                        popupWindowPlay.dismiss();
                        playDialogIsShow = false;
                    }
                    break;
                //数据库下载进度
                case 4:
                    // Database download progress in percent in arg1. Reaching 100 closes the
                    // dialog and moves DBStatus from 0 to 1, which makes CooKaraCheckDBThread open
                    // the file on its next pass. Without an open progress dialog the message is
                    // ignored.
                    if (msg.arg1 >= 100 && pbarDialog != null) {
                        pbarDialog.dismiss();
                        pbarDialog = null;
                        if (Cookara.DBStatus == 0)
                            Cookara.DBStatus = 1;
                    } else if (msg.arg1 < 100 && pbarDialog != null) {
                        pbarDialog.setProgress(msg.arg1);
                    }
                    break;
                case 6:
                    // Shown when the machine's order list cannot take another song.
                    ToastUtils.showtoast(MainActivity.this, getResources().getString(R.string.OrderedSongisFull));
                    break;
                //切换下一首时，发送广播
                case 9:
                    lyricnum = 0;
                    lyricScrolledListView.clearScrollView();
                    Constants.MUK_PLAYSONGINDEX = msg.arg1;
                    Constants.MUK_SONGNAME = msg.obj.toString();
                    Intent intentNext = new Intent();
                    intentNext.setAction("MUK");
                    intentNext.putExtra("MUK", "NEXT:" + msg.arg1);
                    sendBroadcast(intentNext);
                    break;
                case MSG_PLAY_VOLUME:
                    // Refreshes the popup controls from the levels the library last read, unless a
                    // user change asked to skip this one. Out-of-range readings are dropped so the
                    // control keeps its value. Tempo readings 800 to 1200 become -6..6 through
                    // (1000 - Value) / 33: 800 gives 6, 967 gives 1, and 1200 gives -6 because
                    // integer division truncates toward zero.
                    if (skipPlayInfoUpdate > 0) {
                        skipPlayInfoUpdate--;
                    } else {
                        if (SeekBar_Vol != null) {
                            int Value = CooKaraClientLib.GetVolume();
                            if (Value >= 0 & Value <= 100)
                                SeekBar_Vol.setProgress(Value);
                        }
                        if (SeekBar_Mic != null) {
                            int Value;
                            // Devices whose DB_VERSION contains "MK8168" report the mic level
                            // through GetMic3Volume, all others through GetMic1Volume.
                            if (DB_VERSION.contains("MK8168")) {
                                Value = CooKaraClientLib.GetMic3Volume();
                            } else {
                                Value = CooKaraClientLib.GetMic1Volume();
                            }
                            if (Value >= 0 & Value <= 100)
                                SeekBar_Mic.setProgress(Value);
                        }
                        if (SeekBar_Echo != null) {
                            int Value = CooKaraClientLib.GetEcho();
                            if (Value >= 0 & Value <= 100)
                                SeekBar_Echo.setProgress(Value);
                        }
                        if (tvPorKey != null) {
                            int Value = CooKaraClientLib.GetKey();
                            if (Value >= -6 & Value <= 6) {
                                CurrentKey = Value;
                                tvPorKey.setText("" + CurrentKey);
                            }
                        }
                        if (tvPorTempo != null) {
                            int Value = CooKaraClientLib.GetTempo();
                            if (Value >= 800 && Value <= 1200) {
                                CurrentTempo = (1000 - Value) / 33;
                                tvPorTempo.setText(CurrentTempo + "");
                            }
                        }
                    }
                    break;
                case MSG_CHANGE_COLOR:
                    // Restores the disc icon to the saved user colour, default 0 when none is
                    // stored.
                    imageViewCD.ChangeColor(SharedPreferencesUtils.getParamUserDefineColor(MainActivity.this, 0));
                    break;
                case MSG_COLOR_CHANGE:
                    // Preset swatch chosen, with the ARGB colour in obj. The colour goes to the
                    // settings rows, both title bars, the ripple views and the status bar, is
                    // saved as the user colour, and is announced on EventBus as MessageInfo(1) so
                    // fragments can recolour.
                    int color = (int) msg.obj;
                    rela_setting1.setBackgroundColor(color);
                    rela_setting2.setBackgroundColor(color);
                    rela_setting3.setBackgroundColor(color);
                    textView_bagde.setText(ProSize + "");
                    textView_bagde.setTextColor(Color.WHITE);
                    appBarLayoutUp.setBackgroundColor(color);
                    appBarTitle.setBackgroundColor(color);
                    rippleList.setColor(color);
                    StatusBarUtils.setWindowStatusBarColor(MainActivity.this, ColorUtils.toHexEncoding(color));
                    SharedPreferencesUtils.setParamUserDefineColor(MainActivity.this, color);
                    EventBus.getDefault().post(new MessageInfo(1));
                    break;
                case MSG_CUSTOM_COLOR_CHANGE:
                    // Colour-wheel change: same effect as a preset, but every swatch is deselected
                    // and the saved preset index becomes -1. Without a break it continues into the
                    // song-name refresh below.
                    int customColor = (int) msg.obj;
                    rela_setting1.setBackgroundColor(customColor);
                    rela_setting2.setBackgroundColor(customColor);
                    rela_setting3.setBackgroundColor(customColor);
                    textView_bagde.setText(ProSize + "");
                    textView_bagde.setTextColor(Color.WHITE);
                    appBarLayoutUp.setBackgroundColor(customColor);
                    appBarTitle.setBackgroundColor(customColor);
                    rippleList.setColor(customColor);
                    setSelect(-1);
                    SharedPreferencesUtils.setParamUserImageSelectBlockColor(MainActivity.this, -1);
                    StatusBarUtils.setWindowStatusBarColor(MainActivity.this, ColorUtils.toHexEncoding(customColor));
                    SharedPreferencesUtils.setParamUserDefineColor(MainActivity.this, customColor);
                    EventBus.getDefault().post(new MessageInfo(1));
                    // 继续刷新歌曲名
                case MSG_SONG_AND_SINGER_NAME:
                    // Copies currentSongName, written by GetSingerNameAndSongName on the poll
                    // thread, into the popup title and the bottom bar only when it differs from
                    // what is shown.
                    if (!currentSongName.equals(textView_SongName.getText().toString())) {
                        textView_SongName.setText(currentSongName);
                        textView_playingSongName.setText(currentSongName);
                    }
                    break;
                case MSG_SCAN_DONE:
                    // Scan finished: rebuilds the server list from the library and, if a list
                    // dialog was built before, replaces it with a fresh one and shows it; with no
                    // earlier dialog nothing is shown.
                    progressDialog.dismiss();
                    int ipServerCount = CooKaraClientLib.GetCooKaraServerCount();
                    List<ServerInformation> serverIPInfo = new ArrayList<>();
                    for (int i = 0; i < ipServerCount; i++) {
                        String IP = CooKaraClientLib.GetCooKaraServerIPByIndex(i);
                        String Name = CooKaraClientLib.GetCooKaraServerNameByIndex(i);
                        serverIPInfo.add(new ServerInformation(Name, IP));
                    }
                    if (ipListsDialog != null) {
                        if (ipListsDialog.isShowing()) {
                            showIPServiceAlert(serverIPInfo, 1);
                        } else {
                            ipListsDialog.dismiss();
                            showIPServiceAlert(serverIPInfo, 1);
                        }
                        ipListsDialog.show();
                    }
                    break;
                case MSG_SCAN_UPDATE:
                    // Scan requested from the server dialog: a progress dialog covers the blocking
                    // ForceSearchCooKaraServer call on a new thread, and MSG_SCAN_DONE follows 100
                    // ms after it returns.
                    progressDialog = ProgressDialog.show(MainActivity.this, "", "Scan Servers");
                    progressDialog.show();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            CooKaraClientLib.ForceSearchCooKaraServer();
                            mHandler.sendEmptyMessageDelayed(MSG_SCAN_DONE, 100);
                        }
                    }.start();
                    break;
                case MSG_SCAN_WIFI:
                    // Scans for Wi-Fi every 2.5 s on a new thread until a scan result matches
                    // "CooKara" or RunFlag turns false. Once found, HotSpotExist is set and, if
                    // the library knows no server yet, the machine's network is added with the
                    // credentials given in the call.
                    new Thread(() -> {
                        while (myCookara.myWifiAdmin.lookUpScan("CooKara") == null) {
                            if (!RunFlag) {
                                break;
                            }
                            try {
                                myCookara.myWifiAdmin.startScan();
                                Thread.sleep(2500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!RunFlag) {
                            return;
                        }
                        HotSpotExist = true;
                        if (CooKaraClientLib.GetCooKaraServerCount() == 0) {
                            myCookara.myWifiAdmin.addNetwork("CooKaraHomeServer", "12345678", 19);
                        }
                    }).start();
                    break;
                case MSG_CHANGE_ANMI_IMG:
                    // Next banner, requested when a pan ends or a fitting banner has been shown
                    // for a while; it is done only while the playback popup is visible, which ends
                    // the banner cycle once the popup closes.
                    if (imageBg != null) {
                        if (popupWindowPlay.isShowing()) {
                            setBitMap();
                        }
                    }
                    break;
                //播放状态和播放时间
                case 10:
                    // Play state: arg1 is the play time and obj one of "Playing", "Pause" or
                    // "Stopped". Each change from the state kept in Constants.MUK_PLAT_STATUS is
                    // broadcast once on the "MUK" action and then stored. Time 0 while already
                    // playing marks a new song: the lyric list restarts and, with the popup open,
                    // a new banner is picked.
                    if (msg.arg1 == 0 && Constants.MUK_PLAT_STATUS.equals("Playing")) {
                        lyricnum = 0;
                        lyricScrolledListView.clearScrollView();
                        if (imageBg != null) {
                            if (popupWindowPlay.isShowing()) {
                                setBitMap();
                            }
                        }
                    }
                    Constants.MUK_CURRENT_PLAY_TIME = msg.arg1;
                    Intent intent = new Intent();
                    intent.setAction("MUK");
                    if (msg.obj.toString().equals("Playing")) {
                        if (Constants.MUK_PLAT_STATUS.equals("Pause")) {
                            intent.putExtra("MUK", "PauseToPlaying" + msg.arg1);
                            sendBroadcast(intent);
                            Log.i(TAG, "playMsg--: PauseToPlaying");
                        } else if (Constants.MUK_PLAT_STATUS.equals("Stopped")) {
                            intent.putExtra("MUK", "StoppedToPlaying" + msg.arg1);
                            sendBroadcast(intent);
                        } else {
                            // Playing reported while the stored state is neither Pause nor Stopped
                            // sends "FirstTime" plus the time, and only when
                            // Constants.FirstPlaying is set.
                            if (Constants.FirstPlaying) {
                                intent.putExtra("MUK", "FirstTime" + msg.arg1);
                                sendBroadcast(intent);
                            }
                        }
                        Constants.MUK_PLAT_STATUS = "Playing";
                        // Lyric and title colours follow the theme each time Playing is reported;
                        // a DayOrNight other than 1 or 2 leaves them unchanged.
                        if (DayOrNight == 2) {
                            textView_playingSongName.setTextColor(getResources().getColor(R.color.night_SingerTextColor));
                            textView_playingLyric.setTextColor(getResources().getColor(R.color.night_SongTextColor));
                        } else if (DayOrNight == 1) {
                            textView_playingSongName.setTextColor(getResources().getColor(R.color.day_SingerTextColor));
                            textView_playingLyric.setTextColor(getResources().getColor(R.color.day_SongTextColor));
                        }
                    }
                    if (msg.obj.toString().equals("Pause")) {
                        if (Constants.MUK_PLAT_STATUS.equals("Playing")) {
                            Intent pauseIntent = new Intent();
                            pauseIntent.setAction("MUK");
                            pauseIntent.putExtra("MUK", "PlayingToPause");
                            sendBroadcast(pauseIntent);
                            Constants.MUK_PLAT_STATUS = "Pause";
                        }
                    }
                    if (msg.obj.toString().equals("Stopped")) {
                        // The stop broadcast goes out only when leaving Playing or Pause, but the
                        // play button icon is reset on every Stopped report.
                        if (Constants.MUK_PLAT_STATUS.equals("Playing") || Constants.MUK_PLAT_STATUS.equals("Pause")) {
                            Intent stopIntent = new Intent();
                            stopIntent.setAction("MUK");
                            stopIntent.putExtra("MUK", "PlayingToStopped");
                            sendBroadcast(stopIntent);
                            Constants.MUK_PLAT_STATUS = "Stopped";
                        }
                        buttonPlayPause.setImageResource(R.drawable.icon_pause);
                    }
                    break;
                case MSG_DISCONNECT_ANIM:
                    // Posted once a second by the image timer while disconnected, so the disc icon
                    // alternates between the user colour and gray.
                    if (flagImage) {
                        imageViewCD.ChangeColor(SharedPreferencesUtils.getParamUserDefineColor(MainActivity.this, 0));
                        flagImage = false;
                    } else {
                        imageViewCD.ChangeColor(Color.GRAY);
                        flagImage = true;
                    }
                    break;
                case MSG_START_ANMI_IMG:
                    // Starts the banner pan once Picasso has had 100 ms to set the image.
                    if (imageBg != null) {
                        setImageBgAnim();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applies the saved language before setContentView so the inflated layout uses it, then
        // finds views, applies the theme, wires listeners, opens a song database and starts the
        // background work. initView has to run before initColorSelector and before any listener
        // that uses popupWindowPlay, since it builds that popup.
        super.onCreate(savedInstanceState);
        changeAppLanguage();
        PopupStyle.setStatus(this);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().register(this);
        mHomeListen = new HomeListener(this);
        mHomeListen.setInterface(new HomeListener.KeyFun() {
            @Override
            public void recent() {
                Log.i(TAG, "get recent");
            }

            @Override
            public void longHome() {
                Log.i(TAG, "get longHome");
            }

            @Override
            public void home() {
                //clear background process
                Log.i(TAG, "get home key");
                // Pressing Home ends the activity and the whole process instead of leaving it in
                // the background.
                MainActivity.this.finish();
                System.exit(0);
            }
        });
        textView_bagde = (TextView) findViewById(R.id.TextViewBagde);
        textView_bagde.setVisibility(View.GONE);
        textView_playingSongName = (TextView) findViewById(R.id.playingSongName);
        // Tapping the bottom song name, the lyric line or the disc icon opens the playback popup
        // only when logged in: it asks the library for fresh levels, sets the theme background,
        // picks a banner and fills the controls from the current values.
        textView_playingSongName.setOnClickListener(v -> {
            if (!isDisconnection) {
                if (!popupWindowPlay.isShowing()) {
                    CooKaraClientLib.QueryVolInfo();
                    loadBackgroundPhoto_Play();
                    popupWindowPlay.showAtLocation(imageViewCD, Gravity.TOP | Gravity.RIGHT, 0, 0);
                    popupWindowPlay.showAsDropDown(imageViewCD);
                    playDialogIsShow = true;
                    setBitMap();
                    getController_Play();
                    flag_MusicNeedle = 0;
                }
            } else {
                ToastUtils.showtoast(this, getResources().getString(R.string.disconnect));
            }
        });
        textView_playingLyric = (TextView) findViewById(R.id.playingLyric);
        textView_playingLyric.setOnClickListener(v -> {
            if (!isDisconnection) {
                if (!popupWindowPlay.isShowing()) {
                    CooKaraClientLib.QueryVolInfo();
                    loadBackgroundPhoto_Play();
                    popupWindowPlay.showAtLocation(imageViewCD, Gravity.TOP | Gravity.RIGHT, 0, 0);
                    popupWindowPlay.showAsDropDown(imageViewCD);
                    playDialogIsShow = true;
                    setBitMap();
                    getController_Play();
                    flag_MusicNeedle = 0;
                }
            } else {
                ToastUtils.showtoast(this, getResources().getString(R.string.disconnect));
            }
        });
        layoutPlayingInfo = (LinearLayout) findViewById(R.id.playingInfo);
        appBarTitle = (RelativeLayout) findViewById(R.id.appBarTitle);
        appBarTitle.setBackgroundColor(ColorUtils.GlobalColor);
        appBarLayoutUp = (LinearLayout) findViewById(R.id.appBarLayoutUp);
        appBarLayoutUp.setBackgroundColor(ColorUtils.GlobalColor);
        appTitleView = (TextView) findViewById(R.id.TitleName);
        // Initialises xUtils with the application object.
        x.Ext.init(getApplication());
        //初始化UI
        initView();
        initColorSelector();
        // packName is assigned here and reused by the update check and the theme save. The "Style"
        // preference in the package-named file holds DayOrNight and defaults to 1.
        SharedPreferences share = this.getSharedPreferences(packName = getPackageName(), MODE_PRIVATE);
        DayOrNight = share.getInt("Style", 1);
        if (DayOrNight == 1) {
            // Both themes pass the same base colour; only the day/night flag differs.
            ColorUtils.SetThemeColor(0xffd43b33, true);
        } else if (DayOrNight == 2) {
            ColorUtils.SetThemeColor(0xffd43b33, false);
        }
        imageViewCD = (RippleImageView) findViewById(R.id.imageViewCD);
        StatusBarUtils.RippleView(textViewScan, this);
        ImageView imageViewRecord = (ImageView) findViewById(R.id.imageViewRecord);
        // Each bottom button selects its fragment by bar position through SetChecked, which also
        // dims the other buttons.
        imageViewRecord.setOnClickListener(v -> SetChecked(RECORD_FRAGMENT_INDEX));
        ImageView imageViewSinger = (ImageView) findViewById(R.id.imageViewSinger);
        imageViewSinger.setOnClickListener(v -> SetChecked(SINGER_FRAGMENT_INDEX));
        ImageView imageViewSong = (ImageView) findViewById(R.id.imageViewSong);
        imageViewSong.setOnClickListener(v -> SetChecked(SONG_FRAGMENT_INDEX));
        ImageView imageViewFavo = (ImageView) findViewById(R.id.imageViewFavo);
        imageViewFavo.setOnClickListener(v -> SetChecked(FAVO_FRAGMENT_INDEX));
        imageViewProg = (RippleImageView) findViewById(R.id.imageViewProg);
        imageViewProg.setOnClickListener(v -> SetChecked(PROG_FRAGMENT_INDEX));
        buttonGroup.add(imageViewRecord);
        buttonGroup.add(imageViewSinger);
        buttonGroup.add(imageViewSong);
        buttonGroup.add(imageViewFavo);
        buttonGroup.add(imageViewProg);
        ImageView imageViewMore = (ImageView) findViewById(R.id.imageViewMore);
        imageViewMore.setOnClickListener(v -> {
            // The more button toggles the settings sheet between expanded and collapsed; it starts
            // hidden, so the first tap expands it.
            if (behaviorSetting.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                behaviorSetting.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                behaviorSetting.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        imageViewConnect = (RippleImageView) findViewById(R.id.imageViewConnect);
        // The connect icon opens the manual address dialog when Wi-Fi is up and parks the state
        // machine at 4; a valid entry in that dialog then moves it to 6.
        imageViewConnect.setOnClickListener(v -> {
            runOnUiThread(() -> {
                if (WifiStatus) {
                    showInputIPDevices();
                }
            });
            NextStatus = 4;
        });
        RippleImageView imageViewYoutube = (RippleImageView) findViewById(R.id.imageViewYoutube);
        imageViewYoutube.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, YoutubeSearchActivity.class);
            intent.putExtra("key", "Music Video");
            startActivity(intent);
        });
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.bottomSetting);
        behaviorSetting = BottomSheetBehavior.from(nestedScrollView);
        behaviorSetting.setState(BottomSheetBehavior.STATE_HIDDEN);
        ImageView imageViewBackFromSetting = (ImageView) findViewById(R.id.imageViewBackFromSetting);
        RadioButton radioButtonLight = (RadioButton) findViewById(R.id.radioButtonLight);
        // Checking a theme button saves it through SharedPreferencesUtils, tells EventBus
        // subscribers and swaps the root background. The "Style" preference read at start-up is
        // written only when the settings sheet is closed with its back arrow.
        radioButtonLight.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                DayOrNight = 1;
                //白天模式
                SharedPreferencesUtils.setParamDarkorNight(MainActivity.this, 1);
                EventBus.getDefault().post(new MessageInfo(1));
                ((CoordinatorLayout) findViewById(R.id.layoutbase)).setBackgroundResource(R.drawable.bg01);
            }
        });
        RadioButton radioButtonDark = (RadioButton) findViewById(R.id.radioButtonDark);
        radioButtonDark.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                DayOrNight = 2;
                //夜间模式
                SharedPreferencesUtils.setParamDarkorNight(MainActivity.this, 2);
                EventBus.getDefault().post(new MessageInfo(2));
                ((CoordinatorLayout) findViewById(R.id.layoutbase)).setBackgroundResource(R.drawable.bg02);
            }
        });
        // Checking the stored theme here also fires its listener, which reapplies and republishes
        // the same choice.
        if (DayOrNight == 1) {
            radioButtonLight.setChecked(true);
        } else if (DayOrNight == 2) {
            radioButtonDark.setChecked(true);
        }
        imageViewBackFromSetting.setOnClickListener(v -> {
            // Closing the settings sheet reapplies the theme colour and saves DayOrNight as
            // "Style", which the next start-up reads.
            if (DayOrNight == 1) {
                ColorUtils.SetThemeColor(0xffd43b33, true);
            } else if (DayOrNight == 2) {
                ColorUtils.SetThemeColor(0xffd43b33, false);
            }
            SharedPreferences.Editor editor = getSharedPreferences(packName, MODE_PRIVATE).edit();
            editor.putInt("Style", DayOrNight);
            editor.commit();
            behaviorSetting.setState(BottomSheetBehavior.STATE_HIDDEN);
        });
        // Sets the storage folders and starts the database, connection and asset-copy work; it
        // must precede the database opening below only for the static folder fields, which that
        // code does not read.
        initialCookaraDB();
        imageViewCD.setOnClickListener(v -> {
            if (!isDisconnection) {
                if (!popupWindowPlay.isShowing()) {
                    CooKaraClientLib.QueryVolInfo();
                    loadBackgroundPhoto_Play();
                    popupWindowPlay.showAtLocation(imageViewCD, Gravity.TOP | Gravity.RIGHT, 0, 0);
                    popupWindowPlay.showAsDropDown(imageViewCD);
                    playDialogIsShow = true;
                    setBitMap();
                    getController_Play();
                    flag_MusicNeedle = 0;
                }
            } else {
                ToastUtils.showtoast(this, getResources().getString(R.string.disconnect));
            }
        });
        try {
            // Copies the bundled default.db into the app's documents folder; an IOException is
            // printed and start-up continues.
            documentPath = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
            CopyAssetsFiles.copyAssetsToDatabases(this, documentPath, "default.db");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // DBPATH is written by CooKaraCheckDBThread after it opens a database from the machine, so
        // a later start reopens that file; without it the bundled default.db is opened. Either way
        // the file goes into slot 0 only while dbHandlePos is still -1, because the static slots
        // survive a new activity in the same process.
        SharedPreferences sharedPreferences = getSharedPreferences("com.belnolia.cookaraclient1", Context.MODE_PRIVATE);
        String dbPath = sharedPreferences.getString("DBPATH", "");
        File file = new File(dbPath);
        if (file.exists()) {
            if (dbHandlePos == -1) {
                dbHandlePos++;
                dbHandle[dbHandlePos] = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            }
        } else {
            if (dbHandlePos == -1) {
                dbHandlePos++;
                dbHandle[dbHandlePos] = SQLiteDatabase.openDatabase(documentPath + "/" + "default.db", null, SQLiteDatabase.OPEN_READONLY);
            }
        }
        // check update
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checks for an app update every 10 s on its own thread. Only attempts made while
                // Wi-Fi is connected and answered with null count against the 50 retries; any
                // reply ends the loop. The request carries the package name without its fixed
                // prefix, lower-cased, and the installed version code.
                int retry = 50;
                while (retry > 0) {
                    try {
                        // check network connect
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if (networkInfo.isConnected()) {
                            PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(getPackageCodePath(), PackageManager.GET_ACTIVITIES);
                            String checkurl = "https://updates.example/update/checkupdate.php?prj=";
                            checkurl += packName.replace("com.belnolia.", "").toLowerCase();
                            String content = MUtils.sendHttpGet(checkurl + "&ver=" + packageInfo.versionCode, null);
                            if (content != null) {
                                String[] parts = content.split("#");
                                if (parts.length >= 5) {
                                    String newver = parts[4].trim();
                                    newver.substring(0, 11);
                                    newver.substring(15);
                                }
                                break;
                            }
                            retry--;
                        }
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        // Selects the song tab; as the first changeFragment call this shows the song fragment and
        // sets fragmentNow to it.
        SetChecked(SONG_FRAGMENT_INDEX);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: \u935b\u3126\u6e61");
        if (lock1.tryLock()) {
            if (dbHandlePos >= 0 && dbHandle[dbHandlePos] != null) {
                dbHandle[dbHandlePos].close();
                dbHandle[dbHandlePos] = SQLiteDatabase.openDatabase(Cookara.NowCooKaraDBFolder + File.separator + Cookara.DBNameForSong, null, SQLiteDatabase.OPEN_READONLY);
            }
            lock1.unlock();
        }
        super.onResume();
        // Polls once a second. Lyrics and the post-load queries run every tick while logged in.
        // Every 4th tick (about 4 s) it also fetches the badge count, song names and volumes, plus
        // record info when fragment 1 is showing. The connect icon updates every tick regardless
        // of login. This local queryCount is separate from the static one used by reqRecordInfo.
        // onPause ends the loop by clearing pollThread; each resume starts one again.
        pollThread = new Thread() {
            @Override
            public void run() {
                super.run();
                int queryCount = 0;
                while (pollThread == this) {
                    queryCount++;
                    if (Cookara.LoginStatus == 1) {
                        getLrc();
                        afterLoadDb();
                        if (queryCount % 4 == 0) {
                            GetProNum();
                            if (Constants.MUK_PLAT_STATUS.equals("Playing") || Constants.MUK_PLAT_STATUS.equals("Pause")) {
                                GetSingerNameAndSongName();
                                // Devices with "MK8168" have their levels queried first and read
                                // back 100 ms later; other devices read back after 10 ms with no
                                // query here.
                                if (DB_VERSION.contains("MK8168")) {
                                    CooKaraClientLib.QueryVolInfo();
                                    mHandler.sendEmptyMessageDelayed(MSG_PLAY_VOLUME, 100);
                                } else {
                                    mHandler.sendEmptyMessageDelayed(MSG_PLAY_VOLUME, 10);
                                }
                            }
                            if (fragmentNow == RECORD_FRAGMENT_NUM) {
                                reqRecordInfo();
                            }
                        }
                    }
                    showConnect();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        pollThread.start();
        // The registration from onCreate normally still holds, so this registers only if it was
        // dropped.
        if (EventBus.getDefault().isRegistered(this)) {
        } else {
            EventBus.getDefault().register(this);
        }
        // Schedules the blink timer only once per activity; later resumes find timerTaskImage
        // already set.
        timerImageChangeColor();
        //监听Home Btn
        mHomeListen.startListen();
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart: \u935b\u3126\u6e61");
        // Re-enables the loops that RunFlag controls before the activity becomes visible.
        RunFlag = true;
        super.onStart();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause: \u935b\u3126\u6e61");
        super.onPause();
        // Clearing pollThread ends the current poll loop after its one-second sleep; the next
        // resume starts a new one.
        pollThread = null;
        //不再监听Home Btn
        mHomeListen.stopListen();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop: \u935b\u3126\u6e61");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // RunFlag false lets the database, connection and Wi-Fi scan loops finish. Joining the
        // database thread waits for it to close both database slots before the network layer is
        // paused, and the process then exits.
        RunFlag = false;
        unRegister();
        try {
            cookaraCheckDBThread.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        CooKaraClientLib.NetWorkPause();
        EventBus.getDefault().unregister(this);
        if (timerImge != null) {
            timerImge.cancel();
            timerTaskImage = null;
            timerImge = null;
        }
        Log.i(TAG, "onDestroy: \u935b\u3126\u6e61");
        super.onDestroy();
        finish();
        System.exit(0);
    }

    /**
     * Registers the Wi-Fi receiver, finds the settings views, applies the saved user colour
     * (colorAccent when none is stored) to the title bars and ripples, builds the playback popup
     * and wires the settings actions. Runs from onCreate before the theme and database set-up.
     */
    public void initView() {
        register();
        initWifiManager();
        YouTubeSearchFlag = SharedPreferencesUtils.getParamYouTubeSearch(this);
        int color = SharedPreferencesUtils.getParamUserDefineColor(this, this.getResources().getColor(R.color.colorAccent));
        textView_bagde.setTextColor(Color.WHITE);
        switch_YTBSearch = (Switch) findViewById(R.id.switch_YTBSearch);
        textView_youtubeSearch = (TextView) this.findViewById(R.id.moreset).findViewById(R.id.textView_youtubeSearch);
        textView_connect_name = (TextView) this.findViewById(R.id.textView_connect_name2);
        textView_connect_ip = (TextView) this.findViewById(R.id.textView_connect_ip2);
        textView_version = (TextView) this.findViewById(R.id.textView_version2);
        try {
            PackageManager pm = getPackageManager();
            // Shows the installed versionName in the settings; a missing package is only printed.
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            textView_version.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appBarLayoutSettingMiddle = (RelativeLayout) this.findViewById(R.id.appBarLayoutSettingMiddle);
        appBarLayoutSetting = (LinearLayout) this.findViewById(R.id.appBarLayoutSetting);
        setting_layout_play = (RelativeLayout) this.findViewById(R.id.setting_layout_play);
        layoutScan = (LinearLayout) this.findViewById(R.id.moreset).findViewById(R.id.layoutScan);
        Layout_scanQrCode = (LinearLayout) this.findViewById(R.id.moreset).findViewById(R.id.Layout_scanQrCode);
        textViewScanQR = (TextView) this.findViewById(R.id.moreset).findViewById(R.id.textViewScanQR);
        layout_ScanYTB1 = (LinearLayout) this.findViewById(R.id.moreset).findViewById(R.id.layout_ScanYTB1);
        rela_setting1 = (RelativeLayout) this.findViewById(R.id.rela_setting1);
        rela_setting2 = (RelativeLayout) this.findViewById(R.id.rela_setting2);
        rela_setting3 = (RelativeLayout) this.findViewById(R.id.rela_setting3);
        imageViewCD = (RippleImageView) this.findViewById(R.id.imageViewCD);
        imageViewNext = (RippleImageView) this.findViewById(R.id.imageViewNext);
        imageViewKeyBoard = (RippleImageView) this.findViewById(R.id.imageViewKeyboard);
        StatusBarUtils.RippleView(imageViewCD, this);
        StatusBarUtils.RippleView(imageViewNext, this);
        StatusBarUtils.RippleView(imageViewKeyBoard, this);
        viewlist.add(imageViewCD);
        viewlist.add(imageViewNext);
        viewlist.add(imageViewKeyBoard);
        appBarLayoutUp.setBackgroundColor(color);
        appBarTitle.setBackgroundColor(color);
        rippleList = new RippleList(viewlist, this);
        rippleList.setColor(color);
        rippleList.setRelativeLayout(rela_setting1, color);
        rippleList.setRelativeLayout(rela_setting2, color);
        rippleList.setRelativeLayout(rela_setting3, color);
        textViewScan = (TextView) this.findViewById(R.id.moreset).findViewById(R.id.textViewScan);
        initializeSetting_Play();
        picker = (ColorPicker) findViewById(R.id.picker);
        // Each colour-wheel change is posted 300 ms later as MSG_CUSTOM_COLOR_CHANGE, so the
        // recolouring runs on the main thread after the picker callback returns.
        picker.setOnColorChangedListener(newColor -> {
            Message message = mHandler.obtainMessage();
            message.what = MSG_CUSTOM_COLOR_CHANGE;
            message.obj = newColor;
            mHandler.sendMessageDelayed(message, 300);
        });
        //切歌触发动作
        imageViewNext.setOnClickListener(v -> {
            // The scale animation plays on every tap, but NextSong is sent only when more than 800
            // ms have passed since the last accepted press of any debounced button.
            Animation myScale = AnimationUtils.loadAnimation(MainActivity.this, R.anim.scale_imagebtn);
            imageViewNext.startAnimation(myScale);
            long CurTime = System.currentTimeMillis();
            if (CurTime - CurClickTime > ClickInterval) {
                CooKaraClientLib.NextSong();
                CurClickTime = CurTime;
            }
        });
        imageViewKeyBoard.setOnClickListener(v -> {
            Animation myScale = AnimationUtils.loadAnimation(MainActivity.this, R.anim.scale_imagebtn);
            imageViewKeyBoard.startAnimation(myScale);
            showRemoteSetting();
        });
        textViewScan.setOnClickListener(v -> {
            // The server list opens only when the state machine is idle at status 4; otherwise a
            // wait hint is shown. showIPServiceAlert only builds the dialog, so this handler shows
            // it.
            if (NextStatus != 4) {
                ToastUtils.showtoast(MainActivity.this, getResources().getString(R.string.waithint));
            } else {
                List<ServerInformation> serverIPInfo = new ArrayList<>();
                int ipServerCount = CooKaraClientLib.GetCooKaraServerCount();
                for (int i = 0; i < ipServerCount; i++) {
                    String IP = CooKaraClientLib.GetCooKaraServerIPByIndex(i);
                    String Name = CooKaraClientLib.GetCooKaraServerNameByIndex(i);
                    serverIPInfo.add(new ServerInformation(Name, IP));
                }
                showIPServiceAlert(serverIPInfo, 1);
                ipListsDialog.show();
            }
        });
        layoutScan.setOnClickListener(v -> {
            if (NextStatus != 4) {
                ToastUtils.showtoast(MainActivity.this, getResources().getString(R.string.waithint));
            } else {
                List<ServerInformation> serverIPInfo = new ArrayList<>();
                int ipServerCount = CooKaraClientLib.GetCooKaraServerCount();
                for (int i = 0; i < ipServerCount; i++) {
                    String IP = CooKaraClientLib.GetCooKaraServerIPByIndex(i);
                    String Name = CooKaraClientLib.GetCooKaraServerNameByIndex(i);
                    serverIPInfo.add(new ServerInformation(Name, IP));
                }
                showIPServiceAlert(serverIPInfo, 1);
                ipListsDialog.show();
            }
        });
        // Opens the YouTube search with an empty query, while the title-bar icon passes "Music
        // Video".
        layout_ScanYTB1.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, YoutubeSearchActivity.class);
            intent.putExtra("key", "");
            startActivity(intent);
        });
        if (YouTubeSearchFlag == 0) {
            switch_YTBSearch.setChecked(false);
        } else {
            switch_YTBSearch.setChecked(true);
        }
        // The switch saves 1 or 0 as the YouTube search preference and mirrors it in the static
        // YouTubeSearchFlag.
        switch_YTBSearch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                YouTubeSearchFlag = 1;
                SharedPreferencesUtils.setParamYouTubeSearch(MainActivity.this, 1);
            } else {
                YouTubeSearchFlag = 0;
                SharedPreferencesUtils.setParamYouTubeSearch(MainActivity.this, 0);
            }
        });
        //二维码扫描
        textViewScanQR.setOnClickListener(v -> startActivityForResult(new Intent(MainActivity.this, ScannerActivity.class), 1));
        Layout_scanQrCode.setOnClickListener(v -> startActivityForResult(new Intent(MainActivity.this, ScannerActivity.class), 1));
        //语言切换相关
        String[] lanNames = {getString(R.string.lan_en), getString(R.string.lan_es)};
        String[] locales = new String[]{"en", "es"};
        this.findViewById(R.id.layoutSelLan).setOnClickListener(view -> {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            String currLan = sp.getString("language", "");
            int chooseItem = 0;
            if (!currLan.equals(locales[0])) {
                chooseItem = 1;
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setIcon(R.mipmap.ic_launcher);
            // Set the dialog title
            alertDialog.setTitle(R.string.LanguageAlertTitle);
            alertDialog.setSingleChoiceItems(lanNames, chooseItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("language", locales[which]);
                    editor.commit();
                    restartApplication();
                }
            });

            alertDialog.show();
        });
    }

    /**
     * Schedules MainActivity to start again 1 ms later through AlarmManager with elapsed-realtime
     * timing, then ends the process, so the next onCreate starts with the new language preference.
     */
    private void restartApplication() {
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent restartIntent = PendingIntent.getActivity(this
                , 123456, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1, restartIntent);
        System.exit(0);
    }

    /**
     * Stores "en" when no language was chosen yet, then sets that locale on the resources'
     * configuration; it must run before layouts inflate for them to use it.
     */
    public void changeAppLanguage() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String currLan = sp.getString("language", "");
        if (currLan == null || "".equals(currLan)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("language", "en");
            editor.commit();
            currLan = "en";
            Log.i(TAG, "set default lan en");
        }
        // 本地语言设置
        Locale myLocale = new Locale(currLan);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Builds the full-screen playback popup once: a lyric list of 6 rows, three level sliders, key
     * and tempo steppers, transport buttons and the title bar. Every level, key or tempo change
     * sets skipPlayInfoUpdate, and every button press is limited by the shared 800 ms click
     * interval.
     */
    private void initializeSetting_Play() {
        LayoutInflater inflater = getLayoutInflater();
        popView = inflater.inflate(R.layout.layout_play, null);
        popupWindowPlay = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindowPlay.setTouchable(true);
        popupWindowPlay.setBackgroundDrawable(new BitmapDrawable());
        popupWindowPlay.setOutsideTouchable(true);
        currentColor = getResources().getColor(R.color.darkStyle_TextColor);
        // load image
        imageBg = (ImageView) popView.findViewById(R.id.imageBg);
        lyricnum = 0;
        lyricScrolledListView = (VerticalScrolledListview) popView.findViewById(R.id.lyricScroll);
        lyricScrolledListView.initScrollView(6);
        layout = (RelativeLayout) popView.findViewById(R.id.setting_layout_play);
        SeekBar_Vol = (VerticalSeekBar) popView.findViewById(R.id.vSeekBarMusic);
        // Fills the sliders from the library's current values, ignoring readings outside 0..100 so
        // a slider keeps its default.
        if (SeekBar_Vol != null) {
            int Value = CooKaraClientLib.GetVolume();
            if (Value >= 0 & Value <= 100)
                SeekBar_Vol.setProgress(Value);
        }
        SeekBar_Mic = (VerticalSeekBar) popView.findViewById(R.id.vSeekBarMic);
        if (SeekBar_Mic != null) {
            int Value;
            if (DB_VERSION.contains("MK8168")) {
                Value = CooKaraClientLib.GetMic3Volume();
            } else {
                Value = CooKaraClientLib.GetMic1Volume();
            }
            if (Value >= 0 & Value <= 100)
                SeekBar_Mic.setProgress(Value);
        }
        SeekBar_Echo = (VerticalSeekBar) popView.findViewById(R.id.vSeekBarEcho);
        if (SeekBar_Echo != null) {
            int Value = CooKaraClientLib.GetEcho();
            if (Value <= 100 & Value >= 0)
                SeekBar_Echo.setProgress(Value);
        }
        // A level is sent only when a drag ends, not while the thumb moves.
        SeekBar_Vol.setOnTouchListener(new VerticalSeekBar.OnTouchListener() {
            @Override
            public void startMove() {
            }

            @Override
            public void move() {
            }

            @Override
            public void endMove() {
                Log.e(TAG, "set music volume " + SeekBar_Vol.getProgress());
                CooKaraClientLib.SetVolume(SeekBar_Vol.getProgress());
                SeekBar_Vol.setProgress(SeekBar_Vol.getProgress());
                if (skipPlayInfoUpdate == 0) {
                    skipPlayInfoUpdate = 1;
                }
            }
        });
        SeekBar_Mic.setOnTouchListener(new VerticalSeekBar.OnTouchListener() {
            @Override
            public void startMove() {
            }

            @Override
            public void move() {
            }

            @Override
            public void endMove() {
                Log.i(TAG, "set mic volume " + SeekBar_Mic.getProgress());
                // On "MK8168" devices the mic slider drives wireless mic 1, elsewhere mic 1.
                if (DB_VERSION.contains("MK8168")) {
                    CooKaraClientLib.SetWireLessMic1Volume(SeekBar_Mic.getProgress());
                } else {
                    CooKaraClientLib.SetMic1Volume(SeekBar_Mic.getProgress());
                }
                SeekBar_Mic.setProgress(SeekBar_Mic.getProgress());
                if (skipPlayInfoUpdate == 0) {
                    skipPlayInfoUpdate = 1;
                }
            }
        });
        SeekBar_Echo.setOnTouchListener(new VerticalSeekBar.OnTouchListener() {
            @Override
            public void startMove() {
            }

            @Override
            public void move() {
            }

            @Override
            public void endMove() {
                Log.i(TAG, "set mic echo " + SeekBar_Echo.getProgress());
                CooKaraClientLib.SetEcho(SeekBar_Echo.getProgress());
                SeekBar_Echo.setProgress(SeekBar_Echo.getProgress());
                if (skipPlayInfoUpdate == 0) {
                    skipPlayInfoUpdate = 1;
                }
            }
        });
        tvPorKey = (Button) popView.findViewById(R.id.tvPorKey);
        // Reset: "MK8168" devices receive 50, the middle of their 0 to 100 scale, others 0; in
        // both cases the label shows 0.
        tvPorKey.setOnClickListener(v -> {
            long CurTime = System.currentTimeMillis();
            if (CurTime - CurClickTime < ClickInterval)
                return;
            if (DB_VERSION.contains("MK8168")) {
                CooKaraClientLib.SetKey(50);
            } else {
                CooKaraClientLib.SetKey(0);
            }
            CurrentKey = 0;
            tvPorKey.setText("" + CurrentKey);
            CurClickTime = CurTime;
            if (skipPlayInfoUpdate == 0) {
                skipPlayInfoUpdate = 1;
            }
        });
        tvPorKeyDown = (RippleImageView) popView.findViewById(R.id.tvPorKeyDown);
        // On "MK8168" devices the current 0 to 100 value steps down by 10 and the label shows
        // value / 8 - 6: from 50 the new value 40 shows 40 / 8 - 6 = -1. Elsewhere each press
        // sends -1 while CurrentKey counts down to -6, after which presses send nothing.
        tvPorKeyDown.setOnClickListener(v -> {
            long CurTime = System.currentTimeMillis();
            if (CurTime - CurClickTime < ClickInterval)
                return;
            if (DB_VERSION.contains("MK8168")) {
                int initValue = CooKaraClientLib.GetKey();
                CooKaraClientLib.SetKey(getTempoAndKey(initValue, -1));
                int key = getTempoAndKey(initValue, -1) / 8 - 6;
                tvPorKey.setText("" + key);
            } else {
                if (CurrentKey > -6) {
                    CurrentKey--;
                    CooKaraClientLib.SetKey(-1);
                } else {
                    CurrentKey = -6;
                }
                tvPorKey.setText("" + CurrentKey);
            }
            CurClickTime = CurTime;
            if (skipPlayInfoUpdate == 0) {
                skipPlayInfoUpdate = 1;
            }
        });
        tvPorKeyUp = (RippleImageView) popView.findViewById(R.id.tvPorKeyUp);
        // Mirror of key down: from 50 the new value 60 shows 60 / 8 - 6 = 1, and 100 shows 100 / 8
        // - 6 = 6. Elsewhere +1 is sent until CurrentKey reaches 6.
        tvPorKeyUp.setOnClickListener(v -> {
            long CurTime = System.currentTimeMillis();
            if (CurTime - CurClickTime < ClickInterval)
                return;
            if (DB_VERSION.contains("MK8168")) {
                int initValue = CooKaraClientLib.GetKey();
                CooKaraClientLib.SetKey(getTempoAndKey(initValue, +1));
                int key = getTempoAndKey(initValue, 1) / 8 - 6;
                tvPorKey.setText("" + key);
            } else {
                if (CurrentKey < 6) {
                    CurrentKey++;
                    CooKaraClientLib.SetKey(1);
                } else {
                    CurrentKey = 6;
                }
                tvPorKey.setText("" + CurrentKey);
            }
            CurClickTime = CurTime;
            if (skipPlayInfoUpdate == 0) {
                skipPlayInfoUpdate = 1;
            }
        });
        tvPorTempo = (Button) popView.findViewById(R.id.tvPorTempo);
        // Same reset rule as the key button, applied through SetTempo.
        tvPorTempo.setOnClickListener(v -> {
            long CurTime = System.currentTimeMillis();
            if (CurTime - CurClickTime < ClickInterval)
                return;
            if (DB_VERSION.contains("MK8168")) {
                CooKaraClientLib.SetTempo(50);
            } else {
                CooKaraClientLib.SetTempo(0);
            }
            CurrentTempo = 0;
            tvPorTempo.setText("" + CurrentTempo);
            CurClickTime = CurTime;
            if (skipPlayInfoUpdate == 0) {
                skipPlayInfoUpdate = 1;
            }
        });
        tvPorTempoDown = (RippleImageView) popView.findViewById(R.id.tvPorTempoDown);
        // Same stepping as the key buttons, applied to tempo: on "MK8168" devices 10 steps on the
        // 0 to 100 scale, elsewhere -1 per press until CurrentTempo reaches -6.
        tvPorTempoDown.setOnClickListener(v -> {
            long CurTime = System.currentTimeMillis();
            if (CurTime - CurClickTime < ClickInterval)
                return;
            if (DB_VERSION.contains("MK8168")) {
                int tempo = CooKaraClientLib.GetTempo();
                CooKaraClientLib.SetTempo(getTempoAndKey(tempo, -1));
                int shownTempo = getTempoAndKey(tempo, -1) / 8 - 6;
                tvPorTempo.setText("" + shownTempo);
            } else {
                if (CurrentTempo > -6) {
                    CurrentTempo--;
                    CooKaraClientLib.SetTempo(-1);
                } else {
                    CurrentTempo = -6;
                }
                tvPorTempo.setText("" + CurrentTempo);
            }
            CurClickTime = CurTime;
            if (skipPlayInfoUpdate == 0) {
                skipPlayInfoUpdate = 1;
            }
        });
        tvPorTempoUp = (RippleImageView) popView.findViewById(R.id.tvPorTempoUp);
        tvPorTempoUp.setOnClickListener(v -> {
            long CurTime = System.currentTimeMillis();
            if (CurTime - CurClickTime < ClickInterval)
                return;
            if (DB_VERSION.contains("MK8168")) {
                int initTempoValue = CooKaraClientLib.GetTempo();
                CooKaraClientLib.SetTempo(getTempoAndKey(initTempoValue, 1));
                int shownTempo = getTempoAndKey(initTempoValue, 1) / 8 - 6;
                tvPorTempo.setText("" + shownTempo);
            } else {
                if (CurrentTempo < 6) {
                    CurrentTempo++;
                    CooKaraClientLib.SetTempo(1);
                } else {
                    CurrentTempo = 6;
                }
                tvPorTempo.setText("" + CurrentTempo);
            }
            CurClickTime = CurTime;
            if (skipPlayInfoUpdate == 0) {
                skipPlayInfoUpdate = 1;
            }
        });
        // Both steppers start at 0 until getController_Play or a poll refresh reads the machine's
        // values.
        CurrentKey = 0;
        tvPorKey.setText("" + CurrentKey);
        CurrentTempo = 0;
        tvPorTempo.setText("" + CurrentTempo);
        tvPorSkip = (Button) popView.findViewById(R.id.tvPorSkip);
        tvPorSkip.setOnClickListener(v -> {
            long CurTime = System.currentTimeMillis();
            if (CurTime - CurClickTime > ClickInterval) {
                CooKaraClientLib.Skip();
                CurClickTime = CurTime;
                Log.i(TAG, "onClick: Skip");
            }
        });
        tvPorMelody = (Button) popView.findViewById(R.id.tvPorMelody);
        // Sends SetVocal(1) on each accepted press.
        tvPorMelody.setOnClickListener(v -> {
            long CurTime = System.currentTimeMillis();
            if (CurTime - CurClickTime > ClickInterval) {
                CooKaraClientLib.SetVocal(1);
                CurClickTime = CurTime;
            }
        });
        buttonPlayPause = (RippleImageView) popView.findViewById(R.id.playpausebutton);
        // The icon flips from the stored state before Pause is sent: Playing shows the play icon,
        // Pause the pause icon, and any other state leaves it as it is.
        buttonPlayPause.setOnClickListener(v -> {
            long CurTime = System.currentTimeMillis();
            if (CurTime - CurClickTime > ClickInterval) {
                Log.i(TAG, "set play pause : " + Constants.MUK_PLAT_STATUS);
                if (Constants.MUK_PLAT_STATUS.equals("Playing")) {
                    buttonPlayPause.setImageResource(R.drawable.icon_play);
                } else if (Constants.MUK_PLAT_STATUS.equals("Pause")) {
                    buttonPlayPause.setImageResource(R.drawable.icon_pause);
                }
                CooKaraClientLib.Pause();
                CurClickTime = CurTime;
            }
        });
        buttonStop = (RippleImageView) popView.findViewById(R.id.stopbutton);
        buttonStop.setOnClickListener(v -> {
            long CurTime = System.currentTimeMillis();
            if (CurTime - CurClickTime > ClickInterval) {
                CooKaraClientLib.Stop();
                CurClickTime = CurTime;
            }
        });
        buttonNext = (RippleImageView) popView.findViewById(R.id.nextbutton);
        buttonNext.setOnClickListener(v -> {
            long CurTime = System.currentTimeMillis();
            if (CurTime - CurClickTime > ClickInterval) {
                CooKaraClientLib.NextSong();
                CurClickTime = CurTime;
            }
        });
        textView_SongName = (TextView) popView.findViewById(R.id.textView_SongName);
        imageView_back = (ImageView) popView.findViewById(R.id.imageView_back);
        layoutTitle = (LinearLayout) popView.findViewById(R.id.layoutTitle);
        loadBackgroundPhoto_Play();
        // The back arrow closes the popup and clears playDialogIsShow, which also stops the banner
        // cycle at its next step.
        imageView_back.setOnClickListener(v -> {
            popupWindowPlay.dismiss(); //点击箭头，退出pop页面
            playDialogIsShow = false;
        });
        RippleList.setLinearLayout(this, layoutTitle, 1);
        getController_Play();
    }

    /**
     * Refreshes the popup controls from the library's current values with the same range checks as
     * MSG_PLAY_VOLUME, and tints the sliders and the four button backgrounds with the user colour
     * (1 when none is stored). The button backgrounds must be GradientDrawable instances, or the
     * casts throw ClassCastException.
     */
    private void getController_Play() {
        int DayNight = SharedPreferencesUtils.getParamDarkorNight(MainActivity.this, 1);
        int color = SharedPreferencesUtils.getParamUserDefineColor(MainActivity.this, 1);
        int Value = CooKaraClientLib.GetVolume();
        int micVolume;
        SeekBar_Vol.setSeekBarProgressColor(color);
        if (Value >= 0 & Value <= 100)
            SeekBar_Vol.setProgress(Value);
        if (DB_VERSION.contains("MK8168")) {
            micVolume = CooKaraClientLib.GetMic3Volume();
        } else {
            micVolume = CooKaraClientLib.GetMic1Volume();
        }
        SeekBar_Mic.setSeekBarProgressColor(color);
        if (micVolume >= 0 & micVolume <= 100)
            SeekBar_Mic.setProgress(micVolume);
        Value = CooKaraClientLib.GetEcho();
        SeekBar_Echo.setSeekBarProgressColor(color);
        if (Value <= 100 & Value >= 0)
            SeekBar_Echo.setProgress(Value);
        Value = CooKaraClientLib.GetKey();
        if (Value >= -6 & Value <= 6) {
            CurrentKey = Value;
            tvPorKey.setText("" + CurrentKey);
        }
        Value = CooKaraClientLib.GetTempo();
        if (Value >= 800 && Value <= 1200) {
            CurrentTempo = (1000 - Value) / 33;
            tvPorTempo.setText(CurrentTempo + "");
        }
        GradientDrawable keyBackground = (GradientDrawable) tvPorKey.getBackground();
        keyBackground.setColor(color);
        tvPorKey.setBackground(keyBackground);
        GradientDrawable tempoBackground = (GradientDrawable) tvPorTempo.getBackground();
        tempoBackground.setColor(color);
        tvPorTempo.setBackground(tempoBackground);
        GradientDrawable skipBackground = (GradientDrawable) tvPorSkip.getBackground();
        skipBackground.setColor(color);
        tvPorSkip.setBackground(skipBackground);
        GradientDrawable melodyBackground = (GradientDrawable) tvPorMelody.getBackground();
        melodyBackground.setColor(color);
        tvPorMelody.setBackground(melodyBackground);
    }

    /**
     * Sets the popup background and lyric colour for the theme: DayOrNight 1 gives bg01 and any
     * other value bg02. The popup title bar always takes the user colour.
     */
    private void loadBackgroundPhoto_Play() {
        //加载背景图片
        int color = SharedPreferencesUtils.getParamUserDefineColor(this, 1);
        if (DayOrNight == 1) {
            layout.setBackground(getResources().getDrawable(R.drawable.bg01));
            currentColor = getResources().getColor(R.color.lrcTextColor);
            layoutTitle.setBackgroundColor(color);
        } else {
            layout.setBackground(getResources().getDrawable(R.drawable.bg02));
            currentColor = getResources().getColor(R.color.night_SongTextColor);
            layoutTitle.setBackgroundColor(color);
        }
    }

    /**
     * Builds a measure spec from a layout size: WRAP_CONTENT becomes UNSPECIFIED, any other value
     * EXACTLY with the size bits of the given value.
     */
    private int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    /**
     * Shifts the six-digit song number one place left and appends the digit, so "000012" plus "3"
     * becomes "000123" and the leftmost digit drops off, then looks the new number up.
     */
    private void ChangeTextNumber(String digit) {
        String songIndex = text_SongNumber.getText().toString();
        songIndex = songIndex.substring(1) + digit;
        text_SongNumber.setText(songIndex);
        SearchSongName(songIndex);
    }

    /**
     * Looks the number up in TableSong of the current database; "000123" is parsed as 123. The
     * name of the last matching row is shown, and an empty name, which brings up the hint, when
     * none match. With no database open it returns and leaves the name unchanged.
     */
    private void SearchSongName(String SongIndex) {
        if (dbHandlePos < 0)
            return;
        if (dbHandle[dbHandlePos] == null)
            return;
        int index = Integer.parseInt(SongIndex);
        Cursor cursor = dbHandle[dbHandlePos].rawQuery("SELECT * FROM TableSong WHERE SongIndex=" + index, null);
        String SongName = "";
        while (cursor.moveToNext()) {
            SongName = cursor.getString(cursor.getColumnIndex("SongName"));
        }
        cursor.close();
        text_SongName.setText(SongName);
    }

    private void clearNumberSong() {
        text_SongNumber.setText("000000");
        text_SongName.setText("");
    }

    /**
     * Copies the keyed number and name into the overlay, measures the overlay's screen position on
     * first use and flies it off using the window size as the target.
     */
    private void anim_NumberSong_Init() {
        anmi_SongNumber.setText(text_SongNumber.getText().toString());
        anmi_SongName.setText(text_SongName.getText().toString());
        int color0 = SharedPreferencesUtils.getParamUserDefineColor(MainActivity.this, 0);
        anmi_SongNumber.setTextColor(color0);

        if (anmi_FromX == -1 || anmi_FromY == -1) {
            int [] location = new int[2];
            anmi_NumberLayout.getLocationOnScreen(location);
            anmi_FromX = location[0];
            anmi_FromY = location[1];
        }
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        int wndWdith = d.getWidth();
        int wndHeight = d.getHeight();

        anim_NumberSong_Start(anmi_NumberLayout, anmi_FromX, anmi_FromY, wndWdith, wndHeight);
    }

    /**
     * Moves the overlay from 240 px above its start to one window height above it and horizontally
     * to the window width while shrinking it to nothing, all together over 1200 ms.
     */
    private void anim_NumberSong_Start(LinearLayout layout, int fromX, int fromY, int width, int height) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(layout, View.ALPHA, 1.f, 0.f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(layout, "translationY", fromY - 240, fromY - height);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(layout, "translationX", fromX, width);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(layout, "scaleY", 1.f, 0.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(layout, "scaleX", 1.f, 0.0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translationY, translationX, scaleY, scaleX);
        set.setDuration(1200);
        set.start();
    }

    /**
     * Opens a new numeric keypad popup below the title bar on every call, sized to the fragment
     * area's current height; its background follows the theme and a touch outside dismisses it.
     */
    private void showRemoteSetting() {
        FrameLayout fragmentLayout = (FrameLayout) findViewById(R.id.fragmentlayout);
        int h = fragmentLayout.getHeight();
        Log.i(TAG, "showRemoteSetting pop height : " + fragmentLayout.getHeight());
        LayoutInflater layoutInflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.remote_setting, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, h, false);
        mPopupWindow.setOutsideTouchable(true);  //触摸popupwindow外部，popupwindow消失
        mPopupWindow.setFocusable(true);        //get the focus
        if (DayOrNight == 1) {
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffebebeb));
        } else if (DayOrNight == 2) {
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xff404040));
        }
        mPopupWindow.setAnimationStyle(R.style.anim_photo_select);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        int color0 = SharedPreferencesUtils.getParamUserDefineColor(MainActivity.this, 0);
        text_SongNumber = (TextView) view.findViewById(R.id.numberSong);
        text_SongNumber.setText("000000");
        text_SongNumber.setTextColor(color0);
        text_SongName = (TextView) view.findViewById(R.id.numberName);
        text_SongName.setText("");
        SpannableString s = new SpannableString(getResources().getString(R.string.error_input));
        s.setSpan(new AbsoluteSizeSpan(18, true), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text_SongName.setHint(new SpannedString(s));
        buttonNum1 = (Button) view.findViewById(R.id.number1);
        buttonNum1.setOnClickListener(v -> ChangeTextNumber("1"));
        buttonNum2 = (Button) view.findViewById(R.id.number2);
        buttonNum2.setOnClickListener(v -> ChangeTextNumber("2"));
        buttonNum3 = (Button) view.findViewById(R.id.number3);
        buttonNum3.setOnClickListener(v -> ChangeTextNumber("3"));
        buttonNum4 = (Button) view.findViewById(R.id.number4);
        buttonNum4.setOnClickListener(v -> ChangeTextNumber("4"));
        buttonNum5 = (Button) view.findViewById(R.id.number5);
        buttonNum5.setOnClickListener(v -> ChangeTextNumber("5"));
        buttonNum6 = (Button) view.findViewById(R.id.number6);
        buttonNum6.setOnClickListener(v -> ChangeTextNumber("6"));
        buttonNum7 = (Button) view.findViewById(R.id.number7);
        buttonNum7.setOnClickListener(v -> ChangeTextNumber("7"));
        buttonNum8 = (Button) view.findViewById(R.id.number8);
        buttonNum8.setOnClickListener(v -> ChangeTextNumber("8"));
        buttonNum9 = (Button) view.findViewById(R.id.number9);
        buttonNum9.setOnClickListener(v -> ChangeTextNumber("9"));
        buttonNum0 = (Button) view.findViewById(R.id.number0);
        buttonNum0.setOnClickListener(v -> ChangeTextNumber("0"));
        buttonNumCancel = (Button) view.findViewById(R.id.numberCancel);
        buttonNumCancel.setOnClickListener(v -> clearNumberSong());
        buttonNumDelete = (Button) view.findViewById(R.id.numberDelete);//删除最后一个字符
        buttonNumDelete.setOnClickListener(v -> {
            // Drops the last digit and pads a 0 on the left: "000123" becomes "000012".
            String songIndex = text_SongNumber.getText().toString();
            int length = songIndex.length();
            songIndex = songIndex.substring(0, length - 1);
            songIndex = "0" + songIndex;
            text_SongNumber.setText(songIndex);
            SearchSongName(songIndex);
        });
        buttonNumRes = (Button) view.findViewById(R.id.numberRes);
        buttonNumRes.setTextColor(color0);
        buttonNumRes.setOnClickListener(v -> {
            // Reserve requires a login and a resolved song name; the order carries the six-digit
            // number and the current second from Constants.getCurrentSecond, after which the
            // overlay animation plays.
            if (Cookara.LoginStatus == 0) {
                ToastUtils.showtoast(MainActivity.this, getResources().getString(R.string.needconnecthint));
                return;
            }
            if (text_SongName.getText().toString().length() == 0) {
                ToastUtils.showtoast(MainActivity.this, getResources().getString(R.string.error_input2));
            } else {
                int timeStamp = Constants.getCurrentSecond();
                CooKaraClientLib.AddOrder(text_SongNumber.getText().toString(), "" + timeStamp);
                anim_NumberSong_Init();
            }
        });
        buttonNumPlay = (Button) view.findViewById(R.id.numberPlay);
        buttonNumPlay.setTextColor(color0);
        buttonNumPlay.setOnClickListener(v -> {
            // Play now has the same checks as reserve and sends the number through PlayEx without
            // animation.
            if (Cookara.LoginStatus == 0) {
                ToastUtils.showtoast(MainActivity.this, getResources().getString(R.string.needconnecthint));
                return;
            }
            if (text_SongName.getText().toString().length() == 0) {
                ToastUtils.showtoast(MainActivity.this, getResources().getString(R.string.error_input2));
            } else {
                CooKaraClientLib.PlayEx(text_SongNumber.getText().toString());
            }
        });
        anmi_NumberLayout = (LinearLayout) view.findViewById(R.id.anim_SongInfo);
        // -1 marks the overlay position as not measured for this keypad instance.
        anmi_FromX = -1;
        anmi_FromY = -1;
        anmi_SongNumber = (TextView) view.findViewById(R.id.anim_numberSong);
        anmi_SongName = (TextView) view.findViewById(R.id.anim_numberName);
        mPopupWindow.showAsDropDown(appBarLayoutUp);
    }

    /**
     * Called once per poll tick from the poll thread and switches to the UI thread. Status 4 with
     * a login shows the connected icon, status 5 the disconnected icon, and any other combination
     * steps through three searching frames, one per tick.
     */
    private void showConnect() {
        try {
            runOnUiThread(() -> {
                if (NextStatus == 4 && Cookara.LoginStatus == 1) {
                    imageViewConnect.setImageResource(R.drawable.icon_connected);
                } else if (NextStatus == 5) {
                    imageViewConnect.setImageResource(R.drawable.icon_disconnect);
                } else {
                    connectStatus++;
                    if (connectStatus == 1) {
                        imageViewConnect.setImageResource(R.drawable.icon_connect1);
                    } else if (connectStatus == 2) {
                        imageViewConnect.setImageResource(R.drawable.icon_connect2);
                    } else if (connectStatus == 3) {
                        imageViewConnect.setImageResource(R.drawable.icon_connect3);
                        connectStatus = 0;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread each poll tick while logged in. While playing or paused it fetches up
     * to 4 new lyric lines from lyricnum on, stopping at the first empty string, so the list grows
     * by at most 4 lines per second; otherwise it clears the lyric state and blanks the song and
     * lyric text.
     */
    private void getLrc() {
        try {
            runOnUiThread(() -> {
                if (Constants.MUK_PLAT_STATUS.equals("Playing") || Constants.MUK_PLAT_STATUS.equals("Pause")) {
                    for (int i = 0; i < 4; i++) {
                        String value = CooKaraClientLib.GetLyricString(lyricnum);
                        if (value.length() > 0) {
                            textView_playingLyric.setText(value);
                            lyricScrolledListView.addScrollView(value);
                        } else {
                            break;
                        }
                        lyricnum++;
                    }
                } else {
                    lyricnum = 0;
                    lyricScrolledListView.clearScrollView();
                    textView_playingSongName.setText(" ");
                    textView_playingLyric.setText(" ");
                    textView_SongName.setText(" ");
                }
            });    //在这里执行相关ui操作，系统已经自动帮我们把这个线程的操作放在主线程中了
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the sixteen preset swatches: a tap saves its index, posts its colour as
     * MSG_COLOR_CHANGE 300 ms later and marks it selected. The saved index is marked at start, and
     * -1 from a wheel colour marks none.
     */
    private void initColorSelector() {
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.moreset).findViewById(R.id.horizontalScrollView);
        TextView textViewColorMore = (TextView) findViewById(R.id.moreset).findViewById(R.id.textViewColorMore);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        for (int i = 0; i < colorSelectViews.length; i++) {
            final int index = i;
            colorSelectViews[index] = (ColorSelectView) findViewById(colorSelectIDs[index]);
            colorSelectViews[index].setOnClickListener(v -> {
                Message message = mHandler.obtainMessage();
                SharedPreferencesUtils.setParamUserImageSelectBlockColor(MainActivity.this, index);
                message.what = MSG_COLOR_CHANGE;
                message.obj = colorSelectViews[index].getBgColor();
                mHandler.sendMessageDelayed(message, 300);
                setSelect(index);
            });
        }
        setSelect(SharedPreferencesUtils.getParamUserImageSelectBlockColor(this));
        ImageView imageView_hideColor = (ImageView) findViewById(R.id.moreset).findViewById(R.id.imageView_hideColor);
        RelativeLayout layout_colorSelector = (RelativeLayout) findViewById(R.id.moreset).findViewById(R.id.layout_colorSelector);
        textViewColorMore.setOnClickListener(view -> layout_colorSelector.setVisibility(View.VISIBLE));
        imageView_hideColor.setOnClickListener(view -> layout_colorSelector.setVisibility(View.GONE));
    }

    /**
     * Marks swatch i selected and every other swatch unselected; an i outside 0..15 leaves all
     * unselected.
     */
    private void setSelect(int i) {
        for (int j = 0; j < colorSelectViews.length; j++) {
            if (i == j) {
                colorSelectViews[i].setSelect();
            } else {
                colorSelectViews[j].setNoSelect();
            }
        }
    }

    /**
     * Shows fragment index + 1, makes its button fully opaque and the others half transparent. The
     * program tab's badge follows its button with a white outline when selected and a light gray
     * one otherwise.
     */
    private void SetChecked(int index) {
        selectedButtonID = index;
        for (int i = 0; i < buttonGroup.size(); i++) {
            if (selectedButtonID == i) {
                changeFragment(i + 1);
                buttonGroup.get(i).setAlpha(1.0f);
                buttonGroup.get(i).setSelected(true);
                if (i == PROG_FRAGMENT_INDEX) {
                    textView_bagde.setAlpha(1.0f);
                    textView_bagde.setTextColor(Color.WHITE);
                    GradientDrawable drawable = (GradientDrawable) textView_bagde.getBackground();
                    drawable.setStroke(3, Color.WHITE);
                    textView_bagde.setBackground(drawable);
                }
            } else {
                buttonGroup.get(i).setAlpha(0.5f);
                buttonGroup.get(i).setSelected(false);
                if (i == PROG_FRAGMENT_INDEX) {
                    textView_bagde.setAlpha(0.5f);
                    textView_bagde.setTextColor(Color.parseColor("#eeeeee"));
                    GradientDrawable drawable = (GradientDrawable) textView_bagde.getBackground();
                    drawable.setStroke(3, Color.parseColor("#eeeeee"));
                    textView_bagde.setBackground(drawable);
                }
            }
        }
    }

    // 切换Fragment
    public void changeFragment(int currentFragment) {
        // Hides the current fragment and shows the target in one committed transaction, closing
        // the soft keyboard first. Moving to a lower number uses the push_left animations, to a
        // higher one the back_left ones, and the same number none. With DB_VERSION "MK-8509-MO-A"
        // a program fragment request commits an empty transaction and fragmentNow stays unchanged.
        exitSoftKeyboard();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (firstFragmentShown == 0) {
            firstFragmentShown = 1;
            addShow(fragmentTransaction, SONG_FRAGMENT_NUM);
            fragmentNow = SONG_FRAGMENT_NUM;
        } else {
            if (fragmentNow > currentFragment) {
                fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            } else if (fragmentNow < currentFragment) {
                fragmentTransaction.setCustomAnimations(R.anim.back_left_in, R.anim.back_right_out);
            }
            switch (currentFragment) {
                case RECORD_FRAGMENT_NUM:
                    hideFragment(fragmentTransaction, fragmentNow);
                    addShow(fragmentTransaction, RECORD_FRAGMENT_NUM);
                    fragmentNow = RECORD_FRAGMENT_NUM;
                    break;
                case SINGER_FRAGMENT_NUM:
                    hideFragment(fragmentTransaction, fragmentNow);
                    addShow(fragmentTransaction, SINGER_FRAGMENT_NUM);
                    fragmentNow = SINGER_FRAGMENT_NUM;
                    break;
                case SONG_FRAGMENT_NUM:
                    hideFragment(fragmentTransaction, fragmentNow);
                    addShow(fragmentTransaction, SONG_FRAGMENT_NUM);
                    fragmentNow = SONG_FRAGMENT_NUM;
                    break;
                case FAVO_FRAGMENT_NUM:
                    hideFragment(fragmentTransaction, fragmentNow);
                    addShow(fragmentTransaction, FAVO_FRAGMENT_NUM);
                    fragmentNow = FAVO_FRAGMENT_NUM;
                    break;
                case PROG_FRAGMENT_NUM:
                    if (!DB_VERSION.equals("MK-8509-MO-A")) {
                        hideFragment(fragmentTransaction, fragmentNow);
                        addShow(fragmentTransaction, PROG_FRAGMENT_NUM);
                        fragmentNow = PROG_FRAGMENT_NUM;
                    }
                    break;
                case SINGERSONG_FRAGMENT_NUM:
                    hideFragment(fragmentTransaction, fragmentNow);
                    addShow(fragmentTransaction, SINGERSONG_FRAGMENT_NUM);
                    fragmentNow = SINGERSONG_FRAGMENT_NUM;
                    break;
            }
        }
        fragmentTransaction.commit();
    }

    /**
     * Shows the server at index in the settings on success, or the disconnect text in both fields
     * otherwise.
     */
    private void connectSuccessOrFail(int index, boolean sucess) {
        if (sucess) {
            String name = CooKaraClientLib.GetCooKaraServerNameByIndex(index);
            String ip = CooKaraClientLib.GetCooKaraServerIPByIndex(index);
            textView_connect_ip.setText(ip);
            textView_connect_name.setText(name);
        } else {
            textView_connect_ip.setText(getString(R.string.disconnect));
            textView_connect_name.setText(getString(R.string.disconnect));
        }
    }

    /**
     * Builds, but does not show, ipListsDialog with one "[IP]name" row per server; callers show
     * it. Type 2 gets a title and no scan button; any other type gets a scan button that posts
     * MSG_SCAN_UPDATE.
     */
    public void showIPServiceAlert(final List<ServerInformation> ipLists, final int type) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        arrayOfStringForIpService = new String[ipLists.size()];
        if (type == 2) {
            dialog.setTitle(getString(R.string.MoreCookara));
        }
        for (int i = 0; i < ipLists.size(); i++) {
            arrayOfStringForIpService[i] = "[" + ipLists.get(i).getServerIP() + "]" + ipLists.get(i).getServerName();
        }
        dialog.setNegativeButton(getString(R.string.cancel), (di, which) -> {
        });
        if (type != 2) {
            dialog.setPositiveButton(getString(R.string.scan), (di, which) -> {
                arrayOfStringForIpService = null;
                mHandler.sendEmptyMessageDelayed(MSG_SCAN_UPDATE, 10);
            });
        }
        // Picking a server while logged in drops the login, clears the database state so the
        // checksum is handled again, restarts the network layer with the phone's IP and connects;
        // for type 2 the first row is left alone. When not logged in it connects directly.
        // MSG_IP_CHANGE is posted 100 ms later in both connecting paths.
        dialog.setItems(arrayOfStringForIpService, (di, which) -> {
            String IP = ipLists.get(which).getServerIP();
            if (Cookara.LoginStatus == 1) {
                connectIndex = which;
                if (type != 2 || which != 0) {
                    Cookara.LoginStatus = 0;
                    Cookara.DBStatus = -1;
                    CurrentDBMD5 = "";
                    Log.i(TAG, "onClick: connected to connect " + connectIndex);
                    CooKaraClientLib.NetWorkPause();
                    CooKaraClientLib.NetWorkResume(1, ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
                    CooKaraClientLib.ConnectToServer(IP, "");
                    connectIndex = which;
                    //这里延迟发给消息,让主线程去处理消息返回
                    mHandler.sendEmptyMessageDelayed(MSG_IP_CHANGE, 100);
                }
            } else {
                CooKaraClientLib.ConnectToServer(IP, "");
                connectIndex = which;
                Log.i(TAG, "onClick: disconnected to connect " + connectIndex);
                mHandler.sendEmptyMessageDelayed(MSG_IP_CHANGE, 100);
            }
            di.dismiss(); //对话框消失;
        });
        ipListsDialog = dialog.create();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageInfo messageInfo) {
        if (messageInfo != null && textView_bagde != null && messageInfo.getStyle() != 1) {
            messageInfo.getStyle();
        }
    }

    /**
     * Starts this activity from another context with "type" and "dbString" extras.
     */
    public static void actionActivity(Context appContext, int title, String dbString) {
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.putExtra("type", title);
        intent.putExtra("dbString", dbString);
        appContext.startActivity(intent);
    }

    /**
     * Picks the external files folder, or the internal one when that is unavailable, as the root
     * for records (Rec), databases (db) and PATH_DB. Then starts CooKaraCheckDBThread, hands
     * mHandler to the library, sends the device name, loads the Cookara settings, starts
     * ConnectedThread and copies the bundled databases. The folder fields must be set first,
     * because createDB's thread writes under PATH_DB.
     */
    public void initialCookaraDB() {
        mContext = getApplicationContext();
        try {
            File FileFolder = mContext.getExternalFilesDir(null);
            if (FileFolder != null) {
                FileFolder.mkdirs();
                CooKaraFolder = FileFolder.getCanonicalPath();
            } else {
                CooKaraFolder = mContext.getFilesDir().getCanonicalPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Cookara.CooKaraRecordFolder = CooKaraFolder + File.separator + "Rec";
        Cookara.CooKaraDBFolder = CooKaraFolder + File.separator + "db";
        Cookara.PATH_DB = CooKaraFolder;
        broadcastManager = LocalBroadcastManager.getInstance(this);
        RunFlag = true;
        cookaraCheckDBThread = new CooKaraCheckDBThread();
        cookaraCheckDBThread.start();
        CooKaraClientLib.mHandler = mHandler;
        SendNickNameToMachine();
        myCookara.SetCookaraInfo(getApplicationContext());
        new ConnectedThread().start();
        createDB(this);
    }

    // 登录后检查曲库MD5，需要时下载曲库并打开
    public class CooKaraCheckDBThread extends Thread {
        /**
         * Loops every 1.5 s while RunFlag holds. DBStatus guides it: 1 means a database file is
         * ready to open, 0 a download is running, 2 a database is open, -1 the last open failed.
         * With a login and any status but 1, it compares the machine's checksum with CurrentDBMD5
         * and, on a new one, locates or requests the database file.
         */
        @Override
        public void run() {
            while (RunFlag) {
                try {
                    if (lock1.tryLock()) {
                        if (Cookara.LoginStatus == 1) {
                            String dbMd5 = CooKaraClientLib.GetDBMD5();
                            if (Cookara.DBStatus == 1) {
                                // Opens into the other slot: from position 0 it uses slot 1, from
                                // 1 slot 0, and from -1 slot 0; whatever handle that slot held is
                                // closed first.
                                dbHandlePos++;
                                dbHandlePos = dbHandlePos % 2;
                                if (dbHandle[dbHandlePos] != null)
                                    dbHandle[dbHandlePos].close();
                                try {
                                    dbHandle[dbHandlePos] = SQLiteDatabase.openDatabase(Cookara.NowCooKaraDBFolder + File.separator + Cookara.DBNameForSong, null, SQLiteDatabase.OPEN_READONLY);
                                    String tempdbPath = Cookara.NowCooKaraDBFolder + File.separator + Cookara.DBNameForSong;
                                    SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences("com.belnolia.cookaraclient1", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // Saves the opened file's path as DBPATH so the next start-up
                                    // opens it instead of the bundled default.
                                    editor.putString("DBPATH", tempdbPath);
                                    editor.commit();
                                    if (dbHandle[dbHandlePos] != null) {
                                        // DBStatus 2 stops reopening, afterDbLoadRunOnce lets the
                                        // poll thread send the follow-up queries once, and a local
                                        // "android.intent.action.dbready" broadcast tells in-app
                                        // receivers the new database is ready.
                                        Cookara.DBStatus = 2;
                                        afterDbLoadRunOnce = true;
                                        Intent intent = new Intent("android.intent.action.dbready");
                                        broadcastManager.sendBroadcast(intent);
                                    } else {
                                        Cookara.DBStatus = -1;
                                    }
                                } catch (Exception e) {
                                    Cookara.DBStatus = -1;
                                }
                            } else {
                                if (dbMd5.length() > 0) {
                                    // The "MD" prefix is dropped before the value is compared with
                                    // CurrentDBMD5 (stored without it) and used as a folder name.
                                    if (dbMd5.startsWith("MD")) {
                                        dbMd5 = dbMd5.substring(2);
                                    }
                                    // A checksum is handled only when it differs from the current
                                    // one, is not shorter than it and is not "1".
                                    if (!CurrentDBMD5.equals(dbMd5) &&
                                            dbMd5.length() >= CurrentDBMD5.length() && !dbMd5.equals("1")) {
                                        String dbVersionPath = Cookara.CooKaraDBFolder + File.separator + dbMd5;
                                        // Checksums of up to 30 characters don't name the folder;
                                        // the path is then built from the machine's custom ID and
                                        // database version.
                                        if (dbMd5.length() <= 30) {
                                            dbVersionPath = Cookara.CooKaraDBFolder + File.separator + CooKaraClientLib.QueryCustomID() + File.separator + CooKaraClientLib.QueryDBVersion();
                                        }
                                        DB_VERSION = CooKaraClientLib.QueryDBVersion();
                                        Cookara.dbStr = dbVersionPath;
                                        File file = new File(Cookara.dbStr);
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                        Cookara.NowCooKaraDBFolder = Cookara.dbStr;
                                        file = new File(Cookara.dbStr + File.separator + Cookara.DBNameForSong);
                                        // A missing song file is requested from the machine behind
                                        // a progress dialog, and download progress messages later
                                        // move DBStatus from 0 to 1. A file already on disk sets
                                        // DBStatus to 1 at once, so the next pass opens it.
                                        if (!file.exists()) {
                                            //请求文件，启动进度条
                                            runOnUiThread(() -> {
                                                //显示Progress
                                                String str = getResources().getString(R.string.LoadingText);
                                                pbarDialog = new ProgressDialog(MainActivity.this);
                                                pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                pbarDialog.setMessage(str);
                                                pbarDialog.setCancelable(false);
                                                // Cancelling logs out and clears the database state
                                                // so the checksum is handled again, then asks the
                                                // library to reconnect to the server at
                                                // connectIndex.
                                                pbarDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> {
                                                    pbarDialog.dismiss();
                                                    Cookara.LoginStatus = 0;
                                                    Cookara.DBStatus = -1;
                                                    CurrentDBMD5 = "";
                                                    CooKaraClientLib.SetCooKaraConnectByIndex(connectIndex);
                                                });
                                                pbarDialog.show();
                                            });
                                            CooKaraClientLib.AskForDBFile(Cookara.dbStr, Cookara.DBNameForSong);
                                            Cookara.DBStatus = 0;
                                        } else {
                                            Cookara.DBStatus = 1;
                                        }
                                        // Recorded whether a download was started or not, so the
                                        // same checksum isn't handled twice.
                                        CurrentDBMD5 = dbMd5;
                                    }
                                }
                            }
                        }
                        Thread.sleep(1500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Only a pass that got lock1 gives it back; one whose tryLock failed holds
                    // nothing.
                    if (lock1.isHeldByCurrentThread())
                        lock1.unlock();
                }
            }
            // Runs after RunFlag turns false; onDestroy waits for these closes through join.
            if (dbHandle[0] != null) {
                dbHandle[0].close();
            }
            if (dbHandle[1] != null) {
                dbHandle[1].close();
            }
        }
    }

    /**
     * Called from the poll thread: when the library reports a lyric update it reads the current
     * song and singer names and posts MSG_SONG_AND_SINGER_NAME so the main thread shows the song
     * name.
     */
    public void GetSingerNameAndSongName() {
        if (lock.tryLock()) {
            try {
                if (CooKaraClientLib.IfNeedUpdateLyric() == 1) {
                    currentSongName = CooKaraClientLib.GetCurrentSongName();
                    currentSingerName = CooKaraClientLib.GetCurrentSingerName();
                    Message message = mHandler.obtainMessage();
                    message.what = MSG_SONG_AND_SINGER_NAME;
                    mHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Reads the reserved-song count and only on a change updates the program badge on the UI
     * thread, hiding it at 0. The count is read twice, so the stored value is the second reading.
     */
    public void GetProNum() {
        try {
            if (ProSize != CooKaraClientLib.GetRevSongSize()) {
                ProSize = CooKaraClientLib.GetRevSongSize();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ProSize != 0) {
                            textView_bagde.setVisibility(View.VISIBLE);
                            textView_bagde.setText(ProSize + "");
                            textView_bagde.setTextColor(Color.WHITE);
                        } else {
                            textView_bagde.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a new thread, copies the bundled song and Cookara databases into PATH_DB when absent,
     * then makes sure the Favo and Table_LocalRec tables exist in the Cookara database. A copy
     * failure is printed and the table step still runs.
     */
    public void createDB(final Context context) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MainActivity.this.copyLocalDBToDatabases(context, Cookara.DBNameForSong);
                        MainActivity.this.copyLocalDBToDatabases(context, Cookara.DBNameForCookara);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    SQLiteDatabase myDatabase = DBHelp.getDataBase(Cookara.DBNameForCookara);
                    myDatabase.execSQL("create table if not exists Favo(_id integer primary key autoincrement,SongIndex varchar(20),SingerName varchar(4),SongName varchar(100),SubFileType varchar(10),FileType integer)");
                    myDatabase.execSQL("create table if not exists Table_LocalRec(_id integer primary key autoincrement, SongIndex varchar(20), SongPath varchar(500),SongName varchar(50),SingerName varchar(50),FileType integer)");
                    myDatabase.close();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates PATH_DB when needed, leaves an existing file untouched, and otherwise streams the
     * asset of the same name in 1 KB blocks. Returns true in both cases; a missing asset makes
     * open throw IOException.
     */
    public boolean copyLocalDBToDatabases(Context context, String dbName) throws IOException {
        String outFileName = Cookara.PATH_DB + File.separator + dbName;
        File f = new File(Cookara.PATH_DB);
        if (!f.exists()) {
            boolean creatDirSuccess = f.mkdirs();
            if (!creatDirSuccess) {
                f.mkdirs();
            }
        }
        File file = new File(outFileName);
        if (file.exists()) {
            return true;
        }
        //AssetManager是Android提供的用来管理asset目录下的文件
        AssetManager assetManager = context.getAssets();
        InputStream myInput = assetManager.open(dbName);
        OutputStream myOutput = new FileOutputStream(outFileName);//打开一个空文件输出流
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
        return true;
    }

    /**
     * Runs once per opened database, since the database thread sets the flag again each time
     * DBStatus becomes 2: asks for the first 10 order entries, the levels and the record info.
     */
    private void afterLoadDb() {
        if ((Cookara.DBStatus == 2) && (afterDbLoadRunOnce)) {
            afterDbLoadRunOnce = false;
            CooKaraClientLib.QueryOrder(0, 10);
            CooKaraClientLib.QueryVolInfo();
            reqRecordInfo();
        }
    }

    // 交替请求录音数量和录音列表，列表每次最多请求 8 条
    private void reqRecordInfo() {
        // Even calls ask the machine for the record count; odd calls read it and, when it differs
        // from lastRecSongCount, request the list in blocks of up to 8 from the newest down, 80 ms
        // apart. For 19 records that is 11..18, 3..10, then 0..2; for 0 records it is a single
        // request for 0..-1.
        if (queryCount % 2 == 0) {
            CooKaraClientLib.QueryCommandRecListCount();
        } else {
            int listcount = CooKaraClientLib.GetRecListCount();
            Log.i(TAG, "request record info [" + listcount + " - " + MainActivity.lastRecSongCount +"]");
            if (listcount != MainActivity.lastRecSongCount) {
                MainActivity.lastRecSongCount = listcount;
                int lastFrom = listcount;
                while (true) {
                    int from = lastFrom - 8;
                    if (from < 0)
                        from = 0;
                    CooKaraClientLib.QueryCommandRecListInfo(from, lastFrom-1);
                    try {
                        Thread.sleep(80);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (from <= 0)
                        break;
                    lastFrom = from;
                }
            }
        }
        queryCount++;
    }

    /**
     * Turns Wi-Fi on when it is off, starts the hotspot scan through MSG_SCAN_WIFI and, when Wi-Fi
     * is already connected, resumes the network layer with the phone's IP.
     */
    public void NetWorkResume() {
        WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!wifiMan.isWifiEnabled()) {
            //如果wifi是关闭的
            wifiMan.setWifiEnabled(true); //打开 wifi
        }
        Message messageTemp = new Message();
        messageTemp.what = MSG_SCAN_WIFI; //扫描wifi
        mHandler.sendMessage(messageTemp);
        if (info.isConnected()) {
            CooKaraClientLib.NetWorkResume(0, ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
        }
    }

    /**
     * Sends the device model from Build.MODEL as this client's nickname.
     */
    private void SendNickNameToMachine() {
        String strNickName = Build.MODEL;
        CooKaraClientLib.SetNickName(strNickName, "com/belnolia/cookara/CooKaraClientLib");
    }

    /**
     * False while the receiver reports Wi-Fi off; dialogs that prompt for a server are not shown
     * then.
     */
    boolean WifiStatus = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the settings sheet first, then leaves the singer-songs list for the singer
        // list, and otherwise shows a hint and needs a second press within 2000 ms to end the
        // process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (behaviorSetting != null && behaviorSetting.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                behaviorSetting.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else if (fragmentNow == SINGERSONG_FRAGMENT_NUM) {
                changeFragment(SINGER_FRAGMENT_NUM);
            } else {
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    ToastUtils.showtoast(this, getResources().getString(R.string.backHint));
                    mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            }
        }
        return false;
    }

    /**
     * Hides the soft keyboard for the window; does nothing before the decor view exists.
     */
    public void exitSoftKeyboard() {
        View v = this.getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every 1000 ms after a 100 ms start delay the task posts MSG_DISCONNECT_ANIM while
     * disconnected, which makes the disc icon blink; it posts nothing while logged in.
     */
    private void timerImageChangeColor() {
        if (timerTaskImage == null) {
            timerTaskImage = new TimerTask() {
                @Override
                public void run() {
                    if (isDisconnection) {
                        mHandler.sendEmptyMessageDelayed(MSG_DISCONNECT_ANIM, 100);
                    }
                }
            };
            timerImge.scheduleAtFixedRate(timerTaskImage, 100, 1000);
        }
    }

    /**
     * Gets the Wi-Fi manager and the Wi-Fi NetworkInfo object used later by the connection state
     * machine.
     */
    private void initWifiManager() {
        manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Turns Wi-Fi on as a side effect when it is off and reports false that time, so the state
     * machine waits a round before checking again.
     */
    public boolean wifiIsOpen() {
        if (!manager.isWifiEnabled()) {
            manager.setWifiEnabled(true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the Wi-Fi NetworkInfo object obtained once in initWifiManager.
     */
    private boolean wifiIsConnected() {
        if (!wifiNetworkInfo.isConnected()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Lists every server the library knows, showing only the name for entries whose IP is the
     * string "null". Picking one while logged in just closes the dialog. Otherwise a "null" entry
     * is joined as a Wi-Fi network by that name and, 3.5 s later, a forced search moves the state
     * machine to 2; any other entry is connected to directly. The dialog can't be cancelled, so a
     * choice is required.
     */
    public void showDevices() {
        final List<ServerInformation> serverIPinfos = new ArrayList<ServerInformation>();
        for (int i = 0; i < CooKaraClientLib.GetCooKaraServerCount(); i++) {
            String IP = CooKaraClientLib.GetCooKaraServerIPByIndex(i);
            String Name = CooKaraClientLib.GetCooKaraServerNameByIndex(i);
            serverIPinfos.add(new ServerInformation(Name, IP));
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        String[] arrayOfString = new String[serverIPinfos.size()];
        dialog.setTitle(getString(R.string.MoreCookara));
        for (int i = 0; i < serverIPinfos.size(); i++) {
            if (serverIPinfos.get(i).getServerIP().equals("null")) {
                arrayOfString[i] = serverIPinfos.get(i).getServerName();
            } else {
                arrayOfString[i] = "[" + serverIPinfos.get(i).getServerIP() + "]" + serverIPinfos.get(i).getServerName();
            }
        }
        dialog.setItems(arrayOfString, (di, which) -> {
            if (Cookara.LoginStatus == 1) {
                di.dismiss();
            } else {
                di.dismiss();
                if (serverIPinfos.get(which).getServerIP().equals("null")) {
                    String ssidName = serverIPinfos.get(which).getServerName();
                    myCookara.myWifiAdmin.connectWifi(ssidName, "12345678", 1);
                    new Thread(() -> {
                        try {
                            Thread.sleep(3500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        CooKaraClientLib.ForceSearchCooKaraServer();
                        NextStatus = 2;
                    }).start();
                } else {
                    CooKaraClientLib.ConnectToServer(serverIPinfos.get(which).getServerIP(), "");
                    connectIndex = which;
                }
            }
        });
        dialog.setCancelable(false);
        dialogShowDevices = dialog.create();
        dialogShowDevices.show();
    }

    /**
     * Compiles IP_ADDRESS_PATTERN on each call and requires the whole string to match.
     */
    public static boolean isValidIPAddress(String ip_adress) {
        return Pattern.compile(IP_ADDRESS_PATTERN).matcher(ip_adress).matches();
    }

    /**
     * Address typed in the manual dialog, read by ConnectedThread in status 6.
     */
    public static String ipAddressInput;

    /**
     * Shows at most one manual-address dialog at a time and clears the previous input. The field
     * accepts digits and dots; OK with a valid address moves the state machine to 6, while an
     * invalid address or Cancel moves it to 1 to retry the automatic search.
     */
    public void showInputIPDevices() {
        Log.i(TAG, "showInputIPDevices");
        if (dialogIPDevices != null && dialogIPDevices.isShowing()) {
            return;
        }
        ipAddressInput = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle("Try to input CooKara machine's IP address");
        builder.setIcon(android.R.drawable.btn_star);
        final EditText edit = new EditText(this);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setKeyListener(DigitsKeyListener.getInstance("1234567890."));

        builder.setView(edit);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isValidIPAddress(edit.getText().toString())) {
                    ipAddressInput = edit.getText().toString();
                    Toast.makeText(MainActivity.this, "Try To Connect To " + ipAddressInput, Toast.LENGTH_SHORT).show();
                    if (ipAddressInput.length() > 0) {
                        NextStatus = 6;
                        Log.i(TAG, "try connect ip : " + ipAddressInput);
                    } else {
                        NextStatus = 1;
                    }
                } else {
                    NextStatus = 1;
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NextStatus = 1;
            }
        });
        builder.setCancelable(false);
        dialogIPDevices = builder.create();
        dialogIPDevices.setCanceledOnTouchOutside(false);
        //解决点击外部取消的问题
        dialogIPDevices.show();
    }

    /**
     * True when two entries in the library's server list share an IP; the check stops at the first
     * repeat.
     */
    private boolean deviceIsRepeat() {
        int ipServerCount = CooKaraClientLib.GetCooKaraServerCount();
        List<String> ip = new ArrayList<>();
        for (int i = 0; i < ipServerCount; i++) {
            String IP = CooKaraClientLib.GetCooKaraServerIPByIndex(i);
            if (ip.contains(IP))
                return true;
            ip.add(IP);
        }
        return false;
    }

    /**
     * Converts density-independent pixels to whole pixels for the current display; the fraction is
     * dropped.
     */
    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Converts scaled pixels to whole pixels with the current font scale; the fraction is dropped.
     */
    private int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Detaches and recycles the bitmap an ImageView shows; other views, other drawables and
     * bitmaps already recycled are left alone.
     */
    private void recycleImageView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            final ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    imageView.setImageBitmap(null);
                    bmp.recycle();
                    Log.i(TAG, "have recycled ImageView Bitmap");
                }
            }
        }
    }

    /**
     * Estimates the drawn width of a bitmap scaled to fill the view. For a bitmap wider than tall,
     * the measured height sets the scale: 1440 x 810 in a view measured 600 px high gives 600 *
     * 1440 / 810 = 1066 px. A taller or square bitmap returns the measured width, and no bitmap
     * returns 0.
     */
    private int getImageViewWidth(View view) {
        if (view == null) {
            return 0;
        }
        int vw = 0, vh = 0;
        if (view instanceof ImageView) {
            final ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                if (bmp != null) {
                    int ww = bmp.getWidth();
                    int hh = bmp.getHeight();
                    vh = view.getMeasuredHeight();
                    vw = view.getMeasuredWidth();
                    if (hh > ww) {
                        vh = vw * hh / ww;
                    } else if (hh < ww) {
                        vw = vh * ww / hh;
                    }
                    Log.i(TAG, "image get real h w " + vh + ", " + vw);
                    return vw;
                }
            }
        }
        return 0;
    }

    String[] arrayOfStringForIpService;
    AlertDialog ipListsDialog;
    private ProgressDialog pbarDialog;
    PopupWindow mPopupWindow;
    AlertDialog dialogIPDevices = null;

    private void setBitMap() {
        // Picks a random banner index 0 to 8; a repeat of the last index is bumped by one,
        // wrapping 8 to 0, so the same banner never shows twice in a row. The image is resized to
        // 480 x 270 dp and bypasses Picasso's memory cache, and the pan starts 100 ms later.
        int index = (int) (Math.random() * (9 - 0) + 0);
        if (lstImgRandom == index) {
            if (index == 8) {
                index = 0;
            } else {
                index++;
            }
        }
        lstImgRandom = index;
        // banner7 is the starting value, though every index 0..8 is mapped explicitly below.
        int idImg = R.drawable.banner7;
        if (lstImgRandom == 0) {
            idImg = R.drawable.banner1;
        } else if (lstImgRandom == 1) {
            idImg = R.drawable.banner2;
        } else if (lstImgRandom == 2) {
            idImg = R.drawable.banner3;
        } else if (lstImgRandom == 3) {
            idImg = R.drawable.banner4;
        } else if (lstImgRandom == 4) {
            idImg = R.drawable.banner5;
        } else if (lstImgRandom == 5) {
            idImg = R.drawable.banner6;
        } else if (lstImgRandom == 6) {
            idImg = R.drawable.banner7;
        } else if (lstImgRandom == 7) {
            idImg = R.drawable.banner8;
        } else if (lstImgRandom == 8) {
            idImg = R.drawable.banner9;
        }
        Log.i(TAG, "set image id " + idImg);
        realImgShowWidth = 1280;
        Picasso.with(this).load(idImg).noPlaceholder().resize(dp2px(480), dp2px(270)).
                memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageBg);
        mHandler.sendEmptyMessageDelayed(MSG_START_ANMI_IMG, 100);
    }

    /**
     * Pans the banner when it is wider than the screen, width capped at 1280 px: left to screenW -
     * width and back, 100 ms per hidden pixel, so 1280 px on a 1080 px screen pans for 20 s and
     * the next banner follows 2 s after the end. A banner that fits asks for the next one after 5
     * s.
     */
    private void setImageBgAnim() {
        int screenW = getResources().getDisplayMetrics().widthPixels;
        realImgShowWidth = getImageViewWidth(imageBg);
        if (realImgShowWidth > 1280) {
            realImgShowWidth = 1280;
        }
        if ((screenW < realImgShowWidth)) {
            // A reused animator keeps the end listener added when it was first created, so only
            // its values and duration change here.
            if (mTranslationX != null) {
                mTranslationX.cancel();
                mTranslationX.setFloatValues(0, screenW - realImgShowWidth, 0);
                mTranslationX.setDuration((realImgShowWidth - screenW) * 100);
            } else {
                mTranslationX = new ObjectAnimator();
                mTranslationX = ObjectAnimator.ofFloat(imageBg, "translationX", 0, screenW - realImgShowWidth, 0);
                mTranslationX.setDuration((realImgShowWidth - screenW) * 100);
                mTranslationX.setInterpolator(new LinearInterpolator());
                mTranslationX.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Log.i(TAG, "image onAnimationEnd");
                        mHandler.sendEmptyMessageDelayed(MSG_CHANGE_ANMI_IMG, 2000);
                    }
                });
            }
            mTranslationX.start();
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    mHandler.sendEmptyMessageDelayed(MSG_CHANGE_ANMI_IMG, 5000);
                }
            }.start();
        }
    }

    NetworkReceiver networkReceiver;         //监听网络、wifi强度信息

    /**
     * Listens for Wi-Fi signal, connection and on/off broadcasts. Status 0 pauses the network
     * layer and parks the state machine at -1, which no branch of ConnectedThread handles; status
     * 1 resumes the layer with the phone's IP and, 200 ms later, restarts the state machine at 0.
     */
    private void register() {
        networkReceiver = new NetworkReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.net.wifi.RSSI_CHANGED");//signal strength changed
        mFilter.addAction("android.net.wifi.STATE_CHANGE");//wifi connected or disconnected
        mFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");//wifi opened or closed
        registerReceiver(networkReceiver, mFilter);
        networkReceiver.setWifiStatusChange(status -> {
            if (status == 0) {
                WifiStatus = false;
                NextStatus = -1;
                try {
                    CooKaraClientLib.NetWorkPause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (status == 1) {
                WifiStatus = true;
                CooKaraClientLib.NetWorkResume(0, ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                NextStatus = 0;
            }
        });
    }

    /**
     * Must pair with register; onDestroy calls it once.
     */
    private void unRegister() {
        unregisterReceiver(networkReceiver);
    }

    // 连接状态：0 检查wifi，1 等待重试，2 搜索服务器，3 连接服务器，6 连接手动输入的IP
    public class ConnectedThread extends Thread {

        /**
         * Runs the connection state machine once a second while RunFlag holds; any change of
         * NextStatus resets RetryTimes. Statuses 4 (idle after a server was chosen or the manual
         * prompt shown), 5 (gave up, shown as disconnected) and -1 (Wi-Fi off) have no branch and
         * wait for another part of the class to set NextStatus.
         */
        @Override
        public void run() {
            super.run();
            int STATUS = 0;
            while (RunFlag) {
                try {
                    if (STATUS != NextStatus) {
                        STATUS = NextStatus;
                        RetryTimes = 0;
                        Log.i(TAG, "run: STATUS: " + STATUS + ", " + WaitforNext);
                    }
                    if (STATUS == 0) {
                        // Status 0 goes to 2 when Wi-Fi is on and connected and to 1 otherwise,
                        // including the pass on which wifiIsOpen has just switched Wi-Fi on.
                        if (wifiIsOpen()) {
                            if (wifiIsConnected()) {
                                NextStatus = 2;
                            } else {
                                NextStatus = 1;
                            }
                        } else {
                            NextStatus = 1;
                        }
                    } else if (STATUS == 1) {
                        // Status 1 returns to the Wi-Fi check each pass. WaitforNext is reset only
                        // on reaching 3, so visits count across rounds; the third visit since the
                        // last reset parks the machine at 5.
                        if (RunFlag) {
                            NextStatus = 0;
                        }
                        WaitforNext += 1;
                        if (WaitforNext > 2) {
                            NextStatus = 5;
                            WaitforNext = 0;
                        }
                    } else if (STATUS == 2) {
                        // Status 2 forces a search when the list is empty; after three empty
                        // passes RetryTimes exceeds 2, the manual address prompt appears and the
                        // machine parks at 4.
                        int ipServerCount = CooKaraClientLib.GetCooKaraServerCount();
                        Log.i(TAG, "connect thread : status 2, count " + ipServerCount);
                        if (ipServerCount == 0) {
                            CooKaraClientLib.ForceSearchCooKaraServer();
                            ipServerCount = CooKaraClientLib.GetCooKaraServerCount();
                            Log.i(TAG, "connect thread force search : status 2, count " + ipServerCount);
                        }
                        if (ipServerCount == 0) {
                            RetryTimes++;
                        } else {
                            NextStatus = 3;
                        }
                        if (RetryTimes > 2) {
                            Log.i(TAG, "Maybe router doesn't support broadcast");
                            runOnUiThread(() -> {
                                if (WifiStatus) {
                                    showInputIPDevices();
                                }
                            });
                            NextStatus = 4;
                        }
                    } else if (STATUS == 3) {
                        // Status 3 parks at 4 first, then asks the user to choose among two or
                        // more servers, connects straight to a single one, or goes back to 1 when
                        // the list is empty. A list with a repeated IP also goes back to 1 instead
                        // of showing the chooser.
                        NextStatus = 4;
                        int ipServerCount = CooKaraClientLib.GetCooKaraServerCount();
                        Log.i(TAG, "connect thread : status 3, count " + ipServerCount);
                        for (int i = 0; i < ipServerCount; i++) {
                            Log.i(TAG, "run: ip name: " + CooKaraClientLib.GetCooKaraServerIPByIndex(i) + "----" + CooKaraClientLib.GetCooKaraServerNameByIndex(i));
                        }
                        if (ipServerCount >= 2) {
                            runOnUiThread(() -> {
                                if (WifiStatus) {
                                    if (!deviceIsRepeat()) {
                                        showDevices();
                                    } else {
                                        Log.i(TAG, "run: STATUS ErrorTag: IP repeat  run in nextStatus==1!!");
                                        NextStatus = 1;
                                    }
                                }
                            });
                        } else if (ipServerCount == 1) {
                            Log.i(TAG, "run: " + ipServerCount + "-- start connectedBy index ");
                            String IP = CooKaraClientLib.GetCooKaraServerIPByIndex(0);
                            Log.i(TAG, "get connect ip : " + IP);
                            CooKaraClientLib.ConnectToServer(IP, "");
                        } else {
                            NextStatus = 1;
                        }
                    } else if (NextStatus == 6) {
                        // Status 6 searches the typed address; a found server continues to 3, none
                        // goes back to 1.
                        CooKaraClientLib.ForceSearchCooKaraServer2(ipAddressInput);
                        if (CooKaraClientLib.GetCooKaraServerCount() == 0) {
                            NextStatus = 1;
                        } else {
                            NextStatus = 3;
                        }
                    }
                    Thread.sleep(1000);
                } catch (Exception e) {
                    // An exception is logged and the loop goes on, skipping that pass's one-second
                    // sleep.
                    Log.d(TAG, "ErrorTag connected Thread: " + e.toString());
                }
            }
        }
    }

    private int RetryTimes = 0;
    private int WaitforNext = 0;
    /**
     * Volatile because the UI thread, the Wi-Fi receiver and worker threads write it while
     * ConnectedThread and showConnect read it from other threads.
     */
    private volatile int NextStatus = 0;

    // MK8168 的音调/速度取值 0~100，每次调整 10
    private int getTempoAndKey(int originational, int move) {
        // Values outside 0..100 give 0. A step down from 10 or less lands on 0, and a step up from
        // 90 or more on 100: 95 up gives 100, 40 down gives 30. Any move other than -1 counts as a
        // step up.
        if (originational < 0 || originational > 100) {
            return 0;
        }
        if (move == -1) {
            if (originational <= 10) {
                originational = 0;
            } else {
                originational -= 10;
            }
        } else {
            if (originational >= 90) {
                originational = 100;
            } else {
                originational += 10;
            }
        }
        return originational;
    }
}
