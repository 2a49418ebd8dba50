/*
 * Event arguments holding one result value of any type.
 */
package com.mellario.download;

public class ResultEventArgs<TResult> {

	TResult _result;

	public ResultEventArgs(TResult result) {
		_result = result;
	}

	public TResult getResult() {
		return _result;
	}

}
