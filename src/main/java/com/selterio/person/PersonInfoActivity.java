/*
 * Shows and edits the signed-in user's profile. On creation it fetches the user record through
 * PersonRequestHelper into userCenterResult, and setData copies it into the text views and loads
 * the portrait. Until that record arrives, every click except back only shows a toast. Nickname,
 * sex and birthday are edited in dialogs that write into the text views, and the save button sends
 * those values back to the server. A new portrait goes through a gallery pick or a camera shot,
 * then a square crop, and the cropped bitmap is uploaded and shown; the three request codes route
 * each step through onActivityResult.
 */
package com.selterio.person;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.selterio.application.JHWApplication;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.data.StringUtil;
import com.selterio.jhw.BaseActivity;
import com.selterio.jhw.MainActivity;
import com.selterio.net.PersonRequestHelper;
import com.selterio.pojo.CommonResult;
import com.selterio.pojo.PortraitUrlResult;
import com.selterio.pojo.UserCenterResult;
import com.selterio.volleytest.RequestQueueSingleton;
import com.mineren.jhw.R;

import java.io.File;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private View head;
	private View nickname, birthday, sex, phone, address;
	private TextView setPassword;
	private ImageView mImageHead;
	private TextView mTvAddress, mTvBirthday, mTvNickName, mTvPhone, mTvSex;
	private Button exit, btnSave;
	/**
	 * 拍照的照片存储位置
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.png";

	/**
	 * Distinct codes let onActivityResult tell a gallery pick, a camera shot and a finished crop
	 * apart.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_TAKE_PHOTO = 2;
	private static final int REQUEST_CROP_IMAGE = 3;
	Intent intent;
	Bitmap portraitBitmap;
	/**
	 * Null until getUserInfo succeeds; onClick checks it to decide whether any edit is allowed,
	 * and the edit paths write into it before saving.
	 */
	UserCenterResult userCenterResult;
	CommonResult commonResult;

	/**
	 * Zero-padded parts set by the date picker callback and joined into the birthday text.
	 */
	String month_str = null;
	String day_str = null;
	String hour_str = null;
	String year_str = null;
	/**
	 * The index chosen in setSex's item dialog picks the text from this array.
	 */
	String[] sexOptions = { "男", "女" };
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personinfo);
		init();
	}

	private void init() {
		findViews();
		requestQueue = getRequestQueue();

		// Shown before the request and dismissed in the response listener.
		getPDM().setMessageAndShow("获取用户信息");
		PersonRequestHelper.getUserInfo(requestQueue,
				new Response.Listener<UserCenterResult>() {
					@Override
					public void onResponse(UserCenterResult response) {
						getPDM().dismiss();
						// A response with status false leaves userCenterResult null, so edits stay
						// blocked.
						if (response.status) {
							userCenterResult = response;
							setData();
						} else {
							CommonUtil.showToast("获取用户信息失败");
						}
					}
				}, new ErrorToastListener(this, "获取用户信息失败"));

	}

	private void findViews() {
		back = (ImageView) findViewById(R.id.back);
		head = this.findViewById(R.id.head);
		mImageHead = (ImageView) findViewById(R.id.head_view);
		nickname = this.findViewById(R.id.nickname);
		birthday = this.findViewById(R.id.birthday);
		sex = this.findViewById(R.id.sex);
		phone = this.findViewById(R.id.phone);
		address = this.findViewById(R.id.address);
		mTvNickName = (TextView) findViewById(R.id.nickname_tv);
		mTvBirthday = (TextView) findViewById(R.id.birthday_tv);
		mTvSex = (TextView) findViewById(R.id.sex_tv);
		mTvPhone = (TextView) findViewById(R.id.phone_tv);
		mTvAddress = (TextView) findViewById(R.id.address_tv);
		exit = (Button) findViewById(R.id.exit);
		btnSave = (Button) findViewById(R.id.btn_save);

		back.setOnClickListener(this);
		head.setOnClickListener(this);
		nickname.setOnClickListener(this);
		birthday.setOnClickListener(this);
		sex.setOnClickListener(this);
		phone.setOnClickListener(this);
		address.setOnClickListener(this);
		exit.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	private void setData() {
		// The status re-check means the views are filled only from a loaded, successful record.
		if (userCenterResult != null && userCenterResult.status) {
			ImageLoader imageLoader = RequestQueueSingleton.getInstance(this)
					.getImageLoader();
			// With no portrait URL the view keeps its layout image; otherwise head_mo is shown
			// while loading and on error.
			if (!StringUtil.isEmptyString(userCenterResult.portrait)) {
				imageLoader
						.get(userCenterResult.portrait, ImageLoader
								.getImageListener(mImageHead,
										R.drawable.head_mo, R.drawable.head_mo));
			}
			mTvNickName.setText(userCenterResult.userName);
			// Keeps only the part before the first space, so "1990-05-07 00:00:00" shows as
			// "1990-05-07".
			if (!StringUtil.isEmptyString(userCenterResult.birtyday))
				mTvBirthday.setText(userCenterResult.birtyday.split(" ")[0]);
			mTvSex.setText(userCenterResult.gender);
			mTvPhone.setText(userCenterResult.phoneNumber);
		}
	}

	private void chooseItem() {
		String[] items = { "选择本地图片", "选择相机拍照" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(PersonInfoActivity.this);
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 opens the gallery; any other index opens the camera.
				if (which == 0) {
					intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, REQUEST_PICK_IMAGE);

				} else {
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (Tools.hasSdcard()) {
						// Without mounted storage no output file is set, and the code under
						// REQUEST_TAKE_PHOTO will not crop anything.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
					}

					startActivityForResult(intent, REQUEST_TAKE_PHOTO);
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel at any of the three steps ends the flow without an upload.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
		case REQUEST_PICK_IMAGE:
			// data.getData() is the content Uri of the picked image, handed straight to the crop.
			startPhotoZoom(data.getData());
			break;

		case REQUEST_TAKE_PHOTO:
			// Same path chooseItem passed as EXTRA_OUTPUT, so the camera's image is read back from
			// there.
			File tempFile = new File(Environment.getExternalStorageDirectory() + File.separator + IMAGE_FILE_NAME);
			if (Tools.hasSdcard()) {
				startPhotoZoom(Uri.fromFile(tempFile));
			}
			break;
		case REQUEST_CROP_IMAGE:
			if (data != null) {
				Bundle extras = data.getExtras();
				// The crop was asked for return-data, so the cropped bitmap comes back in the
				// extras under "data".
				portraitBitmap = extras.getParcelable("data");
			}
			// Runs even when data is null, in which case portraitBitmap keeps the previous picture or
			// stays null.
			uploadImage();
			mImageHead.setImageBitmap(portraitBitmap);
			break;
		}
	}

	@Override
	public RequestQueue getRequestQueue() {
		// Caches the base class's queue in the field so loading, upload and save share one queue.
		if (requestQueue == null) {
			requestQueue = super.getRequestQueue();
		}
		return requestQueue;
	}

	// 上传头像
	private void uploadImage() {
		getPDM().setMessageAndShow("正在上传头像");
		PersonRequestHelper.uploadPortrait(portraitBitmap, getRequestQueue(),
				new Response.Listener<PortraitUrlResult>() {
					@Override
					public void onResponse(PortraitUrlResult response) {
						getPDM().dismiss();
						if (response.status) {
							CommonUtil.showToast("头像修改成功");
							Logger.getLogger("PersonInfoActivity").info(
									"头像地址  -->  " + response.portraitUrl);
						} else {
							// On failure the response's portraitUrl field is shown as the message.
							CommonUtil.showToast(response.portraitUrl);
						}

					}
				}, new ErrorToastListener(this, "上传头像失败"));

	}

	/**
	 * Cuts the bitmap to an ellipse filling its bounds. Corner radii of half the width and half
	 * the height turn the rounded rectangle into that ellipse; a 320x320 bitmap gives radii 160, a
	 * circle. SRC_IN then keeps source pixels only where the ellipse was drawn, leaving the rest
	 * transparent from drawARGB(0, 0, 0, 0).
	 */
	public Bitmap toOvalBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f,
				paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Asks a crop activity for a 1:1 region scaled to 320x320 and returned inline as a bitmap; its
	 * result arrives as REQUEST_CROP_IMAGE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}

	// 修改信息
	private void changeInfo(final TextView text) {
		// Edits any text view in place: the dialog starts with its current text, and the button
		// carrying the listener copies the edited text back; nothing is sent until save.
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				this);
		dialog.setTitle("编辑信息");
		final EditText editText = new EditText(this);
		editText.setText(text.getText());
		dialog.setView(editText);
		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String str = editText.getText().toString();
				text.setText(str);
			}
		});
		dialog.setPositiveButton("取消", null);
		dialog.show();
	}

	private void setSex() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(sexOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row, so it indexes sexOptions directly.
				mTvSex.setText(sexOptions[which]);
			}
		});
		dialog.show();
	}

	private void setBrithday() {
		// Seeds the picker from the shown birthday when it parses as year-month-day, else from
		// today's date.
		Calendar calendar = Calendar.getInstance();
		// If the text is empty or has fewer than three numeric parts, the exception is swallowed
		// and the fields not yet set keep today's values.
		try {
			String[] birthdayArray = mTvBirthday.getText().toString().split("-");
			calendar.set(Calendar.YEAR, Integer.valueOf(birthdayArray[0]));
			// Calendar months are 0-based, so "1990-05-07" sets MONTH to 4.
			calendar.set(Calendar.MONTH, Integer.valueOf(birthdayArray[1]) - 1);
			calendar.set(Calendar.DAY_OF_MONTH,
					Integer.valueOf(birthdayArray[2]));
		} catch (Exception e) {
		}
		DatePickerDialog dialog = new DatePickerDialog(
				PersonInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						year_str = "" + calendar.get(Calendar.YEAR);
						// Pads to two digits: MONTH 4 gives "05" and day 7 gives "07", producing
						// "1990-05-07", the same form the parse above reads.
						if ((calendar.get(Calendar.MONTH) + 1) < 10) {
							month_str = "0" + (calendar.get(Calendar.MONTH) + 1);
						} else {
							month_str = "" + (calendar.get(Calendar.MONTH) + 1);
						}
						if ((calendar.get(Calendar.DAY_OF_MONTH) < 10)) {
							day_str = "0" + calendar.get(Calendar.DAY_OF_MONTH);
						} else {
							day_str = "" + calendar.get(Calendar.DAY_OF_MONTH);
						}
						mTvBirthday.setText(year_str + "-" + month_str + "-" + day_str);

					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// 修改个人信息
	private void changeInfo() {
		// Reads all three edited fields from the views, so the sent record matches what is shown
		// regardless of what the click handlers stored earlier.
		userCenterResult.userName = mTvNickName.getText().toString();
		userCenterResult.gender = mTvSex.getText().toString();
		userCenterResult.birtyday = mTvBirthday.getText().toString();
		getPDM().setMessageAndShow("修改信息中");

		PersonRequestHelper.modifyUserInfo(userCenterResult, getRequestQueue(),
				new Response.Listener<CommonResult>() {
					@Override
					public void onResponse(CommonResult response) {
						getPDM().dismiss();
						if (response.status) {
							CommonUtil.showToast("修改成功");
							// Hidden until the next edit makes it visible again.
							btnSave.setVisibility(View.GONE);
						} else {
							CommonUtil.showToast(response.msg);
						}

					}
				}, new ErrorToastListener(this, "个人信息修改失败"));

	}

	@Override
	public void onClick(View v) {
		// Back always works; any other view needs the loaded user record.
		if (v.getId() == R.id.back || userCenterResult != null) {
			switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.head:
				chooseItem();
				break;
			case R.id.nickname:
				changeInfo(mTvNickName);
				userCenterResult.userName = mTvNickName.getText().toString();
				btnSave.setVisibility(View.VISIBLE);
				break;
			case R.id.birthday:
				setBrithday();
				userCenterResult.birtyday = mTvBirthday.getText().toString();
				btnSave.setVisibility(View.VISIBLE);
				break;
			case R.id.sex:
				setSex();
				userCenterResult.gender = mTvSex.getText().toString();
				btnSave.setVisibility(View.VISIBLE);
				break;
			case R.id.exit:
				JHWApplication.getInstance().exitAccount();
				// 返回首页
				Intent launcherIntent = new Intent(this,MainActivity.class);
				// CLEAR_TOP removes activities above an existing MainActivity instead of stacking
				// a new one over this screen.
				launcherIntent .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(launcherIntent);
				this.finish();
				break;
			case R.id.btn_save:
				changeInfo();
				break;
			case R.id.address:
				Intent intent = new Intent(this,AddressListActivity.class);
				startActivity(intent);
				break;
			case R.id.phone:
				// The phone number is only displayed, never edited here.
				CommonUtil.showToast("手机绑定不能修改");
				break;
			}
		} else {
			CommonUtil.showToast("信息未读取，无法进行操作");
		}

	}

	@Override
	protected String getStatisTag() {
		return "个人信息";
	}

}
