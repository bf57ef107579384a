/*
 * Lets a user place a cleaning-service order for the ServerInfo passed in the launching intent. It
 * shows the service notice and description, then fetches sub-services and sorts them into a
 * weekend rate (weedenInfo) and a workday rate (weedayInfo). changgePrice sits at the centre:
 * whenever the time text, quantity or area changes, it picks one of the two rates from the time
 * label and writes rate × quantity (or rate × area for type "0002") into totalPrice. Address,
 * phone and time come from server calls, dialogs and results from other activities. onClick checks
 * them in a fixed order and submits a CommitOrderInfo built from the on-screen text through
 * BaseCommitOrder.
 */
package com.selterio.clean;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Response;
import com.selterio.application.JHWApplication;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.common.SelectTimeWindow;
import com.selterio.data.StringUtil;
import com.selterio.jhw.BaseActivity;
import com.selterio.jhw.LoginActivity;
import com.selterio.net.NetHelpers;
import com.selterio.net.OrderRequestHelper;
import com.selterio.net.PersonRequestHelper;
import com.selterio.net.ServerRequestHelper;
import com.selterio.person.AddAddressActivity;
import com.selterio.person.AddressListActivity;
import com.selterio.pojo.AddressInfo;
import com.selterio.pojo.ApiConstants;
import com.selterio.pojo.AddressResult;
import com.selterio.pojo.CommitOrderInfo;
import com.selterio.pojo.ServerInfo;
import com.selterio.pojo.ServerTypeResult;
import com.selterio.pojo.StockTimeInfo;
import com.selterio.pojo.StockTimeResult;
import com.mineren.jhw.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 下单类
 */
