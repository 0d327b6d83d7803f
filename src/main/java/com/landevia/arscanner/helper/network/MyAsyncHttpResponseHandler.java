/*
 * Wraps an async HTTP response handler around an activity so each request shows a cancellable
 * spinner dialog, only a toast, or nothing. Subclasses do the real work by overriding init,
 * handleResponse and handleFailure. The constructor builds and shows the dialog, onProgress
 * updates its text, and onFinish dismisses it, optionally after a delay. A user cancel sets a flag
 * that makes later callbacks return early. prepareHandler maps a numeric result code onto one of
 * the dialog handlers below.
 */
package com.landevia.arscanner.helper.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.landevia.arscanner.R;
import com.landevia.arscanner.controller.MainActivity;
import com.landevia.arscanner.helper.Debug;
import com.landevia.arscanner.helper.view.AlertDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import me.drakeet.materialdialog.MaterialDialog;

public class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
    public Activity activity = null;
    private ProgressDialog pDialog = null;
    /**
     * Milliseconds onFinish waits before dismissing the spinner; 0 dismisses at once.
     */
    private int nDelayHide = 0;
    /**
     * 0 shows the spinner dialog, 1 shows only a toast, and any other positive value shows
     * nothing.
     */
    private int nQuiteMode = 0;
    /**
     * Once true, success, failure and finish handling all return early.
     */
    private boolean pdCancelled = false;

    public MyAsyncHttpResponseHandler(Activity act) {
        activity = act;

        // This runs before the mode check below, so a subclass must call setQuiteLoading inside
        // its init override for the mode to decide whether the dialog is built.
        init();

        if (nQuiteMode > 0) {
            if (nQuiteMode == 1) {
                Toast.makeText(activity, activity.getString(R.string.check_updates), Toast.LENGTH_SHORT).show();
            }
            return;
        } else {
            pDialog = new ProgressDialog(act);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Marks the request as cancelled so its response is ignored; nothing here stops the
            // request itself.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pDialog.cancel();
                    Toast.makeText(activity, activity.getString(R.string.msg_user_cancel), Toast.LENGTH_SHORT).show();
                    pdCancelled = true;
                }
            });

            pDialog.setMessage(act.getString(R.string.msg_loading));
            pDialog.setCancelable(true);
            pdCancelled = false;
            // The dialog is cancelable but not by outside touches, so only the back key reaches
            // the cancel listener above.
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
    }

    public void init() {
    }

    public void delayHideDialog(int milliseconds) {
        nDelayHide = milliseconds;
    }

    public void setQuiteLoading(int nQuiteMode) {
        this.nQuiteMode = nQuiteMode;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onProgress(final long bytesWritten, final long totalSize) {
        super.onProgress(bytesWritten, totalSize);

        // Only spinner mode has a dialog to update, because in quiet modes pDialog stays null.
        if (nQuiteMode == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    String title = activity.getString(R.string.msg_loading);
                    // A percentage is appended only for a known size under 20000000 bytes, so 512
                    // of 2048 bytes adds 25%, while a size of 0 or less leaves the bare loading
                    // text.
                    if (totalSize > 0 && totalSize < 20000000) {
                        title += String.format("%2.0f%%", totalSize > 0 ? (1.0 * bytesWritten / totalSize) * 100 : 0.0);
                    }
                    pDialog.setMessage(title);
                }
            });
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        if (pdCancelled) return;

        String response;
        try {
            // The body is decoded as UTF-8, and an empty body skips handleResponse. Any exception,
            // including one thrown by a subclass's handleResponse, goes to handleFailure.
            response = new String(bytes, "UTF-8");
            if (response.length() > 0) handleResponse(response);

        } catch (Exception e) {
            e.printStackTrace();
            handleFailure();
        }

    }

    @Override
    public void onFailure(int statuscode, Header[] header, byte[] bytes, Throwable error) {
        if (pdCancelled) {
            return;
        }
        try {
            // The error body is only logged; the subclass sees just handleFailure, with no status
            // code or error.
            if (bytes != null) {
                String response = new String(bytes, "UTF-8");
                Debug.e("HttpRequest", response);
            }
            handleFailure();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onFinish() {
        // Quiet modes never created a dialog, and a cancelled one was already closed by its
        // listener.
        if (pDialog != null && nQuiteMode == 0) {
            if (pdCancelled) {
                return;
            }
            if (nDelayHide == 0) {
                pDialog.dismiss();
            } else {
                // Waits nDelayHide ms before dismissing; 500 keeps the spinner up half a second
                // past completion.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                    }
                }, nDelayHide);
            }
        }
        super.onFinish();
    }

    /**
     * Override hook called on HTTP failure or when the success body cannot be decoded or handled.
     */
    public void handleFailure() {

    }


    /**
     * Returns false only for code 1, and shows no dialog in that case. Code 10 shows a dialog
     * leading back to MainActivity, and every other code shows msg in an alert. The newmsg
     * argument is not read.
     */
    public boolean prepareHandler(Integer code, String msg, Integer newmsg) {
        boolean bRet = true;
        switch (code) {
            case 1:
                bRet = false;
                break;
            case 10:
                handleResponse10(msg);
                break;
            case 20: // show message
                handleResponse20(msg);
                break;
            case 21: // show message
                handleResponse21(msg);
                break;
            default:
                handleResponse100(msg);
                break;
        }
        return bRet;
    }

    /**
     * Override hook that receives the decoded, non-empty response body.
     */
    public void handleResponse(String response) {

    }

    public void handleResponse10(String msg) {
        try {
            final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
            mMaterialDialog.setTitle(activity.getString(R.string.app_name));
            mMaterialDialog.setMessage(msg);
            // OK opens MainActivity and finishes the current activity, so the user cannot go back
            // to it.
            mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.dismiss();
                    Intent i_login = new Intent(activity, MainActivity.class);
                    activity.startActivity(i_login);
                    activity.finish();
                }
            });
            mMaterialDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes 20, 21 and the default all show msg in the same untitled alert.
     */
    public void handleResponse20(String msg) {
        AlertDialog alertDialog = new AlertDialog();
        alertDialog.showAlertMessage(activity, null, msg);
    }

    public void handleResponse21(String msg) {
        AlertDialog alertDialog = new AlertDialog();
        alertDialog.showAlertMessage(activity, null, msg);
    }

    public void handleResponse100(String msg) {
        AlertDialog alertDialog = new AlertDialog();
        alertDialog.showAlertMessage(activity, null, msg);
    }
}
