/*
 * Holds one article's text, its parent id jid, its month and year, read and display flags, and
 * unlock date and time stored as text.
 */
package com.selnelix.telsartan.object;

public class Jrticle {
	public String id = "";
	public String jid = "";
	public String title = "";
	public String author = "";
	public String content = "";
	public String month = "";
	public String year = "";
	public boolean read = false;
	public boolean display = false;
	public String unlock_date = "";
	public String unlock_time = "";
}
