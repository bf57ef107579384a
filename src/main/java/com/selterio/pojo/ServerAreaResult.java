/*
 * The service-area list response, adding the ServerArea array to the common result fields.
 */
package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 即时服务区域返回结果
 */
public class ServerAreaResult extends CommonResult {
	@SerializedName("ServerArea")
	public ArrayList<ServerAreaInfo> ServerArea;
}
