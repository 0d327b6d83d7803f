/*
 * A response handler for the async HTTP library that shows a spinner dialog or a toast while a
 * request runs and passes the decoded body to overridable hooks. The constructor calls init()
 * before it reads nQuiteMode, so a subclass can pick the mode by calling setQuiteLoading from
 * init. The progress and finish callbacks read the same mode to update or dismiss the dialog. Once
 * the user cancels the dialog, the success and failure hooks are skipped.
 */
package com.garvonor.arservice.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.garvonor.arservice.config.ARConstants;
import com.landevia.arscanner.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class HttpHandler extends AsyncHttpResponseHandler {

	/**
	 * Also used by the toasts and string lookups in every callback.
	 */
	public Context context = null;
	private ProgressDialog pDialog = null;
	private int nDelayHide = 0;
	/**
	 * It starts at 0 and is compared with ARConstants values; a change made after the constructor
	 * affects only the later callbacks.
	 */
	private int nQuiteMode = 0; //1: quiet; 
	private boolean pdCancelled = false;
	
	public HttpHandler(Context cxt){
		
		context = cxt;
		
		init();
		
		// The dialog is shown for every mode up to THREAD_SHOW_DIALOG, including the default 0.
		if (nQuiteMode <= ARConstants.THREAD_SHOW_DIALOG){
			
			pDialog = new ProgressDialog(context); 
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Set when the user backs out of the dialog; after that the response and
					// failure hooks are ignored and onFinish leaves the dialog alone.
					pDialog.cancel();
					Toast.makeText(context, context.getString(R.string.ar_user_cancelled), Toast.LENGTH_SHORT).show();
					pdCancelled = true;
				}
			});
			pDialog.setMessage(context.getString(R.string.ar_loading));
			pDialog.setCancelable(true);
			pdCancelled = false;
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}else if (nQuiteMode == ARConstants.THREAD_SHOW_MESSAGE){
			Toast.makeText(context, context.getString(R.string.ar_check_updates), Toast.LENGTH_SHORT).show();
		}
		
	}

	public void init(){}

	public void delayHideDialog(int milliseconds){
		nDelayHide = milliseconds;
	}
	
	public void setQuiteLoading(int nQuiteMode){
		this.nQuiteMode = nQuiteMode;
	}
	
	@Override
	public void onStart(){
		
		super.onStart();
		
	}
	
	@Override
	public void onProgress(final long bytesWritten, final long totalSize) {
		
		super.onProgress(bytesWritten, totalSize);
		
		if (nQuiteMode == ARConstants.THREAD_SHOW_DIALOG){
			// new Handler() is bound to the looper of the thread that delivers this callback, and
			// the update runs on that thread.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					String title = context.getString(R.string.ar_loading);
					// The percentage is appended only when the total is known and under 20,000,000
					// bytes; for example, 512 of 2048 bytes appends 25%.
					if (totalSize > 0 && totalSize < 20000000)
						title += String.format("%2.0f%%", 
						totalSize > 0 ? bytesWritten * 1.0 / totalSize * 100.0 : 0);
					pDialog.setMessage(title);
				}
			});
		}
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] bytes){
		
		if (!pdCancelled){
			try{
				// The body is decoded as UTF-8, and an empty body calls neither hook.
				String json = new String(bytes, "UTF-8");
				if (json.length() > 0){
					handleResponse(json);
				}
			}catch(Exception e){
				e.printStackTrace();
				handleFailure();
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,	byte[] bytes, Throwable t) {
		
		if (!pdCancelled){
			try{
				handleFailure();
			}catch(Exception e){
				e.printStackTrace();
				// handleFailure is called once more if it throws; a second exception escapes the
				// callback.
				handleFailure();
			}
		}
	}

	@Override
	public void onFinish() {
		
		if (pDialog != null && nQuiteMode == ARConstants.THREAD_SHOW_DIALOG){
			if (pdCancelled){
				return;
			}
			// A delay of 0 dismisses the dialog at once; otherwise it is dismissed after
			// nDelayHide milliseconds.
			if (nDelayHide == 0){
				pDialog.dismiss();
			}else{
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

	public void handleFailure() {
	}

	/**
	 * Returns false only for status 1 and shows nothing; every other status returns true after its
	 * toast hook runs. A null status throws NullPointerException when the switch unboxes it.
	 */
	public boolean prepareHandler(Integer status, String message){
		boolean boolret = true;

		switch (status) {
		case 1:
			boolret = false;
			break;
		case 10:
			handleResponse10(message);
			break;
		case 20:
			handleResponse20(message);
			break;
		case 21:
			handleResponse21(message);
			break;
		default:
			handleResponse100(message);
			break;
		}

		return  boolret;
	}

	public void handleResponse(String response){

	}

	public void handleResponse10(String response){
		Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
	}
	
	public  void handleResponse20(String response){
		Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
	}
	
	public  void handleResponse21(String response){
		Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
	}
	
	public  void handleResponse100(String response){
		Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
	}
}
