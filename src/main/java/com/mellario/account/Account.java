/*
 * Holds one account record: a numeric id, a user name and raw password bytes, read and set through
 * plain accessors. Two accounts are equal only when the id, the name and the password bytes all
 * match, and a null field matches only null. The hash uses only the id, so equal accounts always
 * share a hash.
 */
package com.mellario.account;

public class Account {
	private long skyid = 0L;
	private String userName = null;
	private byte[] password = null;
	/**
	 * 账号ID
	 * @return long 账号ID
	 */
	public long getSkyid() {
		return skyid;
	}
	public void setSkyid(long skyid) {
		this.skyid = skyid;
	}
	/**
	 * 用户名
	 * @return String 用户名
	 */
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * 用户密码
	 * @return byte[] 用户密码
	 */
	public byte[] getPassword() {
		return password;
	}
	public void setPassword(byte[] password) {
		this.password = password;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o!=null) {
		    if(o instanceof Account) { //判断是否是同一类型
		    	if(this.skyid == ((Account)o).getSkyid()) {
		    		if(((Account)o).getUserName() == null) {
			    		if(this.getUserName() != null) return false;
			    	} else {
			    		if(this.getUserName() == null) return false;
			    		if(! this.getUserName().equals(((Account)o).getUserName())) return false;
			    	}

			    	if(((Account)o).getPassword() == null) {
			    		if(this.getPassword() != null) return false;
			    	} else {
			    		if(this.getPassword() == null) return false;
			    		if(! java.util.Arrays.equals(this.getPassword(), ((Account)o).getPassword())) return false;
			    	}
			    	return true;
		    	} else {
		    		return false;
		    	}
		    } else {
		    	return false;
		    }
		} else {
			return false;
		}

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, so id 1 and id 2^32
		// both hash to 1.
		return (int) (skyid ^ (skyid >>> 32));
	}
}
