/*
 * Sends a multipart entity as the body of a Volley POST and parses the reply as a JSON object that
 * is handed to the listener. setParams must be called before Volley asks for the content type or
 * the body, since both read mEntity with no null check.
 */
package com.welrelio.apps.playstoreno2.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

public class CustomMultipartRequest extends Request<JSONObject> {
	private MultipartEntity mEntity;
	private final Response.Listener<JSONObject> mListener;

	public CustomMultipartRequest(String url,
	                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

		super(Method.POST, url, errorListener);
		mListener = listener;
	}

	public void setParams(MultipartEntity e) {
		mEntity = e;
	}

	@Override
	public String getBodyContentType() {
		// The content type comes from the same entity that writes the body, so its boundary
		// matches the parts.
		return mEntity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The whole body is built in memory first; with an AndroidMultiPartEntity the progress
		// listener therefore fires while bytes are copied into this buffer, not while they go over
		// the network.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			mEntity.writeTo(bos);
		} catch (IOException e) {
			// a body that could not be written whole is not sent: Volley reports the error instead
			throw new AuthFailureError("multipart body not written", e);
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		// Decoded with the platform default charset, since no charset is given.
		String jsonString = new String(response.data);
		try {
			return Response.success(new JSONObject(jsonString), getCacheEntry());
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage());
		}
		// A reply that is not a JSON object is logged and null is returned in place of a Response.
		return null;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
	
}
