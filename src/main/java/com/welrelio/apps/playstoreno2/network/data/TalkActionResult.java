/*
 * Reads the response to a talk action into four strings taken from the keys code, msg,
 * not_confirm_min_id and image_name. Each getter returns "" when its value was absent or null.
 * parse reads one object through its closing brace, logs its progress with android.util.Log as it
 * goes, and returns this instance.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class TalkActionResult implements IJsonData
{
	private String resultCode;
	private String msg;
	private String notConfirmMidId;
	private String imageName;
	
	@Override
	public IJsonData parse(JsonReader reader) throws IOException
	{
		Log.d("앨범테스트", "로그15");
		try
		{
			reader.beginObject();
			while (reader.hasNext())
			{
				String name = reader.nextName();
				
				// "code" is read as a string here, while the other result classes read resultCode
				// as an int.
				// a null is skipped like an absent key, so the reader stays in step
				if (reader.peek() == JsonToken.NULL)
				{
					reader.skipValue();
				}
				else if ("code".equals(name))
				{
					resultCode = reader.nextString();
					Log.d("앨범테스트", "로그AA" + resultCode);
				}
				else if ("msg".equals(name))
				{
					msg = reader.nextString();
					Log.d("앨범테스트", "로그BB" + msg);
				}
				else if ("not_confirm_min_id".equals(name) && reader.peek() != JsonToken.NULL)
				{
					// The JSON key is not_confirm_min_id, while the field and getter are named
					// notConfirmMidId.
					notConfirmMidId = reader.nextString();
				}
				else if ("image_name".equals(name) && reader.peek() != JsonToken.NULL)
				{
					imageName = reader.nextString();
					Log.d("앨범테스트", "로그CC" + imageName);
				}
				else
				{
					// unknown keys and null values are skipped
					DMCLog.e(null, "TalkActionResult -- reader.skipValue()" + name);
					reader.skipValue();
				}
				Log.d("앨범테스트", "로그16" + reader);
			}
			
			reader.endObject();
			
		}
		catch (Exception e)
		{
			// Any exception in the walk comes here. skipValue is tried once, and fields read
			// before the failure keep their values.
			reader.skipValue();
		}
		
		return this;
	}
	
	/**
	 * The code is returned exactly as sent. Because nextString also accepts numbers, a JSON 200
	 * comes back as the string "200".
	 */
	public String getResultCode()
	{
		return resultCode != null ? resultCode : "";
	}
	
	public String getMsg()
	{
		return msg != null ? msg : "";
	}
	
	public String getNotConfirmMidId()
	{
		return notConfirmMidId != null ? notConfirmMidId : "";
	}
	
	public String getImageName()
	{
		return imageName != null ? imageName : "";
	}
}
