/*
 * Pairs a display name with a Uri, which stays null until it is set.
 */
package com.selnelix.telsartan.object;

import android.net.Uri;

public class Image {
	public String name = "";
	public Uri uri = null;
}
