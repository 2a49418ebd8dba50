package com.mellario.freesky.basic;

/**
 * MID异步获取的回调
 */
interface IFsSdkMidCb {
  void onReceiveMid(int mid);
}
