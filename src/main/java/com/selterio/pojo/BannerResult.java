package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 轮播返回信息
 * 
 */
public class BannerResult extends CommonResult {
	/** 轮播数据 */
	@SerializedName("Banner")
	public List<BannerInfo> banners;
}
