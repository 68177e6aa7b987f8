/*
 * Connects the device to a karaoke server found over Wi-Fi and prepares that server's song
 * database before opening MainActivity on it. onCreate loads the native client, starts a
 * database-check thread and a one-second timer, and turns on Wi-Fi and starts a scan. The native
 * client's callbacks arrive on mHandler, which tracks login and transfer progress. Static fields
 * carry the shared state: LoginStatus, DBStatus, CurrentDBMD5 and the folder strings are written
 * by mHandler and the check thread and read by the timer. DBStatus moves from -1 to 0 when a
 * transfer is requested, to 1 when the file is present, and to 2 once it opens, which triggers a
 * broadcast and the MainActivity launch. RunFlag is set before the thread starts and cleared in
 * onDestroy, which ends every polling loop.
 */
package com.belnolia.cookaraclient.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnolia.cookara.CooKaraClientLib;
import com.belnolia.cookara.StatusBarUtils;
import com.belnolia.cookaraclient.R;
import com.belnolia.cookaraclient.constant.Cookara;
import com.belnolia.cookaraclient.info.ServerInformation;
import com.belnolia.cookaraclient.wifis.MD5;
import com.belnolia.cookaraclient.wifis.WifiAdmin;
import com.belnolia.utils.DBHelp;
import com.belnolia.utils.SqLiteUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Main2Activity extends AppCompatActivity {

    static {
        // Runs once when the class is loaded, which is before onCreate makes its first
        // CooKaraClientLib call.
        System.loadLibrary("CooKaraClientLib");
    }

    public String LoadingText = "";
    public static final int MSG_SCANWIFI = 1001;
    public WifiAdmin myWifiAdmin;
    public static LocalBroadcastManager broadcastManager;
    public static int dbHandlePos = -1;

    /**
     * Every database folder is built under this prefix, and the check thread rejects any folder
     * that resolves outside PATH_DB + CooKaraDBFolder.
     */
    public static final String PATH_DB = "/data/data/com.belnolia.cookaraclient/databases/";
    public static String CooKaraFolder = "";
    public static String CooKaraDBFolder = "";
    public static String CooKaraRecordFolder = "";
    public static String NowCooKaraDBFolder = "";
    /**
     * The database fingerprint whose folder was last prepared. A different value from the library
     * starts a new folder and maybe a new transfer.
     */
    public static String CurrentDBMD5 = "";
    public static String dbStr = "";

    /**
     * -1 means no usable database, 0 means a transfer was requested, 1 means the file is on disk
     * and not yet opened, and 2 means it opened and was announced.
     */
    public static int DBStatus = -1;
    /**
     * 1 after a successful login callback and 0 after a failure or disconnect. Only mHandler
     * writes it, and the check thread and timer only act while it is 1.
     */
    public static int LoginStatus = 0;
    public static boolean HotSpotExist = false;

    /**
     * Shared stop flag for the check thread, the Wi-Fi scan thread and the timer task.
     */
    public boolean RunFlag = false;
    private ProgressDialog pbarDialog;

    /**
     * PopupWindow
     */
    PopupWindow popupWindow;
    TextView textView_offline;

    public static String IPAddress = "";
    Timer timer;
    TimerTask timerTask;
    /**
     * Static, so the alternation of record queries continues across activity instances.
     */
    private static int queryCount = 0;

    // 本机MAC地址的MD5
    public String g_UUID;

    private static final String TAG = "Main2.Activity";
    public static Context mContext;

    /**
     * NetWork data and param
     */
    NetState receiver;

    /**
     * Message code for handler1 that only logs the server count.
     */
    final int msgWhat = 111;

    //Alert 保存显示IP的内容
    List<ServerInformation> serverData = new ArrayList<>();
    // listview适配器
    ArrayAdapter<String> adapter;
    String[] arrayOfString;

    public CooKaraCheckDBThread cookaraCheckDBThread = null;

    /**
     * The native client gets this handler in onCreate, and NetWorkResume posts MSG_SCANWIFI to it.
     * It is built on the main thread, so the dialog and toast work below runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int progress = 0;
            switch (msg.what) {
                case 1: // Msg_LoginStatus
                    // 收到说明登录成功了
                    Log.w(TAG, "Callback Msg_LoginStatus");

                    // arg1 1 marks a login and 2 a failure. Any other value leaves LoginStatus
                    // unchanged.
                    if (msg.arg1 == 1) {
                        LoginStatus = 1;
                        Toast.makeText(Main2Activity.this, "Succeed to login", Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 2) {
                        LoginStatus = 0;
                        Log.d(TAG, "handleMessage: login fail ");
                        Toast.makeText(Main2Activity.this, "failed to login ", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 2: // Msg_Logoff
                    // 收到说明登录断开
                    Log.w(TAG, "Callback Msg_Logoff");
                    LoginStatus = 0;
                    Toast.makeText(mContext, "Disconnect", Toast.LENGTH_SHORT).show();
                    break;

                case 4: // Msg_FileTransferPercent
                    progress = msg.arg1;
                    if (pbarDialog != null)
                        pbarDialog.setProgress(progress);
                    // At 100 percent the dialog is closed and nulled, so later progress messages
                    // change nothing. Only a status of 0 becomes 1, so a late message cannot move
                    // a database already at 2 back to 1.
                    if (progress >= 100 && pbarDialog != null) {
                        pbarDialog.dismiss();
                        pbarDialog = null;
                        if (DBStatus == 0)
                            DBStatus = 1;
                    }

                    Log.w(TAG, "Callback Msg_FileTransferPercent " + msg.arg1);
                    break;

                case 6: // Msg_OrderedSongisFull
                    Toast.makeText(mContext, "Cannot order more songs!", Toast.LENGTH_SHORT).show();
                    Log.w(TAG, "Callback Msg_OrderedSongisFull");
                    break;

                case 3: // Msg_ForceScanServerComplete
                    Log.w(TAG, "Callback Msg_ForceScanServerComplete");
                    // frist starts at 1, so only the first of the three places that check it
                    // schedules the delayed server-count log. The increment makes it one-shot.
                    if (frist == 1) {
                        Message msgHandler = handler1.obtainMessage();
                        msgHandler.what = msgWhat;
                        handler1.sendMessageDelayed(msgHandler, 2500);
                        frist++;
                    }
                    break;
                case 8: // Msg_NewBarrage
                    Log.w(TAG, "Callback Msg_NewBarrage");
                    break;
                case MSG_SCANWIFI:
                    Log.w(TAG, "MSG_SCANWIFI MSG");
                    if (frist == 1) {
                        Message msgHandler = handler1.obtainMessage();
                        msgHandler.what = msgWhat;
                        handler1.sendMessageDelayed(msgHandler, 2500);
                        frist++;
                    }
                    // Runs on its own thread because each pass sleeps for 2.5 seconds.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Keeps scanning until the named hotspot shows up in the scan results
                            // or onDestroy clears RunFlag. Each pass starts a new scan and waits
                            // before checking again.
                            while (myWifiAdmin.lookUpScan("CooKaraHomeServer3") == null) {
                                if (!RunFlag) {
                                    break;
                                }
                                else {
                                    Log.w(TAG, "MSG_SCANWIFI");
                                    try {
                                        myWifiAdmin.startScan();
                                        Thread.sleep(2500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (frist == 1) {
                                Message msgHandler = handler1.obtainMessage();
                                msgHandler.what = msgWhat;
                                handler1.sendMessageDelayed(msgHandler, 2500);
                                frist++;
                            }
                            Log.w(TAG, "MSG_SCANWIFI Scan");
                            // False only when the loop ended through RunFlag. The network is added
                            // only while the native client still reports zero known servers.
                            if (RunFlag) {
                                HotSpotExist = true;
                                Log.d(TAG, "run: *count::" + CooKaraClientLib.GetCooKaraServerCount());
                                if (CooKaraClientLib.GetCooKaraServerCount() == 0) {
                                    Log.w(TAG, "MSG_SCANWIFI Connect**");
                                    myWifiAdmin.addNetwork("CooKaraHomeServer", "12345678", 19);
                                }
                            }
                        }
                    }).start();
                    break;
            }
        }
    };

    /**
     * Polls every 1.5 seconds while RunFlag is set and does nothing until login. Below status 1 it
     * looks for a new fingerprint and prepares its folder. At status 1 it checks that the
     * downloaded file opens. At status 2 the first branch runs again, so a changed fingerprint
     * restarts preparation, but the open, broadcast and launch happen once per database.
     */
    public class CooKaraCheckDBThread extends Thread {
        public void run() {
            while (RunFlag) {
                try {
                    if (LoginStatus == 1) {
                        String dbMd5 = CooKaraClientLib.GetDBMD5();

                        if (DBStatus != 1) {
                            // A leading "MD" tag is removed before comparing, so "MDxyz" and "xyz"
                            // count as the same fingerprint.
                            if (dbMd5.startsWith("MD"))
                                dbMd5 = dbMd5.substring(2);
                            // An empty or unchanged fingerprint skips the pass, which keeps each
                            // fingerprint from being prepared twice.
                            if (dbMd5.length() > 0 && !CurrentDBMD5.equals(dbMd5)) {

                                String path = CooKaraDBFolder + "/" + dbMd5;

                                // A fingerprint of 10 characters or fewer is not used as a folder
                                // name. For example, a 32-character value gives
                                // CooKaraDBFolder/<value>, while an 8-character value gives
                                // CooKaraDBFolder/<custom id>/<version>.
                                if (dbMd5.length() <= 10) {
                                    path = CooKaraDBFolder + "/" + CooKaraClientLib.QueryCustomID() + "/" + CooKaraClientLib.QueryDBVersion();
                                }
                                String dbFolder = PATH_DB + path;
                                // CurrentDBMD5 is not updated on rejection, so the same
                                // fingerprint is checked again and rejected on every pass.
                                if (!isInsideFolder(new File(PATH_DB + CooKaraDBFolder), new File(dbFolder))) {
                                    Log.w(TAG, "Invalid database folder " + dbFolder);
                                } else {
                                    dbStr = dbFolder;
                                    File file = new File(dbStr);
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    NowCooKaraDBFolder = dbStr;
                                    String filePath = dbStr + "/" + Cookara.DBNameForSong;
                                    File songDbFile = new File(filePath);
                                    // With no song file, a non-cancellable progress dialog is
                                    // posted to the UI thread and the file is requested, and
                                    // mHandler closes the dialog at 100 percent. With the file
                                    // already present, the transfer is skipped and the open check
                                    // comes next.
                                    if (!songDbFile.exists()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LoadingText = "Database transferring......";

                                                pbarDialog = new ProgressDialog(Main2Activity.this);
                                                pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                pbarDialog.setMessage(LoadingText);
                                                pbarDialog.setCancelable(false);
                                                pbarDialog.show();
                                            }
                                        });

                                        CooKaraClientLib.AskForDBFile(dbStr, Cookara.DBNameForSong);
                                        DBStatus = 0;
                                    } else {
                                        DBStatus = 1;
                                    }

                                    // Set even while a transfer is pending, so the same
                                    // fingerprint never requests the file twice.
                                    CurrentDBMD5 = dbMd5;
                                    Log.w(TAG, "NowCooKaraDBFolder " + NowCooKaraDBFolder);
                                }
                            }
                        }
                        else {
                            try {
                                // This is a read-only open, closed again at once, used only to
                                // check that the file is a usable database. An exception resets
                                // DBStatus to -1, so the loop never broadcasts a database it could
                                // not open.
                                SQLiteDatabase sql = SQLiteDatabase.openDatabase(NowCooKaraDBFolder + "/" + Cookara.DBNameForSong, null, SQLiteDatabase.OPEN_READONLY);
                                if (sql != null) {
                                    sql.close();
                                    DBStatus = 2;
                                    // Local receivers learn that the database can be used. One
                                    // second later handler1 opens MainActivity on dbStr.
                                    Intent intent = new Intent("android.intent.action.dbready");
                                    broadcastManager.sendBroadcast(intent);
                                    Log.w(TAG, "NowCooKaraDBFolder sendBroadcast " +dbHandlePos);
                                    Message msgHandler = handler1.obtainMessage();
                                    msgHandler.what = loginWhat;
                                    msgHandler.obj = dbStr;
                                    handler1.sendMessageDelayed(msgHandler, 1000);
                                }

                                else {
                                    DBStatus = -1;
                                    Log.w(TAG, "NowCooKaraDBFolder db error");
                                }
                            } catch (Exception e) {
                                DBStatus = -1;
                            }
                        }
                    }
                    Thread.sleep(1500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * onReceive never reads its intent. When Wi-Fi is on and connected, it hands the address to
     * the native client and stores its dotted form. When Wi-Fi is off or the network is a
     * failover, it pauses the client. When Wi-Fi is on but not connected, it does nothing.
     */
    public class NetState extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            WifiManager myWifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (myWifiManager.isWifiEnabled() && !info.isFailover()) {
                if (info.isConnected()) {
                    WifiManager mWiFiManager = (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = mWiFiManager.getConnectionInfo();
                    CooKaraClientLib.NetWorkResume(1, wifiInfo.getIpAddress());

                    IPAddress = intToIp(wifiInfo.getIpAddress());
                    Log.i("IPAddress", IPAddress);
                }
            } else {
                CooKaraClientLib.NetWorkPause();
            }
        }
    }

    /**
     * One-shot gate for the delayed server-count log, tested by both mHandler and the scan thread.
     */
    int frist = 1;
    /**
     * msgWhat messages only log the server count. loginWhat messages open MainActivity in mode 1
     * on the current dbStr.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == msgWhat) {
                Log.d(TAG, "handleMessage: " + CooKaraClientLib.GetCooKaraServerCount());
            }
            if (msg.what == loginWhat) {
                MainActivity.actionActivity(Main2Activity.this,1,dbStr);
            }
        }
    };
    /**
     * Declared after handler1 but only read when a message arrives, by which point it already
     * holds 113.
     */
    int loginWhat = 113;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below. broadcastManager and RunFlag must be set before the check thread
        // starts. myWifiAdmin and receiver must exist before NetWorkResume registers the receiver
        // and queues the scan. initView then starts the record timer.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        SqLiteUtils.verifyStoragePermissions(Main2Activity.this);
        StatusBarUtils.setWindowStatusBarColor(this, "#131835");
        broadcastManager = LocalBroadcastManager.getInstance(this);
        mContext = this.getApplicationContext();
        RunFlag = true;
        cookaraCheckDBThread = new CooKaraCheckDBThread();
        cookaraCheckDBThread.start();
        CooKaraClientLib.mHandler = mHandler;

        SendNickNameToMachine();

        SetCookaraInfo();

        receiver = new NetState();
        NetWorkResume();

        initView();
        try {
            // Recordings go to a Rec folder in external storage. A failure here is only logged and
            // leaves the field empty.
            CooKaraRecordFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Rec";
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void SendNickNameToMachine() {
        // The device model name is the nickname sent to the server.
        String nickname = Build.MODEL;
        CooKaraClientLib.SetNickName(nickname, "com/belnolia/cookara/CooKaraClientLib");
    }

    @Override
    protected void onResume() {
        // Registered in onResume and unregistered in onPause, so the pair stays balanced.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.fragmentready");
        broadcastManager.registerReceiver(broadcastReceiver, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        broadcastManager.unregisterReceiver(broadcastReceiver);
        super.onPause();
    }
    /**
     * Counts timer ticks taken while logged in with a ready database, and only the first such tick
     * asks for the order list.
     */
    int FirstIn = 0;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.w(TAG, "BroadcastReceiver " +action);
            if (action.equals("android.intent.action.fragmentready")) {
            }
        }
    };

    private void SetCookaraInfo() {
        // The receiver and connect-failure hooks are left empty for this WifiAdmin. The scan
        // thread only uses its scan, lookup and add-network calls.
        myWifiAdmin = new WifiAdmin(this.getApplicationContext()) {
            @Override
            public void myUnregisterReceiver(BroadcastReceiver receiver) {

            }

            @Override
            public Intent myRegisterReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                return null;
            }

            @Override
            public void onNotifyWifiConnectFailed() {

            }
        };
        g_UUID = MD5.md5string(myWifiAdmin.getMacAddress());

        // A new random client id is set each time onCreate runs.
        CooKaraClientLib.setCookaraID(UUID.randomUUID().toString());
    }

    public void NetWorkResume() {
        WifiManager myWifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Wi-Fi is switched on first so the scan that follows can find the hotspot.
        if (!(myWifiManager.isWifiEnabled())) {
            myWifiManager.setWifiEnabled(true);
        }

        Message msg = new Message();
        msg.what = Main2Activity.MSG_SCANWIFI;
        mHandler.sendMessage(msg);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);

        // onReceive never reads its intent, so passing null runs the same connectivity check now
        // without waiting for a broadcast.
        receiver.onReceive(this, null);

        if (info.isConnected()) {
            WifiManager mWiFiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = mWiFiManager.getConnectionInfo();
            CooKaraClientLib.NetWorkResume(1, wifiInfo.getIpAddress());
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and links before the test. Appending the
     * separator keeps /db/abcd from counting as inside /db/abc. A target equal to the base also
     * counts as inside.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    private String intToIp(int i) {

        // The lowest byte becomes the first part. For example, 0x0101A8C0 gives 192.168.1.1. The
        // mask is needed because >> keeps the sign, so a top byte of 0xFF would otherwise print as
        // -1.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }


    //弹出框
    public void showIPAlert(final List<ServerInformation> data_alert) {
        // Shows the known servers in a centered popup. A refresh button adds newly reported
        // servers, and picking a row connects to that server and closes the popup.
        View content_ip = LayoutInflater.from(this).inflate(R.layout.alert_ip, null);

        // Focusable and touchable outside, so a tap outside the popup closes it.
        popupWindow = new PopupWindow(content_ip,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());  // 设置背景图片
        popupWindow.setOutsideTouchable(true);

        ListView list_view = (ListView) content_ip.findViewById(R.id.listView);
        TextView bt_update = (TextView) content_ip.findViewById(R.id.bt_update);

        // The rows start as data_alert when the popup opens. Servers added later by bt_update go
        // to serverData and into the adapter, in the same order.
        arrayOfString = new String[data_alert.size()];
        for (int i = 0; i < data_alert.size(); i++) {
            arrayOfString[i] = "[" + data_alert.get(i).getServerIP() + "]" + "  " + data_alert.get(i).getServerName();
        }
        // The rows are copied into an ArrayList because the list from Arrays.asList has a fixed
        // size, and adapter.add would throw on it.
        adapter = new ArrayAdapter<String>(Main2Activity.this, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList(arrayOfString)));
        list_view.setAdapter(adapter);
        bt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A server counts as new only when no entry has both the same name and the same
                // IP. New servers are added to serverData and the adapter in the same order, which
                // keeps row indexes matching the list.
                int CooKaraServerCount = CooKaraClientLib.GetCooKaraServerCount();
                for (int i = 0; i < CooKaraServerCount; i++) {
                    String serverIP = CooKaraClientLib.GetCooKaraServerIPByIndex(i);
                    String serverName = CooKaraClientLib.GetCooKaraServerNameByIndex(i);
                    boolean isNew = true;
                    for (int j = 0; j < serverData.size(); j++) {
                        String server_name = serverData.get(j).getServerName();
                        String server_ip = serverData.get(j).getServerIP();

                        if (server_name.equals(serverName) && server_ip.equals(serverIP)) {
                            isNew = false;
                        }
                    }
                    if (isNew) {
                        serverData.add(new ServerInformation(serverName, serverIP));
                        adapter.add("[" + serverIP + "]" + "  " + serverName);
                    }
                }
                adapter.notifyDataSetChanged();

            }
        });
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // While logged in, the row index goes to the native client as its own server
                // index. Otherwise the stored IP of that row is used to connect.
                if (LoginStatus == 1) {
                    CooKaraClientLib.SetCooKaraConnectByIndex(i);
                } else {
                    CooKaraClientLib.ConnectToServer(data_alert.get(i).getServerIP(), "");
                }
                popupWindow.dismiss();
            }
        });


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        //设置PopupWindow的触摸事件
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }


    public void initView() {
        // The user database tables are created on a background thread, and "if not exists" makes
        // this safe to repeat on every launch.
        SqLiteUtils.verifyStoragePermissions(Main2Activity.this);
        // 创建用户数据库
        try {

            //数据库在子线程中进行初始化
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase sql = DBHelp.getDataBase(Cookara.DBNameForCookara);
                    sql.execSQL("create table if not exists Favo" + "(_id integer primary key autoincrement,SongIndex varchar(20),SingerName varchar(4),SongName varchar(100),FileType integer)");
                    sql.execSQL("create table if not exists Table_LocalRec" + "(_id integer primary key autoincrement, SongIndex varchar(20), SongPath varchar(500),SongName varchar(50),SingerName varchar(50),FileType integer)");
                    sql.close();
                }
            };
            new Thread(runnable).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        textView_offline = (TextView)findViewById(R.id.textView_offline);
        textView_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MainActivity in mode 1 on the app's own databases folder, with no server
                // database involved.
                MainActivity.actionActivity(Main2Activity.this,1,"/data/data/com.belnolia.cookaraclient/databases");
            }
        });
        TextView textView_select = (TextView) findViewById(R.id.textView_select);
        textView_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int serverCount = CooKaraClientLib.GetCooKaraServerCount();

                Log.d(TAG, "handleMessage: " + serverCount);

                // Merges the servers the native client reports into serverData with the same
                // name-and-IP check, so repeated taps do not duplicate entries before the popup
                // shows.
                for (int i = 0; i < serverCount; i++) {
                    String serverIP = CooKaraClientLib.GetCooKaraServerIPByIndex(i);
                    String serverName = CooKaraClientLib.GetCooKaraServerNameByIndex(i);
                    boolean isNew = true;
                    for (int j = 0; j < serverData.size(); j++) {
                        String server_name = serverData.get(j).getServerName();
                        String server_ip = serverData.get(j).getServerIP();

                        if (server_name.equals(serverName) && server_ip.equals(serverIP)) {
                            isNew = false;
                        }
                    }
                    if (isNew) {
                        serverData.add(new ServerInformation(serverName, serverIP));
                    }
                }
                showIPAlert(serverData);
            }
        });
        getRecord();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the check and scan threads and the record timer with the screen.
        RunFlag = false;
        timer.cancel();
         /*网络监听服务关闭*/
        this.unregisterReceiver(receiver);
    }

    public void getRecord() {
        // Ticks every second on the timer's own thread, starting one second from now, and does
        // work only while logged in with DBStatus 2. After the first such tick, even queryCount
        // values ask for the record count and odd ones fetch records 0 through the last reported
        // count minus one. For example, counts 0, 1, 2 give count, info, count.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (LoginStatus == 1 && DBStatus == 2) {
                    if (FirstIn == 0) {
                        CooKaraClientLib.QueryOrder(0, 10);
                    }
                    FirstIn++;
                    if (queryCount % 2 == 0) {
                        CooKaraClientLib.QueryCommandRecListCount();
                    } else {
                        CooKaraClientLib.QueryCommandRecListInfo(0, CooKaraClientLib.GetRecListCount() - 1);
                    }
                    queryCount++;
                }
            }
        };
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
    }
}
