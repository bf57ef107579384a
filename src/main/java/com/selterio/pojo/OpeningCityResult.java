package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 已开通城市列表
 * 
 */
public class OpeningCityResult extends CommonResult {
    /** 开通的城市列表 */
    @SerializedName("OppenCityList")
    public ArrayList<OpeningCity> oppenCityList;
}
