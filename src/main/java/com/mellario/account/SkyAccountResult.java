/*
 * Pairs a SkyAccount status code with an optional result value.
 */
package com.mellario.account;

public class SkyAccountResult<T> {
	public int code;
	public T obj;
}
