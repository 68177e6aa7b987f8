package com.belnolia.cookaraclient.wifis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi helper over WifiManager. The subclass decides where connectWifi's receiver is registered
 * and what a refused connection does.
 */
public abstract class WifiAdmin {
    private WifiManager mWifiManager;
    // Waits for the end of the connection connectWifi started: refused or completed.
    private BroadcastReceiver mConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                myUnregisterReceiver(this);
                onNotifyWifiConnectFailed();
            } else if (intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE) == SupplicantState.COMPLETED) {
                myUnregisterReceiver(this);
            }
        }
    };

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public abstract Intent myRegisterReceiver(BroadcastReceiver receiver, IntentFilter filter);

    public abstract void myUnregisterReceiver(BroadcastReceiver receiver);

    public abstract void onNotifyWifiConnectFailed();

    public String getMacAddress() {
        return mWifiManager.getConnectionInfo().getMacAddress();
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * The first access point of the last scan whose SSID contains the text, or null.
     */
    public ScanResult lookUpScan(String str) {
        for (ScanResult result : mWifiManager.getScanResults()) {
            if (result.SSID.contains(str)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Adds a WPA network with the given priority and lets the device join it.
     */
    public void addNetwork(String ssid, String password, int priority) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        config.priority = priority;
        mWifiManager.enableNetwork(mWifiManager.addNetwork(config), true);
    }

    public void connectWifi(String ssid, String password, int priority) {
        myRegisterReceiver(mConnectReceiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        addNetwork(ssid, password, priority);
    }
}
