/*
 * Argument type with no state.
 */
package com.mellario.download;

public class EventArgs {
	public EventArgs() {

	}

}
