package com.mellario.freesky;

/**
 * 应用信息接口
 */
public interface IFreeSkyAppInfo {
	public int getAppId();

	public int getChnId();

	public String getPackageName();

	public String getAppVerName();

	public int getAppVerCode();
}
