package com.selrelio.easemob;

/**
 * entity of video file
 * 
 */
public class VideoEntity {
	/** ID */
	public int ID;
	/** file title */
	public String title;
	/** file path */
	public String filePath;
	/** total time */
	public int duration;
	/** file size */
	public int size;
}
