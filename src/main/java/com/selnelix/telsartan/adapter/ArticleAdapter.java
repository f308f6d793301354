/*
 * Backs a list of Jrticle items, turning each into a jarticle_item row that shows the title, the
 * author and a star icon. The title's weight and the star's visibility come from the item's
 * fields. getView inflates a new row on every call instead of filling the passed-in convertView.
 * The list is held by reference and is not copied.
 */
package com.selnelix.telsartan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.selnelix.telsartan.R;
import com.selnelix.telsartan.object.Jrticle;
import com.selnelix.telsartan.utils.Utils;

import java.util.ArrayList;

public class ArticleAdapter extends BaseAdapter {

	private ArrayList<Jrticle> list;
	private LayoutInflater flater;
	private Context ctx;
	

	public ArticleAdapter(Context context, ArrayList<Jrticle> list) {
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
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever items are inserted or removed.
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
			Jrticle mp=list.get(position);
			
			holder.textView1=(TextView)convertView.findViewById(R.id.text1);
			holder.textView1.setText(mp.title);
			// unread articles are shown in bold
			if(mp.read)
			{
				holder.textView1.setTypeface(null, Typeface.NORMAL);
			}
			else
			{
				holder.textView1.setTypeface(null, Typeface.BOLD);
			}
			
			holder.textView2=(TextView)convertView.findViewById(R.id.text2);
			// The author field goes through Utils.base64ToString and the result is parsed as HTML,
			// so tags in it render as styling; SPANNABLE keeps those spans on the text.
			holder.textView2.setText(Html.fromHtml(Utils.base64ToString(mp.author)), BufferType.SPANNABLE);
			holder.imageView = (ImageView) convertView.findViewById(R.id.starImage);
			
			// The star shows only when unlock_date equals today's date formatted as yyyy-MM-dd,
			// compared ignoring case, and Utils.isRightTime(10, 0) also returns 1. Any other
			// return value hides it.
			if(mp.unlock_date.equalsIgnoreCase(Utils.getCurrentDate("yyyy-MM-dd")) && Utils.isRightTime(10, 0)==1)
			{
				holder.imageView.setImageResource(Utils.getStarIcon());
				holder.imageView.setVisibility(View.VISIBLE);
				Log.d("TAAAAAAAAAg", "TAAAAAAAAAg");
			}
			else
			{
					
				Log.d("TAAAAAAAAAg2", "TAAAAAAAAAg2");
				// INVISIBLE rather than GONE keeps the star's space, so rows line up whether or
				// not they are starred.
				holder.imageView.setVisibility(View.INVISIBLE);
			}
			
			}

		catch (Exception e) {

			Log.e("Error in Inflating", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}

		// If inflation itself throws, the caller's convertView, which may be null, comes back
		// unchanged. A later failure returns the partly filled row.
		return convertView;
	}

}
