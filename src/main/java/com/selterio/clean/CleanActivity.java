/*
 * Loads the home cleaning service types for the current city and lists them; tapping one opens
 * CleanItemActivity with that ServerInfo. onCreate wires the back button and calls init, which
 * shows a progress message and requests the types. On a successful reply it stores the list and
 * runs findViews to bind the ListView. getServerInfo sends a sub-type request whose reply only
 * dismisses the progress message.
 */
package com.selterio.clean;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.selterio.adapter.MainCleanAdapter;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.NetHelpers;
import com.selterio.net.ServerRequestHelper;
import com.selterio.pojo.ApiConstants;
import com.selterio.pojo.ServerInfo;
import com.selterio.pojo.ServerTypeResult;
import com.mineren.jhw.R;

import java.util.ArrayList;

/**
 * @Description: 保洁
 */
public class CleanActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	ListView myList;
	RequestQueue requestQueue;
	ArrayList<ServerInfo> serverList;
	MainCleanAdapter mainCleanAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clean);
		findViewById(R.id.back).setOnClickListener(this);
		init();
	}

	/**
	 * 
	 * @Desciption:方法描述 取得子项数据 
	 */
	private void getServerInfo(String id) {
		getPDM().setMessageAndShow("正在加载数据");
		// Each call takes the screen's queue from getRequestQueue, which onDestroy stops.
		requestQueue = getRequestQueue();
		ServerRequestHelper.getSubServerType(id, requestQueue,
				new Response.Listener<ServerTypeResult>() {

					@Override
					public void onResponse(ServerTypeResult response) {
						CleanActivity.this.getPDM().dismiss();
					}
				}, new ErrorToastListener(this, "数据加载失败"));
	}

	/**
	 * 
	 * @Desciption:方法描述 取得数据
	 */
	private void init() {
		String CityId = NetHelpers.getAddressLibraryID();
		// With no stored address id, the request falls back to the fixed city id "350200".
		if (CityId == null) {
			CityId = "350200";
		}
		getPDM().setMessageAndShow("正在加载数据");
		requestQueue = getRequestQueue();
		ServerRequestHelper.getServerType(CityId, ApiConstants.ID_HOME_CLEAR, requestQueue,
				new Response.Listener<ServerTypeResult>() {

					@Override
					public void onResponse(ServerTypeResult response) {
						// Dismissal comes first, so the progress message closes whichever way
						// status turns out.
						CleanActivity.this.getPDM().dismiss();
						if (response.status) {
							// The list goes to findViews exactly as received, with no null or size
							// check here.
							serverList = response.serverList;
							findViews();
						} else {
							CommonUtil.showToast(response.msg);
						}
					}
				}, new ErrorToastListener(this, "数据加载失败"));
	}

	private void findViews() {

		back = (ImageView) findViewById(R.id.back);
		myList = (ListView) findViewById(R.id.myList);
		// The adapter is given the serverList reference set in the callback, so findViews must run
		// after that assignment.
		mainCleanAdapter = new MainCleanAdapter(this, serverList);
		myList.setAdapter(mainCleanAdapter);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is taken from the adapter at the tapped position and passed on under
				// the "serverInfo" key.
				ServerInfo serverInfo = (ServerInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(CleanActivity.this,
						CleanItemActivity.class);
				intent.putExtra("serverInfo", serverInfo);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The back view finishes this screen and returns to the previous one.
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected String getStatisTag() {
		// Fixed tag string this screen supplies through getStatisTag.
		return "保洁";
	}

}
