package com.mellario.pay.sms.service;

import com.mellario.stubs.PluginService;

/** Stand-in for the billing plugin's SmsService (not available here): see PluginService. */
public class SmsService extends PluginService {
}
