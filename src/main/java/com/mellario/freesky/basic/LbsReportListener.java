package com.mellario.freesky.basic;

/**
 * 位置信息获取完成的回调
 */
interface LbsReportListener {
  void setLbs(BasicLBS lbs);
}
