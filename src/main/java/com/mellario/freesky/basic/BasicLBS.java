package com.mellario.freesky.basic;

/**
 * 位置信息：经纬度与基站
 */
final class BasicLBS {
  public double latitude;
  public double longitude;
  public int cid;
  public int lac;
}
