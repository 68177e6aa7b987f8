/*
 * Turns two Wi-Fi broadcasts into a single int status for one listener: the Wi-Fi state broadcast
 * can only report 0, and the network state broadcast reports 1 or 0 from its NetworkInfo.
 */
package com.belnolia.cookaraclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Tells the listener 0 when Wi-Fi is lost or switched off and 1 when it is connected. Signal
 * strength changes report nothing.
 */
public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Called without a null check, so it must be set before the receiver gets its first broadcast.
     */
    private WifiStatusChange mWifiStatusChange;

    public interface WifiStatusChange {
        void onWifiStatusChange(int status);
    }

    public void setWifiStatusChange(WifiStatusChange wifiStatusChange) {
        mWifiStatusChange = wifiStatusChange;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing extra reads as 0, which is not WIFI_STATE_DISABLED, so it reports nothing.
            if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WifiManager.WIFI_STATE_DISABLED) {
                mWifiStatusChange.onWifiStatusChange(0);
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info.isConnected()) {
                mWifiStatusChange.onWifiStatusChange(1);
            } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                mWifiStatusChange.onWifiStatusChange(0);
            }
        }
    }
}
