/*
 * Reads a search response made of a result code, a total count and six named sections, each
 * holding its own count and a list of GuinData entries. parse sends each section key to a helper
 * that opens the nested object, stores the count, and parses every list element with a fresh
 * GuinData appended to that section's list. The woodae key feeds the prefer list; the other
 * sections share their key's name. Lists start empty and are only appended to, so an absent
 * section leaves its list empty and a repeated parse adds to the old entries.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.util.ArrayList;

public class GuinSearchResult implements IJsonData {
	private int resultCode;
	/**
	 * Read from the top level and stored as given, separate from the section counts and list
	 * sizes.
	 */
	private int totalCount;
	
	/**
	 * Each section count comes from its own count key, not from the list length, so the two can
	 * differ.
	 */
	private int preferCount;
	private int premiumCount;
	private int specialCount;
	private int speedCount;
	private int recommandCount;
	private int recruitCount;
	/**
	 * There is one list per section; each starts empty and every parse appends to it.
	 */
	private ArrayList<GuinData> guinPreferDatas = new ArrayList<GuinData>();
	private ArrayList<GuinData> guinPremiumDatas = new ArrayList<GuinData>();
	private ArrayList<GuinData> guinSpecialDatas = new ArrayList<GuinData>();
	private ArrayList<GuinData> guinSpeedDatas = new ArrayList<GuinData>();
	private ArrayList<GuinData> guinRecommandDatas = new ArrayList<GuinData>();
	private ArrayList<GuinData> guinRecruitDatas = new ArrayList<GuinData>();
	
	@Override
	public IJsonData parse(JsonReader reader) throws IOException {
		try
        {
            reader.beginObject();
            while (reader.hasNext()) 
            {
                String name = reader.nextName();
                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                	reader.skipValue();
                } else if ("resultCode".equals(name)) {
                	resultCode = reader.nextInt();
                } else if ("totalCount".equals(name)) {
                	totalCount = reader.nextInt();
                } else if ("woodae".equals(name)) {
                	// The woodae section fills preferCount and guinPreferDatas.
                	readWoodaeData(reader);
                } else if ("premium".equals(name)) {
                	readPremiumData(reader);
                } else if ("special".equals(name)) {
                	readSpecialData(reader);
                } else if ("speed".equals(name)) {
                	readSpeedData(reader);
                } else if ("recommand".equals(name)) {
                	readRecommandData(reader);
                } else if ("recruit".equals(name)) {
                	readRecruitData(reader);
                }
                else {
                    // Unknown top-level keys are logged and their whole value is skipped.
                    DMCLog.e(null, "GuinLMainListResult -- reader.skipValue()"+name);
                    reader.skipValue();
                }
            }
            reader.endObject();
            
        }
		catch (Exception e)
		{
			// Failures outside the section helpers end parsing here; sections already read stay
			// filled.
			reader.skipValue();
		}
		return this;
	}
	
	/**
	 * Parses one section object. Its own catch prints and swallows errors, so they never reach
	 * parse's catch, and parse's loop goes on from wherever the reader stopped.
	 */
	private void readWoodaeData(JsonReader reader) {
		try
        {
            // A section value that is not an object throws here and is caught below, leaving that
            // section empty.
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                	reader.skipValue();
                } else if ("count".equals(name)) {
                	// count and list may come in either order within the section.
                	preferCount = reader.nextInt();
                }
                else if ("list".equals(name))
                {
                    // A list value that is not an array throws at beginArray; entries added before
                    // a failure stay in the list.
                    reader.beginArray();
                    while(reader.hasNext())
                    {
                        GuinData guinData = new GuinData();
                        // Each call must consume exactly one array element for hasNext to see the
                        // next one. The cast requires parse to return a GuinData; a
                        // ClassCastException otherwise ends the section.
                        guinPreferDatas.add((GuinData)guinData.parse(reader));
                    }
                    reader.endArray();
                }
                else {
                    reader.skipValue();
                }
            }
            // Closing the section leaves the reader on the next outer key.
            reader.endObject();
        }catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Same steps as readWoodaeData, writing premiumCount and guinPremiumDatas.
	 */
	private void readPremiumData(JsonReader reader) {
		try
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                	reader.skipValue();
                } else if ("count".equals(name)) {
                	premiumCount = reader.nextInt();
                }
                else if ("list".equals(name))
                {
                    reader.beginArray();
                    while(reader.hasNext())
                    {
                        GuinData guinData = new GuinData();
                        guinPremiumDatas.add((GuinData)guinData.parse(reader));
                    }
                    reader.endArray();
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Same steps as readWoodaeData, writing specialCount and guinSpecialDatas.
	 */
	private void readSpecialData(JsonReader reader) {
		try
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                	reader.skipValue();
                } else if ("count".equals(name)) {
                	specialCount = reader.nextInt();
                }
                else if ("list".equals(name))
                {
                    reader.beginArray();
                    while(reader.hasNext())
                    {
                        GuinData guinData = new GuinData();
                        guinSpecialDatas.add((GuinData)guinData.parse(reader));
                    }
                    reader.endArray();
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Same steps as readWoodaeData, writing speedCount and guinSpeedDatas.
	 */
	private void readSpeedData(JsonReader reader) {
		try
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                	reader.skipValue();
                } else if ("count".equals(name)) {
                	speedCount = reader.nextInt();
                }
                else if ("list".equals(name))
                {
                    reader.beginArray();
                    while(reader.hasNext())
                    {
                        GuinData guinData = new GuinData();
                        guinSpeedDatas.add((GuinData)guinData.parse(reader));
                    }
                    reader.endArray();
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Same steps as readWoodaeData, writing recommandCount and guinRecommandDatas.
	 */
	private void readRecommandData(JsonReader reader) {
		try
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                	reader.skipValue();
                } else if ("count".equals(name)) {
                	recommandCount = reader.nextInt();
                }
                else if ("list".equals(name))
                {
                    reader.beginArray();
                    while(reader.hasNext())
                    {
                        GuinData guinData = new GuinData();
                        guinRecommandDatas.add((GuinData)guinData.parse(reader));
                    }
                    reader.endArray();
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Same steps as readWoodaeData, writing recruitCount and guinRecruitDatas.
	 */
	private void readRecruitData(JsonReader reader) {
		try
        {
            reader.beginObject();
            while (reader.hasNext())
            {
                String name = reader.nextName();
                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                	reader.skipValue();
                } else if ("count".equals(name)) {
                	recruitCount = reader.nextInt();
                }
                else if ("list".equals(name))
                {
                    reader.beginArray();
                    while(reader.hasNext())
                    {
                        GuinData guinData = new GuinData();
                        guinRecruitDatas.add((GuinData)guinData.parse(reader));
                    }
                    reader.endArray();
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Returns 0 when resultCode was absent, null or never reached.
	 */
	public int getResultCode()
	{
		return this.resultCode;
	}
	
	public int getTotalCount()
	{
		return this.totalCount;
	}
	
	/**
	 * The section getters return the live lists, not copies; entry order follows the position in
	 * the JSON array.
	 */
	public ArrayList<GuinData> getGuinPreferDatas()
	{
		return this.guinPreferDatas;
	}
	
	public ArrayList<GuinData> getGuinPremiumDatas()
	{
		return this.guinPremiumDatas;
	}
	
	public ArrayList<GuinData> getGuinSpecialDatas()
	{
		return this.guinSpecialDatas;
	}
	
	public ArrayList<GuinData> getGuinSpeedDatas()
	{
		return this.guinSpeedDatas;
	}
	
	public ArrayList<GuinData> getGuinRecommandDatas()
	{
		return this.guinRecommandDatas;
	}
	
	public ArrayList<GuinData> getGuinRecruitDatas()
	{
		return this.guinRecruitDatas;
	}
}
