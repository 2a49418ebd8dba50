package com.mellario.freesky.basic;

import java.security.MessageDigest;
import java.util.Random;

/**
 * SDK工具方法
 */
public final class FsSdkTools {
  private static final Random sRandom = new Random();

  private FsSdkTools() {
  }

  /**
   * 数据的md5校验值
   * 
   * @return 32位小写十六进制字符串
   */
  public static String md5(byte[] data) {
    try {
      StringBuilder sb = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
        sb.append(String.format("%02x", b & 0xff));
      }
      return sb.toString();
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * @return 正的随机数
   */
  static int getRandom() {
    return sRandom.nextInt(Integer.MAX_VALUE - 1) + 1;
  }
}
