/*
 * Plain Gson model for one bindable bank, listed inside BankListResult's bankList.
 */
package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

public class BankInfo {
	/** 银行名称 */
	@SerializedName("bank_name")
	public String bankName;
	/** 银行ICON */
	@SerializedName("bank_logo")
	public String bankLogo;
	/** 银行类型 */
	@SerializedName("bank_type")
	public String bankType;
}
