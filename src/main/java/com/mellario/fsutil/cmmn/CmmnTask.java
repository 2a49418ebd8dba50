package com.mellario.fsutil.cmmn;

/**
 * 带运行标志的任务，用于防止线程重入
 */
public abstract class CmmnTask {
  private boolean running = false;

  public synchronized boolean isRunning() {
    return running;
  }

  public synchronized void setRunning(boolean running) {
    this.running = running;
  }
}
