/*
 * Lets a signed-in user book one unit of the service described by the "serverInfo" intent extra,
 * by collecting an address, a contact phone, a service time and a remark. onCreate binds the views
 * and shows the service price, fetching the city's service list first when the passed price is
 * missing. onResume reloads the user's addresses every time. onClick handles picking an address
 * (AddressListActivity, request 1), picking a time and the toggle for the details panel. The ok
 * button runs its checks, builds a CommitOrderInfo and passes it to BaseCommitOrder. The
 * serverInfo and addressInfo fields are shared by these paths and read by getCommitOrderInfo.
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
import com.selterio.person.AddAddressActivity;
import com.selterio.person.AddressListActivity;
import com.selterio.pojo.AddressInfo;
import com.selterio.pojo.AddressResult;
import com.selterio.pojo.ApiConstants;
import com.selterio.pojo.CommitOrderInfo;
import com.selterio.pojo.ServerInfo;
import com.selterio.pojo.ServerTypeResult;
import com.mineren.jhw.R;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Iterator;

public class PlumbItemActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout more;
    private ImageView back;
    private TextView title;
    private TextView address;
    private TextView time;
    private EditText phone;
    private EditText remark;
    private Button ok;
    private TextView price;
    private TextView servertext;

    private ImageView chooseAddress;

    /**
     * Read from the intent in findViews; setData may replace it with the matching server-side
     * entry, which getCommitOrderInfo then reads.
     */
    ServerInfo serverInfo;
    /**
     * Null until an address is loaded or chosen; while null, the ok button will not submit and
     * fillLoginPhone may fill the phone field.
     */
    AddressInfo addressInfo;
    private LinearLayout servicelayout;
    /**
     * True while servicelayout is hidden; flipped by the more row.
     */
    boolean detailsCollapsed = true;
    private ImageView formore;

    private TextView notice;
    String serverType;

    TextView TvCityName;

    /**
     * findViews must run before setData, because setData reads serverInfo and writes to views that
     * findViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plumbitem);
        findViews();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Addresses are refetched on every resume, so an address created on another screen is
        // picked up on return.
        init();
    }

    /**
     * Keeps an address already held: the first list entry is taken only when addressInfo is null,
     * while a null or empty list clears addressInfo and resets both fields. getPDM() is shown with
     * a message and dismissed when the reply arrives.
     */
    private void init() {
        if (checkLoginState(false)) {
            getPDM().setMessageAndShow("正在获取地址信息");
            PersonRequestHelper.getUserAddress(getRequestQueue(), new Response.Listener<AddressResult>() {

                @Override
                public void onResponse(AddressResult response) {
                    getPDM().dismiss();
                    // Example: with two saved addresses and nothing chosen, entry 0 fills the
                    // address and phone; if the user already picked entry 1, this reply leaves it
                    // in place.
                    if (response.addressList != null && response.addressList.size() > 0 && addressInfo == null) {
                        addressInfo = response.addressList.get(0);
                        address.setText(addressInfo.area + addressInfo.street);
                        phone.setText(addressInfo.contactPhone);
                    } else if (response.addressList == null || response.addressList.size() == 0) {

                        // The empty case also drops an earlier choice; fillLoginPhone then
                        // replaces the placeholder phone text when a login phone exists.
                        addressInfo = null;
                        address.setText("请选择服务地点");
                        phone.setText("您还未选择联系人");
                        fillLoginPhone();
                    }
                }

            }, new ErrorToastListener(this, "地址信息获取失败"));
        }
    }

    /**
     * The button set with setNegativeButton opens AddAddressActivity with type 0 under request
     * code 2; a non-cancelled result from it finishes this screen in onActivityResult.
     */
    private void isCreateAddress() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("您还没有创建联系人地址");
        dialog.setMessage("是否创建联系人地址");
        dialog.setNegativeButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PlumbItemActivity.this, AddAddressActivity.class);
                intent.putExtra("type", 0);
                startActivityForResult(intent, 2);
            }
        });
        dialog.setPositiveButton("否", null);

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 returns the chosen AddressInfo in the "address" extra; any other non-cancelled
        // request, such as 2, ends the activity. A cancelled result reloads addresses through
        // init.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 1) {
                // data is read with no null check, so a non-cancelled return from the address list
                // has to carry the extra.
                addressInfo = data.getParcelableExtra("address");

                address.setText(addressInfo.area + addressInfo.street);
                phone.setText(addressInfo.contactPhone);

            } else {
                finish();
            }
        } else {
            init();
        }
    }

    /**
     * Besides binding views, shows the city name from NetHelpers with a fixed fallback, reads
     * serverInfo and wires the click and hint handlers; it runs once, from onCreate.
     */
    private void findViews() {

        TvCityName = (TextView) findViewById(R.id.head1);
        String CityName = NetHelpers.getAddressName();
        if (CityName != null) {
            TvCityName.setText(CityName);
        } else {
            TvCityName.setText("厦门市");
        }
        // serverInfo must be present in the intent; setData reads it without a null check.
        serverInfo = getIntent().getParcelableExtra("serverInfo");
        more = (RelativeLayout) findViewById(R.id.more);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        address = (TextView) findViewById(R.id.address);
        time = (TextView) findViewById(R.id.time);
        phone = (EditText) findViewById(R.id.phone);
        remark = (EditText) findViewById(R.id.remark);
        ok = (Button) findViewById(R.id.ok);
        price = (TextView) findViewById(R.id.price);
        servertext = (TextView) findViewById(R.id.servertext);
        chooseAddress = (ImageView) findViewById(R.id.chooseAddress);
        servicelayout = (LinearLayout) findViewById(R.id.servicelayout);
        formore = (ImageView) findViewById(R.id.formore);
        notice = (TextView) findViewById(R.id.notice);

        more.setOnClickListener(this);
        ok.setOnClickListener(this);
        time.setOnClickListener(this);
        back.setOnClickListener(this);
        address.setOnClickListener(this);
        chooseAddress.setOnClickListener(this);

        // Hides the hint while the field has focus by parking it in the view tag, then restores it
        // from the tag on focus loss.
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

        // Runs before any address has loaded, so the login phone shows until init's reply supplies
        // an address phone.
        fillLoginPhone();

        // Same hint parking as the remark field.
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
     * Shows the passed values directly when the price is positive. Otherwise it fetches the
     * service list for the current city, or a fixed city id, and takes the entry with the same
     * serverTypeId.
     */
    private void setData() {
        title.setText(serverInfo.serverTypeName);
        // intValue truncates, so a price such as 0.5 also counts as non-positive and triggers the
        // fetch.
        if (serverInfo.price == null || serverInfo.price.intValue() <= 0) {
            String CityId = NetHelpers.getAddressLibraryID();
            if (CityId == null) {
                CityId = "350200";
            }
            getPDM().setMessageAndShow("获取服务信息");
            ServerRequestHelper.getServerType(CityId, ApiConstants.ID_PIPE_DREDGE, getRequestQueue(), new Response.Listener<ServerTypeResult>() {

                @Override
                public void onResponse(ServerTypeResult response) {
                    getPDM().dismiss();
                    if (response.status) {
                        // Only the first matching entry is used; if none matches, serverInfo keeps
                        // its original values and the price view keeps its layout text.
                        for (ServerInfo serverInfo0 : response.serverList) {
                            if (StringUtil.isEqualsString(serverInfo0.serverTypeId, serverInfo.serverTypeId)) {
                                serverInfo = serverInfo0;
                                // getCommitOrderInfo later parses this text back into a
                                // BigDecimal; a price of 80 is shown as 80.0.
                                price.setText(serverInfo.price.doubleValue() + "");
                                notice.setText(serverInfo.notice);
                                servertext.setText(serverInfo.discription);
                                return;
                            }
                        }

                    } else {
                        CommonUtil.showToast("信息获取失败");
                    }
                }
            }, new ErrorToastListener(this, "信息获取失败"));
        } else {
            price.setText(serverInfo.price.doubleValue() + "");
            notice.setText(serverInfo.notice);
            servertext.setText(serverInfo.discription);
        }

    }

    /**
     * Writes the login phone only when one exists and no address is held, so this never overwrites
     * an address's contact phone.
     */
    private void fillLoginPhone() {
        if (!StringUtil.isEmptyString(LoginActivity.getLoginPhone())) {
            if (addressInfo == null) {
                phone.setText(LoginActivity.getLoginPhone());
            }
        }
    }

    /**
     * Builds a one-unit order from what the screen shows. It needs a non-null addressInfo and a
     * numeric price text, which the ok branch of onClick checks for before calling it. The service
     * type id is sent both as the order type and as the single selected option 0.
     */
    private CommitOrderInfo getCommitOrderInfo() {
        CommitOrderInfo commitOrderInfo = new CommitOrderInfo();
        commitOrderInfo.serverTypeId = serverInfo.serverTypeId;
        commitOrderInfo.price = new BigDecimal(price.getText().toString());
        commitOrderInfo.serverTime = time.getText().toString();
        commitOrderInfo.memo = remark.getText().toString();
        commitOrderInfo.contactPhone = phone.getText().toString();
        commitOrderInfo.addressId = addressInfo.addressId;
        commitOrderInfo.area = addressInfo.area;
        commitOrderInfo.quantity = 1;

        commitOrderInfo.serverTypeOptionID0 = serverInfo.serverTypeId;
        commitOrderInfo.selected0 = true;
        commitOrderInfo.quantity0 = 1;
        return commitOrderInfo;
    }

    @Override
    public void onClick(View v) {
        // The address text and the chooseAddress icon behave the same. After a login check, each
        // sets the application's isChooseAddress flag and opens AddressListActivity under request
        // code 1.
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.address:
            if (!checkLoginState(true)) {
                return;
            }
            Intent intent1 = new Intent(this, AddressListActivity.class);
            JHWApplication.getInstance().isChooseAddress = true;
            startActivityForResult(intent1, 1);
            break;
        case R.id.ok:
            // Checks run in order: network, price present, login, address, time. The first one
            // that fails shows its message and stops, and the order is built only when all pass.
            if (!CommonUtil.isConnect()) {
                CommonUtil.showToast(R.string.current_no_network);
                return;
            }
            if (serverInfo.price == null) {
                CommonUtil.showToast(R.string.data_error_rein);
                return;
            }
            if (!checkLoginState(true)) {
                return;
            }
            if (addressInfo == null) {
                isCreateAddress(this);
                return;
            }
            // The time view keeps its prompt text until onTimeSelected writes a date, so a match
            // with the prompt means no time was chosen.
            if (time.getText().toString().equals("请选择服务时间")) {
                CommonUtil.showToast("请选择服务时间");
                return;
            }
            BaseCommitOrder(getCommitOrderInfo(), this);
            break;
        case R.id.chooseAddress:
            if (!checkLoginState(true)) {
                return;
            }
            Intent intent = new Intent(this, AddressListActivity.class);
            JHWApplication.getInstance().isChooseAddress = true;
            startActivityForResult(intent, 1);
            break;
        case R.id.time:
            // Times earlier than one hour from now are refused: at 14:30, 15:00 is rejected and
            // 15:30 is accepted, since a time exactly one hour ahead is not before oneHourLater.
            CommonUtil.setTime(this, 7, 20, new SelectTimeWindow.OnTimeSelected() {

                @Override
                public void onTimeSelected(Calendar calendar) {
                    Calendar oneHourLater = Calendar.getInstance();
                    oneHourLater.add(Calendar.HOUR_OF_DAY, 1);
                    if (calendar.before(oneHourLater)) {
                        CommonUtil.showToast(R.string.please_select_one_hour_later);
                    } else {
                        time.setText(CommonUtil.formatDate(calendar));
                    }
                }
            });
            break;
        case R.id.more:
            // Shows or hides servicelayout and swaps the arrow icon to match.
            if (detailsCollapsed) {
                servicelayout.setVisibility(View.VISIBLE);
                formore.setImageResource(R.drawable.ic_up);
                detailsCollapsed = false;
            } else {
                servicelayout.setVisibility(View.GONE);
                formore.setImageResource(R.drawable.ic_down);
                detailsCollapsed = true;
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected String getStatisTag() {
        // The statistics tag is the service name that setData put in the title.
        return title.getText().toString();
    }
}
