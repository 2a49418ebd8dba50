package com.mellario.account;

import android.content.Context;

import java.util.List;

public class SkyAccount {
	
	public static final int SKYACCOUNT_SUCCESS = 200;  //success
	public static final int SKYACCOUNT_LOCKED = 201;   //locked
	public static final int SKYACCOUNT_NOTEXITS = 202;   //accountInfo not exits
	public static final int SKYACCOUNT_FAILED = 203;   //failed
	
	public static final int SKYACCOUNT_POS_BEGIN = 0;
	public static final int SKYACCOUNT_POS_END = 1;
	public static final int SKYACCOUNT_POS_NOTUPDATE = 2;   //do not update
	
	
	public static int init(Context context) {
		return SkyAccountImpl.init(context);
	}
	
	/**
	 * 获取数据库中的用户信息,count与cursor之和不能超过100
	 * @param int count 读取记录条数
	 * @param int cursor 当前位置
	 * @return SkyAccountResult<List<Account>> 请检测返回码
	 */
	public static SkyAccountResult<List<Account>> getListAccount(int count, int cursor) {
		return SkyAccountImpl.getListAccount(count, cursor);
	}
	/**
	 * 获取一条用户信息
	 * @param long skyid 帐号ID
	 * @return SkyAccountResult<Account> 请检测返回码
	 */
	public static SkyAccountResult<Account> getAccount(long skyid) {
		return SkyAccountImpl.getAccount(skyid);
	}
	
	/**
	 * 存储一条信息到数据库中
	 * @param Account account 用户信息对象，必须设置userName,skyid,userName不能为空,skyid不能为0
	 * @param int saveCursorPos  数据库保存后,当前Cursor的指定位置,位置定义见上面的常量定义
	 * @return SkyAccountResult<String> 请检测返回码
	 */
	public static SkyAccountResult<String> saveAccount(Account account, int saveCursorPos) {
		return SkyAccountImpl.saveAccount(account, saveCursorPos);
	}
	
}
