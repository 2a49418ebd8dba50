package com.mellario.freesky.basic;

/**
 * 拿到MID后执行位置上报
 */
final class LbsMidTask extends BasicReport.MidTask {
  LbsMidTask(BasicLBSReport report, int mid) {
    super(report, mid);
  }
}
