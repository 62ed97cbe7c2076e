/*
 * Collects a path and form parameters. execute then posts them URL-encoded and wraps the whole
 * reply, parsed as JSON, in an HttpResponse.
 */
package com.lormebex.sdk.net.http;

import android.content.Context;
import android.net.Uri;

import com.lormebex.sdk.json.JsonResponse;
import com.lormebex.sdk.util.ResourceUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/* Posts form parameters to a path of the account server named by the server_url setting. */
public class RequestBuilder {

	private Context context;
	private String path;
	private Uri.Builder params = new Uri.Builder();

	private RequestBuilder(Context context) {
		this.context = context;
	}

	public static RequestBuilder from(Context context) {
		return new RequestBuilder(context);
	}

	public RequestBuilder path(String path) {
		this.path = path;
		return this;
	}

	public RequestBuilder addParam(String name, String value) {
		params.appendQueryParameter(name, value);
		return this;
	}

	public RequestBuilder addParam(String name, int value) {
		return addParam(name, String.valueOf(value));
	}

	/* The parsed response, or null when the server can't be reached. */
	public HttpResponse execute() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					ResourceUtils.getString(context, "server_url") + path)
					.openConnection();
			// Enabling output makes HttpURLConnection send a POST.
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(params.build().getEncodedQuery().getBytes("UTF-8"));
			out.close();
			// The \A delimiter makes next() return the whole stream as one token.
			Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")
					.useDelimiter("\\A");
			return new HttpResponse(new JsonResponse(scanner.next()));
		} catch (Exception e) {
			return null;
		}
	}

}
