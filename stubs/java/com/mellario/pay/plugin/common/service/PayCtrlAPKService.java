package com.mellario.pay.plugin.common.service;

import android.app.Service;
import android.content.Intent;

import com.mellario.stubs.PluginService;

/**
 * Stand-in for the payment plugin's PayCtrlAPKService (not available here): the calls PayCtrlService
 * forwards, logged as PluginService does.
 */
public class PayCtrlAPKService extends PluginService {
    public void onStart(Service shell, Intent intent, int startId) {
        onStart(intent, startId);
    }
}
