package com.mellario.freesky.basic;

/**
 * 拿到MID后执行系统激活上报
 */
final class SysActMidTask extends BasicReport.MidTask {
  SysActMidTask(BasicSysActReport report, int mid) {
    super(report, mid);
  }
}
