/*
 * Reads one detail object from a JSON stream into fields and exposes them through getters. parse
 * walks the object key by key and stores each recognised value in its field. Along the way it
 * collects non-empty image values and the good_str_N and bad_str_N texts into three lists, in the
 * order the keys arrive. String getters turn an unset field into an empty string and int getters
 * yield 0, so the scalar getters never return null. Until parse runs the getters return only
 * defaults, and because parse only appends to the lists, a second parse on the same instance adds
 * to them.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.util.ArrayList;

public class GuinDetailResult implements IJsonData{
	/**
	 * Stays 0 when the key is absent or null. nextInt also accepts a quoted number such as "1".
	 */
	private int resultCode;
	
	private String logo;
	private String adv_day_count;
	private String adv_day_sum;
	private String guin_title;
	private String guin_count;
	/**
	 * Both are read with nextInt, so a fractional or non-numeric value throws and ends parsing
	 * through the catch below, leaving later keys unread.
	 */
	private int guin_good;
	private int guin_bad;
	private String addr1;
	private String addr2;
    private String guin_com_name;
    private String guin_phone;
    private String callpin;
    private int callpin_use_type;
    private String kakao_link;
    private String guin_pay;
    private String guin_pay_type;
    private String guin_job_type;
    private String guin_end_date;
    private String guin_bokri;
    private String keyword;
    private String guin_age;
    private String area;
    private String guin_name;
    private String guin_email;
    private String kakao_id;
    private String com_open_year;
    private String com_worker_cnt;
    private String HopeSize;
    private String img1;
    private String img2;
    private String img3;
    private String img4;
    private String img5;
    
    /**
     * Holds the non-empty img1 to img5 values in key arrival order. For img1 "a.jpg", img2 "" and
     * img3 "c.jpg" it becomes [a.jpg, c.jpg].
     */
    private ArrayList<String> imgUrls = new ArrayList<String>();
    /**
     * Filled from good_str_1..5 and bad_str_1..5 the same way. The digit in the key does not set
     * the position; only arrival order does.
     */
    private ArrayList<String> goodStrs = new ArrayList<String>();
    private ArrayList<String> badStrs = new ArrayList<String>();
	
	@Override
	public IJsonData parse(JsonReader reader) throws IOException {
		try
        {
            // If the next token is not an object start this throws; the catch then skips that
            // value and the instance comes back with its defaults.
            reader.beginObject();
            while (reader.hasNext()) 
            {
                String name = reader.nextName();
                // Key matching is exact and case-sensitive. Each value must be read or skipped
                // before the next nextName call.
                // a null is skipped like an absent key, so the reader stays in step
                if (reader.peek() == JsonToken.NULL) {
                	reader.skipValue();
                } else if ("resultCode".equals(name)) {
                	resultCode = reader.nextInt();
                } else if ("logo".equals(name)) {
                	logo = reader.nextString();
                } else if ("adv_day_count".equals(name)) {
                	adv_day_count = reader.nextString();
                } else if ("adv_day_sum".equals(name)) {
                	adv_day_sum = reader.nextString();
                } else if ("guin_title".equals(name)) {
                	guin_title = reader.nextString();
                } else if ("guin_count".equals(name)) {
                	guin_count = reader.nextString();
                } else if ("guin_good".equals(name)) {
                	guin_good = reader.nextInt();
                } else if ("user_addr1".equals(name)) {
                	// The JSON key user_addr1 fills addr1, and user_addr2 fills addr2.
                	addr1 = reader.nextString();
                } else if ("user_addr2".equals(name)) {
                	addr2 = reader.nextString();
                } else if ("guin_bad".equals(name)) {
                	guin_bad = reader.nextInt();
                } else if ("guin_com_name".equals(name)) {
                	guin_com_name = reader.nextString();
                } else if ("guin_phone".equals(name)) {
                	guin_phone = reader.nextString();
                } else if ("callpin".equals(name)) {
                	callpin = reader.nextString();
                } else if ("callpin_use_type".equals(name)) {
                	callpin_use_type = reader.nextInt();
                } else if ("kakao_link".equals(name)) {
                	kakao_link = reader.nextString();
                } else if ("guin_pay".equals(name)) {
                	guin_pay = reader.nextString();
                } else if ("guin_pay_type".equals(name)) {
                	guin_pay_type = reader.nextString();
                } else if ("guin_job_type".equals(name)) {
                	guin_job_type = reader.nextString();
                } else if ("guin_end_date".equals(name)) {
                	guin_end_date = reader.nextString();
                } else if ("guin_bokri".equals(name)) {
                	guin_bokri = reader.nextString();
                } else if ("keyword".equals(name)) {
                	keyword = reader.nextString();
                } else if ("guin_age".equals(name)) {
                	guin_age = reader.nextString();
                } else if ("area".equals(name)) {
                	area = reader.nextString();
                } else if ("guin_name".equals(name)) {
                	guin_name = reader.nextString();
                } else if ("guin_email".equals(name)) {
                	guin_email = reader.nextString();
                } else if ("kakao_id".equals(name)) {
                	kakao_id = reader.nextString();
                } else if ("com_open_year".equals(name)) {
                	com_open_year = reader.nextString();
                } else if ("com_worker_cnt".equals(name)) {
                	com_worker_cnt = reader.nextString();
                } else if ("HopeSize".equals(name)) {
                	HopeSize = reader.nextString();
                } else if ("img1".equals(name)) {
                	// nextString also returns a number's text form. A boolean, object or array
                	// here throws and ends parsing through the catch.
                	img1 = reader.nextString();
                	// An empty string is kept in img1 but left out of imgUrls. A repeated img1 key
                	// overwrites the field and appends to the list again.
                	if( !TextUtils.isEmpty(img1) ){
                		imgUrls.add(img1);
                	}
                } else if ("img2".equals(name)) {
                	img2 = reader.nextString();
                	if( !TextUtils.isEmpty(img2) ){
                		imgUrls.add(img2);
                	}
                } else if ("img3".equals(name)) {
                	img3 = reader.nextString();
                	if( !TextUtils.isEmpty(img3) ){
                		imgUrls.add(img3);
                	}
                } else if ("img4".equals(name)) {
                	img4 = reader.nextString();
                	if( !TextUtils.isEmpty(img4) ){
                		imgUrls.add(img4);
                	}
                } else if ("img5".equals(name)) {
                	img5 = reader.nextString();
                	if( !TextUtils.isEmpty(img5) ){
                		imgUrls.add(img5);
                	}
                } else if ("good_str_1".equals(name) || "good_str_2".equals(name)
                		|| "good_str_3".equals(name) || "good_str_4".equals(name)
                		|| "good_str_5".equals(name)) {
                	// Any of the five good_str keys lands in the same list. Empty texts are
                	// dropped, so distinct keys give zero to five entries, and repeated keys can
                	// give more.
                	String temp = reader.nextString();
                	if( !TextUtils.isEmpty(temp) ){
                		goodStrs.add(temp);
                	}
                } else if ("bad_str_1".equals(name) || "bad_str_2".equals(name)
                		|| "bad_str_3".equals(name) || "bad_str_4".equals(name)
                		|| "bad_str_5".equals(name)) {
                	String temp = reader.nextString();
                	if( !TextUtils.isEmpty(temp) ){
                		badStrs.add(temp);
                	}
                }
                else {
                    // Unknown keys are logged by name and their whole value is skipped, nested or
                    // not, so the loop stays aligned on the next key.
                    DMCLog.e(null, "GuinDetailResult -- reader.skipValue()"+name);
                    reader.skipValue();
                }
            }
            // Consumes the closing brace so the caller's reader sits just after this object.
            reader.endObject();
            
        }
		catch (Exception e)
		{
			// Any exception from reading ends the loop here and fields already read keep their
			// values. If this skip throws an IOException, it leaves parse.
			reader.skipValue();
		}
		// Returns this on success and after a caught failure alike; fields that were never reached
		// keep their defaults.
		return this;
	}
	
	public int getResultCode()
	{
		return this.resultCode;
	}
	
	/**
	 * Each String getter maps an unset or null value to an empty string.
	 */
	public String getLogo()
	{
		return logo!=null ? logo : "";
	}
	
	public String getAdvDayCount()
	{
		return adv_day_count!=null ? adv_day_count : "";
	}
	
	public String getAdvDaySum()
	{
		return adv_day_sum!=null ? adv_day_sum : "";
	}
	
	public String getGuinTitle()
	{
		return guin_title!=null ? guin_title : "";
	}
	
	public String getGuinCount()
	{
		return guin_count!=null ? guin_count : "";
	}
	
	/**
	 * The int getters return 0 when the key was missing, null or never reached.
	 */
	public int getGuinGood()
	{
		return guin_good;
	}
	
	public int getGuinBad()
	{
		return guin_bad;
	}
	
	public String getGuinComName()
	{
		return guin_com_name!=null ? guin_com_name : "";
	}
	
	public String getGuinPhone()
	{
		return guin_phone!=null ? guin_phone : "";
	}
	
	public String getCallpin()
	{
		return callpin!=null ? callpin : "";
	}
	
	public int getCallPinUseType()
	{
		return this.callpin_use_type;
	}
	
	public String getKakaoLink()
	{
		return kakao_link!=null ? kakao_link : "";
	}
	
	public String getGuinPay()
	{
		return guin_pay!=null ? guin_pay : "";
	}
	
	public String getGuinPayType()
	{
		return guin_pay_type!=null ? guin_pay_type : "";
	}
	
	/**
	 * Returns the value read from the guin_job_type key.
	 */
	public String getGuinJopType()
	{
		return guin_job_type!=null ? guin_job_type : "";
	}
	
	public String getGuinEndDate()
	{
		return guin_end_date!=null ? guin_end_date : "";
	}
	
	public String getGuinBokri()
	{
		return guin_bokri!=null ? guin_bokri : "";
	}
	
	public String getKeyWord()
	{
		return keyword!=null ? keyword : "";
	}
	
	public String getGuinAge()
	{
		return guin_age!=null ? guin_age : "";
	}
	
	public String getArea()
	{
		return area!=null ? area : "";
	}
	
	public String getGuinName()
	{
		return guin_name!=null ? guin_name : "";
	}

	/**
	 * Holds the value of the user_addr1 key.
	 */
	public String getAddr1()
	{
		return addr1!=null ? addr1 : "";
	}
	
	public String getAddr2()
	{
		return addr2!=null ? addr2 : "";
	}
	
	public String getGuinEmail()
	{
		return guin_email!=null ? guin_email : "";
	}
	
	public String getKakaoId()
	{
		return kakao_id!=null ? kakao_id : "";
	}
	
	public String getComOpenYear()
	{
		return com_open_year!=null ? com_open_year : "";
	}
	
	public String getComWorkCnt()
	{
		return com_worker_cnt!=null ? com_worker_cnt : "";
	}
	
	public String getHopeSize()
	{
		return HopeSize!=null ? HopeSize : "";
	}
	
	/**
	 * Returns the field as read, which may be an empty string that imgUrls left out.
	 */
	public String getImg1()
	{
		return img1!=null ? img1 : "";
	}
	
	public String getImg2()
	{
		return img2!=null ? img2 : "";
	}
	
	public String getImg3()
	{
		return img3!=null ? img3 : "";
	}
	
	public String getImg4()
	{
		return img4!=null ? img4 : "";
	}
	
	public String getImg5()
	{
		return img5!=null ? img5 : "";
	}
	
	/**
	 * Returns the list itself, not a copy, so changes made by the caller show in later calls.
	 */
	public ArrayList<String> getImgUrls() {
		return imgUrls;
	}

	/**
	 * Returns the live goodStrs list; getBadChoices below does the same for badStrs.
	 */
	public ArrayList<String> getGoodChoices() {
		return goodStrs;
	}

	public ArrayList<String> getBadChoices() {
		return badStrs;
	}
	
}
