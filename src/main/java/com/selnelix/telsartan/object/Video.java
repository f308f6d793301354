/*
 * Holds one video's metadata; counts such as view and likes are stored as text, and deleted starts
 * false.
 */
package com.selnelix.telsartan.object;

public class Video {
	public int id = 0;
	public String title = "";
	public String subtitle = "";
	public String length = "";
	public String thumbnail = "";
	public String video = "";
	public String view = "";
	public String likes = "";
	public String mylike = "";
	public boolean deleted = false;
}
