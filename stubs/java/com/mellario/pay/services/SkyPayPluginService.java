package com.mellario.pay.services;

import com.mellario.stubs.PluginService;

/** Stand-in for the billing plugin's SkyPayPluginService (not available here): see PluginService. */
public class SkyPayPluginService extends PluginService {
}
