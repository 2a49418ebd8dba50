/*
 * Loads the native skyaccounthelper library on first use and declares native init, lock, unlock,
 * and per-id file read and write.
 */
package com.mellario.account;

class SkyAccountHelper {
	
	static {
		System.loadLibrary("skyaccounthelper");
	}
	
	native static boolean init(String accountPath, Object obj);
	
	native static boolean lock();
	
	native static void  unlock();
	
	native static byte[] readAccountFile(String skyid);
	
	native static boolean writeAccountFile(String skyid, byte[] password, int offset, int count);
}
