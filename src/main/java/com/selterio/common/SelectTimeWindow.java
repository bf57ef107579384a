/*
 * Pops up a picker for a date within the next 14 days plus an hour and minute, using three wheels
 * and a label showing the chosen value. A single Calendar field holds the selection. Each wheel's
 * change listener writes its own field into that Calendar and refreshes the label through
 * updateTime. OK dismisses the popup and hands that same Calendar to the OnTimeSelected callback,
 * while Cancel and Back just dismiss. DateAdapter turns a wheel index into a day offset from
 * today. HourAdapter and MinuteAdapter read from arrays built by setHour and setMinuteCount, which
 * callers may call again to narrow the choices.
 */
package com.selterio.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mineren.jhw.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

@SuppressLint("SimpleDateFormat")
@SuppressWarnings("deprecation")
public class SelectTimeWindow extends PopupWindow {
	/**
	 * Created in initData. The same object is returned by getSelectedCalendar and passed to the
	 * callback, so later wheel changes alter what callers already hold.
	 */
	private Calendar calendar;
	private Button btnOk;
	private Button btnCancel;
	private TextView tvTime;
	private WheelView wvDate;
	private WheelView wvHour;
	private WheelView wvMinute;

	private OnTimeSelected mOnTimeSelected;

	public void setOnTimeSelected(OnTimeSelected onTimeSelected) {
		this.mOnTimeSelected = onTimeSelected;
	}

