/*
 * Shows a list of drawable resource ids, one per row, each as an image stretched to fill a
 * flip_view layout. Each getView call inflates a new row and adds a freshly made ImageView to it.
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

public class DoDontAdapter extends BaseAdapter {

	private ArrayList<Integer> list;
	private LayoutInflater flater;
	private Context ctx;
	

	public DoDontAdapter(Context context, ArrayList<Integer> list) {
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
		// Returns the boxed Integer resource id, not a view or bitmap.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change if entries move.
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
			convertView = flater.inflate(R.layout.flip_view, parent, false);
			
			holder.relativeLayout=(RelativeLayout)convertView.findViewById(R.id.flip_view);
			ImageView temp = new ImageView(ctx);
			
			
	    	// Each entry is used directly as a drawable resource id, so the list must hold
	    	// R.drawable values rather than arbitrary integers.
	    	temp.setImageResource(list.get(position));
	    	temp.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
		    // FIT_XY scales width and height independently, so the image fills the row but does
		    // not keep its aspect ratio.
		    temp.setScaleType(ImageView.ScaleType.FIT_XY);
	    	holder.relativeLayout.addView(temp);
			
			}

		catch (Exception e) {

			Log.e("Error in Inflating", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}

		// If inflation fails, the caller's convertView, which may be null, is what comes back.
		return convertView;
	}

}
