/*
 * Shows each LiveUpdate as a two-line row, title over subtitle. It reuses the jarticle_item layout
 * that article rows use, but without their bold or star handling. Every getView call inflates a
 * new row.
 */
package com.selnelix.telsartan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelix.telsartan.R;
import com.selnelix.telsartan.object.LiveUpdate;

import java.util.ArrayList;

public class LiveUpdateAdapter extends BaseAdapter {

	private ArrayList<LiveUpdate> list;
	private LayoutInflater flater;
	private Context ctx;
	

	public LiveUpdateAdapter(Context context, ArrayList<LiveUpdate> list) {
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
		// Returns the LiveUpdate at that index, typed as Object.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they are not stable across list edits.
		return position;
	}
	
	static class ViewHolder {
		public TextView textView1;
		public TextView textView2;
		public Button button1,button2;
		public RelativeLayout relativeLayout;
		public ImageView imageView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder=new ViewHolder();
			flater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = flater.inflate(R.layout.jarticle_item, parent, false);
			LiveUpdate lu=list.get(position);
			
			holder.textView1=(TextView)convertView.findViewById(R.id.text1);
			holder.textView2=(TextView)convertView.findViewById(R.id.text2);
			// Both fields are set as plain text, with no HTML parsing or typeface change, so the
			// title keeps the layout's own style.
			holder.textView1.setText(lu.ltitle);
			holder.textView2.setText(lu.lsubtitle);
			
			}

		catch (Exception e) {

			Log.e("Error in Inflating", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}

		// If inflation throws, the caller's convertView, possibly null, is returned as is.
		return convertView;
	}

}
