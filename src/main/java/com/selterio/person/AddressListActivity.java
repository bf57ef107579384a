/*
 * Lists the user's contact addresses in one of two modes fixed when the screen is created. In
 * choosing mode a tapped address goes back to the caller as the result. Otherwise a tap opens the
 * address editor. In both modes a long press deletes after a confirm, and each row's button makes
 * that address the default. The list is fetched again in onResume and after every successful
 * delete or default change, so the rows always come from the server and are never edited locally.
 */
package com.selterio.person;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.selterio.adapter.VBaseAdapter;
import com.selterio.application.JHWApplication;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.PersonRequestHelper;
import com.selterio.pojo.AddressInfo;
import com.selterio.pojo.AddressResult;
import com.selterio.pojo.CommonResult;
import com.mineren.jhw.R;

/**
 * 地址列表：管理联系地址；由预约页面打开时（isChooseAddress）点选一个地址返回
 */
public class AddressListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True only when the caller asked for an address to be picked; it decides what a tap does and
     * which tag getStatisTag returns.
     */
    private boolean isChoose;
    /**
     * Holds the rows of the last successful load; the click handlers read the tapped address from
     * it by position.
     */
    private AddressAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addresslist);
        // The flag is set by the caller for this one opening only.
        JHWApplication app = JHWApplication.getInstance();
        isChoose = app.isChooseAddress;
        app.isChooseAddress = false;

        ListView lvAddressList = (ListView) findViewById(R.id.lv_address_list);
        mAdapter = new AddressAdapter(this);
        // The adapter starts empty and is first filled by the load that onResume starts.
        lvAddressList.setAdapter(mAdapter);
        lvAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddressInfo info = mAdapter.getItem(position);
                // In choosing mode the screen closes at once and hands back the tapped address.
                // The caller receives it under the key "address" with RESULT_OK.
                if (isChoose) {
                    Intent data = new Intent();
                    // AddressInfo is Parcelable, which is what lets a whole address travel inside
                    // the Intent.
                    data.putExtra("address", info);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Intent intent = new Intent(AddressListActivity.this, AddAddressActivity.class);
                    // The editor gets type 1 together with the tapped address, while the add
                    // button sends type 0 and no address.
                    intent.putExtra("type", 1);
                    intent.putExtra("address", info);
                    startActivity(intent);
                }
            }
        });
        lvAddressList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteAddress(mAdapter.getItem(position));
                // Returning true consumes the long press, so the same touch does not also fire the
                // item click.
                return true;
            }
        });
        findViewById(R.id.add).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so an address added or changed in AddAddressActivity shows up.
        obtainData();
    }

    private void obtainData() {
        // The progress dialog stays up until the response listener dismisses it.
        getPDM().setMessageAndShow("正在加载地址");
        PersonRequestHelper.getUserAddress(getRequestQueue(), new Response.Listener<AddressResult>() {
            @Override
            public void onResponse(AddressResult response) {
                getPDM().dismiss();
                if (response.status) {
                    mAdapter.refresh(response.addressList);
                    // The ListView redraws only after notifyDataSetChanged, so the refreshed data
                    // shows only because of this call.
                    mAdapter.notifyDataSetChanged();
                } else {
                    CommonUtil.showToast(response.msg);
                }
            }
        }, new ErrorToastListener(this, "加载地址失败"));
    }

    /**
     * Nothing is sent until the user confirms. The negative button has no listener, so it only
     * closes the dialog.
     */
    private void deleteAddress(final AddressInfo info) {
        new AlertDialog.Builder(this)
                .setTitle("删除地址？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPDM().setMessageAndShow("正在删除地址");
                        // The server is told only the address ID; the local list is left as it is
                        // until obtainData reloads it.
                        PersonRequestHelper.deleteUserAddress(info.addressId, getRequestQueue(),
                                new Response.Listener<CommonResult>() {
                                    @Override
                                    public void onResponse(CommonResult response) {
                                        getPDM().dismiss();
                                        if (response.status) {
                                            CommonUtil.showToast("删除地址成功");
                                            // The server may have made another address the default.
                                            obtainData();
                                        } else {
                                            CommonUtil.showToast(response.msg);
                                        }
                                    }
                                }, new ErrorToastListener(AddressListActivity.this, "删除地址失败"));
                    }
                }).show();
    }

    /**
     * Runs when a row's default button is pressed. A successful change reloads the whole list, so
     * the old default row gets its button back and the new one shows its mark.
     */
    private void setDefault(AddressInfo info) {
        getPDM().setMessageAndShow("正在设置为默认地址");
        PersonRequestHelper.setDefaultAddress(info.addressId, getRequestQueue(),
                new Response.Listener<CommonResult>() {
                    @Override
                    public void onResponse(CommonResult response) {
                        getPDM().dismiss();
                        if (response.status) {
                            CommonUtil.showToast("设置默认地址成功");
                            obtainData();
                        } else {
                            CommonUtil.showToast(response.msg);
                        }
                    }
                }, new ErrorToastListener(this, "设置默认地址失败"));
    }

    @Override
    public void onClick(View v) {
        // Only the add button is registered with this listener.
        if (v.getId() == R.id.add) {
            Intent intent = new Intent(this, AddAddressActivity.class);
            // Type 0 with no address opens the editor for a new entry; once it closes, onResume
            // reloads the list.
            intent.putExtra("type", 0);
            startActivity(intent);
        }
    }

    @Override
    protected String getStatisTag() {
        // The returned tag differs by mode, so picking and managing addresses are reported apart.
        return isChoose ? "选择地址" : "地址列表";
    }

    /**
     * Turns each AddressInfo into one row with name, phone, address, and either the default mark
     * or the default button.
     */
    private class AddressAdapter extends VBaseAdapter<AddressInfo> {
        public AddressAdapter(Context context) {
            super(context);
        }

        @Override
        public View generateView(int position) {
            // The row layout is inflated without a parent; the adapter only needs the view back.
            return getLayoutInflater().inflate(R.layout.addresslistinfo, null);
        }

        @Override
        public void fillViewData(int position, View view) {
            // Declared final so the button listener below captures this row's address.
            final AddressInfo info = getItem(position);
            ((TextView) view.findViewById(R.id.name)).setText(info.contactName);
            ((TextView) view.findViewById(R.id.phone)).setText(info.contactPhone);
            ((TextView) view.findViewById(R.id.address)).setText(info.area + info.street);
            // A default address shows its mark; the others offer the button that makes them default.
            view.findViewById(R.id.isdefault).setVisibility(info.isDefault ? View.VISIBLE : View.GONE);
            View btnDefault = view.findViewById(R.id.btn_default);
            btnDefault.setVisibility(info.isDefault ? View.GONE : View.VISIBLE);
            // A new listener is set on every fill, so even a row view filled again acts on the
            // address it now shows.
            btnDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDefault(info);
                }
            });
        }
    }
}
