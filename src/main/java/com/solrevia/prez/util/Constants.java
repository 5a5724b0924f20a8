package com.solrevia.prez.util;

public class Constants {
    /**
     * Shared tag for this app's log output.
     */
    public static final String LOG_TAG = "Prez";
    /**
     * Base address of the remote gateway the app talks to; the system property prez.base_url,
     * where set, points it elsewhere.
     */
    public static final String BASE_URL = System.getProperty("prez.base_url", "http://api.ballot.example/public/gateway"); 
}
