/*
 * Base class for observers of a task's Double progress reports.
 */
package com.mellario.download.Async;

import com.mellario.download.Observer;

public abstract class AsyncProgressListener implements Observer<Double>{	 
	public abstract void Update(Object sender,Double progress);

}
