/*
 * Loads the appliance service types for the current city, splits them into cleaning and repair
 * lists, and shows each list in its own grid. onCreate sets the layout and the back button, then
 * init shows a progress message and sends one request. Only a successful reply with a non-empty
 * list calls findViews, which binds both grids and their click handlers. Tapping an item in either
 * grid opens ApplianceCleanItemActivity with the tapped ServerInfo as the "serverInfo" extra.
 */
package com.selterio.clean;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.selterio.adapter.ShowApplianceAdapter;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.data.MultiGridView;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.NetHelpers;
import com.selterio.net.ServerRequestHelper;
import com.selterio.pojo.ApiConstants;
import com.selterio.pojo.ServerInfo;
import com.selterio.pojo.ServerTypeResult;
import com.mineren.jhw.R;

import java.util.ArrayList;

/**
 * @Description: 家电清洗维修
 */
public class ApplianceCleanActivity extends BaseActivity implements View.OnClickListener{

	RequestQueue requestQueue;
	private MultiGridView cleangrid; 
	private MultiGridView servicegrid;
	ArrayList<ServerInfo> cleanServerList; 
	ArrayList<ServerInfo> serviceServerList;
	ShowApplianceAdapter cleanAdapter;
	ShowApplianceAdapter serviceAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applianceclean);
		findViewById(R.id.back).setOnClickListener(this);
		init();
	}
	private void init() {
		// Both lists exist before the request is sent, so the callback only has to append to them.
		cleanServerList = new ArrayList<ServerInfo>();
		serviceServerList = new ArrayList<ServerInfo>();
		getPDM().setMessageAndShow("正在加载数据");
		requestQueue= getRequestQueue();
		String CityId = NetHelpers.getAddressLibraryID();
		// With no stored address id, the request falls back to the fixed city id "350200".
		if(CityId == null){
			CityId = "350200";
		}
		ServerRequestHelper.getServerType(CityId,ApiConstants.ID_APPLIANCES_CLEAR, requestQueue, new Response.Listener<ServerTypeResult>() {

			@Override
			public void onResponse(ServerTypeResult response) {
				// The progress message is dismissed first on every reply that reaches this
				// listener, whether status is true or false.
				ApplianceCleanActivity.this.getPDM().dismiss();
				if(response.status){
					// A null or empty list skips findViews, which leaves both grids without an
					// adapter.
					if(response.serverList!=null&&response.serverList.size()>0){
						ArrayList<ServerInfo> serArrayList = response.serverList;
						// flag "0" marks cleaning services, everything else is repair
						for (int i = 0; i < serArrayList.size(); i++) {
							if(serArrayList.get(i).flag.equals("0")){
								cleanServerList.add(serArrayList.get(i));
							}else{
								serviceServerList.add(serArrayList.get(i));
							}
						}
						findViews();
					}
				}else {
					// When status is false, the server's msg is shown and no grid is bound.
					CommonUtil.showToast(response.msg);
				}
			}
		}, new ErrorToastListener(this, "数据加载失败"));
	}
	private void findViews() {

		cleangrid = (MultiGridView)findViewById(R.id.cleangrid);
		servicegrid = (MultiGridView)findViewById(R.id.servicegrid);
		// Each adapter gets the list filled in the callback, so findViews has to run after the
		// split loop.
		cleanAdapter = new ShowApplianceAdapter(this, cleanServerList);
		serviceAdapter = new ShowApplianceAdapter(this, serviceServerList);
		cleangrid.setAdapter(cleanAdapter);
		servicegrid.setAdapter(serviceAdapter);
		cleangrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ServerInfo serverInfo = (ServerInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(ApplianceCleanActivity.this, ApplianceCleanItemActivity.class);
				intent.putExtra("serverInfo", serverInfo);
				startActivity(intent);
			}
		});
		// Repair items open the same screen as cleaning items; only the source grid differs.
		servicegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ServerInfo serverInfo = (ServerInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(ApplianceCleanActivity.this, ApplianceCleanItemActivity.class);
				intent.putExtra("serverInfo", serverInfo);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		// In this class only the back view is given this listener, so other ids fall through to
		// default.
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
		// Fixed tag string this screen supplies through getStatisTag.
		return "家电清洗/维修";
	}

}
