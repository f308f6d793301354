/*
 * Holds one conference event, with every field text that defaults to empty; locality_id is static
 * and shared by all instances.
 */
package com.selnelix.telsartan.object;

public class Conference {
	public static String locality_id = "";
	public String id = "";
	public String event = "";
	public String startdate = "";
	public String enddate = "";
	public String venue = "";
	public String site  = "";
	public String locality  = "";
	public Conference(){}
	/**
	 * The id field is left empty by this constructor.
	 */
	public Conference(String event,String startdate,String enddate,String venue,String site,String locality) {
		this.event = event;
		this.startdate = startdate;
		this.enddate = enddate;
		this.venue = venue;
		this.site = site;
		this.locality = locality;
	}

}
