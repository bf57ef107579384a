/*
 * Gson model for one carousel banner, holding its target link, title and image path.
 */
package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

public class BannerInfo {
	/** 跳转URL */
	@SerializedName("banner_url")
	public String link;
	/** 轮播标题 */
	@SerializedName("banner_name")
	public String name;
	/** 轮播IMG路径 */
	@SerializedName("banner_imgpath")
	public String path;
}
