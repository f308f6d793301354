/*
 * Shows each Video as a row with a remote thumbnail, title, subtitle, like count, view count and
 * length. Tapping the like icon flips the video's mylike flag in memory and writes the new value
 * to the videos table. The displayed count is likes plus mylike, so the user's own like adds one.
 */
package com.selnelix.telsartan.adapter;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelix.telsartan.R;
import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.downloader.ImageLoader;
import com.selnelix.telsartan.object.Video;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {

	private ArrayList<Video> list;
	private LayoutInflater flater;
	private Context ctx;
	/**
	 * One image loader and one database helper are created per adapter and shared by all its rows.
	 */
	private ImageLoader loader;
	private Database db;

	public VideoAdapter(Context ctx, ArrayList<Video> list) {
		this.ctx = ctx;
		this.list = list;
		this.loader=new ImageLoader(this.ctx);
		this.db=new Database(this.ctx);
		this.flater = LayoutInflater.from(this.ctx);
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
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		try {
			final ViewHolder holder = new ViewHolder();
			flater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = flater.inflate(R.layout.video_item, viewGroup, false);
			Video lu = list.get(position);
			holder.imageView = (ImageView) view.findViewById(R.id.thumbnail);
			holder.bt_like = (ImageView) view.findViewById(R.id.bt_like);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
			holder.likes = (TextView) view.findViewById(R.id.likes);
			holder.views = (TextView) view.findViewById(R.id.views);
			holder.length = (TextView) view.findViewById(R.id.length);
			// The video's thumbnail path is appended to a fixed base address before loading into
			// the thumbnail view.
			loader.DisplayImage("https://media-host.example/telsartan/api/v1/"+lu.thumbnail,R.drawable.app_icon, holder.imageView);
			holder.title.setText(lu.title);
			holder.subtitle.setText(lu.subtitle);
			// Both fields are numeric strings, e.g. likes "12" and mylike "1" give "13 Likes";
			// non-numeric text throws, and the outer catch leaves the row partly filled.
			holder.likes.setText((Integer.parseInt(lu.likes) + Integer.parseInt(lu.mylike)) + " Likes");
			holder.views.setText(lu.view + " Views");
			holder.length.setText(lu.length);
			if("0".equalsIgnoreCase(lu.mylike))
			{
				
			}
			holder.bt_like.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					performClickOnLikeButton(position, v);
				}
			});

		} catch (Exception e) {
			Log.e("VideoAdapter.java : Error in Inflating", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * A mylike of 0 becomes "1", and any other number becomes "0", e.g. "1" turns into "0";
	 * non-numeric text throws NumberFormatException out of this method before anything is saved.
	 */
	public void performClickOnLikeButton(int position, View view){
		if(Integer.parseInt(list.get(position).mylike) == 0){
			list.get(position).mylike = "1";
		}else
		{
			list.get(position).mylike = "0";
		}
		
		// Both values are passed through sqlEscapeString, which wraps them in quotes and escapes
		// embedded quotes before they go into the UPDATE text.
		String query = "UPDATE videos SET mylike="+DatabaseUtils.sqlEscapeString(String.valueOf(list.get(position).mylike))+" WHERE id="+DatabaseUtils.sqlEscapeString(String.valueOf(list.get(position).id));
		db.update(query);
		Log.e("VideoAdapter.java : performClickOnLikeButton", query);
		
	}

	/**
	 * A new holder is filled on every getView call for that row's views.
	 */
	static class ViewHolder {
		public ImageView bt_like;
		public ImageView imageView;
		public TextView title;
		public TextView subtitle;
		public TextView likes;
		public TextView views;
		public TextView length;
	}

}
