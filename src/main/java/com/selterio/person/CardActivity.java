/*
 * Lists the user's bank cards in pages of ten, lets the user delete a card by long press and open
 * the add-card screen, and, when started with the clickable extra set to true, returns the tapped
 * card to the caller. Each onResume reloads the first page, so a card added on the other screen
 * shows up on return, and tapping the footer's text view asks for the next page. Responses arrive
 * in ObtainBankCardListener and DeleteListener, which update the shared adapter and the footer
 * ViewSwitcher. The number of loaded items decides both the next page number and whether the
 * footer is shown.
 */
package com.selterio.person;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.selterio.adapter.VBaseAdapter;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.data.StringUtil;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.PersonRequestHelper;
import com.selterio.pojo.BankCardInfo;
import com.selterio.pojo.BankCardResult;
import com.selterio.pojo.CommonResult;
import com.selterio.volleytest.RequestQueueSingleton;
import com.mineren.jhw.R;

/**
 * 银行卡列表
 * 
 */
public class CardActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read in findViews and getStatisTag. Only when it is true are item clicks wired to hand the
	 * card back with RESULT_OK under the key "data".
	 */
	public static final String EXTRA_CLICKABLE = "clickable"; // 是否可选择，选中后返回该银行卡
	private TextView tvMsg;
	private ViewSwitcher vsLoadmore;
	private ImageView back;
	private Button btnAddCard;
	private ListView myList;
	private BankCardAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card);
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and on every return, always as a refresh, so the list is rebuilt
		// from page 0 instead of appended to.
		obtainData(true);
	}

	/**
	 * 获取银行卡数据
	 * @param isRefresh 是否是刷新
	 */
	private void obtainData(boolean isRefresh) {
		getPDM().setMessageAndShow("正在加载银行卡");
		// The page index is the loaded count divided by ten, with ten items per page. With 20
		// cards loaded, a load-more asks for page 2, while a refresh always asks for page 0.
		PersonRequestHelper.getBankCardList(isRefresh ? 0 : mAdapter
				.getCount() / 10,
				10, getRequestQueue(),
				new ObtainBankCardListener(isRefresh),
				new ErrorToastListener(this, "加载银行卡列表失败"));
	}

	private void findViews() {
		back = (ImageView) findViewById(R.id.back);
		myList = (ListView) findViewById(R.id.myList);
		btnAddCard = (Button) findViewById(R.id.btn_add_card);
		View footerView = getLayoutInflater().inflate(
				R.layout.footer_loadmore, null);
		vsLoadmore = (ViewSwitcher) footerView.findViewById(R.id.vs_loadmore);
		vsLoadmore.setPadding(0, CommonUtil.dip2px(5f), 0, 0);
		tvMsg = (TextView) footerView.findViewById(R.id.tv_msg);
		tvMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing loaded, the footer only shows the no-cards message, so tapping it
				// then fetches nothing.
				if (mAdapter.getCount() != 0) {
					obtainData(false);
				}
			}
		});
		// On older Android versions a ListView accepts a footer only before setAdapter, so this
		// call has to stay ahead of it.
		myList.addFooterView(footerView);
		mAdapter = new BankCardAdapter(this);
		myList.setAdapter(mAdapter);
		myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final BankCardInfo info = mAdapter.getItem(position);
				deleteBank(info);
				return true;
			}
		});
		back.setOnClickListener(this);
		btnAddCard.setOnClickListener(this);
		if (getIntent().getBooleanExtra(EXTRA_CLICKABLE, false)) {
			myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent result = new Intent();
					// GetMoneyActivity reads this card back with getParcelableExtra under the same
					// "data" key.
					result.putExtra("data", mAdapter.getItem(position));
					setResult(RESULT_OK, result);
					finish();
				}
			});
		}
	}

	/**
	 * 删除银行卡
	 * @param card
	 */
	private void deleteBank(final BankCardInfo card) {
		new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
				.setTitle("删除银行卡？")
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The progress dialog stays up until DeleteListener dismisses it.
								getPDM().setMessageAndShow("正在删除银行卡");
								PersonRequestHelper.deleteBank(card.cardId,
										getRequestQueue(),
										new DeleteListener(card),
										new ErrorToastListener(
												CardActivity.this));
							}
						}).show();
	}

	private void setLoadmore(boolean isLoadmore) {
		// Child 0 is shown while more is loading and child 1 otherwise. The empty-list case in
		// ObtainBankCardListener also selects child 1 to show its message.
		vsLoadmore.setDisplayedChild(isLoadmore ? 0 : 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;

		case R.id.btn_add_card:
			Intent intent = new Intent(this, AddCardActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Caches the four views of one row in the row's tag, so fillViewData does not search the view
	 * tree on each bind.
	 */
	private static class ViewHolder {
		public final ImageView ivLogo;
		public final TextView tvBank;
		public final TextView tvNumber;
		public final TextView isDefault;

		private ViewHolder(ImageView ivLogo, TextView tvBank,
				TextView tvNumber, TextView isDefault) {
			this.ivLogo = ivLogo;
			this.tvBank = tvBank;
			this.tvNumber = tvNumber;
			this.isDefault = isDefault;
		}

		public static ViewHolder create(View rootView) {
			ImageView ivLogo = (ImageView) rootView.findViewById(R.id.iv_logo);
			TextView tvBank = (TextView) rootView.findViewById(R.id.tv_bank);
			TextView tvNumber = (TextView) rootView
					.findViewById(R.id.tv_number);
			TextView isDefault = (TextView) rootView
					.findViewById(R.id.isdefault);
			return new ViewHolder(ivLogo, tvBank, tvNumber, isDefault);
		}
	}

	private class BankCardAdapter extends VBaseAdapter<BankCardInfo> {
		public BankCardAdapter(Context context) {
			super(context);
		}

		@Override
		public void fillViewData(int position, View view) {
			// generateView sets this tag, so every view passed here must come from that method.
			ViewHolder vh = (ViewHolder) view.getTag();
			BankCardInfo info = getItem(position);
			// An empty logo URL skips loading and shows the default image.
			if (!StringUtil.isEmptyString(info.bankLogo)) {
				ImageLoader imageLoader = RequestQueueSingleton.getInstance(
						CardActivity.this).getImageLoader();
				// Volley's listener shows head_mo while the image loads and ic_launcher if loading
				// fails.
				imageLoader.get(
						info.bankLogo,
						ImageLoader.getImageListener(vh.ivLogo,
								R.drawable.head_mo, R.drawable.ic_launcher));
			} else {
				vh.ivLogo.setImageResource(R.drawable.head_mo);
			}
			if (info.isDefault) {
				vh.isDefault.setVisibility(View.VISIBLE);
			} else {
				vh.isDefault.setVisibility(View.GONE);
			}
			vh.tvBank.setText(info.bankName);
			// Keeps the first eight characters and everything from index 15 on, with five
			// asterisks in between. A 19-digit number shows 8 digits, five asterisks and the last
			// 4. The number needs at least 15 characters.
			vh.tvNumber.setText(info.cardNumber.substring(0, 8) + "*****"
					+ info.cardNumber.substring(15));
		}

		@Override
		public View generateView(int position) {
			View v = getLayoutInflater().inflate(R.layout.item_bankcard, null);
			v.setTag(ViewHolder.create(v));
			return v;
		}

	}

	@Override
	protected String getStatisTag() {
		return getIntent().getBooleanExtra(EXTRA_CLICKABLE, false) ? "选择银行卡"
				: "银行卡列表";
	}

	/**
	 * 获取银行卡列表
	 * 
	 * 
	 */
	private class ObtainBankCardListener implements
			Response.Listener<BankCardResult> {
		boolean isRefresh;

		public ObtainBankCardListener(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		public void onResponse(BankCardResult response) {
			getPDM().dismiss();
			setLoadmore(false);
			if (response.status) {
				if (isRefresh) {
					mAdapter.refresh(response.cardList);
					// A refresh replaces the whole list, so the adapter is invalidated rather than
					// only told of a change.
					mAdapter.notifyDataSetInvalidated();
				} else {
					mAdapter.addAll(response.cardList);
					mAdapter.notifyDataSetChanged();
				}
				// The footer stays while the server reports more cards than are loaded. For
				// example, totalCount 25 with 20 loaded keeps it, and 20 of 20 hides it.
				if (response.totalCount > mAdapter.getCount()) {
					vsLoadmore.setVisibility(View.VISIBLE);
				} else {
					vsLoadmore.setVisibility(View.GONE);
				}
				if (mAdapter.getCount() == 0) { // 没有银行卡时在底部显示提示
					vsLoadmore.setVisibility(View.VISIBLE);
					vsLoadmore.setDisplayedChild(1);
					tvMsg.setText("您还没有添加银行卡");
				}
			} else {
				CommonUtil.showToast(response.msg);
			}
		}
	}

	/**
	 * 删除银行卡
	 * 
	 * 
	 */
	private class DeleteListener implements Response.Listener<CommonResult> {
		BankCardInfo info;

		public DeleteListener(BankCardInfo info) {
			this.info = info;
		}

		@Override
		public void onResponse(CommonResult response) {
			getPDM().dismiss();
			if (response.status) {
				CommonUtil.showToast("银行卡删除成功");
				// The card is removed from the adapter directly, and no reload is requested.
				mAdapter.remove(info);
				mAdapter.notifyDataSetChanged();
			} else {
				CommonUtil.showToast(response.msg);
			}
		}
	}
}
