/*
 * Holds one analytics row, filled column by column when the table is read.
 */
package com.selnelix.magstat;

public class AnalyticalObject {
	
	public int id = 0;
	public String uid = "";
	public String appname = "";
	public String actname = "";
	public String count = "";
	public String timespent = "";
	public String date = "";
	
	public AnalyticalObject() {
		
	}
	
}
