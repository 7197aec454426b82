package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.io.Serializable;

/**
 * One item read from a JSON object. Every field is a String, so serializing it needs no other
 * Serializable types. Getters return "" for any field left unset.
 */
public class HostBarData implements IJsonData, Serializable {
	private String number;
	private String imageUrl;
	private String name;
	private String zoon;
	private String setMenu;
	private String tc;
	private String startTime;
	private String endTime;
	
	/**
	 * A value that is not a string or a number is skipped and its field stays unset; parsing goes
	 * on with the next key.
	 */
	@Override
	public IJsonData parse(JsonReader reader) throws IOException {
		try
        {
            reader.beginObject();
            while (reader.hasNext()) 
            {
                String name = reader.nextName();
                // Keys are matched case-sensitively, and some differ from the field names: logo
                // fills imageUrl and zone fills zoon. The keys setmenu, starttime and endtime are
                // all lowercase.
                // a null, true/false, {} or [] is skipped like an absent key, so the reader stays in step
                if (reader.peek() != JsonToken.STRING && reader.peek() != JsonToken.NUMBER) {
                	reader.skipValue();
                } else if ("number".equals(name)) {
                	number = reader.nextString();
                } else if ("logo".equals(name)) {
                	imageUrl = reader.nextString();
                } else if ("name".equals(name)) {
                	// this. is required here because the local variable name holds the key and
                	// shadows the field.
                	this.name = reader.nextString();
                } else if ("zone".equals(name)) {
                	zoon = reader.nextString();
                } else if ("setmenu".equals(name)) {
                	setMenu = reader.nextString();
                } else if ("tc".equals(name)) {
                	tc = reader.nextString();
                } else if ("starttime".equals(name)) {
                	startTime = reader.nextString();
                } else if ("endtime".equals(name)) {
                	endTime = reader.nextString();
                }
                else {
                    DMCLog.e(null, "HostBarItem -- reader.skipValue()"+name);
                    reader.skipValue();
                }
            }
            reader.endObject();
            
        }
		catch (Exception e)
		{
			reader.skipValue();
		}
		return this;
	}
	
	public String getNumber()
	{
		return number!=null ? number : "";
	}
	
	public String getImageUrl()
	{
		return imageUrl!=null ? imageUrl : "";
	}
	
	public String getName()
	{
		return name!=null ? name : "";
	}
	
	public String getZoon()
	{
		return zoon!=null ? zoon : "";
	}
	
	public String getSetMenu()
	{
		return setMenu!=null ? setMenu : "";
	}
	
	public String getTc()
	{
		return tc!=null ? tc : "";
	}
	
	public String getStartTime()
	{
		return startTime!=null ? startTime : "";
	}
	
	public String getEndTime()
	{
		return endTime!=null ? endTime : "";
	}
}
