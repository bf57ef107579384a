package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 保存订单结果
 * 
 */
public class OrderIdResult extends CommonResult {
	/**订单ID　*/
	@SerializedName("OrderNo")
	public String orderId;
}
