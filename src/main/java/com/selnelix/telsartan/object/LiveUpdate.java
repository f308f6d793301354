/*
 * Holds one update record; every field is text that defaults to empty, including the dates and
 * times.
 */
package com.selnelix.telsartan.object;

public class LiveUpdate {
	public String id = "";
	public String ntitle = "";
	public String nsubtitle = "";
	public String ndate = "";
	public String ntime = "";
	public String ltitle = "";
	public String lsubtitle = "";
	public String title = "";
	public String subtitle = "";
	public String content = "";
	public String time = "";
}
