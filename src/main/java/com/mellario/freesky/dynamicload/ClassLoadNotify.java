package com.mellario.freesky.dynamicload;

/**
 * 插件加载结果的回调，在调用load的线程上执行
 */
public interface ClassLoadNotify {
	/**
	 * @param name 插件名
	 * @param time 加载用时（毫秒）
	 * @param cls 加载的类，失败时为null
	 * @param obj 类的实例，失败时为null
	 */
	public void result(String name, long time, Class cls, Object obj);
}
