package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * 用户的帐户余额信息
 *
 */
public class AccountAmountResult extends CommonResult {
	/** 用户的可用金额 */
	@SerializedName("Amount")
	public BigDecimal amount;
	/** 用户预计充值金额(抵用金) */
	@SerializedName("FrozenAmount")
	public BigDecimal frozenAmount;
}
