package com.mellario.freesky;

import com.mellario.freesky.basic.BasicAppUpdataInfo;

/**
 * 自定义更新UI接口：检测到新版本时被调用，下载由FsSdkBasic.startDownloadService启动
 */
public interface IFreeSkyAppUpdate {
	public void onAppUpdate(BasicAppUpdataInfo info);
}
