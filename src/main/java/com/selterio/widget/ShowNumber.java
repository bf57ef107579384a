/*
 * Provides a number stepper: it inflates a layout holding a decrement image, a number text and an
 * increment image, and clicks on the images move the shown integer by one within minValue and
 * maxValue. After each click, the parsed current value goes to the listener if one is set.
 */
package com.selterio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mineren.jhw.R;

/**
 * 页面中显示数量
 */
public class ShowNumber extends LinearLayout {
	private TextView number;
	private ImageView jianshao;
	private ImageView zengjia;
	private int minValue = 1;
	private int maxValue = Integer.MAX_VALUE; // 设置最大值

	public void setOnValueChange(OnValueChange onValueChange) {
		this.mOnValueChange = onValueChange;
	}

	private OnValueChange mOnValueChange;

	public interface OnValueChange {
		void onValueChange(int value);

	}

	private Context mContext;

	public ShowNumber(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ShowNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ShowNumber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void findViews() {
		jianshao = (ImageView) findViewById(R.id.jianshao);
		number = (TextView) findViewById(R.id.number);
		zengjia = (ImageView) findViewById(R.id.zengjia);

		onClickListenerImpl l = new onClickListenerImpl();
		jianshao.setOnClickListener(l);
		zengjia.setOnClickListener(l);
	}

	private class onClickListenerImpl implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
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

	}

	public int getValue() {
		// Parses the displayed text, so a non-integer text makes this throw NumberFormatException.
		return Integer.valueOf(number.getText().toString());
	}

	private void init() {
		// The layout is inflated without a parent and then added as a child, which must happen
		// before findViews, or findViewById on this view would not reach the inflated children.
		LinearLayout ly = (LinearLayout) inflate(mContext, R.layout.shownumber,
				null);
		addView(ly);
		findViews();
	}

	public void setMinValue(int num) {
		minValue = num;
	}

	public void setMaxValue(int num) {
		maxValue = num;
	}

	private void changeNum(boolean add) {
		// For example, with text "1" and minValue 1, a decrement leaves "1" while an increment
		// shows "2"; checking temp < maxValue before adding also keeps temp + 1 from overflowing.
		int temp = Integer.parseInt(number.getText().toString());
		if (add) {
			if (temp < maxValue) {
				number.setText((temp + 1) + "");
			}
		} else {
			if (temp > minValue) {
				number.setText((temp - 1) + "");
			}
		}
		// Runs even when a bound blocked the change, so the listener may receive an unchanged
		// value.
		if (mOnValueChange != null) {
			mOnValueChange.onValueChange(getValue());
		}
	}
}
