/*
 * Booking screen for a service type passed in the launching intent as a parcelable ServerInfo.
 * onCreate sets the layout, then getType binds the views and shows the service text, then
 * getChildItem fetches the sub-service list. Only after that response does init fetch the base
 * price and the user's saved address. The sub-item counts live in itemnumber1/itemnumber2 and in
 * the parallel itemNumber and prices arrays, which are sized to sArrayList, while the price label
 * holds the running total. On confirm, that total is parsed back and an order record is built from
 * either the sub-item counts or the single count, then handed to BaseCommitOrder.
 */
package com.selterio.clean;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.selterio.application.JHWApplication;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.common.SelectTimeWindow;
import com.selterio.data.StringUtil;
import com.selterio.jhw.BaseActivity;
import com.selterio.jhw.LoginActivity;
import com.selterio.net.NetHelpers;
import com.selterio.net.PersonRequestHelper;
import com.selterio.net.ServerRequestHelper;
import com.selterio.person.AddressListActivity;
import com.selterio.pojo.AddressInfo;
import com.selterio.pojo.AddressResult;
import com.selterio.pojo.ApiConstants;
import com.selterio.pojo.CommitOrderInfo;
import com.selterio.pojo.OrderInfo;
import com.selterio.pojo.ServerInfo;
import com.selterio.pojo.ServerTypeResult;
import com.selterio.widget.ShowNumber;
import com.mineren.jhw.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles its own clicks through onClick. The two sub-item counter rows get separate anonymous
 * listeners in itemOnclick.
 */
