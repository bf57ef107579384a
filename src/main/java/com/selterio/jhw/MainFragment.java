/*
 * Home-screen fragment that shows the current city, four service tiles, a looping banner carousel
 * and a one-time location prompt. onCreateView inflates the root once and then runs
 * initCityServer, findViews and initBanner. A new city, picked in CitySwitch or accepted in the
 * location dialog, goes through initCityId, which stores it and calls initCityServer.
 * initCityServer fetches the city's service IDs and sets the four boolean flags that onClick
 * checks before opening a service screen. A Timer posts message 1 to mHandler every three seconds
 * to advance the carousel, and the page-change listener keeps the indicator dots in step.
 */
package com.selterio.jhw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.selterio.activity.CitySwitch;
import com.selterio.activity.WebViewActivity;
import com.selterio.application.JHWApplication;
import com.selterio.clean.ApplianceCleanActivity;
import com.selterio.clean.CleanActivity;
import com.selterio.clean.MoveActivity;
import com.selterio.clean.PlumbActivity;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.common.SharedPreferencesUtil;
import com.selterio.fragment.HomeFragment;
import com.selterio.net.CityRequesHelper;
import com.selterio.net.NetHelpers;
import com.selterio.net.ServerRequestHelper;
import com.selterio.pojo.AddressLibraryResult;
import com.selterio.pojo.ApiConstants;
import com.selterio.pojo.BannerInfo;
import com.selterio.pojo.BannerResult;
import com.selterio.pojo.CityServerResult;
import com.selterio.volleytest.RequestQueueSingleton;
import com.selterio.widget.horizontallist.LoopViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mineren.jhw.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

@SuppressLint("ValidFragment")
public class MainFragment extends HomeFragment implements View.OnClickListener {

	private static final int REQUEST_CITYNAME = 100;
	private Button title;
	Activity mActivity;
	private ImageView phone;
	private View houseClean;
	private View elClean;
	private View dredge;
	private View houseMove;
	private LoopViewPager banner;
	private LinearLayout llIndicator;
	String[] ServerType;
	private int currentDot;

