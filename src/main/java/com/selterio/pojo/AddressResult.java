package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 用户的地址列表信息
 * 
 */
public class AddressResult extends CommonResult {
	/** 地址列表　*/
	@SerializedName("AddressList")
	public ArrayList<AddressInfo> addressList;
}