public class ApplianceCleanItemActivity extends BaseActivity implements  android.view.View.OnClickListener{
	TextView TvCityName;
	private Button leftButton, rightButton, ok;
	private ImageView back, chooseAddress, jianshao, zengjia,formore,itemAdd1,itemReduce1,
			itemAdd2,itemReduce2;
	private TextView title, address, time, servicetext, number, price,beiz,notice,itemnumber1,itemnumber2;
	private EditText phone, remark;
	private LinearLayout kongtiaoqx, nokongtiao,servicelayout;
	private RelativeLayout isopen;
	private ShowNumber showNumber;
	private LinearLayout add1,add2;
	String month_str = null;
	String day_str = null;
	String hour_str = null;
	String minute_str = null;
	String year_str = null;
	/**
	 * True while servicelayout is hidden; the isopen click flips it together with the arrow icon.
	 */
	boolean detailsCollapsed=true;
	/**
	 * Starts as the intent's parcel; init may replace it with the matching entry from the server
	 * list to get a current price.
	 */
	ServerInfo serverInfo;
	/**
	 * Captured before serverInfo can be replaced, and used as the order's serverTypeId.
	 */
	String serverType;
	/**
	 * Stays null until the address request or the address chooser sets it; confirming with it null
	 * opens the create-address prompt instead of ordering.
	 */
	AddressInfo addressInfo;
	private ScrollView mScrollView;
    /**
     * Sub-services of the current type; prices and itemNumber are index-parallel to it.
     */
    ArrayList<ServerInfo> sArrayList;
    BigDecimal[] prices;
    int[] itemNumber;
    int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.appliancecleanitem);
		getType();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		// Fallback city id used when no library id is stored.
		String CityId=NetHelpers.getAddressLibraryID();
		if (CityId==null) {
			CityId="350200";
		}
		// The base price is refetched only when the parcel carries none or a non-positive one,
		// e.g. null or 0.
		if (serverInfo.price==null||serverInfo.price.compareTo(BigDecimal.ZERO)<=0) {
		ServerRequestHelper.getServerType(CityId,ApiConstants.ID_APPLIANCES_CLEAR, getRequestQueue(),
				new Response.Listener<ServerTypeResult>() {

					@Override
					public void onResponse(ServerTypeResult response) {
						if (response.status) {
							// Scans every returned type and keeps the one whose id matches the
							// current serverTypeId.
							for (ServerInfo info : response.serverList) {
								if (StringUtil.isEqualsString(info.serverTypeId,
										serverInfo.serverTypeId)) {
									serverInfo = info;
									// The total is overwritten only while the label still reads
									// "0", so a total already computed from sub-item counts is
									// kept.
									if (price.getText().equals("0")) {
										price.setText(""+serverInfo.price.multiply(new BigDecimal(number.getText().toString())).doubleValue());
									}
									if (serverInfo.flag != null && serverInfo.flag.equals("1")) {
										beiz.setText("选择维修台数");
									}
								}
							}
						}

					}
				}, new ErrorToastListener(this, "信息获取失败"));
		}
		// The address is looked up only for a logged-in user; false presumably suppresses the
		// login redirect that onClick requests with true.
		if(checkLoginState(false)){
		getPDM().setMessageAndShow("正在获取地址信息");
		PersonRequestHelper.getUserAddress(getRequestQueue(),
				new Response.Listener<AddressResult>() {
					@Override
					public void onResponse(AddressResult response) {
						getPDM().dismiss();
						// Takes the first saved address only if none is chosen yet, so a pick from
						// the chooser is not replaced. An empty list clears the address and falls
						// back to the login phone.
						if (response.addressList != null
								&& response.addressList.size() > 0
								&& addressInfo == null) {
							addressInfo = response.addressList.get(0);
							address.setText(addressInfo.area+addressInfo.street);
							phone.setText(addressInfo.contactPhone);
						} else if (response.addressList==null||response.addressList.size()==0) {
							addressInfo=null;
							address.setText("请选择服务地点");
							fillLoginPhone();
						}
					}
				}, new ErrorToastListener(this, "地址信息获取失败"));
	}
	}
	
	/**
	 * Shows a progress message and requests the sub-services of the given type. On success it
	 * fills the buttons, counters and arrays, then calls init.
	 */
	private void getChildItem(ServerInfo serverInfo) {
		getPDM().setMessageAndShow("正在获取子服务项");
		ServerRequestHelper.getSubServerType(serverInfo.serverTypeId, getRequestQueue(),
				new Response.Listener<ServerTypeResult>() {

					@Override
					public void onResponse(ServerTypeResult response) {
						getPDM().dismiss();
						if (response.status) {
							if (response.serverList != null
									&& response.serverList.size() > 0) {
							sArrayList=response.serverList;
							// With a single sub-item, the second button and the second counter row
							// are hidden, so only index 0 is ever used.
							if(sArrayList.size()==1){
								leftButton.setText(sArrayList.get(0).serverTypeName);
								rightButton.setVisibility(View.GONE);
								add2.setVisibility(View.GONE);
							}else{
								leftButton.setText(sArrayList.get(0).serverTypeName);
								rightButton.setText(sArrayList.get(1).serverTypeName);
							}
							// Arrays are sized to the list and prices zeroed before
							// changeItemPrice recomputes them from the counter texts.
							itemNumber=new int[sArrayList.size()];
							prices=new BigDecimal[sArrayList.size()];
							for (int i = 0; i < prices.length; i++) {
								prices[i]=BigDecimal.ZERO;
							}
							// Default selection: if the first sub-item is the only one or has one of these names it
							// starts at 1 and the second at 0; otherwise the second starts at 1.
							// This keeps the combined count at 1 or more from the start.
							if(sArrayList.size()==1||leftButton.getText().toString().equals("挂式机")||leftButton.getText().toString().equals("普通家用油烟机")){
								itemnumber1.setText("1");
								itemnumber2.setText("0");
								itemNumber[0]=1;
								}else{
							itemnumber1.setText("0");
							itemnumber2.setText("1");
	                        itemNumber[1]=1;
							}
							// Reads counts from the counter text views, not from itemNumber, so
							// the texts set just above must be in place first.
							changeItemPrice();
						}
								// Runs whenever status is true, even if the list was empty, so the
								// price and address are still loaded.
								init();
							}
						}

					}, new ErrorToastListener(this, "获取子服务项失败"));
	}
	
	/**
	 * The parcel must be in the intent: serverTypeId is read right away. The city label falls back
	 * to a fixed name when none is stored.
	 */
	private void getType() {
		TvCityName=(TextView) findViewById(R.id.head1);
		String CityName=NetHelpers.getAddressName();
		if (CityName!=null) {
			TvCityName.setText(CityName);
		}else {
			TvCityName.setText("厦门市");
		}
		serverInfo = getIntent().getParcelableExtra("serverInfo");
		serverType = serverInfo.serverTypeId;
		findViews();
		notice.setText(serverInfo.notice);
		servicetext.setText(serverInfo.discription);
		title.setText(serverInfo.serverTypeName);
		if (serverInfo.flag != null && serverInfo.flag.equals("1")) {
			beiz.setText("选择维修台数");
		}
		// These two type ids show the sub-item panel instead of the single counter. The same ids
		// select the sub-item order path in onClick.
		if (serverInfo.serverTypeId.equals("0015")||serverInfo.serverTypeId.equals("0038")) {
			kongtiaoqx.setVisibility(View.VISIBLE);
			nokongtiao.setVisibility(View.GONE);
		}
		getChildItem(serverInfo);
	}

	/**
	 * Prefills the login phone only when no address has been chosen, so an address's contact phone
	 * takes precedence.
	 */
	private void fillLoginPhone(){
		if (!StringUtil.isEmptyString(LoginActivity.getLoginPhone())&&addressInfo==null) {
			phone.setText(LoginActivity.getLoginPhone());
		}
	}
	
	private void findViews() {
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		address = (TextView) findViewById(R.id.address);
		time = (TextView) findViewById(R.id.time);
		kongtiaoqx = (LinearLayout) findViewById(R.id.kongtiaoqx);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		nokongtiao = (LinearLayout) findViewById(R.id.nokongtiao);
		beiz = (TextView) findViewById(R.id.beiz);
		jianshao = (ImageView) findViewById(R.id.jianshao);
		number = (TextView) findViewById(R.id.number);
		zengjia = (ImageView) findViewById(R.id.zengjia);
		price = (TextView) findViewById(R.id.price);
		phone = (EditText) findViewById(R.id.phone);
		remark = (EditText) findViewById(R.id.remark);
		servicetext = (TextView) findViewById(R.id.servicetext);
		ok = (Button) findViewById(R.id.ok);
		chooseAddress = (ImageView) findViewById(R.id.chooseAddress);
		isopen = (RelativeLayout) findViewById(R.id.isopen);
		servicelayout = (LinearLayout) findViewById(R.id.servicelayout);
		showNumber = (ShowNumber) findViewById(R.id.sn_select_count);
		formore = (ImageView) findViewById(R.id.formore);
		add1=(LinearLayout) findViewById(R.id.add1);
		add2=(LinearLayout) findViewById(R.id.add2);
		notice = (TextView) findViewById(R.id.notice);
		
		// Each row container holds views with the same ids as the main counter, so each lookup is
		// scoped to add1 or add2 to get that row's own controls.
		itemAdd1 = (ImageView) add1.findViewById(R.id.zengjia);
		itemReduce1 = (ImageView) add1.findViewById(R.id.jianshao);
		itemnumber1 = (TextView) add1.findViewById(R.id.number);
		itemAdd2 = (ImageView) add2.findViewById(R.id.zengjia);
		itemReduce2 = (ImageView) add2.findViewById(R.id.jianshao);
		itemnumber2 = (TextView) add2.findViewById(R.id.number);

		isopen.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		back.setOnClickListener(this);
		zengjia.setOnClickListener(this);
		jianshao.setOnClickListener(this);
		ok.setOnClickListener(this);
		time.setOnClickListener(this);
		chooseAddress.setOnClickListener(this);
		address.setOnClickListener(this);
		// Called here because the phone field only exists after the lookups above.
		fillLoginPhone();
		itemOnclick();
		
		// Recomputes the total as base price times the ShowNumber value. A missing price only
		// shows a toast.
		showNumber.setOnValueChange(new ShowNumber.OnValueChange() {
			@Override
			public void onValueChange(int newValue) {
				if (serverInfo.price == null) {
					CommonUtil.showToast("数据获取失败");
				} else {
					price.setText(""
							+ serverInfo.price.multiply(
									new BigDecimal(newValue)).doubleValue());
				}
				}
		});
		
		// Initial total from the count label, e.g. price 60 and "1" gives "60.0".
		if(serverInfo.price!=null){
			price.setText(""+serverInfo.price.multiply(new BigDecimal(number.getText().toString())).doubleValue());
			}

		// On focus the hint is stashed in the view tag and cleared; on blur it is restored from
		// that tag. This relies on a focus gain always preceding the blur.
		remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					String hint = textView.getTag().toString();
					textView.setHint(hint);
				}
			}
		});
		
		phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
					String hint = textView.getHint().toString();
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
	 * Total is the sum of each sub-item's price times its counter text. For example, prices 50 and
	 * 80 with counts 1 and 2 give 50 + 160 = 210, shown as "210.0".
	 */
	private void changeItemPrice(){
		if(sArrayList.size()==1){
			prices[0]=sArrayList.get(0).price.multiply(new BigDecimal(itemnumber1.getText().toString()));
			price.setText(""+prices[0].doubleValue());
		}else{
		prices[0]=sArrayList.get(0).price.multiply(new BigDecimal(itemnumber1.getText().toString()));
		prices[1]=sArrayList.get(1).price.multiply(new BigDecimal(itemnumber2.getText().toString()));
		price.setText(""+prices[0].add(prices[1]).doubleValue());
		}
	}
	
	/**
	 * Plus buttons increment without an upper bound. Minus buttons keep the combined count at one
	 * or more: a row may drop to 0 only while the other row is above 0.
	 */
	private void itemOnclick(){
		itemAdd1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = Integer.parseInt(itemnumber1.getText().toString());
					itemnumber1.setText("" + (i + 1));
					itemNumber[0]=Integer.parseInt(itemnumber1.getText().toString());
				changeItemPrice();
			}
		});
		
		itemReduce1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = Integer.parseInt(itemnumber1.getText().toString());
				// With two sub-items and the second at 0, the floor is 1. For example, counts 1
				// and 0 stay 1 and 0 when this minus is tapped.
				if(itemNumber.length==2){
					if(Integer.parseInt(itemnumber2.getText().toString())>0){ 
						if(i>0){
						itemnumber1.setText("" + (i - 1));
						}else{
						itemnumber1.setText("0");
						}
					}else{
						if(i>1){
							itemnumber1.setText("" + (i - 1));
							}else{
							itemnumber1.setText("1");
							}
					}
				}else{
				// With one sub-item, its count never goes below 1.
				if(i>1){
					itemnumber1.setText("" + (i - 1));
				}else{
					itemnumber1.setText("1");
					}
				}
				itemNumber[0]=Integer.parseInt(itemnumber1.getText().toString());
				changeItemPrice();
			}
		});
		
		itemAdd2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = Integer.parseInt(itemnumber2.getText().toString());
					itemnumber2.setText("" + (i + 1));
					itemNumber[1]=Integer.parseInt(itemnumber2.getText().toString());
				changeItemPrice();
			}
		});
		
		itemReduce2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = Integer.parseInt(itemnumber2.getText().toString());
				// The floor for the second row depends on the first row's text; the row is hidden
				// when there is only one sub-item.
				if(Integer.parseInt(itemnumber1.getText().toString())>0){
					if(i>0){
						itemnumber2.setText("" + (i - 1));
					}else{
						itemnumber2.setText("0");
					}
					}else{
					if(i>1){
						itemnumber2.setText("" + (i - 1));
					}else{
						itemnumber2.setText("1");
						}
					}
				itemNumber[1]=Integer.parseInt(itemnumber2.getText().toString());
				changeItemPrice();
			}
		});
	}
	
	/**
	 * Adjusts the single-service count with a floor of 1, so "1" minus stays "1", then recomputes
	 * the total from serverInfo.price.
	 */
	private void  changeNum(boolean isPlus){
		if(serverInfo==null||serverInfo.price==null) {
			CommonUtil.showToast(R.string.data_error_rein);
			return;
		}
		int i = Integer.parseInt(number.getText().toString());
		if (isPlus ){
			number.setText("" + (i + 1));
		} else {
			if(i>1){
				number.setText("" + (i - 1));
			}else{
				number.setText("1");
			}
		}
		 price.setText(""+serverInfo.price.multiply(new BigDecimal(number.getText().toString())).doubleValue());
    }
	
	/**
	 * Request code 1 is the address chooser from onClick; its result sets the address and phone.
	 * Any other non-cancelled result closes this screen. A cancel reruns init to refresh the price
	 * and address.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {
			if(requestCode==1){
			addressInfo=data.getParcelableExtra("address");
			address.setText(addressInfo.area+addressInfo.street);
			phone.setText(addressInfo.contactPhone);
			}else{
			finish();
			}
		} else {
			init();
		}
	}
	
	private void getArea(final TextView text,final int itemIndex) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final String[] strs = { "0台", "1台", "2台", "3台", "4台", "5台", "6台", "7台", "8台", "9台", "10台" };
		dialog.setItems(strs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
						text.setText(sArrayList.get(itemIndex).serverTypeName
								+ strs[which]);
						itemNumber[itemIndex]=which;
						prices[itemIndex]=sArrayList.get(itemIndex).price.multiply(new BigDecimal(which));
						if(sArrayList.size()==1){
						price.setText(prices[0].toPlainString());
						}else{
						price.setText(prices[0].add(prices[1]).toPlainString());
						}
					if (which == 0) {
						text.setText(sArrayList.get(itemIndex).serverTypeName);
					}
				}
		});
		dialog.show();
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Tapping the address text and the chooser icon take the same path.
		case R.id.address:		
		case R.id.chooseAddress:
			if (checkLoginState(true)) {
			Intent intent=new Intent(ApplianceCleanItemActivity.this,AddressListActivity.class);
			// Flag set on the application object before launching the list, whose result returns
			// under request code 1.
			JHWApplication.getInstance().isChooseAddress = true;
			startActivityForResult(intent, 1);
			}
			break;
		case R.id.ok:
			// Checks run in order: network, login, address, time, price data. Each failure stops
			// at its toast or prompt.
			if (!CommonUtil.isConnect()) {
				CommonUtil.showToast(R.string.current_no_network);
				break;
			}
			if (checkLoginState(true)) {
			if(addressInfo==null){
				isCreateAddress(this);
				break;
			}
			// The time label still showing its placeholder means no time was picked.
			if(time.getText().toString().equals("请选择服务时间")){
				CommonUtil.showToast("请选择服务时间");
				break;
			}
			// Blocks only when both the base price and the sub-item arrays are missing.
			if(serverInfo.price==null&&prices==null){
				CommonUtil.showToast(R.string.data_error_rein);
				break;
			}
			// Sub-item types send one OrderInfo per sub-item whose count is above 0; other types
			// send the single service with the ShowNumber count.
			if(serverInfo.serverTypeId.equals("0015")||serverInfo.serverTypeId.equals("0038")){
				List<OrderInfo> orderInfos=new ArrayList<OrderInfo>();
				for (int i = 0; i < sArrayList.size(); i++) {
					if(itemNumber[i]>0){
						OrderInfo orderInfo=new OrderInfo();
						orderInfo.serverTypeOptionID=sArrayList.get(i).serverTypeId;
						orderInfo.selected=true;
						orderInfo.quantity=itemNumber[i];
						orderInfos.add(orderInfo);
					}
				}
				BaseCommitOrder(getChildCommitOrderInfo(orderInfos), this);
			}else{
				BaseCommitOrder(getCommitOrderInfo(serverInfo), this);
			}
			}
			break;
		case R.id.time:
			CommonUtil.setTime(this, 7, 20,
					new SelectTimeWindow.OnTimeSelected() {
						@Override
						public void onTimeSelected(Calendar calendar) {
							// 限制只能在一小时之后预约
							Calendar oneHourLater = Calendar.getInstance();
							oneHourLater.add(Calendar.HOUR_OF_DAY, 1);
							if (calendar.before(oneHourLater)) {
								CommonUtil
										.showToast(R.string.please_select_one_hour_later);
							} else {
								time.setText(CommonUtil.formatDate(calendar));
							}
						}
					});
			break;
		case R.id.isopen:
			// Each tap flips the layout visibility and the arrow icon.
			if (detailsCollapsed) {
				servicelayout.setVisibility(View.VISIBLE);
				formore.setImageResource(R.drawable.ic_up);
				detailsCollapsed = false;
			} else {
				servicelayout.setVisibility(View.GONE);
				formore.setImageResource(R.drawable.ic_down);
				detailsCollapsed = true;
			}
			// Posted so the scroll runs after the visibility change has been laid out.
			mScrollView.post(new Runnable() {
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
			break;		
		case R.id.jianshao:
			changeNum(false);		 
			break;
		case R.id.zengjia:
			changeNum(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps up to two OrderInfos into the numbered slots 0 and 1; any other list size leaves the
	 * slots unset. The price is parsed from the total label, e.g. "210.0" becomes 210.0.
	 * addressInfo is non-null here because the confirm handler checked it.
	 */
	private CommitOrderInfo getChildCommitOrderInfo(List<OrderInfo> orderInfos) {
		CommitOrderInfo commitOrderInfo = new CommitOrderInfo();
		
		if(orderInfos.size()==1){
			commitOrderInfo.serverTypeOptionID0 =orderInfos.get(0).serverTypeOptionID;
			commitOrderInfo.selected0=true;
			commitOrderInfo.quantity0 =orderInfos.get(0).quantity;
		}else if(orderInfos.size()==2){
			commitOrderInfo.serverTypeOptionID0 =orderInfos.get(0).serverTypeOptionID;
			commitOrderInfo.selected0=true;
			commitOrderInfo.quantity0 =orderInfos.get(0).quantity;
			commitOrderInfo.serverTypeOptionID1 =orderInfos.get(1).serverTypeOptionID;
			commitOrderInfo.selected1=true;
			commitOrderInfo.quantity1 =orderInfos.get(1).quantity;
		}
		commitOrderInfo.serverTypeId = serverType;
		commitOrderInfo.price = new BigDecimal(price.getText().toString());
		commitOrderInfo.serverTime = time.getText().toString();
		commitOrderInfo.memo = remark.getText().toString();
		commitOrderInfo.contactPhone = phone.getText().toString();
		commitOrderInfo.addressId = addressInfo.addressId;
		commitOrderInfo.area = addressInfo.area;
		return commitOrderInfo;
	}
	
	
	/**
	 * The quantity comes from the ShowNumber widget rather than the count label, and the address
	 * fields are filled only when an address is set.
	 */
	private CommitOrderInfo getCommitOrderInfo(ServerInfo serverInfo) {
		CommitOrderInfo commitOrderInfo = new CommitOrderInfo();
		commitOrderInfo.serverTypeId = serverType;
		commitOrderInfo.price = new BigDecimal(price.getText().toString());
		commitOrderInfo.serverTime = time.getText().toString();
		commitOrderInfo.memo = remark.getText().toString();
		commitOrderInfo.contactPhone = phone.getText().toString();
		commitOrderInfo.serverTypeOptionID0 = serverInfo.serverTypeId;
		commitOrderInfo.selected0 = true;
		commitOrderInfo.quantity0 = showNumber.getValue();
		if (addressInfo != null) {
			commitOrderInfo.area = addressInfo.area;
			commitOrderInfo.addressId = addressInfo.addressId;
		}
		return commitOrderInfo;
	}
	
	@Override
	protected String getStatisTag() {
		return title.getText().toString();
	}
}
