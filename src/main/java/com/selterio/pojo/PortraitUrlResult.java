package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 用户的头像地址
 * 
 */
public class PortraitUrlResult extends CommonResult {
	/** 用户的头像地址 */
	@SerializedName("HeadImagePath")
	public String portraitUrl;
}
