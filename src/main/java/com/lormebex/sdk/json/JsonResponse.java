package com.lormebex.sdk.json;

import org.json.JSONException;
import org.json.JSONObject;

/* The JSON body of an account server response. */
public class JsonResponse extends JSONObject {

	public JsonResponse(String body) throws JSONException {
		super(body);
	}

	@Override
	public int getInt(String name) {
		return optInt(name);
	}

}
