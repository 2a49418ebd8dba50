/*
 * Keeps one process-wide class loader for the payment plugin jar. extractPlugin writes the plugin
 * bytes to a file and builds a DexClassLoader over it; loadClass then resolves classes through
 * that loader. Both methods are synchronized on the class, so loadClass never sees a half-set
 * loader, and it fails until extractPlugin has run.
 */
package com.mellario.pay;

import android.content.Context;

import com.mellario.freesky.basic.BasicConst;
import com.mellario.freesky.basic.NetUtil;
import com.mellario.freesky.dynamicload.DexJarLoader;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 支付插件的取得与加载：插件从assets中的skypayplugin.jar解出，或向服务器请求，
 * 存到给定路径后由DexClassLoader加载
 */
public class PluginLoader {
    private static LogUtil logger = LogUtil.getLogger("[PluginLoader]");
    private static final String PLUGIN_NAME = "skypayplugin";

    /**
     * Both fields are set together by each extractPlugin call, and the latest call wins.
     */
    private static String pluginPath = null;
    private static DexClassLoader loader = null;

    /**
     * @param isReqPlugin true时向服务器请求插件，否则从assets解出（没有时保留已有的插件）
     */
    public static synchronized void extractPlugin(Context context, String path, boolean isReqPlugin) {
        try {
            byte[] data = null;
            if (isReqPlugin) {
                data = NetUtil.postForBytes(BasicConst.getInstance().PLUGIN_SERVER_URL,
                        ("name=" + PLUGIN_NAME).getBytes(), null);
            } else {
                data = DexJarLoader.readAsset(context, PLUGIN_NAME + ".jar");
            }
            // When no bytes come back, the file at path stays as it was, so a plugin written
            // earlier keeps being used.
            if (data != null) {
                FileOutputStream out = new FileOutputStream(path);
                out.write(data);
                out.close();
            }
        } catch (Exception e) {
            logger.e("plugin not extracted: " + e);
        }
        // The loader is rebuilt even after a failed download or write and points at whatever file
        // is at path. loadClass checks that the file exists before using it.
        pluginPath = path;
        loader = new DexClassLoader(path, context.getDir("dex", Context.MODE_PRIVATE).getPath(), null,
                context.getClassLoader());
    }

    /**
     * 从已解出的插件中加载类
     * 
     * @throws ClassNotFoundException 插件尚未解出或文件不存在
     */
    public static synchronized Class<?> loadClass(String name) throws ClassNotFoundException {
        if (loader == null || !new File(pluginPath).isFile()) {
            throw new ClassNotFoundException(name + ": no plugin at " + pluginPath);
        }
        return loader.loadClass(name);
    }
}
