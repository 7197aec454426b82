/*
 * Serializable record of one media item, holding an id, bucket id, thumbnail path, duration, size
 * and a selection flag. Only the thumbnail path and the selection flag can change after
 * construction.
 */
package com.welrelio.apps.playstoreno2.common;

import java.io.Serializable;

public class Images implements Serializable{
	private static final long serialVersionUID = 1L;
	int id;
	int bucketId;
	String thumbPath;
	int isSelected;
	int duration;
	int size;
	
	/**
	 * The parameter order differs from the field order: duration and size come before isSelected.
	 */
	public Images(int id, int bucketId, String thumbPath, int duration, int size, int isSelected) {
		this.id = id;
		this.bucketId = bucketId;
		this.thumbPath = thumbPath;
		this.duration = duration;
		this.size = size;
		this.isSelected = isSelected;
	}
	
	public int getId() {
		return id;
	}
	
	public int getBucketId() {
		return bucketId;
	}
	
	public String getThumbPath() {
		return thumbPath;
	}
	
	public int getIsSelected() {
		return isSelected;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public int getSize() {
		return size;
	}
	
	public void setThumbPath(String path) {
		this.thumbPath = path;
	}
	
	public void setIsSelected(int select) {
		this.isSelected = select;
	}
}
