package com.mellario.pay.sms.service;

import com.mellario.stubs.PluginService;

/** Stand-in for the billing plugin's SynService (not available here): see PluginService. */
public class SynService extends PluginService {
}
