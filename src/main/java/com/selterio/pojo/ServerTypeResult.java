/*
 * The service-type response: the common result fields plus the ServerTypeOption list.
 */
package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServerTypeResult extends CommonResult {
	@SerializedName("ServerTypeOption")
	public ArrayList<ServerInfo> serverList;
}
