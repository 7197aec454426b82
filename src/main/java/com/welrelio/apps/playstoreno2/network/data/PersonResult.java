/*
 * Parses a response object that holds a result code, a total count and a "list" array of person
 * records. parse walks the top-level keys, and on "list" it hands the reader to readData. readData
 * parses each array element into a new PersonData and appends it to personDatas. The list is
 * created with the object and is only ever appended to, so a second parse on the same instance
 * adds its records after the first batch.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.util.ArrayList;

public class PersonResult implements IJsonData
{
	private int resultCode;
	private int totalCount;
	private ArrayList<PersonData>	personDatas		= new ArrayList<PersonData> ();

	@Override
	public IJsonData parse(JsonReader reader) throws IOException 
	{
		try
		{
			reader.beginObject();
			while (reader.hasNext())
			{
				String name = reader.nextName();
	
				// a null is skipped like an absent key, so the reader stays in step
				if (reader.peek() == JsonToken.NULL)
				{
					reader.skipValue();
				}
				else if ("resultCode".equals(name))
				{
					// nextInt accepts a number or a numeric string. A value that is not an integer
					// throws, which sends control to the catch below and ends the walk.
					resultCode = reader.nextInt();
				}
				else if ("totalcount".equals(name))
				{
					// The key is matched in lowercase as "totalcount". A "totalCount" key would be
					// logged and skipped here.
					totalCount = reader.nextInt();
				}
				else if ("list".equals(name))
				{
					DMCLog.d(null, "list -- ");
					readData(reader);
				}
				else
				{
					DMCLog.e(null, "PersonResult -- reader.skipValue()" + name);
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
	
	/**
	 * Exceptions inside the array are printed and swallowed, so parse goes on with the next key
	 * from wherever the reader stopped. Records parsed before the failure stay in the list.
	 */
	private void readData(JsonReader reader)
	{
		try
		{
			reader.beginArray();
			while (reader.hasNext()) 
			{
				PersonData personData = new PersonData();
				personDatas.add((PersonData) personData.parse(reader));
			}
			reader.endArray();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public ArrayList<PersonData> getPersonDatas() {
		return personDatas;
	}
}
