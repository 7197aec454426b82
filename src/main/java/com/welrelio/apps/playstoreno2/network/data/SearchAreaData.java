/*
 * Reads one area entry, a number and a gu value, from a JSON object and keeps both as text. Each
 * getter returns "" when its field is unset. Like PersonData, it reads through the whole object,
 * skips non-scalar values and unknown keys, and returns itself, so SearchAreaResult can add it to
 * a list directly.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.io.Serializable;

public class SearchAreaData implements IJsonData, Serializable
{
	private String number;
	private String gu;
	
	@Override
	public IJsonData parse(JsonReader reader) throws IOException
	{
		try
		{
			reader.beginObject();
			while (reader.hasNext())
			{
				String name = reader.nextName();
				
				// a null, true/false, {} or [] is skipped like an absent key, so the reader stays in step
				if (reader.peek() != JsonToken.STRING && reader.peek() != JsonToken.NUMBER)
				{
					reader.skipValue();
				}
				else if ("number".equals(name))
				{
					number = reader.nextString();
				}
				else if ("gu".equals(name))
				{
					gu = reader.nextString();
				}
				else
				{
					DMCLog.e(null, "SearchAreaData -- reader.skipValue()" + name);
					reader.skipValue();
				}
			}
			
			reader.endObject();
		}
		catch (Exception e)
		{
			// On failure, skipValue is tried once more, and whatever was read before the failure
			// is kept.
			reader.skipValue();
		}
		
		return this;
	}
	
	public String getNumber()
	{
		return number != null ? number : "";
	}
	
	public String getGuinGu()
	{
		return gu != null ? gu : "";
	}
}
