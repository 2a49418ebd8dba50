/*
 * A lazily created singleton that runs IAsyncTask instances on a fixed pool of 20 threads.
 * BeginInvoke submits a task and returns its live result view. EndInvoke returns the result only
 * if that view reports completion.
 */
package com.mellario.download.Async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskManger {

	static final int MaxThreadCount = 20;
	static volatile AsyncTaskManger _manger = null;
	static Object _lock = new Object();

	ExecutorService _pool;

	AsyncTaskManger() {
		_pool = Executors.newFixedThreadPool(MaxThreadCount);
	}

	public static AsyncTaskManger getInstance() {
		// Double-checked locking; the volatile field lets other threads see the instance once it
		// is published.
		if (_manger == null) {
			synchronized (_lock) {
				if (_manger == null)
					_manger = new AsyncTaskManger();
			}
		}
		return _manger;
	}

	public IAsyncResult BeginInvoke(IAsyncTask task) {
		// A task whose running flag is set is not submitted again, and the caller gets null.
		if (!task.getIsRun()) {
			_pool.execute(new TaskItem(task));
			return task.getResult();
		}
		return null;
	}

	public Object EndInvoke(IAsyncResult result)
			throws AsyncNoCompletedException {
		if (!result.getIsCompleted())
			throw new AsyncNoCompletedException("");
		return result.getResult();
	}

	class TaskItem implements Runnable {

		IAsyncTask _task;

		public TaskItem(IAsyncTask task) {
			_task = task;
		}

		@Override
		public void run() {
			_task.Run();
		}

	}
}
