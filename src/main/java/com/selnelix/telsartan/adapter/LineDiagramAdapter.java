/*
 * Fills a diagram_item row for each Diagram, showing its icon and its name. Rows are inflated
 * afresh on every getView call, and no click handling is attached here.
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
import com.selnelix.telsartan.object.Diagram;

import java.util.ArrayList;

public class LineDiagramAdapter extends BaseAdapter {

	private ArrayList<Diagram> list;
	private LayoutInflater flater;
	private Context ctx;
	

	public LineDiagramAdapter(Context context, ArrayList<Diagram> list) {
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
		// Returns the Diagram itself, so callers must cast it back.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are only positions and shift when the list changes.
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
			convertView = flater.inflate(R.layout.diagram_item, parent, false);
			
			Diagram d=list.get(position);
			
			holder.imageView=(ImageView)convertView.findViewById(R.id.diagram_icon);
			holder.textView1 = (TextView)convertView.findViewById(R.id.diagram_name);
			
			// d.icon is used as a drawable resource id, so it must name a drawable rather than
			// hold image data.
			holder.imageView.setImageResource(d.icon);
			holder.textView1.setText(d.name);
			
			}

		catch (Exception e) {

			Log.e("Error in Inflating", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}

		// A failed inflation returns the caller's convertView unchanged, which may be null.
		return convertView;
	}

}
