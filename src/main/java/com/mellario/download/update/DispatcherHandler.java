/*
 * An Android Handler that moves notifications onto its looper's thread. Notify packs the sender
 * and arguments into a message, and handleMessage replays them to the attached Observable, which
 * setObservable must set first.
 */
package com.mellario.download.update;

import android.os.Handler;
import android.os.Message;

import com.mellario.download.INotifyClient;
import com.mellario.download.Observable;

public class DispatcherHandler<TEventArgs> extends Handler implements
		INotifyClient<TEventArgs> {

	Observable<TEventArgs> _observable;

	static final String EventArgs = "EventArgs";

	@Override
	public void handleMessage(Message msg) {
		// Only messages from Notify carry a what of 1; others are ignored.
		if (msg.what == 1) {
			// 每条消息带着自己的发送者和参数，连续的通知不会互相覆盖
			Object[] event = (Object[]) msg.obj;
			_observable.Notify(event[0], (TEventArgs) event[1]);
		}
	}

	@Override
	public void Notify(Object sender,TEventArgs args) {
		Message msg = new Message();
		msg.what = 1; 
		msg.obj = new Object[] { sender, args };
		sendMessage(msg);
	}

	@Override
	public void setObservable(Observable<TEventArgs> observable) {
		_observable = observable;
	}

}