public class CleanItemActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Index of the radio button that was checked before the last setItem call; both indexes start
	 * at 0.
	 */
	int oldId;
	int newId;
	RadioButton[] radioButtons;
	TextView TvCityName;
	private TextView address;
	private EditText phone;
	private TextView notice;
	private TextView serverinfo;
	private Button btn_ok;
	private ImageView jianshao;
	private ImageView zengjia;
	private TextView number;
	private ImageView back;
	private TextView title;
	private TextView time;
	private TextView beiz;
	private LinearLayout dayclean;
	private LinearLayout khclean;
	private EditText large;
	private LinearLayout sdclean;
	private TextView totalPrice;
	private EditText remarktext;
	private RelativeLayout more;
	private TextView yuji;

	private RadioButton putong;
	private RadioButton jinpai;
	private RadioButton feicui;
	private RadioButton zhuanshi;
	private TextView tvAreaHint;
	private LinearLayout servicelayout;

	private ImageView chooseAddress;
	private ImageView foremore;


	/**
	 * True selects weedenInfo and false selects weedayInfo. Only changgePrice sets it, from
	 * getTimeType on the current time text, and onClick reads it to choose which rate to submit.
	 */
	boolean timeType;
	ServerInfo serverInfo;
	/**
	 * Filled by getChildItem when a sub-service id appears in the week_ids or workday_ids resource
	 * array. Both stay null until that response arrives, and changgePrice and onClick check for
	 * null before using them.
	 */
	ServerInfo weedenInfo;
	ServerInfo weedayInfo;
	ServerInfo selectedPriceInfo;  
	private ScrollView mScrollView;

	/**
	 * Null means no address is chosen yet. init only adopts the first server address while this is
	 * null, so an address the user picked is not replaced when init runs again.
	 */
	AddressInfo addressInfo;

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them.
	 */
	public static final int ADDRESS_CODE = 1;
	public static final int ADDRESS_NONEED = 2;
	public static final int REQUEST_SELECT_TIME = 10;
	/**
	 * Two-digit, zero-padded date and time parts written by the picker callbacks and joined into
	 * the time label, e.g. month 3 becomes "03".
	 */
	String month_str = null;
	String day_str = null;
	String hour_str = null;
	String minute_str = null;
	String year_str = null;
	/**
	 * Copied once from serverInfo.serverTypeId in chooseType and compared with literal ids
	 * throughout. It keeps that value even when initBaseData later replaces serverInfo.
	 */
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cleanitem);
		// chooseType looks up views, so it must run after setContentView has inflated the layout.
		chooseType();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 点击radio 转换图标
	 * 
	 * @param itemId
	 */
	private void setItem(int itemId) {
		// Clears the previously checked button, then checks the new one. An index outside 0 to 3
		// matches no case in either switch and changes nothing; e.g. setItem(2) while newId is 0
		// unchecks putong and checks feicui.
		oldId = newId;
		newId = itemId;
		switch (oldId) {
		case 0:

			putong.setChecked(false);
			break;
		case 1:
			jinpai.setChecked(false);

			break;
		case 2:
			feicui.setChecked(false);

			break;
		case 3:
			zhuanshi.setChecked(false);

			break;
		}
		switch (newId) {
		case 0:
			putong.setChecked(true);
			break;
		case 1:
			jinpai.setChecked(true);

			break;
		case 2:
			feicui.setChecked(true);

			break;
		case 3:
			zhuanshi.setChecked(true);

			break;
		}
	}

	private void init() {
		// The address request is only sent when checkLoginState(false) returns true; otherwise the
		// fields keep their current text.
		if (checkLoginState( false)) {
			getPDM().setMessageAndShow("正在获取地址信息");
			PersonRequestHelper.getUserAddress(getRequestQueue(), new Response.Listener<AddressResult>() {
				@Override
				public void onResponse(AddressResult response) {
					getPDM().dismiss();
					// A non-empty list while an address is already chosen falls into neither
					// branch, so the user's choice and phone are kept.
					if (response.addressList != null && response.addressList.size() > 0 && addressInfo==null) {
						addressInfo = response.addressList.get(0);
						setAddress();
					} else if (response.addressList == null
							|| response.addressList.size() == 0) {
						// With no saved addresses the selection is cleared and placeholder text
						// shown. fillLoginPhone then replaces the phone placeholder with the login
						// phone, because addressInfo is now null.
						addressInfo = null;
						address.setText("请选择服务地点");
						phone.setText("您还未选择联系人");
						fillLoginPhone();
					}
				}
			}, new ErrorToastListener(this, "地址信息获取失败"));
		}
	}

	private void getChildItem(ServerInfo serverInfo) {
		if (!CommonUtil.isConnect()) {
			CommonUtil.showToast(R.string.current_no_network);
		} else {
			getPDM().setMessageAndShow("正在获取子服务项");
			// Loads the sub-services of the given service. The rates must arrive before any price
			// can be computed, and the address is only loaded after that, from inside this
			// callback.
			ServerRequestHelper.getSubServerType(serverInfo.serverTypeId, getRequestQueue(), new Response.Listener<ServerTypeResult>() { 
				@Override
				public void onResponse(ServerTypeResult response) {
					getPDM().dismiss();
					if (response.status && response.serverList != null
							&& response.serverList.size() > 0) {
						ArrayList<ServerInfo> serverInfos = response.serverList;
						// Membership in these resource arrays decides which slot a sub-service
						// fills. Items in neither list are skipped, and a later match overwrites
						// an earlier one in the same slot.
						List<String> weekenIdList = Arrays
								.asList(getResources().getStringArray(
										R.array.week_ids));
						List<String> workdayIdList = Arrays
								.asList(getResources().getStringArray(
										R.array.workday_ids)); 

						for (int i = 0; i < serverInfos.size(); i++) {
							if (weekenIdList.contains(serverInfos.get(i).serverTypeId)) {
								weedenInfo = serverInfos.get(i);
							} else if (workdayIdList.contains(serverInfos.get(i).serverTypeId)) {
								weedayInfo = serverInfos.get(i);
							}
						}
						changgePrice();
						// Attaches the area TextWatcher, so edits to large recompute the price
						// from now on.
						showLarge();

						// For "0051" the quantity starts at 3, the same floor changeNum keeps, and
						// the price is recomputed for that quantity.
						if (type.equals("0051")) {
							number.setText("3");
							changgePrice();

						}
						// Address loading is chained here so that it starts only after the rates
						// are known.
						init();
					}
				}

				// 显示子服务项错误信息
			}, new ErrorToastListener(CleanItemActivity.this, "获取子服务项失败"));
		}
	}

	private void fillLoginPhone() {
		// Only fills the phone when a login phone exists and no address is chosen, so a chosen
		// address's contact phone is never overwritten.
		if (!StringUtil.isEmptyString(LoginActivity.getLoginPhone()) && addressInfo==null) {
			phone.setText(LoginActivity.getLoginPhone());
		}
	}

	/**
	 * 关联
	 */
	@SuppressLint("CutPasteId")
	private void findViews() {
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		beiz = (TextView) findViewById(R.id.beiz);
		address = (TextView) findViewById(R.id.address);
		time = (TextView) findViewById(R.id.time);

		dayclean = (LinearLayout) findViewById(R.id.dayclean);

		khclean = (LinearLayout) findViewById(R.id.khclean);
		large = (EditText) findViewById(R.id.large);

		sdclean = (LinearLayout) findViewById(R.id.sdclean);
		totalPrice = (TextView) findViewById(R.id.totalprice);
		phone = (EditText) findViewById(R.id.phone);
		remarktext = (EditText) findViewById(R.id.remarktext);
		more = (RelativeLayout) findViewById(R.id.more);
		yuji = (TextView) findViewById(R.id.yuji);
		// 公告
		notice = (TextView) findViewById(R.id.notice);
		serverinfo = (TextView) findViewById(R.id.serverinfo);
		chooseAddress = (ImageView) findViewById(R.id.chooseAddress);
		jianshao = (ImageView) findViewById(R.id.jianshao);
		number = (TextView) findViewById(R.id.number);
		zengjia = (ImageView) findViewById(R.id.zengjia);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		putong = (RadioButton) findViewById(R.id.putong);
		jinpai = (RadioButton) findViewById(R.id.jinpai);
		feicui = (RadioButton) findViewById(R.id.feicui);
		zhuanshi = (RadioButton) findViewById(R.id.zhuanshi);
		tvAreaHint = (TextView) findViewById(R.id.tv_area_hint);
		servicelayout = (LinearLayout) findViewById(R.id.servicelayout);
		foremore = (ImageView) findViewById(R.id.formore);
		putong.setOnClickListener(this);
		jinpai.setOnClickListener(this);
		feicui.setOnClickListener(this);
		zhuanshi.setOnClickListener(this);

		address.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		back.setOnClickListener(this);
		jianshao.setOnClickListener(this);
		zengjia.setOnClickListener(this);
		time.setOnClickListener(this);
		more.setOnClickListener(this);

		chooseAddress.setOnClickListener(this);
		// put内容的是空的给他提示
		remarktext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
		// Runs before any address is loaded, so a logged-in user sees their login phone straight
		// away.
		fillLoginPhone();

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

/*	
 * 
 * 根据type显示不同的数据
 */
	private void chooseType() {
		// The intent must carry a "serverInfo" parcelable, since type and every later step read
		// from it.
		serverInfo = getIntent().getParcelableExtra("serverInfo");
		type = serverInfo.serverTypeId; 
		TvCityName = (TextView) findViewById(R.id.head1); 
		String CityName =  NetHelpers.getAddressName();
		// Shows a fixed city name when NetHelpers has none stored.
		if (CityName != null) {
			TvCityName.setText(CityName);
		} else {
			TvCityName.setText("厦门市");
		}

		// Order matters: views must exist before initBaseData and setInfoShow write to them, and
		// getChildItem then loads the rates that pricing needs.
		findViews();
		initBaseData();
		setInfoShow();
		getChildItem(serverInfo);

	}

	private void initBaseData() {
		// Re-fetches the service list only when the passed ServerInfo has no price. If no city id
		// is stored, a fixed default id is used.
		if(serverInfo.price==null){
			String CityId = NetHelpers.getAddressLibraryID();
			if (CityId == null) {
				CityId = "350200";
			}
			getPDM().setMessageAndShow(R.string.obtain_msg_now);
			ServerRequestHelper.getServerType(CityId, ApiConstants.ID_HOME_CLEAR, getRequestQueue(), new Response.Listener<ServerTypeResult>() {
				@Override
				public void onResponse(ServerTypeResult response) {
					getPDM().dismiss();
					if (response.status) {
						for (ServerInfo info : response.serverList) {
							// Replaces serverInfo with the fetched entry whose id matches and
							// refreshes the title and texts. type keeps its earlier value.
							if (StringUtil.isEqualsString(info.serverTypeId, serverInfo.serverTypeId)) {
								serverInfo = info;
								setTitle(serverInfo.serverTypeName);
								setInfoShow();
							}
						}
					} else {
						CommonUtil.showToast(R.string.obtain_msg_fail);
					}
				}
			}, new ErrorToastListener(this, getString(R.string.obtain_msg_fail)));
		}
	}
	private void setInfoShow() {
		notice.setText(serverInfo.notice);
		title.setText(serverInfo.serverTypeName);

		if (type.equals("0050")) {
			// 日常保洁
		} else if (type.equals("0051")) {
			// 深度保洁
			beiz.setText("预计服务时长");
		} else if (type.equals("0002")) {
			// Type "0002" shows the area section (khclean) instead of the quantity section
			// (dayclean). It only prices now if serverInfo already carries a price.
			if (serverInfo.price != null) {
				changgePrice();
			}
			khclean.setVisibility(View.VISIBLE);
			dayclean.setVisibility(View.GONE);
		}
		serverinfo.setText(serverInfo.discription);
		
	}

	/**
	 * 选择时间
	 * 
	 * @param calendar
	 */
	private void showTimeDialog(final Calendar calendar) {
		TimePickerDialog tdialog = new TimePickerDialog(
				CleanItemActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Writes the chosen hour and minute into the same calendar the date picker
						// filled, pads them (9:05 becomes "09" and "05"), and joins them with the
						// date strings set in getTimeNotForThree.
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
							hour_str = "0" + calendar.get(Calendar.HOUR_OF_DAY);
						} else {
							hour_str = "" + calendar.get(Calendar.HOUR_OF_DAY);
						}
						if (calendar.get(Calendar.MINUTE) < 10) {
							minute_str = "0" + calendar.get(Calendar.MINUTE);
						} else {
							minute_str = "" + calendar.get(Calendar.MINUTE);
						}
						time.setText(year_str + "/" + month_str + "/"
								+ day_str + " " + hour_str + ":" + minute_str);
						// The new time text may switch between weekend and workday, so the price
						// is recomputed.
						changgePrice();
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar
						.get(Calendar.MINUTE), true);
		tdialog.show();
	}

	/**
	 * 深度保洁，日常保洁选择时间
	 */ 
	private void getTimeNotForThree() {
		final Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(
				CleanItemActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// The calendar keeps the time of day from when the dialog opened, which is
						// earlier than the now taken here. So today's date also compares as before
						// now, and only later dates pass this check.
						if (calendar.before(Calendar.getInstance())) {
							CommonUtil.showToast("不能选择过去的时间");
						} else {
							Calendar sc = Calendar.getInstance();
							// Upper bound: a date later than seven days from now is rejected.
							sc.add(Calendar.DAY_OF_YEAR, 7);
							if (calendar.after(sc)) {
								CommonUtil.showToast("不能选择7天后");
							} else {

								year_str = "" + calendar.get(Calendar.YEAR);
								if (calendar.get(Calendar.MONTH) + 1 < 10) {
									month_str = "0"	+ (calendar.get(Calendar.MONTH) + 1);
								} else {
									month_str = ""
											+ (calendar.get(Calendar.MONTH) + 1);
								}
								if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
									day_str = "0"
											+ calendar.get(Calendar.DAY_OF_MONTH);
								} else {
									day_str = ""
											+ calendar.get(Calendar.DAY_OF_MONTH);
								}
								showTimeDialog(calendar);
							}
						}
					}
				}, calendar.get(Calendar.YEAR), calendar
						.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private void getTime() {
		// Clears the time label and resets the counter so the slot list can be shown once for this
		// date pick.
		time.setText("");
		stockTimeDialogCount = 0;
		final Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(CleanItemActivity.this,
				new DatePickerDialog.OnDateSetListener() {  
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {  
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						if (calendar.before(Calendar.getInstance())) {
							CommonUtil.showToast("不能选择过去的时间"); 
						} else {
							year_str = "" + calendar.get(Calendar.YEAR);
							if (calendar.get(Calendar.MONTH) + 1 < 10) {
								month_str = "0" + (calendar.get(Calendar.MONTH) + 1);  
							} else {
								month_str = ""	+ (calendar.get(Calendar.MONTH) + 1);
							}
							if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
								day_str = "0" + calendar.get(Calendar.DAY_OF_MONTH);
							} else {
								day_str = ""	+ calendar.get(Calendar.DAY_OF_MONTH);
							}
							// Stored for showStockTimeInfo, which puts the chosen slot's start
							// time after this date.
							timeStr = year_str + "/" + month_str + "/" + day_str;

							changgePrice();
							// Fetches the time slots; the slot dialog opens from its response.
							getThree();
						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private void showLarge() {
		// Every text change in the area field reprices the order.
		large.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				changgePrice();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	String timeStr;

	private void getThree() {
		getPDM().setMessageAndShow("正在获取时间段");
		OrderRequestHelper.getStockTimes(getRequestQueue(), new Response.Listener<StockTimeResult>() {
			@Override
			public void onResponse(StockTimeResult response) {
				getPDM().dismiss();
				if (response.status) {
					stockTimes = response.stockTimes;
					// Shows the slot list only if no slot dialog has opened since getTime reset
					// the counter.
					if (stockTimeDialogCount == 0) {
						showStockTimeInfo();
					}
				}
			}
		}, new ErrorToastListener(CleanItemActivity.this, "获取失败"));
	}
	private void getStockInfo(String timeStr, String areaName, String serverTypeId) {
		getPDM().setMessageAndShow("正在获取当天库存情况");
		// Requests the stock for one date, area and service type; on success its begin/end list is
		// offered in showStockInfo.
		OrderRequestHelper.getStockByDate(timeStr, areaName, null, serverTypeId, getRequestQueue(), new Response.Listener<StockTimeResult>() {
			@Override
			public void onResponse(StockTimeResult response) {
				if (response.status) {
					stockInfos = response.stocks;
					showStockInfo(); 	
				}
			}
		}, new ErrorToastListener(CleanItemActivity.this, "获取库存情况失败"));
	}
	public ArrayList<StockTimeInfo> stockTimes;
	/**
	 * Counts slot dialogs shown since the last getTime call; getThree opens a new one only while
	 * this is 0.
	 */
	int stockTimeDialogCount;

	public void showStockTimeInfo() {
		// Raising the counter before showing stops a later getThree response from opening a second
		// dialog.
		stockTimeDialogCount++;
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				CleanItemActivity.this);
		
		String[] strs=new String[stockTimes.size()];
		for (int i = 0; i < strs.length; i++) {
			// Keeps the text after the first space of each begin and end value and joins the two
			// with "--". Each value must contain a space, otherwise indexing [1] throws.
			strs[i]=stockTimes.get(i).begin.split(" ")[1]+"--"+stockTimes.get(i).end.split(" ")[1];
		}
		
		dialog.setItems(strs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// The label becomes the picked date plus the chosen slot's start time.
				time.setText(timeStr + " " + stockTimes.get(which).begin.split(" ")[1] );
			}
		});
		dialog.show();
	}
	private ArrayList<StockTimeInfo> stockInfos;
	public void showStockInfo() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				CleanItemActivity.this);
		
		String[] strs=new String[stockInfos.size()];
		for (int i = 0; i < strs.length; i++) {
			strs[i]=stockInfos.get(i).begin+"--"+stockInfos.get(i).end;
		}
		
		dialog.setItems(strs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Appends the chosen start time to whatever the time label already shows.
				time.append(" " + stockInfos.get(which).begin); 
			}
		});
		dialog.show();
	}
	 
	/**
	 * 是否创建联系人地址
	 */
	private void isCreateAddress() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				CleanItemActivity.this);
		dialog.setTitle("您还没有创建联系人地址");
		dialog.setMessage("是否创建联系人地址");
		// The "是" choice opens AddAddressActivity under ADDRESS_NONEED. When that returns without
		// cancelling, onActivityResult finishes this activity.
		dialog.setNegativeButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				Intent intent = new Intent(CleanItemActivity.this,
						AddAddressActivity.class);
				intent.putExtra("type", 0);
				startActivityForResult(intent, ADDRESS_NONEED);
			}
		});
		dialog.setPositiveButton("否", null);
		dialog.show();
	}

	/*
	 * 修改说明的点击事件
	 */
	private void changeInfo() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				CleanItemActivity.this);
		dialog.setTitle("编辑备注");
		final EditText editText = new EditText(CleanItemActivity.this);
		dialog.setView(editText);
		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Replaces the remark text with what was typed; cancelling leaves it unchanged.
				remarktext.setText(editText.getText().toString());
			}
		});
		dialog.setPositiveButton("取消", null);
		dialog.show();
	}

	/**
	 * 编辑房间平米数
	 */
	private void changeArea() {
		// A time is required first, detected by the label still showing its placeholder.
		if (time.getText().toString().equals("请选择服务时间")) {
			CommonUtil.showToast("请先选择时间");
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					CleanItemActivity.this);
			dialog.setTitle("编辑平米数");
			final EditText editText = new EditText(CleanItemActivity.this);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			dialog.setView(editText);

			dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					
					// Only plain digits are accepted, then areas below 40 are refused. Otherwise
					// the area is written with a unit and the total shown with a "元" suffix, e.g.
					// 50 at a rate of 5 gives "50.0平米" and "250.0元".
					if (editText.getText().toString().matches("[0-9]+")) {
                           float area=Float.parseFloat(editText.getText().toString());
                           if (area<40) {
							CommonUtil.showToast("房间不能小于40平米");
						}else {
                           large.setText(area + "平米");
							if (timeType) {
								totalPrice.setText(weedenInfo.price.multiply(new BigDecimal(area)).doubleValue()+ "元");
							} else {
								totalPrice.setText(weedayInfo.price.multiply(new BigDecimal(area)).doubleValue() + "元");
							}
                           
						}
						

					} else {
						CommonUtil.showToast("您输入的格式有误");
					}
				}
			});
			dialog.setPositiveButton("取消", null);
			dialog.show();
		}
	}

	private void changgePrice() {
		// The weekend or workday rate is decided from the current time text each time, and the
		// matching info is stored as selectedPriceInfo.
		timeType = getTimeType(time.getText().toString());
		if (timeType) { //倍率
			if (weedenInfo == null) {
				CommonUtil.showToast(R.string.price_obtain_failure);
			} else {
				if (type.equals("0002")) {
					// The area placeholder leaves the price and selectedPriceInfo unchanged.
					if(large.getText().toString().equals("请填写房间平米数")){
						return;
					}
					
						// An empty area shows "0.0". Otherwise the area text is parsed as a
						// BigDecimal, e.g. rate 3.5 × "80" gives "280.0".
						if(large.getText().toString().equals("")){
						totalPrice.setText("0.0");
						}else {
							totalPrice.setText(weedenInfo.price.multiply(new BigDecimal(large.getText().toString()))
									.doubleValue() + "");
						}

				} else {
					// An empty or non-digit quantity falls back to 1, e.g. number "3" at rate 60
					// gives "180.0", and "" gives 60.0.
					String numberStr="1";
					try{
						numberStr=number.getText().toString();
					}catch(Exception e){
						
					}
					if(numberStr.length()==0||!numberStr.matches("\\d+")){
						numberStr="1";
					}
					totalPrice.setText(weedenInfo.price
							.multiply(new BigDecimal(numberStr))
							.doubleValue() + "");
				}

				// Records which rate produced the displayed total.
				selectedPriceInfo = weedenInfo;
			}
		} else {
			if (weedayInfo == null) {
				CommonUtil.showToast(R.string.price_obtain_failure);
			} else {
				if (type.equals("0002")) {
					// Workday branch with the same rules as the weekend branch above.
					if(large.getText().toString().equals("请填写房间平米数")){
						return;
				}
						if(large.getText().toString().equals("")){
							totalPrice.setText("0.0");
						}else {
							totalPrice.setText(weedayInfo.price
									.multiply(new BigDecimal(large.getText().toString()))
									.doubleValue() + "");
						}

				} else {
					String numberStr="1";
					try{
						numberStr=number.getText().toString();
					}catch(Exception e){
						
					}
					if(numberStr.length()==0||!numberStr.matches("\\d+")){
						numberStr="1";
					}
					totalPrice.setText(weedayInfo.price
							.multiply(new BigDecimal(numberStr))
							.doubleValue() + "");
				}
				selectedPriceInfo = weedayInfo;
			}
		}
	}

	/**
	 * 加减输入框数字
	 * 
	 * @param isPlus
	 */
	private void changeNum(boolean isPlus) {
		if (time.getText().toString().equals("请选择服务时间")) {
			CommonUtil.showToast("请先选择时间");
		} else {
			// The quantity text must be an integer. For "0051" minus stops at 3; for other types
			// it stops at 1. Plus has no upper bound, e.g. minus at 3 for "0051" leaves 3.
			int i = Integer.parseInt(number.getText().toString());
			if (type.equals("0051")) {
				if (isPlus) {
					number.setText((i + 1) + "");
				} else {
					if (i > 3) {
						number.setText((i - 1) + "");
					} else {
						number.setText("3");
					}
				}
			} else {
				if (isPlus) {
					number.setText((i + 1) + "");
				} else {
					if (i > 1) {
						number.setText((i - 1) + "");
					} else {
						number.setText("1");
					}
				}
			}
			changgePrice();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result reloads the address instead.
		if (resultCode != RESULT_CANCELED) {
			// An address result must carry an "address" extra; a non-cancelled return from
			// ADDRESS_NONEED closes this screen.
			if (requestCode == ADDRESS_CODE) {
				addressInfo = data.getParcelableExtra("address");
				setAddress();
			} else if (requestCode == ADDRESS_NONEED) {
				finish();
			}
			// Checked separately from the address codes. A time result carries the text in a
			// "data" extra, and the price is recomputed for it.
			if (requestCode == REQUEST_SELECT_TIME) {
				time.setText(data.getStringExtra("data"));
				changgePrice();
			}
		} else {
			init();
		}
	}

	private void setAddress() {
		// Does nothing if the views are not bound yet. The label joins area and street, and the
		// area hint shows only when that one district string matches and the type is "0050" or
		// "0051".
		if (address != null) {
			address.setText(addressInfo.area + addressInfo.street);
			phone.setText(addressInfo.contactPhone);
			if (StringUtil.isEqualsString("思明区", addressInfo.area)) {
				if (StringUtil.isEqualsString(serverInfo.serverTypeId,
						"0050")
						|| StringUtil.isEqualsString(serverInfo.serverTypeId,
								"0051")) {
					tvAreaHint.setVisibility(View.VISIBLE);
				} else {
					tvAreaHint.setVisibility(View.GONE);
				}
			} else {
				tvAreaHint.setVisibility(View.GONE);
			}
		}
	}

	private CommitOrderInfo getCommitOrderInfo(ServerInfo serverInfo) {
		CommitOrderInfo commitOrderInfo = new CommitOrderInfo();
		// serverTypeId holds the parent type, while serverTypeOptionID0 holds the id of the chosen
		// weekend or workday sub-service passed in.
		commitOrderInfo.serverTypeId = type;
		// The "元" suffix is stripped before parsing.
		commitOrderInfo.price = new BigDecimal(totalPrice.getText().toString()
				.replace("元", ""));
		// The time label is sent as shown, so it must already hold a chosen time; onClick checks
		// this first.
		commitOrderInfo.serverTime = time.getText().toString();
		commitOrderInfo.memo = remarktext.getText().toString();
		commitOrderInfo.contactPhone = phone.getText().toString();
		// addressInfo must be non-null here; onClick only calls this after checking it.
		commitOrderInfo.addressId = addressInfo.addressId;
		commitOrderInfo.area = addressInfo.area;
		commitOrderInfo.serverTypeOptionID0 = serverInfo.serverTypeId;
		commitOrderInfo.selected0 = true;
		if (!type.equals("0002")) {
			// The quantity comes from the number label, or for "0002" from the integer part of the
			// area, e.g. "85.5" gives 85.
			commitOrderInfo.quantity0 = Integer.parseInt(number.getText()
					.toString());
		} else {
			commitOrderInfo.quantity0 = (int) Float.parseFloat(large.getText()
					.toString());
		}
		return commitOrderInfo;
	}

	private void setTimeFromPeriot() {
		// The period picker needs the address's area, so without an address it only shows a
		// prompt.
		if(addressInfo==null){
			showDialog("请选择地址");
			return;
		}
		CommonUtil.setTimeFromPertio(this, addressInfo.area,
				serverInfo.serverTypeId, REQUEST_SELECT_TIME, totalPrice,
				serverInfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.back:
			finish();
			break;
		// Checks run in this order: network, any price data, login, address, time chosen, a rate
		// for the current timeType, a non-zero quantity, and for "0002" an area of at least 40.
		// The order is submitted only after all of them pass.
		case R.id.btn_ok:
			if (!CommonUtil.isConnect()) {
				CommonUtil.showToast(R.string.current_no_network);
			} else {
				// Any one of the three non-null values lets the checks continue; the specific rate
				// is checked again below.
				if (serverInfo.price != null || weedenInfo != null
						|| weedayInfo != null) {
					if(checkLoginState(true)){
						if (addressInfo == null) {
							isCreateAddress(this);
						} else {
							if (time.getText().toString().equals("请选择服务时间")) {
								CommonUtil.showToast("请选择服务时间");
							}else if ((timeType ? weedenInfo : weedayInfo) == null) {
								CommonUtil.showToast(R.string.price_obtain_failure);
							}else if(!type.equals("0002")&&number.getText().toString().equals("0")){
								CommonUtil.showToast("数量不能为0");
							}else if (type.equals("0002")) {
								// An empty area and an area below 40 get the same message.
								if(large.getText().toString().equals("")){
									CommonUtil.showToast("房间平米数不能小于40");
								}else if (Float.parseFloat(large.getText().toString())<40) {
									CommonUtil.showToast("房间平米数不能小于40");
								}
								else {
									if (timeType) {
										BaseCommitOrder(getCommitOrderInfo(weedenInfo), this);
									} else {
										BaseCommitOrder(getCommitOrderInfo(weedayInfo), this);
									}
								} 
							} else {
								if (timeType) {
									BaseCommitOrder(this.getCommitOrderInfo(weedenInfo), this);
								} else {
									BaseCommitOrder(this.getCommitOrderInfo(weedayInfo), this);
								}
							}
						}
					}
				} else {
					CommonUtil.showToast(R.string.data_error_rein);
				}
			}
			break;
		case R.id.chooseAddress:
		case R.id.address:
			if(checkLoginState(true)){
				Intent intent = new Intent(CleanItemActivity.this,
						AddressListActivity.class);
				JHWApplication app = JHWApplication.getInstance();
				// The application flag is set before launching the list, so the list can return a
				// chosen address under ADDRESS_CODE.
				app.isChooseAddress = true;
				startActivityForResult(intent, ADDRESS_CODE);
			}
			break;
		case R.id.remark:
			changeInfo();
			break;
		case R.id.time:
			// "0050" uses the period picker, which needs an address. Other types pass 7 and 19 to
			// CommonUtil.setTime and accept only a time at least one hour from now.
			if (type.equals("0050")) {
				setTimeFromPeriot();
			} else {
				CommonUtil.setTime(CleanItemActivity.this, 7, 19,
						new SelectTimeWindow.OnTimeSelected() {
							@Override
							public void onTimeSelected(Calendar calendar) {
								Calendar oneHourLater = Calendar.getInstance();
								oneHourLater.add(Calendar.HOUR_OF_DAY, 1);
								if (calendar.before(oneHourLater)) {
									CommonUtil
											.showToast(R.string.please_select_one_hour_later);
								} else {
									time.setText(CommonUtil
											.formatDate(calendar));
									changgePrice();
								}
							}
						});
			}
			break;
		case R.id.jianshao:
			changeNum(false);
			break;
		case R.id.zengjia:
			changeNum(true);
			break;
		case R.id.getremark:
			changeInfo();
			break;
		case R.id.more:
			// Toggles the details section and its arrow icon. The scroll is posted so it runs
			// after the new visibility has been laid out.
			if (detailsCollapsed) {
				servicelayout.setVisibility(View.VISIBLE);
				foremore.setImageResource(R.drawable.ic_up);
				detailsCollapsed = false;
			} else {
				servicelayout.setVisibility(View.GONE);
				foremore.setImageResource(R.drawable.ic_down);
				detailsCollapsed = true;
			}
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

	
	/**
	 * True while servicelayout is hidden; each tap on more flips it.
	 */
	boolean detailsCollapsed = true;
	@Override
	protected String getStatisTag() {
		// The statistics tag is whatever the title shows, i.e. the service name set in
		// setInfoShow.
		return String.valueOf(title.getText());
	}
}
