package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 用户对预约师的评分及评价
 * 
 */
public class CommentInfo{
	/** 订单ID　*/
	@SerializedName("OrderNo")
	public String orderId;
	/** 服务人员工作水平评分　*/
	@SerializedName("ServiceRating")
	public int waiterRating;
	/** 服务态度评分　*/
	@SerializedName("ResponseRating")
	public int responseRating;
	/** 总体满意度评分　*/
	@SerializedName("OverallRating")
	public int wholeRating;
	/** 备注　*/
	@SerializedName("CommentContent")
	public String commentContent;
}
