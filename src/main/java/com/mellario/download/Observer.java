/*
 * Callback that receives the sender and arguments of each notification.
 */
package com.mellario.download;

public interface Observer<TEventArgs> {
	public void Update(Object sender,TEventArgs args);
}
