/*
 * Callback pair: onResponse gets the parsed IJsonData, onErrorResponse the VolleyError.
 */
package com.welrelio.apps.playstoreno2.network.parser;

import com.android.volley.VolleyError;

/**
 * 콜백 처리용 리스너
 */
public interface ResponseListener {
	public void onResponse(IJsonData data);

	public void onErrorResponse(VolleyError error);
}
