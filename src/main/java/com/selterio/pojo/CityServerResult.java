/*
 * Response for a city service check, carrying the ServerTypeID the server returns.
 */
package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

/** 服务通过城市判断是否开通服务 */
public class CityServerResult extends CommonResult {
    @SerializedName("ServerTypeID")
    public String ServerTypeID;
}
