package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 用户优惠券列表信息
 * 
 */
public class CouponResult extends CommonResult {
	/** 优惠券列表 */
	@SerializedName("KimsVolume")
	public ArrayList<CouponInfo> coupons;
}
