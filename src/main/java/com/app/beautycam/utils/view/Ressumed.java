/*
 * Declares one onResume method for implementers to receive a resume call.
 */
package com.app.beautycam.utils.view;

public interface Ressumed {
	
	public void onResume();
	
}
