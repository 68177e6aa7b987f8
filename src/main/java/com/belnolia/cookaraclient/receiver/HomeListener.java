package com.belnolia.cookaraclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Reports the Home key, the recent-apps key and a long Home press: the system closes its dialogs
 * for them and names the key in the "reason" extra.
 */
public class HomeListener {
    private Context mContext;
    private KeyFun mKeyFun;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                mKeyFun.home();
            } else if ("recentapps".equals(reason)) {
                mKeyFun.recent();
            } else if ("assist".equals(reason)) {
                mKeyFun.longHome();
            }
        }
    };

    public interface KeyFun {
        void home();

        void recent();

        void longHome();
    }

    public HomeListener(Context context) {
        mContext = context;
    }

    public void setInterface(KeyFun keyFun) {
        mKeyFun = keyFun;
    }

    public void startListen() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // not a system-only broadcast: from Android 14 on, the receiver must say it is exported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    public void stopListen() {
        mContext.unregisterReceiver(mReceiver);
    }
}
