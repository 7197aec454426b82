/*
 * Parses an area-search response whose top-level object holds resultCode, totalCount and one key
 * per region. Each region maps to an object with a "list" of area entries. parse turns each region
 * key into the ordinal of a Constant.areaType value and passes it to readAreaData. readAreaData
 * parses each list element into a SearchAreaData and appends it to the one of eighteen lists tied
 * to that ordinal. getSearchAreaDatas uses the same ordinal-to-list pairing to return a region's
 * entries. The two if-chains must pair each areaType with the same list, or entries would be
 * stored in one list and read from another.
 */
package com.welrelio.apps.playstoreno2.network.data;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;

import java.io.IOException;
import java.util.ArrayList;

public class SearchAreaResult implements IJsonData 
{
	private int resultCode;
	private int totalCount;
	
	/**
	 * One list per region, numbered in the order of the region keys in parse: _1 for SEOUL through
	 * _18 for OVERSEAS. A region missing from the response keeps an empty list, not null.
	 */
	private ArrayList<SearchAreaData> searchAreaDatas_1 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_2 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_3 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_4 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_5 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_6 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_7 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_8 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_9 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_10 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_11 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_12 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_13 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_14 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_15 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_16 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_17 = new ArrayList<SearchAreaData>();
	private ArrayList<SearchAreaData> searchAreaDatas_18 = new ArrayList<SearchAreaData>();
	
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
					resultCode = reader.nextInt();
				}
				else if ("totalCount".equals(name))
				{
					// Matched with a capital C as "totalCount", unlike PersonResult, which matches
					// lowercase "totalcount".
					totalCount = reader.nextInt();
				}
				else if ("서울".equals(name))
				{
					// Region keys are compared exactly against fixed strings. A key spelled any
					// other way falls to the final else and is skipped, which leaves that region's
					// list empty.
					DMCLog.d(null, "서울 -- ");
					// The ordinal is passed instead of the enum, so readAreaData and
					// getSearchAreaDatas compare ints. Both sides call ordinal() on the same
					// constants, so reordering areaType keeps the pairing consistent.
					readAreaData(reader,Constant.areaType.SEOUL.ordinal());
				}
				else if ("경기".equals(name))
				{
					DMCLog.d(null, "경기 -- ");
					readAreaData(reader,Constant.areaType.GYEONGGI.ordinal());
				}
				else if ("인천".equals(name))
				{
					DMCLog.d(null, "인천 -- ");
					readAreaData(reader,Constant.areaType.INCHEON.ordinal());
				}
				else if ("부산".equals(name))
				{
					DMCLog.d(null, "부산 -- ");
					readAreaData(reader,Constant.areaType.BUSAN.ordinal());
				}
				else if ("대구".equals(name))
				{
					DMCLog.d(null, "대구 -- ");
					readAreaData(reader,Constant.areaType.DAEGU.ordinal());
				}
				else if ("광주".equals(name))
				{
					DMCLog.d(null, "광주 -- ");
					readAreaData(reader,Constant.areaType.GWANGJU.ordinal());
				}
				else if ("대전".equals(name))
				{
					DMCLog.d(null, "대전 -- ");
					readAreaData(reader,Constant.areaType.DAEJEON.ordinal());
				}
				else if ("울산".equals(name))
				{
					DMCLog.d(null, "울산 -- ");
					readAreaData(reader,Constant.areaType.ULSAN.ordinal());
				}
				else if ("강원".equals(name))
				{
					DMCLog.d(null, "강원 -- ");
					readAreaData(reader,Constant.areaType.GANGWON.ordinal());
				}
				else if ("경남".equals(name))
				{
					DMCLog.d(null, "경남 -- ");
					readAreaData(reader,Constant.areaType.KYEONGNAM.ordinal());
				}
				else if ("경북".equals(name))
				{
					DMCLog.d(null, "경북 -- ");
					readAreaData(reader,Constant.areaType.KYUNGBUK.ordinal());
				}
				else if ("전남".equals(name))
				{
					DMCLog.d(null, "전남 -- ");
					readAreaData(reader,Constant.areaType.JEONNAM.ordinal());
				}
				else if ("전북".equals(name))
				{
					DMCLog.d(null, "전북 -- ");
					readAreaData(reader,Constant.areaType.JEONBUK.ordinal());
				}
				else if ("충남".equals(name))
				{
					DMCLog.d(null, "충남 -- ");
					readAreaData(reader,Constant.areaType.CHUNGNAM.ordinal());
				}
				else if ("충북".equals(name))
				{
					DMCLog.d(null, "충북 -- ");
					readAreaData(reader,Constant.areaType.CHUNGBUK.ordinal());
				}
				else if ("제주".equals(name))
				{
					DMCLog.d(null, "제주 -- ");
					readAreaData(reader,Constant.areaType.JEJU.ordinal());
				}
				else if ("세종".equals(name))
				{
					DMCLog.d(null, "세종 -- ");
					readAreaData(reader,Constant.areaType.SEJONG.ordinal());
				}
				else if ("해외".equals(name))
				{
					DMCLog.d(null, "해외 -- ");
					readAreaData(reader,Constant.areaType.OVERSEAS.ordinal());
				}
				else
				{
					// Unknown top-level keys are logged by name and their whole value is skipped,
					// including any nested objects.
					DMCLog.e(null, "SearchAreaResult -- reader.skipValue()" + name);
					reader.skipValue();
				}
			}
	
			reader.endObject();
		}
		catch(Exception e)
		{
			// A failed beginObject, nextName or nextInt lands here. skipValue is tried once, and
			// the lists filled so far are kept.
			reader.skipValue();
		}
		
		return this;
	}

	/**
	 * Expects the reader at a region's object, such as {"list":[{"number":"1","gu":"a"}]}. Keys
	 * other than "list", and null values, are skipped. Example: with local equal to BUSAN's
	 * ordinal, two list elements become two entries in searchAreaDatas_4.
	 */
	private void readAreaData(JsonReader reader,int local)
	{
		try 
		{
			reader.beginObject();
			while(reader.hasNext())
			{
				String name = reader.nextName();
				// a null is skipped like an absent key, so the reader stays in step
				if (reader.peek() == JsonToken.NULL)
				{
					reader.skipValue();
				}
				else if ("list".equals(name))
				{
					reader.beginArray();
					while(reader.hasNext())
					{
						// A new SearchAreaData is made for each element. The chain below picks the
						// target list, and parse fills and returns that same object.
						SearchAreaData datas = new SearchAreaData();
						if(local == Constant.areaType.SEOUL.ordinal())
						{
							searchAreaDatas_1.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.GYEONGGI.ordinal()) 
						{
							searchAreaDatas_2.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.INCHEON.ordinal()) 
						{
							searchAreaDatas_3.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.BUSAN.ordinal()) 
						{	
							searchAreaDatas_4.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.DAEGU.ordinal()) 
						{	
							searchAreaDatas_5.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.GWANGJU.ordinal()) 
						{
							searchAreaDatas_6.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.DAEJEON.ordinal()) 
						{
							searchAreaDatas_7.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.ULSAN.ordinal()) 
						{	
							searchAreaDatas_8.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.GANGWON.ordinal()) 
						{	
							searchAreaDatas_9.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.KYEONGNAM.ordinal()) 
						{
							searchAreaDatas_10.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.KYUNGBUK.ordinal()) 
						{
							searchAreaDatas_11.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.JEONNAM.ordinal()) 
						{
							searchAreaDatas_12.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.JEONBUK.ordinal()) 
						{
							searchAreaDatas_13.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.CHUNGNAM.ordinal()) 
						{
							searchAreaDatas_14.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.CHUNGBUK.ordinal()) 
						{
							searchAreaDatas_15.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.JEJU.ordinal()) 
						{
							searchAreaDatas_16.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.SEJONG.ordinal()) 
						{
							searchAreaDatas_17.add((SearchAreaData)datas.parse(reader));
						}
						else if(local == Constant.areaType.OVERSEAS.ordinal()) 
						{
							searchAreaDatas_18.add((SearchAreaData)datas.parse(reader));
						}
					}
					// endArray reads the closing bracket, so the loop can read the region object's
					// next key.
					reader.endArray();
				}
				else
				{
					reader.skipValue();
				}
			}
			reader.endObject();
		}
		catch (Exception e) 
		{
			// Exceptions are printed and swallowed. The outer parse then continues from wherever
			// the reader stopped, and entries added before the failure remain.
			e.printStackTrace();
		}
	}

	public int getResultCode() 
	{
		return resultCode;
	}

	public int getTotalCount() {
		return totalCount;
	}
	
	/**
	 * Returns the list object itself, not a copy, so later parses into this instance show up in
	 * it. A known region absent from the response gives an empty list. A value that matches no
	 * areaType ordinal gives null.
	 */
	public ArrayList<SearchAreaData> getSearchAreaDatas(int local) 
	{

		ArrayList<SearchAreaData> datas = null;

		if(local == Constant.areaType.SEOUL.ordinal())
		{
			datas = searchAreaDatas_1;
		}
		else if(local == Constant.areaType.GYEONGGI.ordinal()) 
		{
			datas = searchAreaDatas_2;
		}
		else if(local == Constant.areaType.INCHEON.ordinal()) 
		{
			datas = searchAreaDatas_3;
		}
		else if(local == Constant.areaType.BUSAN.ordinal()) 
		{	
			datas = searchAreaDatas_4;
		}
		else if(local == Constant.areaType.DAEGU.ordinal()) 
		{	
			datas = searchAreaDatas_5;
		}
		else if(local == Constant.areaType.GWANGJU.ordinal()) 
		{
			datas = searchAreaDatas_6;
		}
		else if(local == Constant.areaType.DAEJEON.ordinal()) 
		{
			datas = searchAreaDatas_7;
		}
		else if(local == Constant.areaType.ULSAN.ordinal()) 
		{	
			datas = searchAreaDatas_8;
		}
		else if(local == Constant.areaType.GANGWON.ordinal()) 
		{	
			datas = searchAreaDatas_9;
		}
		else if(local == Constant.areaType.KYEONGNAM.ordinal()) 
		{
			datas = searchAreaDatas_10;
		}
		else if(local == Constant.areaType.KYUNGBUK.ordinal()) 
		{
			datas = searchAreaDatas_11;
		}
		else if(local == Constant.areaType.JEONNAM.ordinal()) 
		{
			datas = searchAreaDatas_12;
		}
		else if(local == Constant.areaType.JEONBUK.ordinal()) 
		{
			datas = searchAreaDatas_13;
		}
		else if(local == Constant.areaType.CHUNGNAM.ordinal()) 
		{
			datas = searchAreaDatas_14;
		}
		else if(local == Constant.areaType.CHUNGBUK.ordinal()) 
		{
			datas = searchAreaDatas_15;
		}
		else if(local == Constant.areaType.JEJU.ordinal()) 
		{
			datas = searchAreaDatas_16;
		}
		else if(local == Constant.areaType.SEJONG.ordinal()) 
		{
			datas = searchAreaDatas_17;
		}
		else if(local == Constant.areaType.OVERSEAS.ordinal()) 
		{
			datas = searchAreaDatas_18;
		}

		return datas;
	}
}
