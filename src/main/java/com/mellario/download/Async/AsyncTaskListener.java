/*
 * Base class for completion observers. Create wraps a task's IAsyncResult in the event arguments
 * that Run sends to them.
 */
package com.mellario.download.Async;

import com.mellario.download.Observer;
import com.mellario.download.ResultEventArgs;

public abstract class AsyncTaskListener implements Observer<ResultEventArgs<IAsyncResult>>{

	 public abstract void Update(Object sender,ResultEventArgs<IAsyncResult> args);
	 
	 public static ResultEventArgs<IAsyncResult> Create(IAsyncResult result){
		 return  new ResultEventArgs<IAsyncResult>(result);
	 }
}
