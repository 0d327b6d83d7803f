/*
 * Builds loopj RequestParams for the app's API calls in layers. Every request gets an app id and
 * the device locale, authenticated requests add the stored user id and token, and endpoint
 * builders add their own fields on top.
 */
package com.landevia.arscanner.helper.network;

import android.content.Context;

import com.landevia.arscanner.config.Constants;
import com.landevia.arscanner.helper.Common;
import com.landevia.arscanner.helper.Preference;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Locale;

public class Requests {
    public static RequestParams PrepareParams() {
        RequestParams params = new RequestParams();
        params.put("app_id", "YOUR_APP_ID");

        // format: ko_KR
        String locale = Locale.getDefault().toString();
        // Only the language appears when the default locale has no country, e.g. en.
        params.put("lang", locale);
        return params;
    }

    public static RequestParams PrepareParamsWithToken(Context c) {
        RequestParams params = PrepareParams();
        // Missing preferences fall back to uid 0 and an empty token, so both fields are always
        // sent.
        Integer uid = Preference.getPref(c, Constants.PREF_UID, Integer.valueOf(0));
        String token = Preference.getPref(c, Constants.PREF_TOKEN, "");
        params.put("uid", String.valueOf(uid));
        params.put("token", token);
        return params;
    }

    public static RequestParams params_me_entry(Context c) {
        RequestParams params = PrepareParamsWithToken(c);
        // The city code defaults to 21 when none is stored.
        params.put("citycode", String.valueOf(Preference.getPref(c, Constants.PREF_CITYCODE, Integer.valueOf(21))));
        params.put("os", "android");
        params.put("ver", String.valueOf(Common.getVersionCode(c)));
        String pushTokenId = Preference.getPref(c, Constants.PREF_PUSH_ID, "");
        params.put("pushid", pushTokenId);
        return params;
    }

    public static RequestParams params_cloud_search(Context c, File image) {
        RequestParams params = PrepareParamsWithToken(c);
        // Putting a File can throw if the file does not exist. The exception is printed and the
        // params are returned without the file.
        try {
            if (image != null) {
                params.put("file", image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

}
