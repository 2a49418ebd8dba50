package com.mellario.pay.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the billing plugin's NetworkReceiver (not available here): NetworkReceiverShell hands
 * it each broadcast, which it logs.
 */
public class NetworkReceiver {
    public void onReceive(BroadcastReceiver shell, Context context, Intent intent) {
        Log.i("NetworkReceiver", "onReceive " + intent.getAction());
    }
}
