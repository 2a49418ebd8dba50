/*
 * Delivers a sender and arguments to the Observable set on it.
 */
package com.mellario.download;

public interface INotifyClient<TEventArgs> {

	public void Notify(Object sender, TEventArgs args);

	public void setObservable(Observable<TEventArgs> observable);
}
