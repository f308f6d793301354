/*
 * Lists saved images, one row each with a thumbnail, the name, a share button and a delete button.
 * Tapping the thumbnail opens FullScreenImageView with the image's URI. Share and delete both
 * rebuild a file path from Utils.getLocalPath(), the line_diagram folder and image.name, so they
 * act on the file of that name rather than on image.uri. After a successful delete, the adapter
 * calls back into its context, which must be an ImageList, to reload the images.
 */
package com.selnelix.telsartan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelix.telsartan.FullScreenImageView;
import com.selnelix.telsartan.ImageList;
import com.selnelix.telsartan.R;
import com.selnelix.telsartan.object.Image;
import com.selnelix.telsartan.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {

	private ArrayList<Image> list;
	private LayoutInflater flater;
	private Context ctx;
	

	public ImageListAdapter(Context context, ArrayList<Image> list) {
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
			convertView = flater.inflate(R.layout.image_list_item, parent, false);
			
			// Declared final so the three click listeners can capture this row's image.
			final Image image=list.get(position);
			
			holder.imageView=(ImageView)convertView.findViewById(R.id.imageView);
			holder.textView1 = (TextView)convertView.findViewById(R.id.textView);
			holder.button1 = (Button)convertView.findViewById(R.id.send);
			holder.button2 = (Button)convertView.findViewById(R.id.delete);
			holder.imageView.setImageURI(image.uri);
			holder.textView1.setText(image.name);
			
			holder.imageView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					Intent i=new Intent(ctx,FullScreenImageView.class);
					i.putExtra("URI", image.uri.toString());
					ctx.startActivity(i);
				}
			});
			
			holder.button1.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					// The MIME type is fixed at image/jpg whatever format the file actually has.
					shareIntent.setType("image/jpg");
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+Utils.getLocalPath()+"/line_diagram/"+image.name));
					ctx.startActivity(Intent.createChooser(shareIntent, "Share image via:"));
					}
					catch(Exception e)
					{
						Log.e("Erorr in sharing image", String.valueOf(e.getMessage()));
						// Any failure while building or launching the share intent is logged and
						// shown as a toast instead of crashing the list.
						Toast.makeText(ctx, "Feature not available on this device", Toast.LENGTH_LONG).show();
					}
				}
			});
			
			// delete the saved image and refresh the list
			holder.button2.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
					 File file = new File(Utils.getLocalPath()+"/line_diagram/"+image.name);
				
				     // File.delete returns false when the file is missing or cannot be removed. In
				     // that case the list is left as is and no message is shown.
				     boolean deleted = file.delete();    
				     if(deleted)
				     {
				    	 // The cast only works when the adapter was created with an ImageList
				    	 // context. Any other context throws ClassCastException, which the catch
				    	 // below only logs.
				    	 ImageList t = (ImageList) ctx;
				    	 t.loadImages();
				     }
					}
					catch(Exception e)
					{
						Log.e("Erorr in Deletion and Reload", String.valueOf(e.getMessage()));
					}
				}
			});
			
			}

		catch (Exception e) {

			Log.e("Error in Inflating", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}

		// If inflation throws, the caller's convertView, which may be null, is returned. A failure
		// after inflation returns the partly filled row.
		return convertView;
	}

}
