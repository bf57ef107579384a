/*
 * Lets the user score an order on three star bars and write a text review, then posts it to the
 * server. Each bar change writes a numeric score label and a matching phrase. On submit,
 * getComment reads those score labels back into a CommentInfo, and comment checks it and sends it
 * through OrderRequestHelper. A successful post sets the application's orderListChanged flag and
 * closes the screen.
 */
package com.selterio.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.selterio.application.JHWApplication;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.OrderRequestHelper;
import com.selterio.pojo.CommentInfo;
import com.selterio.pojo.CommonResult;
import com.selterio.pojo.OrderInfo;
import com.mineren.jhw.R;

public class PingJiaActivity extends BaseActivity implements
		RatingBar.OnRatingBarChangeListener, View.OnClickListener {

	/**
	 * Read from the intent extra "order"; while it is null, comment refuses to submit.
	 */
	OrderInfo orderInfo;

	private ImageView back;
	private TextView servertotalper;
	private TextView servertotaltext;
	private RatingBar servertotal;
	private RatingBar serverman;
	private TextView servermanper;
	private TextView servermantext;
	private RatingBar serverspeed;
	private TextView serverspeedper;
	private TextView serverspeedtext;
	private EditText servicetext;
	private Button ok;
	private CheckBox btnAnoy;

	/**
	 * Each phrase array is indexed by the rounded-up rating minus one, so a rating of 1 to 5 maps
	 * to indexes 0 to 4.
	 */
	String[] OverallRating = { "很糟糕！", "很一般！", "还可以！", "挺好的！", "非常好！" };
	String[] ServiceRating = { "很糟糕！", "很一般！", "还可以！", "挺好的！", "非常好！" };
	String[] ResponseRating = { "超过2小时！", "2小时以内！", "正负15分钟！", "正负5分钟！", "准时上门！" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingjia);
		findViews();
	}

	private void findViews() {
		orderInfo = (OrderInfo) getIntent().getExtras().get("order");

		back = (ImageView) findViewById(R.id.back);
		servertotal = (RatingBar) findViewById(R.id.servertotal);
		servertotalper = (TextView) findViewById(R.id.servertotalper);
		servertotaltext = (TextView) findViewById(R.id.servertotaltext);
		serverman = (RatingBar) findViewById(R.id.serverman);
		servermanper = (TextView) findViewById(R.id.servermanper);
		servermantext = (TextView) findViewById(R.id.servermantext);
		serverspeed = (RatingBar) findViewById(R.id.serverspeed);
		serverspeedper = (TextView) findViewById(R.id.serverspeedper);
		serverspeedtext = (TextView) findViewById(R.id.serverspeedtext);
		servicetext = (EditText) findViewById(R.id.servicetext);
		ok = (Button) findViewById(R.id.ok);
		btnAnoy = (CheckBox) findViewById(R.id.btn_anony);

		ok.setOnClickListener(this);

		// Bars start at 1 with the first phrase shown; the listeners are attached afterwards, so
		// these calls do not reach onRatingChanged.
		serverspeed.setRating(1.0f);
		serverman.setRating(1.0f);
		servertotal.setRating(1.0f);

		serverspeedtext.setText(ResponseRating[0]);
		servertotaltext.setText(OverallRating[0]);
		servermantext.setText(ServiceRating[0]);

		servertotal.setOnRatingBarChangeListener(this);
		serverman.setOnRatingBarChangeListener(this);
		serverspeed.setOnRatingBarChangeListener(this);

	}

	private CommentInfo getComment() {
		CommentInfo commentInfo = new CommentInfo();
		if (orderInfo != null) {
			commentInfo.orderId = orderInfo.orderId;
		}
		commentInfo.commentContent = servicetext.getText().toString();
		// Scores are parsed only when review text was entered; otherwise the rating fields keep
		// their CommentInfo defaults, and comment rejects that case anyway.
		if (!commentInfo.commentContent.equals("")) {
			// The score label holds a number plus the "分" suffix written by onRatingChanged, e.g.
			// "4分" becomes 4.
			commentInfo.wholeRating = Integer.parseInt(servertotalper.getText()
					.toString().replace("分", ""));
			commentInfo.waiterRating = Integer.parseInt(servermanper.getText()
					.toString().replace("分", ""));
			commentInfo.responseRating = Integer.parseInt(serverspeedper
					.getText().toString().replace("分", ""));
		}

		return commentInfo;
	}

	private void comment() {
		CommentInfo commentInfo = getComment();
		// The order is checked before the text, so a missing order is reported even when the
		// review is also empty.
		if (orderInfo == null) {
			CommonUtil.showToast("订单信息未获取，无法评论");
		} else if (commentInfo.commentContent.equals("")) {
			CommonUtil.showToast("评价不能为空");
		} else {
			// The progress dialog is dismissed in onResponse; failures go to ErrorToastListener
			// with the failure message.
			getPDM().setMessageAndShow("正在提交评论");
			OrderRequestHelper.comment(commentInfo, getRequestQueue(),
					new Response.Listener<CommonResult>() {

						@Override
						public void onResponse(CommonResult response) {
							getPDM().dismiss();
							if (response.status) {
								// Marks the order list as changed in application-wide state before
								// the screen closes.
								JHWApplication.getInstance().orderListChanged=true;
								CommonUtil.showToast("提交评论成功");
								finish();

							} else {
								CommonUtil.showToast(response.msg);
							}
						}
					}, new ErrorToastListener(this, "提交评论失败"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			comment();
			break;
		default:
			break;
		}

	}

	@Override
	protected String getStatisTag() {
		return "评价";
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// A rating below 1, such as 0 or 0.5, is raised to 1 so the array index below never
		// becomes -1.
		if ((int) rating == 0)
			rating = 1.0f;
		switch (ratingBar.getId()) {
		case R.id.servertotal:
			// Half stars round up: 2.5 gives "3分" and the phrase at index 2.
			servertotalper.setText(String.valueOf((int) Math.ceil(rating)) + "分");
			servertotaltext.setText(OverallRating[(int) Math.ceil(rating) - 1]);
			break;
		case R.id.serverman:
			servermanper.setText(String.valueOf((int) Math.ceil(rating)) + "分");
			servermantext.setText(ServiceRating[(int) Math.ceil(rating) - 1]);
			break;
		case R.id.serverspeed:
			serverspeedper.setText(String.valueOf((int) Math.ceil(rating))
					+ "分");
			serverspeedtext.setText(ResponseRating[(int) Math.ceil(rating) - 1]);
			break;
		default:
			break;
		}

	}
}
