package com.mellario.fsutil.cmmn;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * 外部存储上的文件操作
 */
public final class CmmnFile {
  // 外部存储根目录，以"/"结尾
  public static String sdPath = Environment.getExternalStorageDirectory().getPath() + "/";

  private CmmnFile() {
  }

  public static boolean isSdExist() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  public static String readFile(File file) throws IOException {
    InputStream in = new FileInputStream(file);
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buff = new byte[1024];
      int count;
      while ((count = in.read(buff)) != -1) {
        out.write(buff, 0, count);
      }
      return out.toString("UTF-8");
    } finally {
      in.close();
    }
  }

  public static boolean makeDirs(String path) {
    File dir = new File(path);
    return dir.isDirectory() || dir.mkdirs();
  }

  /**
   * 锁定文件，供多进程互斥使用
   * 
   * @return 文件锁；已被其他进程（或本进程）锁定时为null
   */
  public static FileLock lockFile(String path) {
    FileChannel channel = null;
    try {
      channel = new RandomAccessFile(path, "rw").getChannel();
      FileLock lock = channel.tryLock();
      if (lock == null) {
        channel.close();
      }
      return lock;
    } catch (Exception e) {
      try {
        if (channel != null) {
          channel.close();
        }
      } catch (IOException ignored) {
      }
      return null;
    }
  }
}
