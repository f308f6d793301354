/*
 * Pairs a file name with the View whose image is to be saved under that name.
 */
package com.selnelix.telsartan.object;

import android.view.View;

public class ImageSaverObject {
	public String imageName = "";
	public View viewForImage = null;

	public ImageSaverObject(String iName, View v) {
		imageName = iName;
		viewForImage = v;
	}
}
