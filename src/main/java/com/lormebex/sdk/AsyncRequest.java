/*
 * Runs a server request on AsyncTask's background thread behind a modal loading dialog:
 * onPreExecute shows it on the main thread, subclasses supply doInBackground, and onPostExecute
 * dismisses it, so subclasses that override onPostExecute must call super.
 */
package com.lormebex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lormebex.sdk.net.http.HttpResponse;
import com.lormebex.sdk.util.ResourceUtils;

/* A request to the account server that shows the loading dialog while it runs. */
public abstract class AsyncRequest extends AsyncTask<Void, Void, HttpResponse> {

	private Context context;
	private ProgressDialog progressDialog;

	public AsyncRequest(Context context) {
		this.context = context;
	}

	public void start() {
		// AsyncTask runs each instance only once; a second start on the same object throws.
		execute();
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, "",
				ResourceUtils.getString(context, "loading"));
	}

	@Override
	protected void onPostExecute(HttpResponse httpResponse) {
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

}
