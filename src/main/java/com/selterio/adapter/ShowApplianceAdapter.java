/*
 * Shows each ServerInfo as a tile with its serverTypeName over a background image fetched by the
 * shared Volley ImageLoader. getView reuses the ViewHolder kept in the row tag, starts the image
 * request and sizes the tile; BackgroundListener then puts the bitmap, or login_btn, on the tile's
 * layout when Volley answers.
 */
package com.selterio.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.selterio.jhw.MainActivity;
import com.selterio.pojo.ServerInfo;
import com.selterio.volleytest.RequestQueueSingleton;
import com.mineren.jhw.R;

import java.util.ArrayList;

public class ShowApplianceAdapter extends BaseAdapter{

	Activity activity;
	ArrayList<ServerInfo> serverInfos;
	
	public ShowApplianceAdapter(Activity activity, ArrayList<ServerInfo> serverInfos){
		this.activity = activity;
		this.serverInfos = serverInfos;
	}
	
	@Override
	public int getCount() {
		return serverInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return serverInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder {
		public LinearLayout layout;
		public TextView text;
		public ViewHolder(View rootView){
			layout = (LinearLayout)rootView.findViewById(R.id.layout);
			text = (TextView)rootView.findViewById(R.id.text);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null){
			convertView = activity.getLayoutInflater().inflate(R.layout.showapplianceitem, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		}
		
		// The loader comes from the shared singleton, so repeated binds of the same URL can be
		// served from its cache.
		ImageLoader imageLoader = RequestQueueSingleton.getInstance(activity).getImageLoader();
		ServerInfo serverInfo = serverInfos.get(position);
		// Rows without a headImage skip the image load and the resize, and show login_btn, so a
		// recycled view keeps only its old size.
		if (serverInfo.headImage != null){
			// When the bitmap is cached Volley calls the listener at once with isImmediate true;
			// otherwise it first calls with a null bitmap and again when the download ends.
			imageLoader.get(serverInfos.get(position).headImage,
					   new BackgroundListener(vh.layout));
			// Makes the tile a square one third of the screen wide, for example 360 by 360 pixels
			// when ScreenW is 1080; this params type expects the layout's parent to be a
			// RelativeLayout.
			vh.layout.setLayoutParams(new RelativeLayout.LayoutParams(MainActivity.ScreenW / 3, MainActivity.ScreenW / 3));
		} else {
			vh.layout.setBackgroundResource(R.drawable.login_btn);
		}
		vh.text.setText(serverInfos.get(position).serverTypeName);
		return convertView;
	}

	/**
	 * Shows the loaded image as the view's background, login_btn while loading and on error.
	 */
	static class BackgroundListener implements ImageLoader.ImageListener {
		private final View view;

		BackgroundListener(View view) {
			this.view = view;
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// A null bitmap arrives on the immediate call made before the download finishes.
			if (response.getBitmap() != null) {
				view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), response.getBitmap()));
			} else {
				view.setBackgroundResource(R.drawable.login_btn);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			view.setBackgroundResource(R.drawable.login_btn);
		}
	}

}
