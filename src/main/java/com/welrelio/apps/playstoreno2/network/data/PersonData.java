/*
 * Reads one JSON object of person fields into String fields, and each getter returns an empty
 * string in place of a missing value. parse must start with the reader at an object's opening
 * brace. It reads through the closing brace and returns this same instance, so PersonResult can
 * parse a record and add it to its list in one step. Each value it accepts is kept as text,
 * whether the JSON held a string or a number. Values of any other kind, and keys it does not know,
 * are read past without being stored, so those fields stay null.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.io.Serializable;

/**
 * Every field is a String, so default serialization covers the whole record.
 */
public class PersonData implements IJsonData, Serializable
{
	/**
	 * Each field holds the text of the JSON key with exactly the same name. If a key appears
	 * twice, the last value wins. A field whose key is absent keeps its previous value, which is
	 * null on a new instance.
	 */
	private String number;
	private String callpin_code;
	private String callpin_tel_no;
	private String use_type;
	private String title;
	private String user_id;
	private String user_name;
	private String user_prefix;
	private String user_age;
	private String user_birth;
	private String user_hphone;

	private String user_email1;
	private String user_image;
	private String nonmember_pass;
	private String grade_gtype;
	private String job_city;
	private String job_borough;
	private String grade_money_type;
	private String grade_money;
	private String keyword;
	private String etc7;
	private String job_type1;
	private String job_type_sub1;
	private String profile;
	private String viewList;
	private String viewListCount;
	private String display;
	private String regdate;
	private String modifydate;

	/**
	 * nextName is read before peek, so peek reports the type of that key's value, and that type
	 * decides whether the value is stored or skipped. Example: {"number": 7, "title": null, "x":
	 * "a"} sets number to "7" and leaves title null; x is logged and then skipped.
	 */
	@Override
	public IJsonData parse(JsonReader reader) throws IOException
	{
		try
		{
			// beginObject throws if the reader is not at an opening brace, and control goes to the
			// catch below without touching any field.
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
					// nextString also accepts a JSON number and returns its text.
					number = reader.nextString();
				}
				else if ("callpin_code".equals(name))
				{
					callpin_code = reader.nextString();
				}
				else if ("callpin_tel_no".equals(name))
				{
					callpin_tel_no = reader.nextString();
				}
				else if ("use_type".equals(name))
				{
					use_type = reader.nextString();
				}
				else if ("title".equals(name))
				{
					title = reader.nextString();
				}
				else if ("user_id".equals(name))
				{
					user_id = reader.nextString();
				}
				else if ("user_name".equals(name))
				{
					user_name = reader.nextString();
				}
				else if ("user_prefix".equals(name))
				{
					user_prefix = reader.nextString();
				}
				else if ("user_age".equals(name))
				{
					user_age = reader.nextString();
				}
				else if ("user_birth".equals(name))
				{
					user_birth = reader.nextString();
				}
				else if ("user_hphone".equals(name))
				{
					user_hphone = reader.nextString();
				}
				else if ("user_email1".equals(name))
				{
					user_email1 = reader.nextString();
				}
				else if ("user_image".equals(name))
				{
					user_image = reader.nextString();
				}
				else if ("nonmember_pass".equals(name))
				{
					nonmember_pass = reader.nextString();
				}
				else if ("grade_gtype".equals(name))
				{
					grade_gtype = reader.nextString();
				}
				else if ("job_city".equals(name))
				{
					job_city = reader.nextString();
				}
				else if ("job_borough".equals(name))
				{
					job_borough = reader.nextString();
				}
				else if ("grade_money_type".equals(name))
				{
					grade_money_type = reader.nextString();
				}
				else if ("grade_money".equals(name))
				{
					grade_money = reader.nextString();
				}
				else if ("keyword".equals(name))
				{
					keyword = reader.nextString();
				}
				else if ("etc7".equals(name))
				{
					etc7 = reader.nextString();
				}
				else if ("job_type1".equals(name))
				{
					job_type1 = reader.nextString();
				}
				else if ("job_type_sub1".equals(name))
				{
					job_type_sub1 = reader.nextString();
				}
				else if ("profile".equals(name))
				{
					profile = reader.nextString();
				}
				else if ("viewList".equals(name))
				{
					viewList = reader.nextString();
				}
				else if ("viewListCount".equals(name))
				{
					viewListCount = reader.nextString();
				}
				else if ("display".equals(name))
				{
					display = reader.nextString();
				}
				else if ("regdate".equals(name))
				{
					regdate = reader.nextString();
				}
				else if ("modifydate".equals(name))
				{
					modifydate = reader.nextString();
				}
				else
				{
					// An unknown key is logged by name before its value is skipped, so extra keys
					// do not stop the walk.
					DMCLog.e(null, "PersonData -- reader.skipValue()" + name);
					reader.skipValue();
				}
			}
			
