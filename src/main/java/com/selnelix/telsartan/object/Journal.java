/*
 * Holds one journal's id and name; jId, jYear and jMonth are static and shared by all instances.
 */
package com.selnelix.telsartan.object;

public class Journal {
	public static String jId = "";
	public static String jYear = "";
	public static String jMonth = "";
	public String id = "";
	public String journal = "";
}
