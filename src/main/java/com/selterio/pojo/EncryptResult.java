package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 密码加密后的返回结果
 * 
 */
public class EncryptResult extends CommonResult {
    /** 加密后的密码 */
    @SerializedName("Md5PassWord")
    public String pwd;
}
