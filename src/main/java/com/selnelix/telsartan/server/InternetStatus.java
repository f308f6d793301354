package com.selnelix.telsartan.server;

import com.selnelix.magstat.AnalyticalInternetStatus;

/**
 * The app's name for the connectivity check that magstat already holds.
 */
public class InternetStatus extends AnalyticalInternetStatus {
}
