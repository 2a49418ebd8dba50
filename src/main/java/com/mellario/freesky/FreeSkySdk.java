/*
 * Exposes one eagerly created FreeSkySdk whose methods delegate to FsSdkBasic, SdkInitializer and
 * AppInfoProvider. init stores the context, sends the active and location reports, then runs
 * SdkInitializer. setDataPoint is the logging hook that FreePayment calls on each entry point.
 */
package com.mellario.freesky;

import android.content.Context;

import com.mellario.freesky.basic.AppInfoProvider;
import com.mellario.freesky.basic.FsSdkBasic;
import com.mellario.freesky.basic.SdkInitializer;

/**
 * 
 * 免费天空SDK入口类
 *  
 */
public final class FreeSkySdk {
	/**
	 * The instance is built at class load, so getInstance never returns null and needs no locking.
	 */
	private static FreeSkySdk sFsSdk = new FreeSkySdk();
	
	private FreeSkySdk()
	{
	}
	
	/**
	 * 获取免费天空SDK对象
	 */
	public static FreeSkySdk getInstance()
	{
		return sFsSdk;
	}
	
	/**
	 * 初始化SDK，上报激活与位置信息。
	 * @param context 
	 */
	public final void init(Context context)
	{
		// The context is stored before the two reports and SdkInitializer run.
		FsSdkBasic.setAppContext(context);
		FsSdkBasic.getInstance().sysReportActive();
		FsSdkBasic.getInstance().sysReportLBS();
		SdkInitializer.getInstance().init(context);
	}
	
	/**
	 * @return
	 * 返回应用信息接口
	 */
	public final IFreeSkyAppInfo getAppInfo()
	{
		return AppInfoProvider.getAppInfo();
	}
	
	/**
	 * 检查应用更新。
	 */
	public final void doCheckUpdate()
	{
		// Passing null means no custom IFreeSkyAppUpdate is supplied.
		FsSdkBasic.getInstance().checkUpdate(null);
	}
	
	/**
	 * 检查应用更新，使用自定义的UI接口。
	 */
	public final void doCheckUpdate(IFreeSkyAppUpdate l)
	{
		FsSdkBasic.getInstance().checkUpdate(l);
	}
	
	/**
	 * 主动激活报告。
	 */
	public final void doActiveReoprt()
	{
		FsSdkBasic.getInstance().userReportActive();
	}
	
	/**
	 * 打点.
	 * @param roundName
	 * 		轮的名字.
	 * @param innerName
	 * 		轮中某一打点的名字.
	 * @param param
	 * 		参数.
	 */
	public final void setDataPoint(Context context,String roundName, String innerName, String param, String invokeUintID)
	{
		// All five arguments are forwarded unchanged, including the context supplied by the
		// caller.
		FsSdkBasic.getInstance().setDataPoint(context, roundName, innerName, param, invokeUintID);
	}
}
