/*
 * Signals that a task's result was requested before the task had completed.
 */
package com.mellario.download.Async;

public class AsyncNoCompletedException extends AsyncTaskException {

	private static final long serialVersionUID = 1L;

	public AsyncNoCompletedException(String taskName) {
		super("Async Task " + taskName + " No Completed");
	}

}
