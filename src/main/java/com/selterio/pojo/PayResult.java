/*
 * Carries the server's answer to a pay request: whether third-party payment or SMS verification is
 * needed, plus the amounts, transaction numbers and payment-provider fields that go with it. Gson
 * fills every field from its JSON key, on top of the CommonResult status fields.
 */
package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * 支付请求返回结果
 * 
 */
public class PayResult extends CommonResult {

	/** 是否需要第三方支付　*/
	@SerializedName("needThirdPartPay")
	public boolean needThirdPartPay;
	/** 是否需要短信认证　*/
	@SerializedName("needMessageVerify")
	public boolean needMsgVerify;
	/** 第三方支付接口返回交易ID　*/
	@SerializedName("LocalTransationNo")
	public String transationNo;
	/** 订单总金额 */
	@SerializedName("TotalAmount")
	public BigDecimal totalAmount;
	/** 订单内容　*/
	@SerializedName("OrderContent")
	public String orderContent;
	/** 脱敏处理后的用户手机号　*/
	@SerializedName("MaskPhone")
	public String maskPhone;
	/** 第三方支付通知结果异步请求URL　*/
	@SerializedName("notifyUrl")
	public String notifyUrl;
	/** 支付描述 */
	@SerializedName("body")
	public String body;
	/** 支付主题　*/
	@SerializedName("subject")
	public String subject;
	/** 需要第三方支付的具体费用　*/
	@SerializedName("amount")
	public BigDecimal thirdPayAmount;
	/** 支付商注册用户号　*/
	@SerializedName("paymentNo")
	public String paymentNo;
	/** 支付类型　*/
	@SerializedName("paymentType")
	public String paymentType;
	/** 交易流水号 */
	@SerializedName("tn")
    public String tn;

	/**
	 * Lists each field declared in this class in declaration order. The inherited source, status,
	 * msg and totalCount are left out, and null values print as null.
	 */
	@Override
	public String toString() {
		return "PayResult [needThirdPartPay=" + needThirdPartPay
				+ ", needMsgVerify=" + needMsgVerify + ", transationNo="
				+ transationNo + ", totalAmount=" + totalAmount
				+ ", orderContent=" + orderContent + ", maskPhone=" + maskPhone
				+ ", notifyUrl=" + notifyUrl + ", body=" + body + ", subject="
				+ subject + ", thirdPayAmount=" + thirdPayAmount
				+ ", paymentNo=" + paymentNo + ", paymentType=" + paymentType
				+ ", tn=" + tn + "]";
	}

}
