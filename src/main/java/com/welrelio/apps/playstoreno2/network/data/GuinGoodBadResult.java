/*
 * Reads a response that holds a result code, a message, a good total with five counts and a bad
 * total with six counts, all kept as the strings the JSON carries. parse fills the fields key by
 * key and skips nulls and unknown keys. The getters then supply an empty-string or "0" default for
 * anything not received, so none of them returns null.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class GuinGoodBadResult implements IJsonData {
	/**
	 * Stays 0 when resultCode is absent or null, since nextInt is never reached in that case.
	 */
	private int resultCode;
	private String msg;
	private String good_total;
	private String good_cnt1;
	private String good_cnt2;
	private String good_cnt3;
	private String good_cnt4;
	private String good_cnt5;
	private String bad_total;
	private String bad_cnt1;
	private String bad_cnt2;
	private String bad_cnt3;
	private String bad_cnt4;
	private String bad_cnt5;
	private String bad_cnt6;
	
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
                	// resultCode and msg are both logged as they arrive, under the NormalResult
                	// tag text.
                	DMCLog.e(null, "NormalResult -- resultCode="+resultCode);
                } else if ("msg".equals(name)) {
                	msg = reader.nextString();
                	DMCLog.e(null, "NormalResult -- msg="+msg);
                } else if ("good_total".equals(name)) {
                	// Counts are read as strings, and a numeric token comes back as its text; for
                	// example, 12 gives "12".
                	good_total = reader.nextString();
                } else if ("good_cnt1".equals(name)) {
                	good_cnt1 = reader.nextString();
                } else if ("good_cnt2".equals(name)) {
                	good_cnt2 = reader.nextString();
                } else if ("good_cnt3".equals(name)) {
                	good_cnt3 = reader.nextString();
                } else if ("good_cnt4".equals(name)) {
                	good_cnt4 = reader.nextString();
                } else if ("good_cnt5".equals(name)) {
                	good_cnt5 = reader.nextString();
                } else if ("bad_total".equals(name)) {
                	bad_total = reader.nextString();
                } else if ("bad_cnt1".equals(name)) {
                	bad_cnt1 = reader.nextString();
                } else if ("bad_cnt2".equals(name)) {
                	bad_cnt2 = reader.nextString();
                } else if ("bad_cnt3".equals(name)) {
                	bad_cnt3 = reader.nextString();
                } else if ("bad_cnt4".equals(name)) {
                	bad_cnt4 = reader.nextString();
                } else if ("bad_cnt5".equals(name)) {
                	bad_cnt5 = reader.nextString();
                } else if ("bad_cnt6".equals(name)) {
                	bad_cnt6 = reader.nextString();
                }
                else {
                    // Any other key is logged by name and its value skipped whole, keeping the
                    // reader on the next key.
                    DMCLog.e(null, "NormalResult -- reader.skipValue()"+name);
                    reader.skipValue();
                }
            }
            reader.endObject();
            
        }
		catch (Exception e)
		{
			// A read failure stops parsing here; values already stored remain and the rest keep
			// their defaults.
			reader.skipValue();
		}
		return this;
	}
	
	public int getResultCode()
	{
		return this.resultCode;
	}
	
	public String getMsg()
	{
		return msg!=null ? msg : "";
	}
	
	public String getGoodTotal()
	{
		return good_total!=null ? good_total : "";
	}
	
	/**
	 * Per-choice count getters default to "0", while the totals and msg default to an empty
	 * string; an unset good_cnt1 yields "0".
	 */
	public String getGoodCnt1()
	{
		return good_cnt1!=null ? good_cnt1 : "0";
	}
	
	public String getGoodCnt2()
	{
		return good_cnt2!=null ? good_cnt2 : "0";
	}
	
	public String getGoodCnt3()
	{
		return good_cnt3!=null ? good_cnt3 : "0";
	}
	
	public String getGoodCnt4()
	{
		return good_cnt4!=null ? good_cnt4 : "0";
	}
	
	public String getGoodCnt5()
	{
		return good_cnt5!=null ? good_cnt5 : "0";
	}
	
	public String getBadTotal()
	{
		return bad_total!=null ? bad_total : "";
	}

	public String getBadCnt1()
	{
		return bad_cnt1!=null ? bad_cnt1 : "0";
	}
	
	public String getBadCnt2()
	{
		return bad_cnt2!=null ? bad_cnt2 : "0";
	}
	
	public String getBadCnt3()
	{
		return bad_cnt3!=null ? bad_cnt3 : "0";
	}
	
	public String getBadCnt4()
	{
		return bad_cnt4!=null ? bad_cnt4 : "0";
	}
	
	public String getBadCnt5()
	{
		return bad_cnt5!=null ? bad_cnt5 : "0";
	}
	
	/**
	 * The bad side has six count getters and the good side five, matching the keys parse accepts.
	 */
	public String getBadCnt6()
	{
		return bad_cnt6!=null ? bad_cnt6 : "0";
	}
}
