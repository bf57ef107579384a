/*
 * Lets the user add a new contact address or edit an existing one. onCreate requests the area list
 * for the current city without waiting for it, then reads the "type" extra; type 1 loads the
 * passed AddressInfo into the form and changes the title. Tapping the area field opens a dialog
 * built from the fetched area names. Tapping the address field opens GetAddressActivity, which
 * returns street text and optional coordinates. Save validates the form into addressInfo through
 * setInfo, sends an add or modify request with a progress dialog, and finishes on success.
 */
package com.selterio.person;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.selterio.activity.GetAddressActivity;
import com.selterio.application.JHWApplication;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.data.StringUtil;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.CityRequesHelper;
import com.selterio.net.NetHelpers;
import com.selterio.net.PersonRequestHelper;
import com.selterio.pojo.AddressInfo;
import com.selterio.pojo.CityAreaInfo;
import com.selterio.pojo.CityAreaResult;
import com.selterio.pojo.CommonResult;
import com.selterio.volleytest.RequestQueueSingleton;
import com.mineren.jhw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 类描述： 添加地址信息<br/>
 */
public class AddAddressActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView address;
    private EditText name;
    private EditText phone;
    private TextView quyu;
    private CheckBox isdefault;
    private Button save;
    private ImageView back;
    private TextView title;
    private EditText remark;
    /**
     * This stays null until the area-list response arrives, and it is rebuilt from each successful
     * response.
     */
    String[] areaNames;
    /**
     * Holds the index of the area picked most recently in the dialog.
     */
    int CityAreaNum;
    /**
     * In edit mode this comes from the intent; in add mode addAddress replaces it with a new
     * object on every save tap.
     */
    AddressInfo addressInfo;
    /**
     * The list is replaced only when the response contains at least one area.
     */
    private ArrayList<CityAreaInfo> cityAreaInfo;
    RequestQueue requestQueue;
    /**
     * 0 means add. On save, any other value takes the modify path, but only 1 loads the passed
     * address and changes the title.
     */
    int type = 0;
    /**
     * These are boxed so that null can mean "no coordinate"; they are copied into addressInfo by
     * setInfo.
     */
    private Double latitude, longitude;
    public final static int REQUEST_SELECT_ADDRESS = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the address text and the coordinates unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_ADDRESS:
                    address.setText(data.getStringExtra("address"));
                    latitude = data.getDoubleExtra("latitude", 0);
                    // getDoubleExtra defaults to 0, so a missing extra and a real 0.0 both end up
                    // as null.
                    if (latitude == 0) {
                        latitude = null;
                    }

                    longitude = data.getDoubleExtra("longitude", 0);
                    if (longitude == 0) {
                        longitude = null;
                    }
                    break;

                default:
                    break;
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addaddress);
        getCity();
        // getType calls findViews, so title is only non-null after this call; the title check
        // below depends on this order.
        getType();
        if (type == 1) {
            title.setText("修改联系人");
        }

    }

    private void getCity() {
        String CityId = NetHelpers.getAddressLibraryID();
        // This fallback id is used when no city id has been stored.
        if (CityId == null) {
            CityId = "350200";
        }
        // The error listener is null, so a failed request changes nothing and areaNames keeps its
        // previous value.
        CityRequesHelper.cityArea(CityId,
                RequestQueueSingleton.getInstance(JHWApplication.getInstance()).getRequestQueue(),
                new Response.Listener<CityAreaResult>() {
                    @Override
                    public void onResponse(CityAreaResult response) {
                        if (response.status) {
                            // An empty list still rebuilds areaNames, as a zero-length array,
                            // while cityAreaInfo keeps its old value.
                            if (response.pcasList.size() > 0) {
                                cityAreaInfo = response.pcasList;
                            }
                            List<String> list = new ArrayList<String>();
                            for (int i = 0; i < response.pcasList.size(); i++) {
                                list.add(response.pcasList.get(i).addressName);
                            }
                            areaNames = list.toArray(new String[response.pcasList.size()]);
                        }
                    }
                },
                null
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result code 2 and finishes, and the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(2);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This requires findViews to have run and addressInfo to be non-null; only getType calls it,
     * and only in edit mode.
     */
    private void getInfo() {
        name.setText(addressInfo.contactName);
        phone.setText(addressInfo.contactPhone);
        quyu.setText(addressInfo.area);
        address.setText(addressInfo.street);
        remark.setText(addressInfo.alias);
        isdefault.setChecked(addressInfo.isDefault);
    }

    /**
     * The checks run in order: name, phone not empty, phone length exactly 11 characters, area,
     * street. The first failure sets an error, moves focus to that field and returns false. Fields
     * are written into addressInfo as they pass, so a failure leaves it partly updated. For
     * example, "1380000000" (10 characters) is rejected.
     */
    private boolean setInfo() {
        boolean ok = false;
        addressInfo.contactName = name.getText().toString();
        if (StringUtil.isEmptyString(addressInfo.contactName)) {
            name.setError(StringUtil.getError("请输入联系人"));
            name.requestFocus();
        } else {
            addressInfo.contactPhone = phone.getText().toString();
            if (StringUtil.isEmptyString(addressInfo.contactPhone)) {
                phone.setError(StringUtil.getError("请输入联系号码"));
                phone.requestFocus();
            } else if (phone.getText().toString().length() != 11) {
                phone.setError(StringUtil.getError("输入的手机号码必须为11位"));
                phone.requestFocus();
            } else {
                addressInfo.area = quyu.getText().toString();
                if (StringUtil.isEmptyString(addressInfo.area)) {
                    quyu.setError("请选择区");
                    quyu.requestFocus();
                } else {
                    addressInfo.street = address.getText().toString();
                    if (StringUtil.isEmptyString(addressInfo.street)) {
                        address.setError(StringUtil.getError("请输入街道地址"));
                        address.requestFocus();
                    } else {
                        addressInfo.isDefault = isdefault.isChecked();
                        addressInfo.latitude = latitude;
                        addressInfo.longitude = longitude;
                        addressInfo.alias = remark.getText().toString();
                        // The city falls back to "厦门市" and the province id to a fixed default when
                        // NetHelpers has nothing stored; province is always sent as an empty
                        // string.
                        if (NetHelpers.getAddressName() != null) {
                            addressInfo.city = NetHelpers.getAddressName();
                        } else {
                            addressInfo.city = "厦门市";
                        }
                        addressInfo.province = "";
                        if (NetHelpers.getAddressLibraryParentID() != null) {
                            addressInfo.provinceID = NetHelpers.getAddressLibraryParentID();
                        } else {
                            addressInfo.provinceID = "350000";
                        }
                        ok = true;
                    }
                }
            }
        }
        return ok;
    }

    private void getType() {
        // getExtras() must not be null here, or this throws. A missing "type" key returns 0, which
        // means add mode.
        type = this.getIntent().getExtras().getInt("type");
        findViews();
        if (type == 1) {
            // The edited address arrives as a Parcelable under the key "address".
            addressInfo = this.getIntent().getParcelableExtra("address");
            getInfo();
        }
    }

    private void changeAddress() {
        requestQueue = getRequestQueue();
        // This sends the same addressInfo object that getInfo loaded, now overwritten with the
        // form values.
        if (setInfo()) {
            getPDM().setMessageAndShow("修改地址信息");
            PersonRequestHelper.modifyUserAddress
                    (
                            addressInfo,
                            requestQueue,
                            new Response.Listener<CommonResult>() {
                                @Override
                                public void onResponse(CommonResult response) {
                                    // The progress dialog is dismissed before the status check, so
                                    // it closes on both outcomes of a server reply.
                                    getPDM().dismiss();
                                    if (response.status) {
                                        CommonUtil.showToast("修改地址信息成功");
                                        finish();
                                    } else {
                                        CommonUtil.showToast(response.msg);
                                    }

                                }
                            },
                            new ErrorToastListener(this, "修改地址失败")
                    );
        }
    }

    private void addAddress() {
        requestQueue = getRequestQueue();
        // A new object is created on every tap, so fields left over from a failed validation do
        // not carry into the next attempt.
        addressInfo = new AddressInfo();
        if (setInfo()) {
            getPDM().setMessageAndShow("正在添加地址");
            PersonRequestHelper.addUserAddress
                    (
                            addressInfo,
                            requestQueue,
                            new Response.Listener<CommonResult>() {
                                @Override
                                public void onResponse(CommonResult response) {
                                    getPDM().dismiss();
                                    if (response.status) {
                                        CommonUtil.showToast("添加成功");
                                        finish();
                                    } else {
                                        CommonUtil.showToast(response.msg);
                                    }

                                }
                            },
                            new ErrorToastListener(this, "添加地址失败")
                    );
        }


    }

    private void getArea(final TextView text) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The dialog items come from areaNames as it is at the moment of the tap.
        dialog.setItems(areaNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen name goes into the area field, and setInfo later reads it from there.
                text.setText(areaNames[which]);
                CityAreaNum = which;
            }
        });
        dialog.show();
    }

    private void findViews() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        quyu = (TextView) findViewById(R.id.quyu);
        address = (TextView) findViewById(R.id.address);
        remark = (EditText) findViewById(R.id.remark);
        isdefault = (CheckBox) findViewById(R.id.isdefault);
        save = (Button) findViewById(R.id.save);
        // Only save, area and address get click listeners; onClick dispatches on their view ids.
        save.setOnClickListener(this);
        quyu.setOnClickListener(this);
        address.setOnClickListener(this);
    }

    /**
     * 设置默认地址
     */
    private void setDefault() {
        getPDM().setMessageAndShow("正在设置为默认地址");
        requestQueue = getRequestQueue();
        // The request uses addressInfo.addressId, so addressInfo must already be set.
        PersonRequestHelper.setDefaultAddress
                (
                        addressInfo.addressId,
                        requestQueue,
                        new Response.Listener<CommonResult>() {
                            @Override
                            public void onResponse(CommonResult response) {
                                getPDM().dismiss();
                                if (response.status) {
                                    CommonUtil.showToast("设置默认地址成功");
                                }

                            }
                        },
                        new ErrorToastListener(this, "设置默认地址失败")
                );
    }

    private void selectAddress() {
        Intent intent = new Intent(this, GetAddressActivity.class);
        // The current street text is passed to the picker under "extraText".
        intent.putExtra("extraText", address.getText().toString());
        startActivityForResult(intent, REQUEST_SELECT_ADDRESS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quyu:
                getArea(quyu);
                break;
            case R.id.address:
                selectAddress();
                break;
            case R.id.save:
                // type decides between the add request and the modify request.
                if (type == 0) {
                    addAddress();
                } else {
                    changeAddress();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected String getStatisTag() {
        // The statistics tag follows type; any value other than 1 reports the add label.
        return type == 1 ? "修改联系地址" : "添加联系地址";
    }
}
