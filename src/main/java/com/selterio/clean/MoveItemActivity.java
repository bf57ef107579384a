/*
 * Collects a moving order. onCreate reads the ServerInfo passed in the intent, sets type from its
 * server type id, and starts two requests: one for sub-service items and one for the areas served.
 * Sub-items are split into weekend and weekday lists by id resource arrays. The selected time
 * decides which list the house-type dialog offers, and a pick there sets itemId and the price.
 * Addresses arrive through onActivityResult from the saved-address list or the address screen, or
 * are chosen in the area dialog. Tapping ok validates the fields, builds a CommitOrderInfo from
 * the view texts and the entry at itemId, and passes it to BaseCommitOrder.
 */
package com.selterio.clean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Response;
import com.selterio.activity.GetAddressActivity;
import com.selterio.application.JHWApplication;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.common.SelectTimeWindow;
import com.selterio.data.StringUtil;
import com.selterio.jhw.BaseActivity;
import com.selterio.jhw.LoginActivity;
import com.selterio.net.CityRequesHelper;
import com.selterio.net.NetHelpers;
import com.selterio.net.ServerRequestHelper;
import com.selterio.person.AddressListActivity;
import com.selterio.pojo.AddressInfo;
import com.selterio.pojo.CommitOrderInfo;
import com.selterio.pojo.ServerAreaInfo;
import com.selterio.pojo.ServerAreaResult;
import com.selterio.pojo.ServerInfo;
import com.selterio.pojo.ServerTypeResult;
import com.selterio.volleytest.RequestQueueSingleton;
import com.mineren.jhw.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MoveItemActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Index of the chosen sub-item in whichever list timeType selects; it stays 0 until the
	 * house-type dialog sets it.
	 */
	private int itemId;
	private ImageView back,choosestart,chooseend,formore;
	private EditText phone,remark;
	private TextView notice,servicetext,title,startaddress,startaddresstext,endaddress,endaddresstext,time,houseType,totalprice;
	private Button ok;
	private LinearLayout servicelayout;
	private RelativeLayout more;
	/**
	 * Names shown by the start and end area dialogs; null until getServerArea's response arrives.
	 */
	private String[] areaNames;
	/**
	 * 0 for server type id "0003" and 1 for "0004"; any other id keeps the default 0. It is passed
	 * as the getArea position for the address areas and picks the statistics tag in getStatisTag.
	 */
	private int type;
	private ScrollView mScrollView;
	private AddressInfo addressInfo;
	/**
	 * Zero-padded date and time parts written by getTime's listeners; the time listener joins them
	 * into the displayed text.
	 */
	private String month_str = null;
	private String day_str = null;
	private String hour_str = null;
	private String minute_str = null;
	private String year_str = null;
	private String serverType;
	/**
	 * timeType is true when the selected time maps to the weekend list; getArea computes it and ok
	 * reads it again. pickingStartAddress decides whether a request-1 result fills the start
	 * fields or the end fields.
	 */
	boolean timeType,pickingStartAddress;

	/**
	 * serverInfos is the full sub-item list, and weedenInfo and weekdayInfo are its two
	 * partitions, recreated empty on each getChildItem call.
	 */
	private ArrayList<ServerInfo> serverInfos,weedenInfo,weekdayInfo;
	private  ServerInfo serverInfo;
	private ArrayList<ServerAreaInfo> serverAreaInfo; 
	/**
	 * True while servicelayout is hidden; the more row flips it.
	 */
	private boolean detailsCollapsed=true;

	/**
	 * Request codes for GetAddressActivity (start and end street) and SelectTimePeriodActivity;
	 * the saved-address list uses request code 1.
	 */
	public static final int REQUEST_SELECT_START = 3;
	public static final int REQUEST_SELECT_END = 4;
	public static final int REQUEST_SERVER_TIME = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moveitem);
		// findViews must bind the views before setData in the sub-item callback writes to them.
		chooseType();
		findViews();
	}

	private void chooseType() {
		// The intent must carry "serverInfo"; the next line dereferences it without a check.
		serverInfo =  getIntent().getParcelableExtra("serverInfo");
		serverType =serverInfo.serverTypeId;
		if(serverInfo.serverTypeId.equals("0003")){
			type=0;
		}else if(serverInfo.serverTypeId.equals("0004")){
			type=1;
		}
		// Both requests are started independently, and nothing orders their responses relative to
		// each other.
		getChildItem(serverInfo);
		getServerArea(serverType);
	}
	
	/**
	 * Falls back to a fixed city id when none is stored. On success, areaNames is replaced with the
	 * area names, and the start and end area pickers in getArea read that array. serverAreaInfo is
	 * kept only when the list is non-empty.
	 */
	private void getServerArea(String serverType) {
		String CityId = NetHelpers.getAddressLibraryID();
		if (CityId == null)
			CityId = "350200";
		CityRequesHelper.serverArea(CityId, serverType, RequestQueueSingleton.getInstance(JHWApplication.getInstance()).getRequestQueue(), new Response.Listener<ServerAreaResult>() {
			@Override
			public void onResponse(ServerAreaResult response) {
				if (response.status) {
					if (response.ServerArea.size() > 0) {
						serverAreaInfo = response.ServerArea;
					}
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < response.ServerArea.size(); i++) {
						list.add(response.ServerArea.get(i).areaName);
					}
					// Passing an exactly sized array makes toArray fill it in place; an empty area
					// list gives an empty array.
					areaNames = list.toArray(new String[response.ServerArea.size()]);
				}
			}
		} , null  );
	}
	
	private void getChildItem(ServerInfo serverInfo) {
		// Created before the request, so getArea and ok find empty lists rather than null when the
		// request fails or returns nothing.
		weekdayInfo = new ArrayList<ServerInfo>();
		weedenInfo = new ArrayList<ServerInfo>();
		getPDM().setMessageAndShow("正在获取子服务项");
		ServerRequestHelper.getSubServerType(serverInfo.serverTypeId, getRequestQueue(), new Response.Listener<ServerTypeResult>() {

			@Override
			public void onResponse(ServerTypeResult response) {
				getPDM().dismiss();
				// On a failed or empty result setData is never called, so the title, notice and
				// price keep their layout values.
				if (!response.status || response.serverList == null || response.serverList.size() <= 0)
					return;	
				serverInfos = response.serverList;
				List<String> weekenIdList = Arrays.asList(getResources().getStringArray(R.array.week_ids));
				List<String> workdayIdList = Arrays.asList(getResources().getStringArray(R.array.workday_ids));
				for(int i = 0;i < serverInfos.size();i++){
					// An id in both resource arrays lands only in the weekend list, and an id in
					// neither array is dropped.
					if(weekenIdList.contains(serverInfos.get(i).serverTypeId)){
						weedenInfo.add(serverInfos.get(i));
					}else if(workdayIdList.contains(serverInfos.get(i).serverTypeId)){
						weekdayInfo.add(serverInfos.get(i));
					}	
				}
				setData();		
			}
		} , new ErrorToastListener(this, "获取子服务项失败"));
	}
	
	/**
	 * Shows the time dialog first and the date dialog second, so the date dialog appears on top
	 * and is answered first. The date listener fills year_str, month_str and day_str, and the time
	 * listener then joins them. Each part is zero-padded to two digits, e.g. March 5 at 9:07 gives
	 * "/03/05 09:07" after the year.
	 */
	@SuppressWarnings("deprecation")
	public void getTime(final TextView textView, final Activity activity) {
		// One Calendar is shared by both listeners, so the date set in the date dialog is still in
		// it when the time listener runs.
		final Calendar calendar = Calendar.getInstance();
		TimePickerDialog tdialog = new TimePickerDialog(activity,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						if(calendar.get(Calendar.HOUR_OF_DAY)<10){
							hour_str="0"+calendar.get(Calendar.HOUR_OF_DAY);
						}else {
							hour_str=""+calendar.get(Calendar.HOUR_OF_DAY);
						}
						if(calendar.get(Calendar.MINUTE)<10){
							minute_str="0"+calendar.get(Calendar.MINUTE);
						}else{
							minute_str=""+calendar.get(Calendar.MINUTE);
						}
						String str = year_str+"/"+month_str+"/"+day_str+" "+hour_str+":"+minute_str;
						textView.setText(str);
						}
					
				}, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		tdialog.show();
		DatePickerDialog dialog = new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						year_str=calendar.get(Calendar.YEAR)+"";
						if((calendar.get(Calendar.MONTH)+1)<10){
							month_str="0"+(calendar.get(Calendar.MONTH)+1);
						}else {
							month_str=""+(calendar.get(Calendar.MONTH)+1);
						}
						if(calendar.get(Calendar.DAY_OF_MONTH)<10){
							day_str="0"+calendar.get(Calendar.DAY_OF_MONTH);
						}else{
							day_str=""+calendar.get(Calendar.DAY_OF_MONTH);
					
					    	}
					}

				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	/**
	 * For position 2, the list is built from the weekend or weekday list chosen by the selected
	 * time. Any other position shows the server area names in areaNames. The time
	 * text must no longer be the placeholder, because getTimeType parses it.
	 */
	private void getArea(final TextView text,final int position){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final String[] items;
		if (position==2) {
			if (time.getText().toString().equals("请选择服务时间")) {
				CommonUtil.showToast("请先选择时间");
				return;
			} else {
				// Recomputed each time the dialog opens, so after the time changes, reopening
				// switches between the weekend and weekday lists.
				timeType=getTimeType(time.getText().toString());
				if (timeType) {
					items = new String[weedenInfo.size()];
					for(int i = 0;i < items.length;i++){
						items[i] = weedenInfo.get(i).serverTypeName;	
					}
				} else {
					items = new String[weekdayInfo.size()];
					for(int i = 0;i < items.length;i++){
						items[i] = weekdayInfo.get(i).serverTypeName;	
					}
				}
			}

		} else {
			items = areaNames;
		}
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				text.setText(items[which]);
				if (position==2) {
					// which indexes the same list items was built from, so itemId and the price
					// read next refer to the same entry. Placing an order reads that entry again
					// by itemId.
					itemId = which;
					if (timeType) {
					// Appending to a double prints Java's double text, e.g. a price of 150 shows
					// "150.0". getCommitOrderInfo later parses this text back with BigDecimal.
					totalprice.setText(weedenInfo.get(itemId).price.doubleValue()+"");
					}else{
					totalprice.setText(weekdayInfo.get(itemId).price.doubleValue()+"");	
					}
				}
			}
		});
		dialog.show();
		
	}
	
	private void findViews (){
		
		mScrollView  = (ScrollView) findViewById(R.id.scrollView);
		back  = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		startaddress=(TextView) findViewById(R.id.startaddress);
		startaddresstext=(TextView) findViewById(R.id.startaddresstext);
		endaddress=(TextView) findViewById(R.id.endaddress);
		endaddresstext=(TextView) findViewById(R.id.endaddresstext);
		time=(TextView) findViewById(R.id.time);
		houseType=(TextView) findViewById(R.id.houseType);
		totalprice=(TextView) findViewById(R.id.totalprice);
		phone =(EditText) findViewById(R.id.phone);
		remark=(EditText) findViewById(R.id.remark);
		more=(RelativeLayout) findViewById(R.id.more);
		ok = (Button) findViewById(R.id.ok);
		choosestart = (ImageView) findViewById(R.id.choosestart);
		chooseend  = (ImageView) findViewById(R.id.choosesend);
		servicelayout = (LinearLayout) findViewById(R.id.servicelayout);
		formore = (ImageView) findViewById(R.id.formore);
		notice  = (TextView) findViewById(R.id.notice);
		servicetext  = (TextView) findViewById(R.id.servicetext);
		choosestart.setOnClickListener(this);
		chooseend.setOnClickListener(this);
		ok.setOnClickListener(this);
		back.setOnClickListener(this);
		startaddress.setOnClickListener(this);
		endaddress.setOnClickListener(this);
		time.setOnClickListener(this);
		houseType.setOnClickListener(this);
		more.setOnClickListener(this);
		startaddresstext.setOnClickListener(this);
		endaddresstext.setOnClickListener(this);
		// Runs after phone is bound, because it writes into that field.
		fillLoginPhone();
		
	}
	
	/**
	 * Prefills the contact phone with the login phone only while no saved address has been picked;
	 * addressInfo is still null when onCreate reaches here.
	 */
	private void fillLoginPhone() {
		if(!StringUtil.isEmptyString(LoginActivity.getLoginPhone()) && addressInfo ==null)
		phone.setText(LoginActivity.getLoginPhone());
	}
	
	private void setData (){
		notice.setText(serverInfo.notice);
		servicetext.setText(serverInfo.discription);
		title.setText(serverInfo.serverTypeName);
		// A missing price shows "0.0" so that totalprice always parses as a number.
		if(serverInfo.price!=null){
			totalprice.setText(String.valueOf(serverInfo.price.doubleValue()));	
		}else{
			totalprice.setText("0.0");
		}
		
		// hide the hint while the remark field has focus
		remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
					String hint = textView.getHint().toString();
					// The tag holds the hint while the field is focused, and the blur branch reads
					// it back, so a blur relies on an earlier focus gain having stored it.
					textView.setTag(hint);
					textView.setHint("");
				} else {
					String hint = textView.getTag().toString();
					textView.setHint(hint);
				}
			}
		});
		
	}
	
	/**
	 * Reads every order field from the views at submit time. The price is parsed from totalprice's
	 * text (e.g. "150.0"), while info contributes only serverTypeOptionID0.
	 */
	private CommitOrderInfo getCommitOrderInfo(ServerInfo info) {
		CommitOrderInfo commitOrderInfo = new CommitOrderInfo();
		commitOrderInfo.serverTypeId = serverType;
		commitOrderInfo.price = new BigDecimal(totalprice.getText().toString());
		commitOrderInfo.serverTime = time.getText().toString();
		commitOrderInfo.memo = remark.getText().toString();
		commitOrderInfo.contactPhone =phone.getText().toString();
		commitOrderInfo.quantity = 1;
		commitOrderInfo.serverTypeOptionID0 =info.serverTypeId;
		commitOrderInfo.selected0 = true;
		commitOrderInfo.quantity0 = 1;
		commitOrderInfo.fromArea =startaddress.getText().toString();
		commitOrderInfo.fromStreet = startaddresstext.getText().toString();
		commitOrderInfo.toArea = endaddress.getText().toString();
		commitOrderInfo.toStreet = endaddresstext.getText().toString();		
		return commitOrderInfo;	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that were not cancelled update the form.
		if(resultCode!=RESULT_CANCELED){
		// Request 1 is the saved-address list. pickingStartAddress, set by the tapped icon, decides
		// whether the result fills the start or the end fields.
		if (requestCode==1) {
			addressInfo = data.getParcelableExtra("address");
			String area =addressInfo.area;
			// in-island moves reject the off-island districts
			if(type==0 && (area.equals("同安区")||area.equals("翔安区") || area.equals("集美区")|| area.equals("海沧区"))){
				CommonUtil.showToast("岛内搬家只能选择思明或者湖里区");
			}else{
			if (pickingStartAddress) {
				startaddresstext.setText(addressInfo.street);
				startaddress.setText(addressInfo.area);
			}else{
				endaddresstext.setText(addressInfo.street);
				endaddress.setText(addressInfo.area);
				}
			}

		}else if(requestCode == REQUEST_SELECT_START){
			// These results replace only the street text; the area text stays as it was.
			startaddresstext.setText(data.getStringExtra("address"));
		}else if(requestCode == REQUEST_SELECT_END){
			endaddresstext.setText(data.getStringExtra("address"));
		}else if(requestCode == REQUEST_SERVER_TIME){
			// Filled by SelectTimePeriodActivity, which setTimeFromPeriot starts with this request
			// code.
			time.setText(data.getStringExtra("data"));
		}
		}
	}
	/**
	 * Requires a start area first, because the time-period screen is given the server type and the
	 * start area. Its result comes back through REQUEST_SERVER_TIME.
	 */
	private void setTimeFromPeriot() {
		String fromArea = startaddress.getText().toString();
		if(StringUtil.isEmptyString(fromArea))
		{
			showDialog("请选择起点区");
			return;
		}
		Intent intent = new Intent(this,SelectTimePeriodActivity.class);
		intent.putExtra(SelectTimePeriodActivity.EXTRA_SERVER_TYPE, serverType);
		intent.putExtra(SelectTimePeriodActivity.EXTRA_FROM_AREA, fromArea);
		startActivityForResult(intent, REQUEST_SERVER_TIME);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			if (!CommonUtil.isConnect()) {
				CommonUtil.showToast(R.string.current_no_network);
				break;
			}
			// Passes whenever getChildItem has run, because both lists are created there before
			// its request is sent.
			if (serverInfo.price != null || weedenInfo != null
					|| weekdayInfo != null) {
				if (checkLoginState(true)) {
					if (startaddresstext.getText().toString().equals("")) {
						CommonUtil.showToast("请填写起始地址");
					} else if (endaddresstext.getText().toString().equals("")) {
						CommonUtil.showToast("请填写目的地址");
					} else if (time.getText().toString()
							.equals("请选择服务时间")) {
						CommonUtil.showToast("请选择服务时间");
					} else if (houseType.getText().toString().equals("")
							|| StringUtil.isEqualsString("请选择房屋类型",
									houseType.getText().toString())) {
						CommonUtil.showToast("请选择房间类型");
					} else if (phone.getText().toString().equals("")) {
						CommonUtil.showToast("请填写您的联系电话");
					} else {
						// timeType and itemId come from the last house-type pick, the same pair
						// that set totalprice, so the submitted entry matches the shown price.
						if (timeType) {
							BaseCommitOrder(
									getCommitOrderInfo(weedenInfo
											.get(itemId)), this);
						} else {
							BaseCommitOrder(
									getCommitOrderInfo(weekdayInfo
											.get(itemId)), this);
						}
					}
				}
			} else {
				CommonUtil.showToast(R.string.data_error_rein);
			}
			break;
		case R.id.startaddress:
			// type is 0 or 1, never 2, so these calls open the area list rather than the
			// house-type list.
			getArea(startaddress, type);
			break;
		case R.id.endaddress:
			getArea(endaddress, type);
			break;
		case R.id.startaddresstext:
			startActivityForResult(new Intent(this, GetAddressActivity.class), REQUEST_SELECT_START);
			break;
		case R.id.endaddresstext:
			startActivityForResult(new Intent(this, GetAddressActivity.class), REQUEST_SELECT_END);
			break;
		case R.id.choosestart:
			if(checkLoginState(true)){
			// Set before the list opens, so that onActivityResult writes the chosen address into
			// the start fields.
			pickingStartAddress = true;
			JHWApplication.getInstance().isChooseAddress = true;
			Intent intent = new Intent(this, AddressListActivity.class);
			startActivityForResult(intent, 1);	
			}
			break;
		case R.id.choosesend:
			if(checkLoginState(true)){
			pickingStartAddress=false;
			JHWApplication.getInstance().isChooseAddress = true;
			Intent intent = new Intent(this, AddressListActivity.class);
			startActivityForResult(intent, 1);
			}
			break;
		// The chosen time must be at least one hour after now.
		case R.id.time:

			CommonUtil.setTime(this, 0, 23, new SelectTimeWindow.OnTimeSelected() {
				@Override
				public void onTimeSelected(Calendar calendar) {
					Calendar oneHourLater = Calendar.getInstance();
					oneHourLater.add(Calendar.HOUR_OF_DAY, 1);
					if (calendar.before(oneHourLater)) {
						CommonUtil.showToast(R.string.please_select_one_hour_later);
					}else {
						time.setText(CommonUtil.formatDate(calendar));
						// A new time resets the house type and the price, because the weekend or
						// weekday list may change and the old itemId would then index the other
						// list.
						houseType.setText("请选择房屋类型");
						totalprice.setText("0.0");
					}
				}
			});
			break;
		case R.id.houseType:
			getArea(houseType, 2);
			break;
		case R.id.more:
			if(detailsCollapsed){
				servicelayout.setVisibility(View.VISIBLE);
				formore.setImageResource(R.drawable.ic_up);
				detailsCollapsed=false;
			}else{
				servicelayout.setVisibility(View.GONE);
				formore.setImageResource(R.drawable.ic_down);
				detailsCollapsed = true;
			}
			// Posted so the scroll runs after the visibility change has been laid out, which
			// brings the bottom of the page into view.
			mScrollView.post(new Runnable() {
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	protected String getStatisTag() {
		// Type 0 gets one tag; type 1, and any other value, gets the other.
		return type == 0 ? "岛内搬家":"岛外搬家";
	}
}
