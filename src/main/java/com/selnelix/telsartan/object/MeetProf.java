/*
 * Holds one question-and-answer record; selectedContent is static and shared by all instances.
 */
package com.selnelix.telsartan.object;

public class MeetProf {
	public static String selectedContent = "";
	public String id = "";
	public String question = "";
	public String content = "";
}
