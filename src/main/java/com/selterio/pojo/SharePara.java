/*
 * The server's share parameters; ShareFragment checks status and msg, then copies these three
 * strings.
 */
package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

public class SharePara extends CommonResult {
	@SerializedName("share_url")
	public String share_url;
	@SerializedName("share_title")
	public String share_title;
	@SerializedName("share_content")
	public String share_content;
}
