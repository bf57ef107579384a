/*
 * Loads the house-moving service types for the current city and shows them in a list, with an icon
 * chosen for each type. Tapping an entry opens MoveItemActivity with that ServerInfo. init
 * requests the types, and on success with a non-null list stores it in serverList before findViews
 * builds the inner MoveAdapter. MoveAdapter reads serverList when it is constructed and again
 * while filling rows, so the field must be set before the adapter is created. generateView makes
 * each row and attaches a ViewHolder that fillViewData later reads back.
 */
package com.selterio.clean;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.selterio.adapter.VBaseAdapter;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.NetHelpers;
import com.selterio.net.ServerRequestHelper;
import com.selterio.pojo.ApiConstants;
import com.selterio.pojo.ServerInfo;
import com.selterio.pojo.ServerTypeResult;
import com.selterio.volleytest.RequestQueueSingleton;
import com.mineren.jhw.R;

import java.util.ArrayList;

/**
 * @Description: 搬家
 */
public class MoveActivity extends BaseActivity implements View.OnClickListener {

	RequestQueue requestQueue;
	MoveAdapter adapter;
	private ImageView back;
	private ListView moveList;
	ArrayList<ServerInfo> serverList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.move);
		findViewById(R.id.back).setOnClickListener(this);
		init();
	}

	private void init() {

		requestQueue = getRequestQueue();
		String CityId = NetHelpers.getAddressLibraryID();
		// With no stored address id, the request falls back to the fixed city id "350200".
		if (CityId == null) {
			CityId = "350200";
		}
		getPDM().setMessageAndShow("正在加载数据");
		ServerRequestHelper.getServerType(CityId, ApiConstants.ID_REMOVE_HOME, requestQueue,
				new Response.Listener<ServerTypeResult>() {

					@Override
					public void onResponse(ServerTypeResult response) {
						// The progress message closes before status is checked, so it goes away on
						// both outcomes.
						MoveActivity.this.getPDM().dismiss();
						if (response.status) {
							serverList = response.serverList;
							// findViews runs only with a non-null list. The adapter indexes
							// serverList directly, and the list stays
							// unbound otherwise.
							if (serverList != null) {
								findViews();
							}
						} else {
							// A false status shows the server's msg, and the list is never bound.
							CommonUtil.showToast(response.msg);
						}
					}
				}, new ErrorToastListener(this, "数据加载失败"));
	}

	private void findViews() {
		// back is looked up again here, but its click listener was already set in onCreate.
		back = (ImageView) findViewById(R.id.back);
		moveList = (ListView) findViewById(R.id.moveList);
		// The adapter copies the serverList reference in its constructor, which is why this runs
		// only after the callback has assigned the list.
		adapter = new MoveAdapter(MoveActivity.this);
		moveList.setAdapter(adapter);
		moveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ServerInfo serverInfo = (ServerInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(MoveActivity.this,
						MoveItemActivity.class);
				intent.putExtra("serverInfo", serverInfo);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	class MoveAdapter extends VBaseAdapter<ServerInfo> {

		public MoveAdapter(Context context) {
			super(context);
			// mData and serverList now refer to the same list, so fillViewData can index either
			// one with the same position.
			mData = serverList;
		}

		@Override
		public void fillViewData(int position, View view) {
			// The cast relies on the tag that generateView sets on every row it creates.
			ViewHolder vh = (ViewHolder) view.getTag();
			RequestQueueSingleton.getInstance(
					MoveActivity.this).getImageLoader();
			// icon depends on the move type: "0003" indoor, "0004" outdoor
			if (serverList.get(position).serverTypeId.equals("0003")) {
				vh.image.setImageResource(R.drawable.ic_daoneibanjia);
			} else if (serverList.get(position).serverTypeId.equals("0004")) {
				vh.image.setImageResource(R.drawable.ic_daowaibanjia);
			}
			// The label comes from serverTypeName; serverTypeId values other than the two above
			// get no setImageResource call here.
			vh.text.setText(mData.get(position).serverTypeName);
		}

		@Override
		public View generateView(int position) {
			View convertView = getLayoutInflater().inflate(
					R.layout.movelist, null);
			// The holder looks up layout, image and text once for each created row, and
			// fillViewData reuses them.
			ViewHolder vh = new ViewHolder(convertView);
			convertView.setTag(vh);
			return convertView;
		}

		class ViewHolder {

			public RelativeLayout layout;
			public ImageView image;
			public TextView text;

			public ViewHolder(View rootView) {
				layout = (RelativeLayout) rootView.findViewById(R.id.layout);
				image = (ImageView) rootView.findViewById(R.id.image);
				text = (TextView) rootView.findViewById(R.id.text);
			}
		}
	}

	@Override
	protected String getStatisTag() {
		// Fixed tag string this screen supplies through getStatisTag.
		return "搬家";
	}

}
