/*
 * Signals, as a checked exception with no message, that no internet connection is available.
 */
package com.solrevia.prez.util;

public class NoInternetConnectionException extends Exception {
	
	private static final long serialVersionUID = 9208633271870307941L; 
	
	public NoInternetConnectionException() {
        super();
    }

}
