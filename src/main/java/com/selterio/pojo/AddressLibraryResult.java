package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 省市区的具体信息
 * 
 */
public class AddressLibraryResult extends CommonResult {
	/** ID */
	@SerializedName("AddressLibraryID")
	public String AddressLibraryID;
	/** 父ID */
	@SerializedName("AddressLibraryParentID")
	public String AddressLibraryParentID;
	/** 地區名称 */
	@SerializedName("AddressName")
	public String AddressName;
	/** 等级 */
	@SerializedName("AddressLevel")
	public String AddressLevel;
	/** 待定 */
	@SerializedName("Flag")
	public String Flag;
}
