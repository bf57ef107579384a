package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 用户的订单列表信息
 * 
 */
public class OrderResult extends CommonResult {
	/** 订单列表　*/
	@SerializedName("OrderList")
	public ArrayList<OrderInfo> orders;
}