	public SelectTimeWindow(Context context) {
		super(context);
		mContext = context;
		// mContext has to be set before findViews, because findViews runs initData, which builds
		// the adapters with it.
		View contentView = View.inflate(mContext, R.layout.fragment_select_time, null);
		findViews(contentView);
		setContentView(contentView);
		// Measuring lets the popup height follow the layout's measured height, while the width is
		// the full display width.
		contentView.measure(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		setWidth(getPhoneWidth());
		setHeight(contentView.getMeasuredHeight());
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
		setFocusable(true);

		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
				}
				// Returning true for every key means the content view consumes all key events, not
				// only Back.
				return true;
			}
		});
	}

	private void findViews(View contentView) {
		wvDate = (WheelView) contentView.findViewById(R.id.wv_date);
		wvHour = (WheelView) contentView.findViewById(R.id.wv_hour);
		wvMinute = (WheelView) contentView.findViewById(R.id.wv_minute);
		tvTime = (TextView) contentView.findViewById(R.id.tv_time);
		btnOk = (Button) contentView.findViewById(R.id.btn_ok);
		btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the callback runs, and the callback receives the
				// live calendar rather than a copy.
				dismiss();
				if (mOnTimeSelected != null) {
					mOnTimeSelected.onTimeSelected(calendar);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// initData runs last because it needs the wheels and the label found above.
		initData();
	}

	private int getPhoneWidth() {
		return ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

	/**
	 * Integer division spaces the minutes evenly. For example, 2 gives {0, 30}, 4 gives {0, 15,
	 * 30, 45}, and 7 gives steps of 8 up to 48. minuteCount must be at least 1 because the first
	 * entry is read back into the calendar.
	 */
	public void setMinuteCount(int minuteCount) {
		int[] minArray = new int[minuteCount];
		for (int i = 0; i < minArray.length; i++) {
			minArray[i] = 60 / minArray.length * i;
		}
		minuteAdapter = new MinuteAdapter(mContext, minArray);
		wvMinute.setViewAdapter(minuteAdapter);
		calendar.set(Calendar.MINUTE, minArray[0]);
	}

	/**
	 * The hour list runs from begin to end inclusive, so end must not be below begin. For example,
	 * setHour(8, 20) gives 13 entries from 8 to 20.
	 */
	public void setHour(int begin, int end) {
		calendar.set(Calendar.HOUR, begin);
		int[] hourArray = new int[end - begin + 1];
		for (int i = 0; i < hourArray.length; i++) {
			hourArray[i] = i + begin;
		}
		hourAdapter = new HourAdapter(mContext, hourArray);
		wvHour.setViewAdapter(hourAdapter);
		// The selection starts at the first hour in the list.
		calendar.set(Calendar.HOUR_OF_DAY, hourArray[0]);
	}

	private MinuteAdapter minuteAdapter;
	private HourAdapter hourAdapter;
	private DateAdapter dateAdapter;
	private Context mContext;

	private void initData() {
		calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, 0);
		// The date wheel gets its own Calendar for today, so its offsets stay relative to today
		// whatever the selection becomes.
		dateAdapter = new DateAdapter(mContext, Calendar.getInstance());
		setMinuteCount(2);
		// Both setters reset the selection, so the window starts at today 00:00 with half-hour
		// minute steps and all 24 hours.
		setHour(0, 23);

		wvDate.setViewAdapter(dateAdapter);
		wvDate.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Month is zero-based, as Calendar.set expects. Setting only year, month and day
				// keeps the hour and minute already chosen.
				calendar.set(SelectTimeWindow.this.dateAdapter.getSelectedYear(newValue), //
						SelectTimeWindow.this.dateAdapter.getSelectedMonth(newValue), //
						SelectTimeWindow.this.dateAdapter.getSelectedDay(newValue));
				updateTime();
			}
		});

		wvHour.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				calendar.set(Calendar.HOUR_OF_DAY, SelectTimeWindow.this.hourAdapter.getSelectedHour(newValue));
				updateTime();
			}
		});

		wvMinute.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				calendar.set(Calendar.MINUTE, SelectTimeWindow.this.minuteAdapter.getSelectedMinute(newValue));
				updateTime();
			}
		});

		updateTime();
	}

	private void updateTime() {
		// HH is 24-hour, so 2 pm shows as 14:00.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		tvTime.setText(sdf.format(calendar.getTime()));
	}

	public Calendar getSelectedCalendar() {
		return calendar;
	}

	private class DateAdapter extends AbstractWheelTextAdapter {
		/**
		 * Index 0 is today and index 13 is thirteen days ahead.
		 */
		private final int daysCount = 14;

		protected DateAdapter(Context context, Calendar calendar) {
			super(context, R.layout.item_date, NO_RESOURCE);
			this.calendar = calendar;
			setItemTextResource(R.id.tv_date);
		}

		Calendar calendar;

		private int getDayOffset(int index) {
			// The wheel index is used directly as the number of days after today.
			return index;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			int dayoffset = getDayOffset(index);
			Calendar newCalendar = getNewCalendar(index);

			View view = super.getItem(index, cachedView, parent);
			TextView weekday = (TextView) view.findViewById(R.id.tv_week);
			// Today shows the literal "今天" in blue with a blank weekday. Later days show the
			// weekday from CommonUtil and a month-day date.
			if (dayoffset == 0) {
				weekday.setText("");
			} else {
				weekday.setText(CommonUtil.getWeekdayText(newCalendar));
			}
			TextView day = (TextView) view.findViewById(R.id.tv_date);
			if (dayoffset == 0) {
				day.setText("今天");
				day.setTextColor(0xff0000f0); // blue
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
				day.setText(sdf.format(newCalendar.getTime()));
				day.setTextColor(0xff111111);
			}
			return view;
		}

		private Calendar getNewCalendar(int index) {
			int dayoffset = getDayOffset(index);
			Calendar newCalendar = (Calendar) calendar.clone();
			// add carries across month and year ends. For example, 25 December plus 10 days gives
			// 4 January of the next year.
			newCalendar.add(Calendar.DAY_OF_YEAR, dayoffset);
			return newCalendar;
		}

		public int getSelectedYear(int index) {
			int dayoffset = getDayOffset(index);
			Calendar newCalendar = (Calendar) calendar.clone();
			newCalendar.add(Calendar.DAY_OF_YEAR, dayoffset);
			return newCalendar.get(Calendar.YEAR);
		}

		public int getSelectedMonth(int index) {
			int dayoffset = getDayOffset(index);
			Calendar newCalendar = (Calendar) calendar.clone();
			newCalendar.add(Calendar.DAY_OF_YEAR, dayoffset);
			return newCalendar.get(Calendar.MONTH);
		}

		public int getSelectedDay(int index) {
			int dayoffset = getDayOffset(index);
			Calendar newCalendar = (Calendar) calendar.clone();
			newCalendar.add(Calendar.DAY_OF_YEAR, dayoffset);
			return newCalendar.get(Calendar.DATE);
		}

		public String getSelectedWeekday(int index) {
			int dayoffset = getDayOffset(index);
			Calendar newCalendar = (Calendar) calendar.clone();
			newCalendar.add(Calendar.DAY_OF_YEAR, dayoffset);
			SimpleDateFormat sdf = new SimpleDateFormat("EEE");
			return sdf.format(newCalendar.getTime());
		}

		@Override
		public int getItemsCount() {
			return daysCount;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// The base text stays empty because getItem writes the date and weekday itself.
			return "";
		}
	}

	private class HourAdapter extends AbstractWheelTextAdapter {
		private int[] hourArray;

		protected HourAdapter(Context context, int[] hourArray) {
			super(context, R.layout.item_date, NO_RESOURCE);
			setItemTextResource(R.id.tv_date);
			this.hourArray = hourArray;
		}

		@Override
		public int getItemsCount() {
			return hourArray.length;
		}

		public int getSelectedHour(int index) {
			return hourArray[index];
		}

		@Override
		protected CharSequence getItemText(int index) {
			int hour = hourArray[index];
			// Hours below 10 get a leading zero, so 7 becomes "07时".
			return hour < 10 ? "0" + hour + "时" : hour + "时";
		}
	}

	private class MinuteAdapter extends AbstractWheelTextAdapter {
		private int[] minuteArray;

		protected MinuteAdapter(Context context, int[] minuteArray) {
			super(context, R.layout.item_date, NO_RESOURCE);
			setItemTextResource(R.id.tv_date);
			this.minuteArray = minuteArray;
		}

		@Override
		public int getItemsCount() {
			return minuteArray.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Minutes below 10 are padded the same way, so 0 becomes "00分".
			return minuteArray[index] < 10 ? "0" + minuteArray[index] + "分" : minuteArray[index] + "分";
		}

		public int getSelectedMinute(int index) {
			return minuteArray[index];
		}
	}

	/**
	 * Receives the window's live Calendar, not a copy.
	 */
	public interface OnTimeSelected {
		public void onTimeSelected(Calendar selectedTime);
	}
}
