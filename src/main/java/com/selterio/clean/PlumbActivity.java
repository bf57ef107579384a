/*
 * Lists the pipe-dredging services for the stored city and opens PlumbItemActivity for the one
 * tapped. onCreate sets the title and back button, then init requests the service types. Only a
 * response with a true status calls findViews, which binds the list to the returned ServerInfo
 * list. Each tap passes the tapped ServerInfo as the "serverInfo" extra.
 */
package com.selterio.clean;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

public class PlumbActivity extends BaseActivity implements View.OnClickListener {

	TextView title;
	RequestQueue requestQueue ;
	ListView myList ;
	MainCleanAdapter mainCleanAdapter ;
	ArrayList<ServerInfo> serverList ;
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clean);
		title = (TextView) findViewById(R.id.title);
		title.setText("管道疏通");
		// The back listener is set here, so back works even when the request fails and findViews
		// never runs.
		findViewById(R.id.back).setOnClickListener(this);
		init();
	}
	
	/**
	 * Each screen uses its own request queue, stopped when it is destroyed. A fixed city id is used
	 * when none is stored.
	 */
	private void init(){
		requestQueue = getRequestQueue();
		String CityId = NetHelpers.getAddressLibraryID();
		if (CityId == null)
			CityId = "350200";
		getPDM().setMessageAndShow("正在加载数据");
		ServerRequestHelper.getServerType(CityId, ApiConstants.ID_PIPE_DREDGE, requestQueue, new Response.Listener<ServerTypeResult>() {
			@Override
			public void onResponse(ServerTypeResult response) {
				getPDM().dismiss();
				// On a false status the server message is shown and the list stays unbound.
				if (response.status) {
					serverList = response.serverList;
					findViews();
				}else{
					CommonUtil.showToast(response.msg);
				}
			}
		}, new ErrorToastListener(this, "加载数据失败"));
	}
	
	private void findViews(){
		back = (ImageView) findViewById(R.id.back);
		myList = (ListView) findViewById(R.id.myList);
		// The adapter wraps the list exactly as the response returned it.
		mainCleanAdapter=new MainCleanAdapter(this, serverList);
		myList.setAdapter(mainCleanAdapter);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				   // The tapped row's adapter item is a ServerInfo, and it goes to the detail
				   // screen whole, under the "serverInfo" key.
				   ServerInfo serverInfo=(ServerInfo) parent.getItemAtPosition(position);
		            Intent intent= new Intent(PlumbActivity.this,PlumbItemActivity.class);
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

	@Override
	protected String getStatisTag() {
		// A fixed tag, since this screen shows only one service category.
		return "管道疏通";
	}
	
}
