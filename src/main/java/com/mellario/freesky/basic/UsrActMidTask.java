package com.mellario.freesky.basic;

/**
 * 拿到MID后执行用户激活上报
 */
final class UsrActMidTask extends BasicReport.MidTask {
  UsrActMidTask(BasicUsrActReport report, int mid) {
    super(report, mid);
  }
}
