/*
 * Holds the parsed body; RequestBuilder.execute stores a JsonResponse here.
 */
package com.lormebex.sdk.net.http;

public class HttpResponse {

	private Object data;

	public HttpResponse(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

}
