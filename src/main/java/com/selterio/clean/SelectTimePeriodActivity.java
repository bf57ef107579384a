/*
 * Lets the user choose a service start time and returns it to the caller. The screen shows a
 * horizontal strip of 14 days from today and a grid of time slots for the tapped day. Slots come
 * from OrderRequestHelper.getStockByDate, using the area, fromArea and server type extras. Tapping
 * a day stores its index in checkedDate and refetches; tapping a slot stores selectedTime. The
 * confirm button parses the chosen slot's begin, formats it with CommonUtil.formatDate and
 * finishes with it as the "data" extra under RESULT_OK. checkedDate and selectedTime are shared by
 * the click handlers, both adapters and the network callbacks.
 */
package com.selterio.clean;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selterio.adapter.VBaseAdapter;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.OrderRequestHelper;
import com.selterio.pojo.StockTimeInfo;
import com.selterio.pojo.StockTimeResult;
import com.selterio.widget.HorizontalListView;
import com.mineren.jhw.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class SelectTimePeriodActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys for the area, server type and origin area that are passed on to the stock
     * query.
     */
    public static final String EXTRA_AREA = "extraArea";
    public static final String EXTRA_SERVER_TYPE = "extraServerType";
    public static final String EXTRA_FROM_AREA = "extraFromArea";
    private HorizontalListView lvDate;
    private ViewSwitcher vsTime;
    private GridView gvTime;
    private DateAdapter mDateAdapter;
    private TimeAdapter mTimeAdapter;
    private Button btnOk;
    /**
     * Index of the chosen day, from 0 (today) to 13. DateAdapter reads it to check a cell, and
     * obtainDateTime uses it as a day offset.
     */
    private int checkedDate;
    /**
     * Position of the chosen slot in mTimeAdapter; reset to 0 on each refetch, so the first slot
     * starts highlighted.
     */
    private int selectedTime;
    /**
     * Pattern for each slot's begin and end strings. If a string does not fit, fillViewData falls
     * back to cutting the text, and onClick logs the error and stays open.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
    private TextView tvEmpty;
    private String area;
    private String serverType;
    private String fromArea;
    private String timeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time_period);
        Intent extraIntent = getIntent();
        // The extras are read before initData, because initData starts the first request, which
        // sends them.
        area = extraIntent.getStringExtra(EXTRA_AREA);
        fromArea = extraIntent.getStringExtra(EXTRA_FROM_AREA);
        serverType = extraIntent.getStringExtra(EXTRA_SERVER_TYPE);
        findViews();
        initData();
    }

    private void findViews() {
        lvDate = (HorizontalListView) findViewById(R.id.lv_date);
        vsTime = (ViewSwitcher) findViewById(R.id.vs_time);
        gvTime = (GridView) findViewById(R.id.gv_time);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        lvDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the day from the holder, where DateAdapter stores it on every bind.
                DateViewHolder vh = (DateViewHolder) view.getTag();
                checkedDate = vh.position;
                mDateAdapter.notifyDataSetChanged();
                obtainDateTime();
            }
        });
        gvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a slot only moves the highlight and shows confirm; no request is made.
                selectedTime = position;
                mTimeAdapter.notifyDataSetChanged();
                btnOk.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Resets the slot choice, switches vsTime to child 0 and hides confirm, then requests stock
     * for 08:00 on the chosen day. Replies switch vsTime to child 1.
     */
    private void obtainDateTime() {
        selectedTime = 0;
        vsTime.setDisplayedChild(0);
        btnOk.setVisibility(View.GONE);
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year ends, so adding 2 to a month's last day
        // lands in the next month.
        calendar.add(Calendar.DAY_OF_YEAR, checkedDate);
        // HOUR_OF_DAY is the 24-hour field, so the result is 08:00 at any time of day.
        // Minutes are set to zero, seconds are kept.
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        // The request date uses slashes, unlike the field format that slot strings are parsed
        // with.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd kk:mm");
        String dateStr = format.format(calendar.getTime());
        // An answer that arrives after another date was tapped is dropped.
        final int date = checkedDate;
        OrderRequestHelper.getStockByDate(dateStr, area, fromArea, serverType, getRequestQueue(),
                new Response.Listener<StockTimeResult>() {

                    @Override
                    public void onResponse(StockTimeResult response) {
                        if (date != checkedDate) {
                            return;
                        }
                        vsTime.setDisplayedChild(1);
                        ArrayList<StockTimeInfo> array = new ArrayList<StockTimeInfo>();
                        // Only slots with a positive count are kept; a false status gives an empty
                        // list, which brings up tvEmpty with the no-time text.
                        if (response.status) {
                            for (StockTimeInfo info : response.stocks) {
                                if (info.count > 0) {
                                    array.add(info);
                                }
                            }
                        }
                        gvTime.setEmptyView(tvEmpty);
                        tvEmpty.setText(R.string.no_time);
                        // Clears any retry handler left by an earlier failure, so the empty text
                        // is no longer tappable.
                        tvEmpty.setOnClickListener(null);
                        mTimeAdapter.refresh(array);
                        mTimeAdapter.notifyDataSetChanged();

                        // Confirm shows whenever at least one slot exists, because selectedTime
                        // already points at slot 0.
                        if (mTimeAdapter.getCount() == 0) {
                            btnOk.setVisibility(View.GONE);
                        } else {
                            btnOk.setVisibility(View.VISIBLE);
                        }
                    }
                }, new ErrorToastListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (date != checkedDate) {
                            return;
                        }
                        super.onErrorResponse(error);
                        vsTime.setDisplayedChild(1);
                        // For a failure on the current day, the empty view becomes a retry prompt
                        // that reruns obtainDateTime for the same checkedDate.
                        tvEmpty.setText(R.string.obtain_fail_retry);
                        ArrayList<StockTimeInfo> array = new ArrayList<StockTimeInfo>();
                        gvTime.setEmptyView(tvEmpty);
                        mTimeAdapter.refresh(array);
                        btnOk.setVisibility(View.GONE);
                        tvEmpty.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                obtainDateTime();
                            }
                        });
                    }
                });
    }

    private void initData() {
        // The strip counts from the Calendar taken here, so day 0 stays the day the screen opened.
        // The first fetch is for day 0, because checkedDate starts at 0.
        mDateAdapter = new DateAdapter(Calendar.getInstance());
        lvDate.setAdapter(mDateAdapter);
        mTimeAdapter = new TimeAdapter(this);
        gvTime.setEmptyView(tvEmpty);
        gvTime.setAdapter(mTimeAdapter);
        obtainDateTime();
    }

    /**
     * Shows each slot's begin and end as hours and minutes, and gives the slot at selectedTime the
     * item_bg_red background and every other slot item_bg_grey.
     */
    private class TimeAdapter extends VBaseAdapter<StockTimeInfo> {

        public TimeAdapter(Context context) {
            super(context);
        }

        @Override
        public void fillViewData(int position, View view) {
            TimeViewHolder vh = (TimeViewHolder) view.getTag();
            StockTimeInfo info = getItem(position);

            try {
                Date begin = format.parse(info.begin);
                Date end = format.parse(info.end);

                SimpleDateFormat f = new SimpleDateFormat("kk:mm");
                vh.tvBegin.setText(f.format(begin));
                vh.tvEnd.setText(f.format(end));
            } catch (ParseException e) {
                // Fallback that keeps the text from the last space onward, leading space included;
                // with no space, lastIndexOf gives -1 and Math.max keeps the whole string.
                vh.tvBegin.setText(info.begin.substring(Math.max(0, info.begin.lastIndexOf(' '))));
                vh.tvEnd.setText(info.end.substring(Math.max(0, info.end.lastIndexOf(' '))));
            }
            boolean isSelected = position == selectedTime;
            view.setBackgroundResource(isSelected ? R.drawable.item_bg_red : R.drawable.item_bg_grey);
        }

        @Override
        public View generateView(int position) {
            View v = getLayoutInflater().inflate(R.layout.item_time_period, null);
            v.setTag(TimeViewHolder.create(v));
            return v;
        }

    }

    private static class TimeViewHolder {
        public final TextView tvBegin;
        public final TextView tvEnd;

        private TimeViewHolder(TextView begin, TextView end) {
            tvBegin = begin;
            tvEnd = end;
        }

        public static TimeViewHolder create(View rootView) {
            TextView begin = (TextView) rootView.findViewById(R.id.tv_begin);
            TextView end = (TextView) rootView.findViewById(R.id.tv_end);
            return new TimeViewHolder(begin, end);
        }
    }

    private static class DateViewHolder {
        public final CheckedTextView tvWeek;
        public final CheckedTextView tvDate;
        /**
         * Rewritten on each bind, so a recycled view reports the day it now shows.
         */
        public int position;

        private DateViewHolder(CheckedTextView week, CheckedTextView date) {
            tvWeek = week;
            tvDate = date;
        }

        public static DateViewHolder create(View rootView) {
            CheckedTextView week = (CheckedTextView) rootView.findViewById(R.id.tv_week);
            CheckedTextView date = (CheckedTextView) rootView.findViewById(R.id.tv_date);
            return new DateViewHolder(week, date);
        }
    }

    /**
     * Always lists 14 days. Positions 0 and 1 get fixed labels, and every later position gets
     * CommonUtil's weekday text.
     */
    private class DateAdapter extends BaseAdapter {

        private Calendar mCalendar;

        DateAdapter(Calendar cal) {
            mCalendar = cal;
        }

        @Override
        public int getCount() {
            return 14;
        }

        @Override
        public Integer getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DateViewHolder vh;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_select_time_date, null);
                vh = DateViewHolder.create(convertView);
                convertView.setTag(vh);
            } else {
                vh = (DateViewHolder) convertView.getTag();
            }

            // Cloning leaves mCalendar unchanged, so every bind counts from the same base day.
            Calendar clone = (Calendar) mCalendar.clone();
            clone.add(Calendar.DAY_OF_YEAR, position);
            if (position == 0) {
                vh.tvWeek.setText("今天");
            } else if (position == 1) {
                vh.tvWeek.setText("明天");
            } else {
                vh.tvWeek.setText(CommonUtil.getWeekdayText(clone));
            }
            SimpleDateFormat f = new SimpleDateFormat("MM月dd日");
            vh.tvDate.setText(f.format(clone.getTime()));
            boolean isChecked = position == checkedDate;
            vh.tvDate.setChecked(isChecked);
            vh.tvWeek.setChecked(isChecked);
            vh.position = position;
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Only btnOk is registered with this listener. Confirm is visible only when the slot list
        // is non-empty, so getItem(selectedTime) finds a slot.
        if (mTimeAdapter == null) {
            CommonUtil.showToast("没有获取到数据");
        } else {
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(format.parse(mTimeAdapter.getItem(selectedTime).begin));
                timeStr = CommonUtil.formatDate(calendar);
                gvTime.setSelection(selectedTime);
            } catch (ParseException e) {
                Logger.getLogger(SelectTimePeriodActivity.class).error(e);
                return;
            }
            Intent data = new Intent();
            data.putExtra("data", timeStr);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected String getStatisTag() {
        return null;
    }
}
