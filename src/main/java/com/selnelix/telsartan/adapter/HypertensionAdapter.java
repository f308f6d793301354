/*
 * Turns a list of drawable resource ids into rows. Each row is a new flip_view layout holding one
 * ImageView stretched over its whole area. The adapter only reads the list it is given; positions
 * map one to one onto list indexes.
 */
package com.selnelix.telsartan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelix.telsartan.R;

import java.util.ArrayList;

public class HypertensionAdapter extends BaseAdapter {

	private ArrayList<Integer> list;
	private LayoutInflater flater;
	private Context ctx;

	public HypertensionAdapter(Context context, ArrayList<Integer> list) {
		this.ctx = context;
		this.list = list;
		flater = LayoutInflater.from(ctx);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the Integer resource id stored at that index.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id is only valid until the list changes.
		return position;
	}

	static class ViewHolder {
		public TextView textView1;
		public TextView textView2;
		public Button button1, button2;
		public RelativeLayout relativeLayout;
		public ImageView imageView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = new ViewHolder();
			flater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = flater.inflate(R.layout.flip_view, parent, false);

			holder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.flip_view);
			ImageView temp = new ImageView(ctx);

			// The Integer at this index must name a drawable, since it goes straight to
			// setImageResource.
			temp.setImageResource(list.get(position));
			temp.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.FILL_PARENT));
			// FIT_XY stretches the picture on both axes to the row's size, ignoring its original
			// proportions.
			temp.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.relativeLayout.addView(temp);

		}

		catch (Exception e) {

			Log.e("Error in Inflating", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}

		// An exception during inflation leaves convertView as the caller passed it, possibly null.
		return convertView;
	}

}
