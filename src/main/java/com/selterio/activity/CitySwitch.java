/*
 * Lists the cities the server reports as open and, when one is tapped, stores it and returns its
 * name. getCities fills both the cities field and the adapter's name list from the same response
 * and in the same order, so a tapped position indexes cities directly. selectCity writes the
 * choice through NetHelpers and hands the name back in the result intent.
 */
package com.selterio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.CityRequesHelper;
import com.selterio.net.NetHelpers;
import com.selterio.pojo.OpeningCity;
import com.selterio.pojo.OpeningCityResult;
import com.mineren.jhw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换城市：列出已开通的城市，选中后保存并返回城市名
 */
public class CitySwitch extends BaseActivity {

    private ListView listCity;
    private List<OpeningCity> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_switch);
        listCity = (ListView) findViewById(R.id.list_city);
        listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after a successful response has set cities, so cities is filled
                // whenever a row can be tapped.
                selectCity(cities.get(position));
            }
        });
        getCities();
    }

    private void getCities() {
        getPDM().setMessageAndShow(R.string.opening_citylist);
        CityRequesHelper.openingCity(getRequestQueue(), new Response.Listener<OpeningCityResult>() {
            @Override
            public void onResponse(OpeningCityResult response) {
                // The progress dialog closes whichever status comes back; the error listener is
                // given this activity so it can close the dialog on a failed request.
                getPDM().dismiss();
                if (response.status) {
                    cities = response.oppenCityList;
                    List<String> names = new ArrayList<String>();
                    for (OpeningCity city : cities) {
                        names.add(city.addressName);
                    }
                    listCity.setAdapter(new ArrayAdapter<String>(CitySwitch.this,
                            R.layout.item_opencity, R.id.tv_city, names));
                } else {
                    CommonUtil.showToast(response.msg);
                }
            }
        }, new ErrorToastListener(this, getString(R.string.opening_citylist_failure)));
    }

    // The city is saved here, because MainFragment re-reads the city id after this screen returns.
    private void selectCity(OpeningCity city) {
        NetHelpers.putAddressName(city.addressName);
        NetHelpers.putAddressLibraryID(city.addressLibraryID);
        NetHelpers.putAddressLibraryParentID(city.addressLibraryParentID);
        Intent data = new Intent();
        // Callers read the chosen name from the cityname extra.
        data.putExtra("cityname", city.addressName);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected String getStatisTag() {
        return "切换城市";
    }
}
