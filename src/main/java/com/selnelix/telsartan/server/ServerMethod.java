/*
 * Holds the API base address, API path and the method names sent as the "method" form field; both
 * sync services post to ROOT_URL plus WEB_API.
 */
package com.selnelix.telsartan.server;

public class ServerMethod {
	public static final String ROOT_URL = "https://secure.research-updates.example/telsartan/";
	public static final String WEB_API = "api/v1/";
	
	public static final String METHOD_REGISTER = "register";
	public static final String METHOD_GET_ALL_DATA = "getAllData";
	public static final String METHOD_GET_VIDEO = "getvideo";
	public static final String METHOD_GET_LIVE_PUSH_DATA = "getLivePushData";
	public static final String METHOD_GET_LIVEUPDATES = "getLiveUpdates";
	public static final String GCM_API = "gcm/register_gcm.php";
}
