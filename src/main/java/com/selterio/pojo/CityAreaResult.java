package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 省市区列表的返回结果
 * 
 */
public class CityAreaResult extends CommonResult {
	/** 省市区列表 */
	@SerializedName("PCASList")
	public ArrayList<CityAreaInfo> pcasList;
}
