/*
 * Holds one bulletin-board post as strings, filled either by parse from a JSON object or by
 * CREATOR from a Parcel, and written back out by writeToParcel. Every getter turns a null field
 * into "", so a key absent from the JSON, skipped during parsing or never set reads back as empty.
 * writeToParcel and createFromParcel must name the fields in the same order, because a Parcel
 * holds the values only by position. parse fills and returns the same instance, which lets a list
 * reader add its result directly.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;

public class BbsData implements IJsonData, Parcelable {
	/**
	 * All fields are strings, even counts and flags, because parse reads every value with
	 * nextString; a caller needing a number from countNum or rippleCount must convert it.
	 */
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
	private String  fromBoardName;
	private String  fromBoardNum;
	private String  bestType;
	private String  bestTopFlag;
	private String  groups;
	private String  seq;
	private String  depth;
	
	
	/**
	 * Reads the next JSON object key by key; keys may come in any order, and if a key appears
	 * twice the later value wins, e.g. "title":"a" then "title":"b" leaves title as "b".
	 */
	@Override
	public IJsonData parse(JsonReader reader) throws IOException {
		
		try{
			// If the next token is not an object start, beginObject throws and the catch below
			// takes over with every field still null.
			reader.beginObject();
			
			while(reader.hasNext()){
				// nextName consumes only the key; each branch below must consume exactly one value
				// so that the next pass lands on a key.
				String dataName = reader.nextName();
				// Most JSON keys match the field names. The exceptions are bbs_id, bbs_pass,
				// bbsCount (stored in countNum) and recommand (stored in recommandNum).
				// a null, true/false, {} or [] is skipped like an absent key, so the reader stays in step
				if(reader.peek() != JsonToken.STRING && reader.peek() != JsonToken.NUMBER){
					reader.skipValue();
				}else if("tbName".equals(dataName)){
					// A NUMBER token passes the check above and nextString keeps its text, so a
					// value of 12 is stored as "12"; this holds in every branch.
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
				}else if("writeFrom".equals(dataName)){
					writeFrom = reader.nextString();
				}else if("viewLock".equals(dataName)){
					viewLock = reader.nextString();
				}else if("adChkFlag".equals(dataName)){
					adChkFlag = reader.nextString();
				}else if("fromBoardName".equals(dataName)){
					fromBoardName = reader.nextString();
				}else if("fromBoardNum".equals(dataName)){
					fromBoardNum = reader.nextString();
				}else if("bestType".equals(dataName)){
					bestType = reader.nextString();
				}else if("bestTopFlag".equals(dataName)){
					bestTopFlag = reader.nextString();
				}else if("groups".equals(dataName)){
					groups = reader.nextString();
				}else if("seq".equals(dataName)){
					seq = reader.nextString();
				}else if("depth".equals(dataName)){
					depth = reader.nextString();
				}else{
					// Any key without a branch is logged by name and its value skipped, which
					// keeps the reader on the next key.
					DMCLog.e(null, "BbsData -- reader.skipValue()"+dataName);
					reader.skipValue();
				}

			}
			// Consumes the closing brace, so a caller reading an array can go straight on to the
			// next element.
			reader.endObject();
		}catch(Exception e){
			// Any exception ends the loop early: fields read before it keep their values and the
			// rest stay null. skipValue is then tried from wherever the reader stopped; if that
			// throws, the IOException leaves parse.
			reader.skipValue();
			e.printStackTrace();
		}
		
		// The instance is returned even after a failure, so the return value does not show whether
		// parsing was complete.
		return this;
	}
	
	/**
	 * Setters store the value as given, null included; a null set here reads back as "" through
	 * the getter.
	 */
	public void setTbName(String tbName){
		this.tbName = tbName;
	}
	public String getTbName(){
		// The same pattern holds for every getter in this class: callers never receive null.
		return tbName != null ? tbName	: "";		
	}
	
	public void setNumber(String number){
		this.number = number;
	}
	public String getNumber(){
		return this.number != null ? this.number	: "";		
	}
	
	public void setLogo(String logo){
		this.logo = logo;
	}
	public String getLogo(){
		return logo != null ? logo	: "";		
	}
	
	public void setMemberType(String memberType){
		this.memberType = memberType;
	}
	public String getMemberType(){
		return memberType != null ? memberType	: "";		
	}
	
	public void setWriter(String writer){
		this.writer = writer;
	}
	public String getWriter(){
		return writer != null ? writer	: "";		
	}
	
	public void setBbsId(String bbsId){
		this.bbsId = bbsId;
	}
	public String getBbsId(){
		return bbsId != null ? bbsId	: "";		
	}
	
	public void setBbsPass(String bbsPass){
		this.bbsPass = bbsPass;
	}
	public String getBbsPass(){
		return bbsPass != null ? bbsPass	: "";		
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	public String getTitle(){
		return title != null ? title	: "";		
	}
	
	public void setRippleCount(String rippleCount){
		this.rippleCount = rippleCount;
	}
	public String getRippleCount(){
		return rippleCount != null ? rippleCount	: "";		
	}
	
	public void setContent(String content){
		this.content = content;
	}
	public String getContent(){
		return content != null ? content	: "";		
	}
	
	public void setRegDate(String regDate){
		this.regDate = regDate;
	}
	public String getRegDate(){
		return regDate != null ? regDate	: "";		
	}
	
	public void setCountNum(String countNum){
		this.countNum = countNum;
	}
	public String getCountNum(){
		return countNum != null ? countNum	: "";		
	}
	
	public void setRecommandNum(String recommandNum){
		this.recommandNum = recommandNum;
	}
	public String getRecommandNum(){
		return recommandNum != null ? recommandNum	: "";		
	}
	
	public void setIsBlind(String isBlind){
		this.isBlind = isBlind;
	}
	public String getIsBlind(){
		return isBlind != null ? isBlind	: "";		
	}
	
	public void setAttach1(String attach1){
		this.attach1 = attach1;
	}
	public String getAttach1(){
		return attach1 != null ? attach1	: "";		
	}
	
	public void setAttach2(String attach2){
		this.attach2 = attach2;
	}
	public String getAttach2(){
		return attach2 != null ? attach2	: "";		
	}
	
	public void setAttach3(String attach3){
		this.attach3 = attach3;
	}
	public String getAttach3(){
		return attach3 != null ? attach3	: "";		
	}
	
	public void setAttach4(String attach4){
		this.attach4 = attach4;
	}
	public String getAttach4(){
		return attach4 != null ? attach4	: "";		
	}
	
	public void setAttach5(String attach5){
		this.attach5 = attach5;
	}
	public String getAttach5(){
		return attach5 != null ? attach5	: "";		
	}
	
	public void setIsNotice(String isNotice){
		this.isNotice = isNotice;
	}
	public String getIsNotice(){
		return isNotice != null ? isNotice	: "";		
	}
	
	public void setGuinNumber(String guinNumber){
		this.guinNumber = guinNumber;
	}
	public String getGuinNumber(){
		return guinNumber != null ? guinNumber	: "";		
	}
	
	public void setWriteFrom(String writeFrom){
		this.writeFrom = writeFrom;
	}
	public String getWriteFrom(){
		return writeFrom != null ? writeFrom	: "";		
	}
	
	public void  setViewLock(String viewLock){
		this.viewLock = viewLock;
	}
	public String getViewLock(){
		return viewLock != null ? viewLock	: "";
	}
	
    public void  setAdChkFlag(String adChkFlag){
            this.adChkFlag = adChkFlag;
    }
    public String getAdChkFlag(){
            return adChkFlag != null ? adChkFlag	: "";
    }
    
    /**
     * fromBoardName, fromBoardNum, bestType and bestTopFlag have getters but no setters, so only
     * parse or a Parcel can fill them.
     */
    public String getFromBoardName(){
        return fromBoardName != null ? fromBoardName	: "";
    }
    public String getFromBoardNum(){
        return fromBoardNum != null ? fromBoardNum	: "";
    }
    
    public String getBestType(){
        return bestType != null ? bestType	: "";
    }
    public String getBestTopFlag(){
        return bestTopFlag != null ? bestTopFlag	: "";
    }
    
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
    
	/**
	 * 0 means the parcelled form holds no file descriptors; it holds only strings.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Thirty-one strings in a fixed order; writeString accepts null and readString gives null
		// back, so unset fields survive the round trip as null and still read as "" through the
		// getters.
		dest.writeString(tbName);
		dest.writeString(number);
		dest.writeString(logo);
		dest.writeString(memberType);
		dest.writeString(writer);
		dest.writeString(bbsId);
		dest.writeString(bbsPass);
		dest.writeString(title);
		dest.writeString(rippleCount);
		dest.writeString(content);
		dest.writeString(regDate);
		dest.writeString(countNum);
		dest.writeString(recommandNum);
		dest.writeString(isBlind);
		dest.writeString(attach1);
		dest.writeString(attach2);
		dest.writeString(attach3);
		dest.writeString(attach4);
		dest.writeString(attach5);
		dest.writeString(isNotice);
		dest.writeString(guinNumber);
		dest.writeString(writeFrom);
		dest.writeString(viewLock);
		dest.writeString(adChkFlag);
		dest.writeString(fromBoardName);
		dest.writeString(fromBoardNum);
		dest.writeString(bestType);
		dest.writeString(bestTopFlag);
		dest.writeString(groups);
		dest.writeString(seq);
		dest.writeString(depth);
	}
	
	/**
	 * Rebuilds a BbsData by reading the strings back in the order writeToParcel wrote them; a
	 * field added to one side only would shift every field after it, e.g. title would receive
	 * rippleCount's value.
	 */
	public static final Parcelable.Creator<BbsData> CREATOR
	= new Parcelable.Creator<BbsData>() {
		public BbsData createFromParcel(Parcel in) {
			// The no-argument constructor leaves all fields null; the anonymous class can assign
			// the private fields directly because it is nested inside BbsData.
			BbsData data = new BbsData();
			data.tbName			= in.readString();
			data.number			= in.readString();
			data.logo			= in.readString();
			data.memberType		= in.readString();
			data.writer			= in.readString();
			
			data.bbsId			= in.readString();	
			data.bbsPass		= in.readString();	
			data.title			= in.readString();	
			data.rippleCount	= in.readString();
			data.content		= in.readString();	
			
			data.regDate		= in.readString();	
			data.countNum		= in.readString();	
			data.recommandNum	= in.readString();	
			data.isBlind		= in.readString();	
			data.attach1		= in.readString();
			
			data.attach2		= in.readString();		
			data.attach3		= in.readString();	 
			data.attach4		= in.readString();	
			data.attach5		= in.readString();	
			data.isNotice		= in.readString();		
			
			data.guinNumber		= in.readString();		
			data.writeFrom		= in.readString();	
			data.viewLock		= in.readString();
			data.adChkFlag		= in.readString();
			data.fromBoardName  = in.readString();
			
			data.fromBoardNum   = in.readString();
			data.bestType       = in.readString();
			data.bestTopFlag    = in.readString();
			
			data.groups		= in.readString();
			data.seq		= in.readString();
			data.depth		= in.readString();
			
			return data;
		}

		// Returns an array of the given size with every slot null, for the framework to fill.
		public BbsData[] newArray(int size) {
			return new BbsData[size];
		}
	};
	
}
