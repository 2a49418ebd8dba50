package com.mellario.pay.third.service;

import com.mellario.stubs.PluginService;

/** Stand-in for the billing plugin's CheckResultBackgroundService (not available here): see PluginService. */
public class CheckResultBackgroundService extends PluginService {
}
