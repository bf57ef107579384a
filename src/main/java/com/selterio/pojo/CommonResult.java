package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 公共返回结果(所有的结果都继承自此类)
 * 
 */
public class CommonResult {
    /** 服务商ID */
    public String source;
    /** 状态 */
    public Boolean status;
    /** 信息 */
    public String msg;
    /** 总条数 */
    @SerializedName("totalcount")
    public int totalCount;
}
