/*
 * Implements the SkyAccount calls. init picks a storage root, creates the MELLARIO/UserInfo
 * directory under it and hands that directory to the native helper. The other methods store user
 * names in a database file there and keep passwords in per-id native files. context and dbFilePath
 * are static state set by init, so init must run before the rest. Each data method checks its
 * arguments, takes the native lock, does its work and releases the lock in a finally block.
 */
package com.mellario.account;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccountDbHelper;

final class SkyAccountImpl {
	private static String storageDir = null;
	private static String skyAccountDir = null;
	private static String dbFilePath = null;
	private static Context context;
	/**
	 * Returns FAILED for a null context or when the UserInfo directory is still missing after
	 * creation. Otherwise it returns SUCCESS or FAILED according to the native init result.
	 */
	static int init(Context mContext) {
		if (null == mContext)
			return SkyAccount.SKYACCOUNT_FAILED;
		context = mContext;
		File file;
		boolean ExternalStorageDirAvailble = false;
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)) {
			ExternalStorageDirAvailble = true;
			storageDir =  Environment.getExternalStorageDirectory().getAbsolutePath();
			skyAccountDir = storageDir +File.separator + "SkyAccount";
			dbFilePath = skyAccountDir + File.separator + "SkyId.db";
		}
		
		// Without mounted external storage, the root falls back to a database folder inside the
		// app's private files directory.
		if (ExternalStorageDirAvailble) {
			storageDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			storageDir = context.getFilesDir().getAbsolutePath()
					+ File.separator + "database";
			file = new File(storageDir);
			if (!file.exists()) {
				file.mkdir();
			}
		}
		// Directories are made one level at a time because mkdir creates only the last path
		// element. Its result is ignored here and checked once below.
		skyAccountDir = storageDir + File.separator + "MELLARIO";
		file = new File(skyAccountDir);
		if (!file.exists()) {
			file.mkdir();
		}
		skyAccountDir = skyAccountDir + File.separator + "UserInfo";
		file = new File(skyAccountDir);
		if (!file.exists()) {
			file.mkdir();
		}
		
		// The final database path is <root>/MELLARIO/UserInfo/SkyId.sys, which replaces any value
		// set in the mounted branch above.
		dbFilePath = skyAccountDir + File.separator + "SkyId.sys";

		
		Log.i("SkyAccountImpl", "SD_DIR:"+storageDir+",SKYACCOUNT_DIR:"+skyAccountDir +",SKYACCOUNT_DBFILENAME:"+dbFilePath);
		File sourceFile = new File(skyAccountDir);
        // A failed mkdir shows up here as a missing directory, so the native helper is never
        // initialised on a bad path.
        if(!sourceFile.exists()){
            return SkyAccount.SKYACCOUNT_FAILED;
        } else {
            boolean bInitSucc = SkyAccountHelper.init(skyAccountDir, context);
                if(bInitSucc) {
                	return SkyAccount.SKYACCOUNT_SUCCESS;
                } else {
                	return SkyAccount.SKYACCOUNT_FAILED;
                }
        }
	}

	static SkyAccountResult<List<Account>> getListAccount(int count, int cursor) {
		SkyAccountResult<List<Account>> saResult = new SkyAccountResult<List<Account>>();
		// Rejects windows that reach past row 100: cursor 90 with count 20 gives 110 and returns
		// FAILED before the lock is touched.
		if(cursor+count>100) {
			saResult.code = SkyAccount.SKYACCOUNT_FAILED;
			saResult.obj = null;
			return saResult;
		}
		// Validation must stay before this call, because once the lock is taken only paths through
		// the finally block release it.
		if(isLocked()) {
			saResult.code = SkyAccount.SKYACCOUNT_LOCKED;
			saResult.obj = null;
			return saResult;
		}
		
		AccountDbHelper dbHelper = null;
		Cursor mcursor = null;
		try {
			dbHelper = new AccountDbHelper(context, dbFilePath);

			dbHelper.open();

			mcursor = AccountDbHelper.queryAccounts(count,cursor);

			if (mcursor != null && mcursor.getCount() > 0) {
				List<Account> pInfos = new ArrayList<Account>();
				mcursor.moveToFirst();
				while (!mcursor.isAfterLast()) {
					Account accountInfo = new Account();
					int skyIdIndex = mcursor.getColumnIndex("skyid");
					int userIndex = mcursor.getColumnIndex("userName");
					int timeIndex = mcursor.getColumnIndex("timer");

					// Ids are stored as text and parsed back to long. A non-numeric value throws,
					// and the method then returns FAILED.
					String skyid = mcursor.getString(skyIdIndex);
					String mUserName = mcursor.getString(userIndex);
					long timer = mcursor.getLong(timeIndex);
					
					accountInfo.setSkyid(Long.parseLong(skyid));
					accountInfo.setUserName(mUserName);
					
					pInfos.add(accountInfo);
					mcursor.moveToNext();
				}
				// Passwords are read in a second pass after the cursor loop, looked up by the
				// decimal id string; for example, id 42 reads "42".
				for(int i = 0 ;i<pInfos.size();i++){
					//取密码
					pInfos.get(i).setPassword(SkyAccountHelper.readAccountFile(pInfos.get(i).getSkyid()+""));
				}
				saResult.code = SkyAccount.SKYACCOUNT_SUCCESS;
				saResult.obj = pInfos;
			} else {
				saResult.code = SkyAccount.SKYACCOUNT_NOTEXITS;
				saResult.obj = null;
			
			}
		} catch (Exception e) {
			Log.e("SkyAccountImpl", "getListAccountImpl", e);
			saResult.code = SkyAccount.SKYACCOUNT_FAILED;
		} finally {
			if (mcursor != null){
				try{
					mcursor.close();
				}catch(Exception e){
					Log.e("SkyAccountImpl","cursor maybe not closed",e);
				}
			}

			if (dbHelper != null){
				try{
					dbHelper.close();
				}catch(Exception e){
					Log.e("SkyAccountImpl","dbHelper maybe not closed",e);
				}
			}
			// Runs on every exit after the lock was taken, including exceptions, so the next
			// caller can lock again.
			SkyAccountHelper.unlock();
		}

		return saResult;
	}

	static SkyAccountResult<Account> getAccount(long skyid) {
		SkyAccountResult<Account> saResult = new SkyAccountResult<Account>();
		// Id 0 is rejected as unset, matching saveAccount, which never stores it.
		if(0 == skyid) {
			saResult.code = SkyAccount.SKYACCOUNT_FAILED;
			saResult.obj = null;
			return saResult;
		}
		if(isLocked()) {
			saResult.code = SkyAccount.SKYACCOUNT_LOCKED;
			saResult.obj = null;
			return saResult;
		}
		
		AccountDbHelper dbHelper = null;
		Cursor mcursor = null;
		try {
			dbHelper = new AccountDbHelper(context, dbFilePath);

			dbHelper.open();

			String utf8SkyId = ""+skyid;
			mcursor = AccountDbHelper.queryAccount(utf8SkyId);

			if (mcursor != null && mcursor.getCount() > 0) {
				Account accountInfo = new Account();			
				mcursor.moveToFirst();
				// Each row overwrites the same Account, so if several rows match, the last one
				// wins.
				while (!mcursor.isAfterLast()) {
					int skyIdIndex = mcursor.getColumnIndex("skyid");
					int userIndex = mcursor.getColumnIndex("userName");
					int timeIndex = mcursor.getColumnIndex("timer");
					
					String mSkyid = mcursor.getString(skyIdIndex);
					String mUserName = mcursor.getString(userIndex);
					long timer = mcursor.getLong(timeIndex);
					
					accountInfo.setSkyid(Long.parseLong(mSkyid));
					accountInfo.setUserName(mUserName);
					
					mcursor.moveToNext();
				}
				// 取密码
				accountInfo.setPassword(SkyAccountHelper
						.readAccountFile(accountInfo.getSkyid() + ""));
				
				saResult.code = SkyAccount.SKYACCOUNT_SUCCESS;
				saResult.obj =  accountInfo;
			} else {
				saResult.code = SkyAccount.SKYACCOUNT_NOTEXITS;
				saResult.obj = null;
			}
		} catch (Exception e) {
			Log.e("SkyAccountImpl", "getAccountImpl", e);
			saResult.code = SkyAccount.SKYACCOUNT_FAILED;
		} finally {
			if (mcursor != null){
				try{
					mcursor.close();
				}catch(Exception e){
					Log.e("SkyAccountImpl","cursor maybe not closed",e);
				}
			}

			if (dbHelper != null){
				try{
					dbHelper.close();
				}catch(Exception e){
					Log.e("SkyAccountImpl","dbHelper maybe not closed",e);
				}
			}
			SkyAccountHelper.unlock();
		}

		return saResult;
	}

	static SkyAccountResult<String> saveAccount(Account account, int cursorPos) {
		SkyAccountResult<String> saResult = new SkyAccountResult<String>();
		// cursorPos must be 0, 1 or 2, which are the SKYACCOUNT_POS_BEGIN, END and NOTUPDATE
		// values.
		if(null == account ||(cursorPos>2 || cursorPos<0)) {
			saResult.code = SkyAccount.SKYACCOUNT_FAILED;
			saResult.obj = "Illegal param";
			return saResult;
		}
		if(0 == account.getSkyid() || account.getUserName() == null || "".equals(account.getUserName())) {
			saResult.code = SkyAccount.SKYACCOUNT_FAILED;
			saResult.obj = "account param err";
			return saResult;
		}
		if(isLocked()) {
			saResult.code = SkyAccount.SKYACCOUNT_LOCKED;
			saResult.obj = "file locked,please wait";
			return saResult;
		}
					
		AccountDbHelper dbHelper = null;
		try {
			dbHelper = new AccountDbHelper(context, dbFilePath);

			dbHelper.open();

			String utf8SkyId = "";
			utf8SkyId = ""+account.getSkyid();

			// The name row is written before the password. If the password write then fails, the
			// result is FAILED but the row stays saved.
			AccountDbHelper.saveAccount(utf8SkyId,
					account.getUserName(),
					cursorPos);
			
			if(account.getPassword() != null) {
				if(!SkyAccountHelper.writeAccountFile(""+account.getSkyid(),
						account.getPassword(),
						0,
						account.getPassword().length)) {
					saResult.code = SkyAccount.SKYACCOUNT_FAILED;
					saResult.obj = "password not saved";
					// This return still passes through finally, so the database is closed and the
					// lock is released.
					return saResult;
				}
			}
			saResult.code = SkyAccount.SKYACCOUNT_SUCCESS;
			saResult.obj = "SUCCESS";
		} catch (Exception e) {
			Log.e("SkyAccountImpl", "getListAccountImpl", e);
			saResult.code = SkyAccount.SKYACCOUNT_FAILED;
			saResult.obj = "save failed";
		} finally {
			if (dbHelper != null){
				try{
					dbHelper.close();
				}catch(Exception e){
					Log.e("SkyAccountImpl","dbHelper maybe not closed",e);
				}
			}
			SkyAccountHelper.unlock();
		}

		return saResult;
	}
	
	/**
	 * Reports true when the native lock cannot be taken. On false the lock is held, and the caller
	 * must release it with unlock.
	 */
	private static boolean isLocked(){
        if (!SkyAccountHelper.lock()) {
        	return true;
        }else{
        	return false;
        }
	}
}
