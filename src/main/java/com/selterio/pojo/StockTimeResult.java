/*
 * The stock response: two lists that share the same element type, read from the StockTimes and
 * Stock keys.
 */
package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StockTimeResult extends CommonResult {
	@SerializedName("StockTimes")
	public ArrayList<StockTimeInfo> stockTimes;
	@SerializedName("Stock")
	public ArrayList<StockTimeInfo> stocks;
}
