/*
 * Names of the keys under which the app keeps values in its preferences.
 */
package com.landevia.arscanner.config;

public class Constants {
    //Preference keys
    public static final String PREF_UID = "uid";
    public static final String PREF_TOKEN = "token";
    public static final String PREF_CITYCODE = "citycode";
    public static final String PREF_PUSH_ID = "push_id";
}
