/*
 * Implements LocalDataDecrptyInterface by delegating local encryption to LocalDataDecrpty and
 * network encryption to DataProcess. Each of the four methods returns null without delegating
 * until PayApplication.initialized is true, the same flag SkyPayServer checks before starting a
 * payment.
 */
package com.mellario.pay.plugin.common.util;

import com.mellario.pay.LogUtil;
import com.mellario.pay.app.PayApplication;
import com.mellario.pay.common.util.LocalDataDecrpty;
import com.mellario.payment.android.util.DataProcess;

public class LocalDataDecrptyImp implements LocalDataDecrptyInterface {

	private static final String CLASS_NAME = "[LocalDataDecrptyImp]";
	private static LogUtil logger = LogUtil.getLogger(CLASS_NAME);

    @Override
    public String decrypt(String input) {
    	// Callers cannot tell this null apart from a failed decryption, since
    	// LocalDataDecrpty.decrypt also returns null on error.
    	if (!PayApplication.initialized) return null;
        return LocalDataDecrpty.decrypt(input);
    }

    @Override
    public String encrypt(String input) {
    	if (!PayApplication.initialized) return null;
        return LocalDataDecrpty.encrypt(input);
    }
    
    @Override
    public String netDecrypt(String input) {
    	if (!PayApplication.initialized) return null;
        return DataProcess.decrypt(input);
    }
   
    @Override
    public String netEncrypt(String input) {
    	if (!PayApplication.initialized) return null;
        return DataProcess.encrypt(input);
    }
}