			// endObject reads the closing brace, so the caller's reader is left after this record,
			// for example at the next array element.
			reader.endObject();
		}
		catch (Exception e)
		{
			// Any exception in the walk ends up here, including a failed nextName or beginObject.
			// skipValue is tried on whatever token the reader is at. If skipValue itself throws an
			// IOException, the exception leaves parse, because this call is outside the try.
			// Fields already read stay set.
			reader.skipValue();
		}
		
		// Returns the same instance it filled in place, so a caller can cast the result and store
		// it directly.
		return this;
	}
	
	/**
	 * Each getter maps null to "", so callers see an absent key, a null value and an empty string
	 * all as "".
	 */
	public String getNumber()
	{
		return number != null ? number : "";
	}
	
	public String getCallpinCode()
	{
		return callpin_code != null ? callpin_code : "";
	}
	
	public String getCallpinTelNo()
	{
		return callpin_tel_no != null ? callpin_tel_no : "";
	}
	
	public String getUseType()
	{
		return use_type != null ? use_type : "";
	}
	
	public String getTitle()
	{
		return title != null ? title : "";
	}
	
	public String getUserId()
	{
		return user_id != null ? user_id : "";
	}
	
	public String getUserName()
	{
		return user_name != null ? user_name : "";
	}
	
	public String getUserPrefix()
	{
		return user_prefix != null ? user_prefix : "";
	}
	
	public String getUserAge()
	{
		return user_age != null ? user_age : "";
	}
	
	public String getUserBirth()
	{
		return user_birth != null ? user_birth : "";
	}
	
	/**
	 * Getter names do not always match the keys. This one returns user_hphone, getUserEmail
	 * returns user_email1, getEtc returns etc7, getJobType returns job_type1 and getJobTypeSub
	 * returns job_type_sub1.
	 */
	public String getUserPhoneNum()
	{
		return user_hphone != null ? user_hphone : "";
	}
	
	public String getUserEmail()
	{
		return user_email1 != null ? user_email1 : "";
	}
	
	public String getUserImage()
	{
		return user_image != null ? user_image : "";
	}
	
	public String getNonmemberPass()
	{
		return nonmember_pass != null ? nonmember_pass : "";
	}
	
	public String getGradeGtype()
	{
		return grade_gtype != null ? grade_gtype : "";
	}
	
	public String getJobCity()
	{
		return job_city != null ? job_city : "";
	}
	
	public String getJobBorough()
	{
		return job_borough != null ? job_borough : "";
	}
	
	public String getGradeMoneyType()
	{
		return grade_money_type != null ? grade_money_type : "";
	}
	
	public String getGradeMoney()
	{
		return grade_money != null ? grade_money : "";
	}
	
	public String getKeyword()
	{
		return keyword != null ? keyword : "";
	}
	
	public String getEtc()
	{
		return etc7 != null ? etc7 : "";
	}
	
	public String getJobType()
	{
		return job_type1 != null ? job_type1 : "";
	}
	
	public String getJobTypeSub()
	{
		return job_type_sub1 != null ? job_type_sub1 : "";
	}
	
	public String getProfile()
	{
		return profile != null ? profile : "";
	}
	
	public String getViewList()
	{
		return viewList != null ? viewList : "";
	}
	
	public String getViewListCount()
	{
		return viewListCount != null ? viewListCount : "";
	}
	
	public String getDisplay()
	{
		return display != null ? display : "";
	}
	
	public String getRegDate()
	{
		return regdate != null ? regdate : "";
	}
	
	public String getModifyDate()
	{
		return modifydate != null ? modifydate : "";
	}
}
