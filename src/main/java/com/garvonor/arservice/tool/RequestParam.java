/*
 * Builds the query parameters for the list and item requests; every set carries the app id, key,
 * version, OS and the default locale.
 */
package com.garvonor.arservice.tool;

import com.garvonor.arservice.config.ARConstants;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

public class RequestParam {

	/**
	 * A new RequestParams is made on each call, so callers can add fields without touching the
	 * sets returned to other callers.
	 */
	private static RequestParams PrepareParams(){
		
		RequestParams params = new RequestParams();
		params.put("app_id", ARConstants.app_id);
		params.put("app_key", ARConstants.app_key);
		params.put("ver", ARConstants.app_ver);
		params.put("os", "android");
		params.put("lang", Locale.getDefault().toString());
		
		return params;
	}
	
	public static RequestParams params_getlist(){
		
		return PrepareParams();
	}
	
	public static RequestParams params_getitem(String objectID){
		
		RequestParams params = PrepareParams();
		// The object id is sent under the key "tag".
		params.put("tag", objectID);
		
		
		return params;
	}
	
}
