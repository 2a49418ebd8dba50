/*
 * Checked base exception for async task failures, carrying a message.
 */
package com.mellario.download.Async;

public class AsyncTaskException extends Exception {

	private static final long serialVersionUID = 1L;
	
	
	public AsyncTaskException(String message){
		super(message);
	}

}
