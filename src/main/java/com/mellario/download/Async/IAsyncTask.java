/*
 * Contract for a task with run, cancel, completion state, result and progress reporting.
 */
package com.mellario.download.Async;

public interface IAsyncTask {

	public boolean getIsRun();

	public void Cancel();

	public boolean getIsCancel();

	public IAsyncResult getResult();

	public boolean getIsCompleted();

	public void reportProgress(Double plan);

	public void Run();
}
