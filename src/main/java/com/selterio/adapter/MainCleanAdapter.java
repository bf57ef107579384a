/*
 * Backs a list of service types with the list the caller passes in. getView reuses recycled rows
 * through a ViewHolder kept in each row's tag, and fills each row with its type name and, when one
 * is present, a head image loaded through the shared Volley image loader.
 */
package com.selterio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selterio.pojo.ServerInfo;
import com.selterio.volleytest.RequestQueueSingleton;
import com.mineren.jhw.R;

import java.util.ArrayList;

/**
 * List adapter for service types, each row with its head image and type name.
 */
public class MainCleanAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so changes the caller makes to it show once
     * notifyDataSetChanged is called.
     */
    Activity activity;
    ArrayList<ServerInfo> serverInfos;

    public MainCleanAdapter(Activity activity, ArrayList<ServerInfo> serverInfos) {
        this.activity = activity;
        this.serverInfos = serverInfos;
    }

    @Override
    public int getCount() {
        // A missing list shows no rows.
        return serverInfos == null ? 0 : serverInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return serverInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays the same only while the list order does.
        return position;
    }

    class ViewHolder {
        public ImageView image;
        public TextView text;

        public ViewHolder(View rootView) {
            image = (ImageView) rootView.findViewById(R.id.image);
            text = (TextView) rootView.findViewById(R.id.text);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A fresh row is inflated and its holder stored in its tag; a recycled row gives back its
        // holder, which saves the findViewById lookups.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.maincleanitem, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        ServerInfo serverInfo = serverInfos.get(position);
        if (serverInfo.headImage != null) {
            ImageLoader imageLoader = RequestQueueSingleton.getInstance(activity).getImageLoader();
            // The transparent drawable shows while the image loads and if the load fails.
            imageLoader.get(serverInfo.headImage,
                    ImageLoader.getImageListener(vh.image, R.drawable.transparent, R.drawable.transparent));
        }
        vh.text.setText(serverInfo.serverTypeName);
        return convertView;
    }
}
