/*
 * Response that wraps the list of banks a user may bind, on top of the CommonResult status fields.
 */
package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 可绑定的银行列表信息
 * 
 */
public class BankListResult extends CommonResult {

	@SerializedName("BankList")
	public List<BankInfo> bankList;
}
