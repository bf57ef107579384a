/*
 * One stock time slot with its name, begin and end strings, and the remaining count.
 */
package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

public class StockTimeInfo {
	@SerializedName("StockTimesName")
	public String name;
	@SerializedName("BeginTime")
	public String begin;
	@SerializedName("EndTime")
	public String end;
	/**
	 * An int, so it stays 0 when the StockOverCount key is absent.
	 */
	@SerializedName("StockOverCount")
	public int count;
}
