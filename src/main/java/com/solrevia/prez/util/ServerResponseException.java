/*
 * Signals, as a checked exception with no message, an unusable server response.
 */
package com.solrevia.prez.util;

public class ServerResponseException extends Exception {
	
	private static final long serialVersionUID = -2907381702301041513L;
	
	public ServerResponseException() {
        super();
    }

}
