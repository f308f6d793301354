/*
 * Holds one case's id, title and content, plus a static shared instance.
 */
package com.selnelix.telsartan.object;

public class Cases {
	public static Cases cases = new Cases();
	public String id = "";
	public String title = "";
	public String content = "";
}
