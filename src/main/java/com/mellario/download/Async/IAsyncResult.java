/*
 * Read-only view of a task's completion flag and result.
 */
package com.mellario.download.Async;

public interface IAsyncResult {

	public boolean getIsCompleted();

	public Object getResult();
}
