package com.selterio.pojo;

/**
 * API 常量定义
 * 
 */
public interface ApiConstants {
	/*****************  订单类型 *****************/
	/** 已完成订单 */
	String TYPE_ORDER_FINISH = "Finish";
	/** 待结帐订单 */
	String TYPE_ORDER_BOOK = "Book";
	
	/*****************  优惠券类型 *****************/
	/** 全部优惠券*/
	String TYPE_COUPON_ALL = "All";
	/** 未使用的优惠券*/
	String TYPE_COUPON_UNUSED = "Unused";
	/** 已过期的优惠券*/
	String TYPE_COUPON_EXPIRED = "HasExpired";
	/** 不可用的优惠券*/
	String TYPE_COUPON_INVALID = "Invalid";
	/** 已使用的优惠券*/
	String TYPE_COUPON_USEDED = "HaveBeenUsed";
	
	/********************  充值类型 ***********************/
	/** 支付宝 */
	String TYPE_RECHARGE_ALIPAY= "Alipay";
	/** 银联 */
	String TYPE_RECHARGE_UNION = "ChinaPay";
	/** 微信 */
	String TYPE_RECHARGE_WEIXIN = "Weixin";
	
	
	/******************** ServiceTypeID *****************/
	/** 清洗 */
	String ID_HOME_CLEAR = "S0003";
	/** 拆洗 */
	String ID_REMOVE_HOME = "S0004";
	/** 家电 */
	String ID_APPLIANCES_CLEAR = "S0005";
	/** 管道 */
	String ID_PIPE_DREDGE = "S0006";

}