	/**
	 * The activity is kept so the location dialog can be built on it.
	 */
	public MainFragment(MainActivity activity) {
		mActivity = activity;

	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. The chosen city is shown, and its services are fetched again.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CITYNAME:

				// CitySwitch returns the "cityname" extra with RESULT_OK.
				String cityName = data.getExtras().getString("cityname");
				title.setText(cityName);
				initCityServer();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 开启轮播
	 */
	private void startBanner() {
		// Any running task is cancelled first, so only one auto-scroll task exists at a time.
		stopBanner();
		mTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);

			}
		};
		// The first advance comes after 3000 ms, then one every 3000 ms. This must not run after
		// onDestroy, because a cancelled Timer rejects new tasks.
		mTimer.schedule(mTask, 3000, 3000);
	}

	/**
	 * 停止轮播
	 */
	private void stopBanner() {
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}

	private View rootView;
	private Timer mTimer = new Timer();
	private TimerTask mTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreation, so inflation, the requests and the
		// listener setup happen only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.mainfragment, container, false);
			initCityServer();
			findViews();
			initBanner();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The kept root is detached from its old parent so the next onCreateView can return it and
		// it can be attached again.
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	RequestQueue requestQueue;
	String CityId;
	String CityName;
	boolean flag;
	boolean isHouseClean;
	boolean isElClean;
	boolean isDredge;
	boolean isHouseMove;
	boolean isMove;
	int i;
	int timeid = 0;

	/**
	 * This is called before findViews in onCreateView. Volley delivers the response later on the
	 * main thread, after the tile fields have been assigned.
	 */
	private void initCityServer() {
		CityId = NetHelpers.getAddressLibraryID();
		// All four flags reset to false, so until the response arrives every tile answers taps
		// with the not-open toast.
		isHouseClean = false;
		isElClean = false;
		isDredge = false;
		isHouseMove = false;
		getPDM().setMessageAndShow("正在获取该城市所开通服务项");
		CityRequesHelper.cityServer(CityId, RequestQueueSingleton
				.getInstance(JHWApplication.getInstance()).getRequestQueue(),
				new Response.Listener<CityServerResult>() {

					@Override
					public void onResponse(CityServerResult response) {
						if (response.status) {
							getPDM().dismiss();
							if (response.ServerTypeID != null) {
								ServerType = response.ServerTypeID.split(",");
								int num = ServerType.length;
								// Each tile that has not matched yet gets its own background when
								// the ID equals its constant, and otherwise the grey btn_lanse_d.
								// After a match its flag locks it. Example: if the pipe-dredge ID
								// is second in the list, dredge turns grey at index 0 and gets
								// guandao_bg at index 1. A null ServerTypeID leaves every flag
								// false and the backgrounds unchanged.
								for (int i = 0; i < num; i++) {
									if (!isHouseClean) {
										if (ApiConstants.ID_HOME_CLEAR.equals(ServerType[i])) {
											isHouseClean = true;
											houseClean
													.setBackgroundResource(R.drawable.baojie_bg);
										} else {
											houseClean
													.setBackgroundResource(R.drawable.btn_lanse_d);
										}
									}
									if (!isHouseMove) {
										if (ApiConstants.ID_REMOVE_HOME.equals(ServerType[i])) {

											isHouseMove = true;
											houseMove
													.setBackgroundResource(R.drawable.banjia_bg);
										} else {
											houseMove
													.setBackgroundResource(R.drawable.btn_lanse_d);
										}
									}
									if (!isElClean) {
										if (ApiConstants.ID_APPLIANCES_CLEAR.equals(ServerType[i])) {
											isElClean = true;
											elClean
													.setBackgroundResource(R.drawable.jiadian_bg);
										} else {
											elClean
													.setBackgroundResource(R.drawable.btn_lanse_d);
										}
									}
									if (!isDredge) {
										if (ApiConstants.ID_PIPE_DREDGE.equals(ServerType[i])) {
											isDredge = true;
											dredge
													.setBackgroundResource(R.drawable.guandao_bg);
										} else {
											dredge
													.setBackgroundResource(R.drawable.btn_lanse_d);
										}
									}

								}

							}

						} else {

							// On a failed status the flags stay false, so every tile shows the
							// not-open toast.
							getPDM().dismiss();
							CommonUtil.showToast(response.msg);
						}
					}

				}, new ErrorToastListener(getActivity()) {
					// The parent listener shows the error toast. This override also hides the
					// progress dialog.
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						getPDM().dismiss();
					}
				});
	}

	private void saveBannerList(List<BannerInfo> list) {
		// The list is stored as JSON under "BannerList" so the carousel can show something before
		// the network replies.
		SharedPreferencesUtil.getInstance().putString(
				"BannerList", new Gson().toJson(list));
	}

	@SuppressWarnings({ "static-access", "unchecked" })
	private List<BannerInfo> getBannerListFromDisk() {
		List<BannerInfo> list = null;
		String listStr = SharedPreferencesUtil.getInstance().getString(
				"BannerList", null);
		// Returns null when nothing has been stored yet. Callers treat that as "no cached
		// banners".
		if (listStr != null) {
			Type type = new TypeToken<ArrayList<BannerInfo>>() {
			}.getType();
			list = new Gson().fromJson(listStr, type);
		}
		return list;
	}

	private MyAdapter myAdapter;
	private List<BannerInfo> banners;

	private void initBanner() {

		banners = getBannerListFromDisk();

		// The cached list is shown first. A successful fetch then replaces the adapter, overwrites
		// the cache and rebuilds the dots.
		if (banners != null) {
			myAdapter = new MyAdapter();
			myAdapter.setBanners(banners);

			banner.setAdapter(myAdapter);
			initIndicator();
		}

		ServerRequestHelper.getBanner(RequestQueueSingleton.getInstance(JHWApplication
				.getInstance()).getRequestQueue(), new Response.Listener<BannerResult>() {

			@Override
			public void onResponse(BannerResult response) {
				if (response.status) {
					banners = response.banners;
					myAdapter = new MyAdapter();
					myAdapter.setBanners(banners);

					banner.setAdapter(myAdapter);
					saveBannerList(banners);
					initIndicator();
				}
			}

		}, null);

	}

	private void initIndicator() {
		int margin = CommonUtil.dip2px(3);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = margin;
		params.rightMargin = margin;

		// Old dots are cleared so reloading the list never stacks a second set. One params object
		// with 3dp side margins is shared by every dot.
		llIndicator.removeAllViews();
		ImageView iv;
		for (int i = 0; i < banners.size(); i++) {
			iv = new ImageView(JHWApplication.getInstance());
			iv.setLayoutParams(params);

			iv.setImageResource(R.drawable.dot_normal);
			llIndicator.addView(iv);
		}
		setCurrentIndicator(0);
	}

	private void setCurrentIndicator(int i) {
		// the dot count may have shrunk or be zero after the list was reloaded
		ImageView oldDot = (ImageView) llIndicator.getChildAt(currentDot);
		if (oldDot != null) {
			oldDot.setImageResource(R.drawable.dot_normal);
		}
		ImageView newDot = (ImageView) llIndicator.getChildAt(i);
		if (newDot != null) {
			newDot.setImageResource(R.drawable.dot_focused);
		}
		// The index is remembered so the next call can turn this dot back to normal.
		currentDot = i;
	}

	@Override
	public void onResume() {
		super.onResume();
		startBanner();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
		JHWApplication.mLocationClient.unRegisterLocationListener(mLocationListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		stopBanner();
	}

	private void findViews() {
		title = (Button) rootView.findViewById(R.id.title);
		CityName = NetHelpers.getAddressName();
		if (CityName != null) {
			title.setText(CityName);
		} else {
			// "厦门市" is the default city when no name is stored.
			title.setText("厦门市");
		}

		phone = (ImageView) rootView.findViewById(R.id.phone);

		banner = (LoopViewPager) rootView.findViewById(R.id.banner);
		llIndicator = (LinearLayout) rootView
				.findViewById(R.id.banner_indicator);

		houseClean = rootView.findViewById(R.id.house_clean);
		elClean = rootView.findViewById(R.id.el_clean);
		dredge = rootView.findViewById(R.id.dredge);
		houseMove = rootView.findViewById(R.id.house_move);
		// Uses the application-wide client with GPS on, bd09ll coordinates, a 10000 ms scan span
		// and full address details.
		mLocationClient = JHWApplication.mLocationClient;
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true); // 打开gps

		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10000);
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		mLocationClient.start();

		// The listener is kept in a field so onDestroy can unregister it. The client is stopped on
		// the first callback, so each start gives a single fix.
		mLocationClient.registerLocationListener(mLocationListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				mLocationClient.stop();

				if (location != null) {
					if (location.getCity() != null) {

						boolean isFistStart = NetHelpers
								.getBooleanValue("isFistStart");
						// The prompt appears only while the stored flag is false. The flag is set
						// before the dialog, so a later launch never asks again, even if no choice
						// was made.
						if (!isFistStart) {

							NetHelpers.putBooleanValue("isFistStart", true);
							final String locatinCity = location.getCity();
							if (!locatinCity.equals("厦门市")) {

								CommonUtil.showToast("你当前的位置为："
										+ location.getAddrStr());
								final AlertDialog.Builder builder = new AlertDialog.Builder(
										mActivity);
								// The dialog cannot be cancelled, so a choice is required. The
								// positive button, "否", keeps "厦门市". The negative button, "是",
								// switches to the located city. Both paths go through initCityId.
								builder
										.setMessage(
												"系统定位到你当前在"
														+ location.getCity()
														+ "，是否切换城市")
										.setCancelable(false)
										.setPositiveButton(
												"否",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.dismiss();
														initCityId("厦门市");

													}
												})
										.setNegativeButton(
												"是",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.dismiss();
														initCityId(locatinCity);

													}
												});
								builder.show();

							}
						}
					} else {
						CommonUtil.showToast("定位失败 ，请检查网络");
					}

				}

			}

		});

		phone.setOnClickListener(this);
		title.setOnClickListener(this);
		houseClean.setOnClickListener(this);
		elClean.setOnClickListener(this);
		dredge.setOnClickListener(this);
		houseMove.setOnClickListener(this);

		// An empty adapter (count 0) is set until initBanner provides real or cached banners.
		myAdapter = new MyAdapter();
		banner.setAdapter(myAdapter);
		banner.setOnSingleTouch(new LoopViewPager.OnSingleTouchListener() {

			@Override
			public void onSingleTouch(int position) {
				Logger.getLogger(MainFragment.class).info(
						"点击 -> " + position);
				try {
					// Banners are indexed by the touch position minus one, so position 1 opens
					// banners.get(0). Any exception, such as an out-of-range index or a null list,
					// is swallowed, and the tap then does nothing.
					BannerInfo info = banners.get(position - 1);
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("extraTitle", info.name);
					intent.putExtra("extraUrl", info.link);
					intent.putExtra("extraShare", true);
					startActivity(intent);
				} catch (Exception e) {

				}
			}

			@Override
			public void onTouchDown() {
				// Auto-scroll pauses while a finger is down and restarts on release.
				stopBanner();
			}

			@Override
			public void onTouchUp() {
				startBanner();
			}
		});
		banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurrentIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity. Each service tile opens its screen only if the last
		// city-services response set its flag.
		if (v == title) {
			Intent intent = new Intent(getActivity(), CitySwitch.class);
			startActivityForResult(intent, REQUEST_CITYNAME);
		} else if (v == houseClean) {
			if (!isHouseClean) {
				CommonUtil.showToast("该地区暂未开通该服务");
			} else {
				Intent intent = new Intent(getActivity(), CleanActivity.class);
				startActivity(intent);
			}

		} else if (v == elClean) {
			if (!isElClean) {
				CommonUtil.showToast("该地区暂未开通该服务");
			} else {
				Intent intent = new Intent(getActivity(),
						ApplianceCleanActivity.class);
				startActivity(intent);
			}

		} else if (v == dredge) {
			if (!isDredge) {
				CommonUtil.showToast("该地区暂未开通该服务");
			} else {
				Intent intent = new Intent(getActivity(), PlumbActivity.class);
				startActivity(intent);
			}

		} else if (v == houseMove) {
			if (!isHouseMove) {
				CommonUtil.showToast("该地区暂未开通该服务");
			} else {
				Intent intent = new Intent(getActivity(), MoveActivity.class);
				startActivity(intent);
			}
		} else if (v == phone) {
			CommonUtil.callPhone(getActivity());
		}
	}

	@Override
	public void onShow() {

	}

	@Override
	public String getName() {

		return "MainFragment";
	}

	class MyAdapter extends PagerAdapter {

		private List<BannerInfo> banners;

		public void setBanners(List<BannerInfo> banList) {
			banners = banList;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself, so identity is the match.
			return view == object;
		}

		@Override
		public int getCount() {
			return (banners == null) ? 0 : banners.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ImageView iv = new ImageView(getActivity());
			if (banners == null) {
				iv = null;
			} else {
				BannerInfo info = banners.get(position);
				String path = info.path;
				// The image loads asynchronously through the shared ImageLoader, with a
				// transparent drawable both while loading and on error.
				RequestQueueSingleton.getInstance(getActivity())
						.getImageLoader().get(
								path,
								ImageLoader.getImageListener(iv,
										R.drawable.transparent,
										R.drawable.transparent));
				container.addView(iv);
			}
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}
	}

	private void initCityId(final String cityName) {
		// No error listener is given. A failed lookup, or a reply missing any of the three fields,
		// leaves the stored city and the title unchanged.
		CityRequesHelper.cityID(cityName, RequestQueueSingleton
				.getInstance(JHWApplication.getInstance()).getRequestQueue(),

				new Response.Listener<AddressLibraryResult>() {

					@Override
					public void onResponse(AddressLibraryResult response) {
						// The city is saved, shown and its services reloaded only when the name, ID
						// and parent ID are all present.
						if (response.status) {
							if (response.AddressName != null
									&& response.AddressLibraryID != null
									&& response.AddressLibraryParentID != null) {

								NetHelpers.putAddressName(response.AddressName);
								NetHelpers
										.putAddressLibraryID(response.AddressLibraryID);

								NetHelpers
										.putAddressLibraryParentID(
												response.AddressLibraryParentID);
								title.setText(response.AddressName);
								initCityServer();

							}

						}
					}
				}, null);

	}

	/**
	 * Runs on the looper of the thread that created the fragment. Message 1 from the timer moves
	 * the carousel one page forward with animation. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				banner.setCurrentItem(banner.getCurrentItem() + 1, true);
			}

			return false;
		}
	});

	private LocationClient mLocationClient = null;
	private BDLocationListener mLocationListener;
	LocationClient mLocClient;
	BitmapDescriptor mCurrentMarker;

}
