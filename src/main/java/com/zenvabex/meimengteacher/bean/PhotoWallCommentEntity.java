/*
 * Holds one photo-wall comment (comment id, commenter nickname and id, time, text and commenter
 * avatar) and lets Android pass it between components through a Parcel. writeToParcel flattens the
 * six fields in a fixed order and CREATOR reads them back in that same order into a new instance.
 * The two sides must be changed together: reordering, adding or dropping a field on only one side
 * shifts every later read and gives wrong values.
 */
package com.zenvabex.meimengteacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoWallCommentEntity implements Parcelable {
	/**
	 * id: 评论id
     * cmnickname: 评论人昵称
     * cmuid: 评论人id
     * cmtime: 评论时间
     * content: 评论内容
     * cmuimgurl: 评论人头像
	 */
	private String id;
	private String cmnickname;
	private int cmuid;
	private String cmtime;
	private String content;
	private String cmuimgurl;
	
	/**
	 * Leaves every String field null and cmuid 0 until the setters fill them.
	 */
	public PhotoWallCommentEntity(){
    	
    }
    
	public PhotoWallCommentEntity(String id, String cmnickname, int cmuid,
			String cmtime, String content, String cmuimgurl) {
		super();
		this.id = id;
		this.cmnickname = cmnickname;
		this.cmuid = cmuid;
		this.cmtime = cmtime;
		this.content = content;
		this.cmuimgurl = cmuimgurl;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCmnickname() {
		return cmnickname;
	}
	public void setCmnickname(String cmnickname) {
		this.cmnickname = cmnickname;
	}
	public int getCmuid() {
		return cmuid;
	}
	public void setCmuid(int cmuid) {
		this.cmuid = cmuid;
	}
	public String getCmtime() {
		return cmtime;
	}
	public void setCmtime(String cmtime) {
		this.cmtime = cmtime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCmuimgurl() {
		return cmuimgurl;
	}
	public void setCmuimgurl(String cmuimgurl) {
		this.cmuimgurl = cmuimgurl;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cmnickname);  
        dest.writeInt(cmuid);  
        
        dest.writeString(id);  
        
        dest.writeString(content); 
        
        dest.writeString(cmtime);
        
        dest.writeString(cmuimgurl);
	}
	
	  /**
	   * Android looks up this public static CREATOR field to rebuild instances and arrays from a
	   * Parcel.
	   */
	  public static final Creator<PhotoWallCommentEntity> CREATOR = new Creator<PhotoWallCommentEntity>() {  
	        @Override  
	        public PhotoWallCommentEntity createFromParcel(Parcel source) {  
	        	// The empty strings are only placeholders; each of the six fields is overwritten
	        	// by the reads below, and a null that was written comes back as null.
	        	PhotoWallCommentEntity person = new PhotoWallCommentEntity("", "", 0, "", "", "");  
	            person.cmnickname = source.readString();  
	            person.cmuid = source.readInt();  
	            person.id = source.readString();
	            person.content = source.readString();
	            person.cmtime = source.readString();
	            person.cmuimgurl = source.readString();
	            return person;  
	        }  
	        @Override  
	        public PhotoWallCommentEntity[] newArray(int size) {  
	            // Returns an array of nulls of the requested size for Android to fill.
	            return new PhotoWallCommentEntity[size];  
	        }  
	    }; 
}
