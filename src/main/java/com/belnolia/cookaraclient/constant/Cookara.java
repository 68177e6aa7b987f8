/*
 * Holds app-wide connection and database state in static fields that the activities and fragments
 * read and set. An instance builds a WifiAdmin whose receiver calls go through the Context given
 * to the constructor. SetCookaraInfo must run before myWifiAdmin is used, and each call also gives
 * the client library a fresh random id.
 */
package com.belnolia.cookaraclient.constant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.belnolia.cookara.CooKaraClientLib;
import com.belnolia.cookaraclient.wifis.WifiAdmin;

import java.util.UUID;

/**
 * Connection and database state shared by the activities and fragments.
 */
public class Cookara {
    private static final String TAG = "Cookara";

    /**
     * The fragments send machine commands only when this is 1 and show a connect hint otherwise.
     */
    public static int LoginStatus = 0;
    /**
     * -1 nothing usable, 0 song.db requested, 1 song.db on disk, 2 opened.
     */
    public static int DBStatus = -1;
    /**
     * Fixed app-private directory where the database files are looked for.
     */
    public static String PATH_DB = "/data/data/com.belnolia.cookaraclient/databases";
    public static final String DBNameForCookara = "cookara.db";
    public static final String DBNameForSong = "song.db";
    public static String CooKaraRecordFolder = "";
    public static String CooKaraDBFolder = "";
    public static String NowCooKaraDBFolder = "";
    public static String dbStr = "";

    /**
     * Null until SetCookaraInfo runs.
     */
    public WifiAdmin myWifiAdmin;
    private Context mContext;

    public Cookara(Context context) {
        mContext = context;
    }

    public void SetCookaraInfo(Context context) {
        // Registering and unregistering use mContext from the constructor, not the context passed
        // here, so receivers are tied to that first context.
        myWifiAdmin = new WifiAdmin(context) {
            @Override
            public Intent myRegisterReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                return mContext.registerReceiver(receiver, filter);
            }

            @Override
            public void myUnregisterReceiver(BroadcastReceiver receiver) {
                mContext.unregisterReceiver(receiver);
            }

            @Override
            public void onNotifyWifiConnectFailed() {
                // A failed Wi-Fi connect is only logged; nothing retries it.
                Log.w(TAG, "onNotifyWifiConnectFailed");
            }
        };
        // a new id on each start, as Main2Activity does
        CooKaraClientLib.setCookaraID(UUID.randomUUID().toString());
    }
}
