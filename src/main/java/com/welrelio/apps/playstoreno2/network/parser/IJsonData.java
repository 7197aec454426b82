package com.welrelio.apps.playstoreno2.network.parser;

import android.util.JsonReader;

import java.io.IOException;

/**
 * JSON parses the data interface
 */
public interface IJsonData {
	/**
	 * Returns the parsed result as an IJsonData, so it can be passed on to
	 * ResponseListener.onResponse.
	 */
	public IJsonData parse(JsonReader reader) throws IOException;
}
