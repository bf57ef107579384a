package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 用户的银行卡列表
 * 
 */
public class BankCardResult extends CommonResult {
	/** 　银行卡列表　*/
	@SerializedName("PersonalBank")
	public ArrayList<BankCardInfo> cardList;
}
