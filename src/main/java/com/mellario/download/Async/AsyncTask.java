/*
 * Runs a subclass's Invoke on whatever thread calls Run, with Begin and End setting the running
 * and completed flags around it. Run then sends the result to completion listeners. Progress from
 * reportProgress takes the same route. Each route goes straight to its Observable, or through an
 * INotifyClient dispatcher if a setter installed one. Listeners are added to the two observables,
 * and any dispatcher is pointed at the matching observable just before each notification. Cancel
 * only raises a flag, which Run itself never reads.
 */
package com.mellario.download.Async;

import com.mellario.download.INotifyClient;
import com.mellario.download.Observable;
import com.mellario.download.ResultEventArgs;

abstract public class AsyncTask implements IAsyncTask{

	private boolean _isCompleted;
	private boolean _isRun;
	private boolean _isCancel;
	
	private Object _result;
	private IAsyncResult _asyncResult;

	Observable<Double> _progress;
	Observable<ResultEventArgs<IAsyncResult>> _event;

	private INotifyClient<ResultEventArgs<IAsyncResult>> _eventDispater;
	private INotifyClient<Double> _progressDispater;

	public AsyncTask() {
		_eventDispater = null;
		_progressDispater = null;
		_progress = new Observable<Double>();
		_event = new Observable<ResultEventArgs<IAsyncResult>>();
		_isCompleted = false;
		_isRun = false;
		_isCancel =false;
	}

	public abstract Object Invoke();

	@Override
	public  void Run() {
		Begin();
		// Invoke runs synchronously here, and its return value is what later result views report.
		_result = Invoke();
		End();
		// Without a dispatcher, completion listeners run on the same thread as Run.
		if (_eventDispater == null){
			_event.Notify(this,AsyncTaskListener.Create( getResult() ));
		}
		else
		{
			// The dispatcher is rebound on every call so it forwards to this task's listeners.
			_eventDispater.setObservable(_event);
			_eventDispater.Notify(this,AsyncTaskListener.Create(getResult()));
		}
	}
 
	@Override
	public  boolean getIsCompleted() {
		return _isCompleted;
	}
 
	@Override
	public boolean getIsRun() {
		return _isRun;
	}
 
	@Override
	public  IAsyncResult getResult() {
		// Each call builds a new view that reads _result and _isCompleted live. A view taken
		// before Run finishes therefore reports completion once End has run.
		return _asyncResult = new IAsyncResult() {
			
			@Override
			public Object getResult() {
				return _result;
			}
			
			@Override
			public boolean getIsCompleted() {
				return _isCompleted;
			}
		};
	}
 
	@Override
	public void reportProgress(Double plan) {
		// This overload makes the Observable, not the task, the sender seen by progress listeners.
		if (_progressDispater == null)
			_progress.Notify(plan);
		else {
			_progressDispater.setObservable(_progress);
			_progressDispater.Notify(this,plan);
		}
	}
	
	public void setEventDispater(
			INotifyClient<ResultEventArgs<IAsyncResult>> dispater) {
		_eventDispater = dispater;
	}

	public void setProgressDispater(INotifyClient<Double> dispater) {
		_progressDispater = dispater;
	}


	public void AddCompletedListener(AsyncTaskListener observer){
		_event.Add(observer);
	}
	
	public void RemoveCompletedListener(AsyncTaskListener observer){
		_event.Remove(observer);
	}
	
	public void AddProgressHandler(AsyncProgressListener listener){
		_progress.Add(listener);
	}
	
	public void RemoveProgressHandler(AsyncProgressListener listener){
		_progress.Remove(listener);
	}

	@Override
	synchronized  public void Cancel() {
		_isCancel = true;
	}
 
	@Override
	public boolean getIsCancel() {
		return _isCancel;
	}
	
	synchronized void End() {
		_isCompleted = true;
		_isRun = false;
	}
	
	synchronized void Begin() {
		_isCompleted = false;
		_isRun = true;
	}
}
