/*
 * Lists the .jpg files saved in the line_diagram folder under Utils.getLocalPath(), the folder
 * LineDiagram writes drawings into. loadImages turns each file into an Image carrying its file
 * name and a Uri parsed from its absolute path, then hands the list to ImageListAdapter.
 * Statistics sessions follow the same resume and pause pairing as the other screens.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.adapter.ImageListAdapter;
import com.selnelix.telsartan.object.Image;
import com.selnelix.telsartan.preference.Preferences;
import com.selnelix.telsartan.utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class ImageList extends Activity {
	private Preferences gp;
	private ListView listView;
	private Statistics s;
	private File[] imagelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_list);
		init();
	}

	private void init() {
		gp = new Preferences(this);
		listView = (ListView) findViewById(R.id.listView);
		loadImages();

	}

	public void loadImages() {
		ArrayList<Image> list = new ArrayList<Image>();

		File images = new File(Utils.getLocalPath() + "/line_diagram");
		// mkdir creates only the last folder level, so this relies on the local path itself
		// already existing.
		if (!images.exists()) {
			images.mkdir();
		}

		try {
			imagelist = images.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".jpg");
				}
			});
		} catch (Exception ex) {
			Log.e("ImageList", String.valueOf(ex.getMessage()));
		}
		// listFiles returns null when the folder is missing or unreadable; that case and an empty
		// folder both show the toast, and the adapter is still set with an empty list.
		if (null != imagelist && imagelist.length > 0) {
			for (int i = 0; i < imagelist.length; i++) {
				Image img = new Image();
				img.name = imagelist[i].getName();
				img.uri = Uri.parse(imagelist[i].getAbsolutePath());
				list.add(img);

			}
		} else {
			Toast.makeText(ImageList.this, "No Images", Toast.LENGTH_LONG)
					.show();
		}
		listView.setAdapter(new ImageListAdapter(ImageList.this, list));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onResume() {
		s = new Statistics(this, gp.getInt("register_id"));
		s.startSession();
		super.onResume();
	}

	@Override
	protected void onPause() {
		s.endSession();
		super.onPause();
	}

}
