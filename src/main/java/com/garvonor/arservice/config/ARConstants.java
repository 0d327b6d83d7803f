/*
 * Process-wide settings: credentials that ARCommon.initARShare overwrites at runtime, endpoints
 * built from a base URL, the storage folder name, the list tag that clearCaches exempts from
 * expiry, and handler message codes.
 */
package com.garvonor.arservice.config;

public class ARConstants {
    public static final Integer app_ver = 1;
    public static String app_id = "";
    public static String app_key = "";
    public static String ar_key = "";

    //APIs
    public static final String base_url = System.getProperty("arshare.base_url", "https://www.arshare.example/api/");
    public static final String api_getlist = base_url + "arshare/getlist";
    public static final String api_getitem = base_url + "arshare/getitem";

    //Strings
    public static final String ARDATA_FOLDER = "arcontent";
    public static final String CLOUD_TAG = "CLOUDTARGETS";

    //Handler Message
    public static final int THREAD_SHOW_DIALOG = 0;
    public static final int THREAD_SHOW_MESSAGE = 1;
    public static final int THREAD_SHOW_NONE = 2;
}
