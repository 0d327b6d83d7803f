package com.landevia.arscanner.helper.view;

import android.app.Activity;

import com.landevia.arscanner.R;

public class AlertDialog {
    /**
     * Shows the message with an OK button; a null title shows the app's name.
     */
    public void showAlertMessage(Activity activity, String title, String msg) {
        new android.app.AlertDialog.Builder(activity)
                .setTitle(title != null ? title : activity.getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
