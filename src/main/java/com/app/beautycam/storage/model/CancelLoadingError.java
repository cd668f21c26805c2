/*
 * Checked exception with no message or cause, carrying only its type.
 */
package com.app.beautycam.storage.model;

public class CancelLoadingError extends Exception {

	public CancelLoadingError(){
		super();
	}

}
