/*
 * Describes where an image comes from: either a Context with an asset name or Resources with a
 * resource id. Each constructor sets only its own pair, so the other pair stays null, 0 or empty.
 */
package com.selnelix.telsartan.object;

import android.content.Context;
import android.content.res.Resources;

public class ResourceLoaderObject {
	public Resources res = null;
	public Context ctx = null;
	public int resourceId = 0;
	public String assetName = "";

	public ResourceLoaderObject(Context c, String assetName) {
		this.ctx = c;
		this.assetName = assetName;
	}

	public ResourceLoaderObject(Resources r, int id) {
		this.res = r;
		this.resourceId = id;
	}
}
