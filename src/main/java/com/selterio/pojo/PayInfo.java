package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * 支付订单
 * 
 */
public class PayInfo{
	/** 订单ID　*/
	@SerializedName("OrderNo")
	public String orderId;
	/** 用户帐户需支付费用　*/
	@SerializedName("UserAccountAmount")
	public BigDecimal useAccountAmount;
	/** 是否使用帐户支付　*/
	@SerializedName("IsPayByAccount")
	public boolean isPayByAccount;
	/** 优惠卷ID字符串　*/
	@SerializedName("CouponIdList")
	public String couponIdStr;
	/** 总金额　*/
	@SerializedName("TotalAmount")
	public BigDecimal totalAmount;
	/** 第三方接入金额　*/
	@SerializedName("ThirdPartPaymentAmount")
	public BigDecimal thridPartPayAmount;
	/** 第三方接入类型　*/
	@SerializedName("ThirdPartPaymentType")
	public String thridPartType;
}
