package com.mellario.freesky.basic;

public final class BasicAppUpdataInfo {

	public String appName;
	public String appVerName;
	public String appVerCode;
	public int appSize;
	public String appUrl;
	public String appUpdataNote;
	public String appTargetSdkVer;
	public String appCreateTime;

}
