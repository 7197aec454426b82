/*
 * Parses the reply for a single post: one flat JSON object holding resultCode and the same string
 * fields as BbsData, read the same way key by key. Each getter turns a null field into "", so a
 * missing, null or skipped key reads back as empty, and resultCode stays 0 when absent. Unlike
 * BbsData, only null values are skipped before the key switch, so a boolean or object under a
 * known string key makes nextString throw and ends parsing there. The fromBoardName, fromBoardNum,
 * bestType and bestTopFlag keys have no fields here and fall to the logged skip.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class BbsDetailResult implements IJsonData {

	/**
	 * Set only by parse; stays 0 if the key is missing or null.
	 */
	private int resultCode;

	private String tbName;
	private String  number;			
	private String  logo; 
	private String  memberType; 		
	private String  writer; 		
	private String  bbsId;
	private String  bbsPass;
	private String	title;	
	private String  rippleCount; 
	private String	content;		
	private String	regDate;		
	private String	countNum;		
	private String	recommandNum;	
	private String	isBlind;		
	private String	attach1;		
	private String	attach2;		   
	private String	attach3;		
	private String	attach4;		
	private String 	attach5;	
	private String 	isNotice;
	private String 	guinNumber;
	private String 	writeFrom;	
	private String  viewLock;	
	private String  adChkFlag;
	private String  groups;
	private String  seq;
	private String  depth;
	
	
	@Override
	public IJsonData parse(JsonReader reader) throws IOException {
		
		try{
			// If the reply is not an object, beginObject throws and the catch runs with every
			// field still null.
			reader.beginObject();
			
			while(reader.hasNext()){
				// nextName consumes only the key; each branch below must consume exactly one value
				// so that the next pass reads a key.
				String dataName = reader.nextName();
				// Read with nextInt, so a value that is not an integer throws and stops parsing.
				// Fields after that point then stay null and read back as "".
				// a null is skipped like an absent key, so the reader stays in step
				if(reader.peek() == JsonToken.NULL){
					reader.skipValue();
				}else if("resultCode".equals(dataName)){
					resultCode = reader.nextInt();
				}else if("tbName".equals(dataName)){
					// A NUMBER token is accepted by nextString and kept as text, e.g. 3 becomes
					// "3"; this holds in every string branch.
					tbName = reader.nextString();
				}else if("number".equals(dataName)){
					number = reader.nextString();
				}else if("logo".equals(dataName)){
					logo = reader.nextString();
				}else if("memberType".equals(dataName)){
					memberType = reader.nextString();
				}else if("writer".equals(dataName)){
					writer = reader.nextString();
				}else if("bbs_id".equals(dataName)){
					// The keys bbs_id, bbs_pass, bbsCount and recommand map to differently named
					// fields, the same mapping BbsData uses, so both classes read one reply shape
					// alike.
					bbsId = reader.nextString();
				}else if("bbs_pass".equals(dataName)){
					bbsPass = reader.nextString();
				}else if("title".equals(dataName)){
					title = reader.nextString();
				}else if("rippleCount".equals(dataName)){
					rippleCount = reader.nextString();
				}else if("content".equals(dataName)){
					content = reader.nextString();
				}else if("regDate".equals(dataName)){
					regDate = reader.nextString();
				}else if("bbsCount".equals(dataName)){
					countNum = reader.nextString();
				}else if("recommand".equals(dataName)){
					recommandNum = reader.nextString();
				}else if("isBlind".equals(dataName)){
					isBlind = reader.nextString();
				}else if("attach1".equals(dataName)){
					attach1 = reader.nextString();
				}else if("attach2".equals(dataName)){
					attach2 = reader.nextString();
				}else if("attach3".equals(dataName)){
					attach3 = reader.nextString();
				}else if("attach4".equals(dataName)){
					attach4 = reader.nextString();
				}else if("attach5".equals(dataName)){
					attach5 = reader.nextString();
				}else if("isNotice".equals(dataName)){
					isNotice = reader.nextString();
				}else if("guinNumber".equals(dataName)){
					guinNumber = reader.nextString();
				}else if("viewLock".equals(dataName)){
					viewLock = reader.nextString();
				}else if("adChkFlag".equals(dataName)){
					adChkFlag = reader.nextString();
				}else if("writeFrom".equals(dataName)){
					writeFrom = reader.nextString();
				}else if("groups".equals(dataName)){
					groups = reader.nextString();
				}else if("seq".equals(dataName)){
					seq = reader.nextString();
				}else if("depth".equals(dataName)){
					depth = reader.nextString();
				}else{
					// Keys without a branch are logged by name and their value skipped, which
					// keeps the reader positioned on the next key.
					DMCLog.e(null, "BbsDetailResult -- reader.skipValue()"+dataName);
					reader.skipValue();
				}

			}
			// Consumes the closing brace, so the reader is left just after this object.
			reader.endObject();
		}catch(Exception e){
			// After an exception the fields read so far keep their values; skipValue is tried from
			// wherever the reader stopped, and if it throws, the IOException leaves parse.
			reader.skipValue();
		}
		
		// Returns this whether or not parsing finished, so the return value does not signal a
		// partial read.
		return this;
	}
	
	public int getResultCode(){
		return resultCode;
	}
	
	/**
	 * Only groups, seq and depth have setters; every other field here is filled only by parse.
	 */
	public String getTbName(){ 
		return tbName != null ? tbName	: "";		
	}
	
	public String getNumber(){
		return this.number != null ? this.number	: "";		
	}
	
	public String getLogo(){
		return logo != null ? logo	: "";		
	}
	
	public String getMemberType(){
		return memberType != null ? memberType	: "";		
	}
	
	public String getWriter(){
		return writer != null ? writer	: "";		
	}
	
	public String getBbsId(){
		return bbsId != null ? bbsId	: "";		
	}
	
	public String getBbsPass(){
		return bbsPass != null ? bbsPass	: "";		
	}
	
	public String getTitle(){
		return title != null ? title	: "";		
	}
	
	public String getRippleCount(){
		return rippleCount != null ? rippleCount	: "";		
	}
	
	public String getContent(){
		return content != null ? content	: "";		
	}
	
	public String getRegDate(){
		return regDate != null ? regDate	: "";		
	}
	
	public String getCountNum(){
		return countNum != null ? countNum	: "";		
	}
	
	public String getRecommandNum(){
		return recommandNum != null ? recommandNum	: "";		
	}
	
	public String getIsBlind(){
		return isBlind != null ? isBlind	: "";		
	}
	
	public String getAttach1(){
		return attach1 != null ? attach1	: "";		
	}
	
	public String getAttach2(){
		return attach2 != null ? attach2	: "";		
	}
	
	public String getAttach3(){
		return attach3 != null ? attach3	: "";		
	}
	
	public String getAttach4(){
		return attach4 != null ? attach4	: "";		
	}
	
	public String getAttach5(){
		return attach5 != null ? attach5	: "";		
	}
	
	public String getIsNotice(){
		return isNotice != null ? isNotice	: "";		
	}
	
	public String getGuinNumber(){
		return guinNumber != null ? guinNumber	: "";		
	}
	
	public String getWriteFrom(){
		return writeFrom != null ? writeFrom	: "";		
	}
	
	public String getViewLock(){
		return viewLock != null ? viewLock	: "";
	}
	
	public String getAdChkFlag(){
		return adChkFlag != null ? adChkFlag	: "";
	}
	
	/**
	 * Stores the value as given; a null reads back as "" through getGroups, and the same holds for
	 * setSeq and setDepth.
	 */
	public void setGroups(String groups){
                this.groups = groups;
        }
        public String getGroups(){
                return groups != null ? groups	: "";
        }
        
        public void setSeq(String seq){
                this.seq = seq;
        }
        public String getSeq(){
                return seq != null ? seq	: "";
        }
        
        public void setDepth(String depth){
                this.depth = depth;
        }
        public String getDepth(){
                return depth != null ? depth	: "";
        }
	
}
