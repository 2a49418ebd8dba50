/*
 * Keeps observers in insertion order, without duplicates, and calls each one in that order on
 * Notify.
 */
package com.mellario.download;

import java.util.LinkedList;
import java.util.List;

public class Observable<TEventArgs> {
	List<Observer<TEventArgs>> _observers = new LinkedList<Observer<TEventArgs>>();

	public void Add(Observer<TEventArgs> observer) {
		// contains uses the observer's equals, so observers that are equal are stored once.
		if (_observers.contains(observer) == false)
			_observers.add(observer);
	}

	public void Remove(Observer<TEventArgs> observer) {
		if (_observers.contains(observer))
			_observers.remove(observer);
	}

	/**
	 * This overload passes the Observable itself as the sender.
	 */
	public void Notify(TEventArgs args) {
		for (Observer<TEventArgs> item : _observers) {
			item.Update(this, args);
		}
	}
	
	public void Notify(Object sender,TEventArgs args){
		for (Observer<TEventArgs> item : _observers) {
			item.Update(sender, args);
		}
	}

}
