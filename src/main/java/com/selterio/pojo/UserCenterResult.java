/*
 * The user-center profile response, adding the user's identity, account amount, contact and
 * head-image fields to the common result fields.
 */
package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class UserCenterResult extends CommonResult {    
	@SerializedName("UserID")
	public String userID;
    
	@SerializedName("RealName")
    public String realName;

    @SerializedName("UserName")
    public String userName;
    
    @SerializedName("Gender")
    public String gender;
    
    /**
     * BigDecimal keeps the account amount exact, with no binary floating-point rounding.
     */
    @SerializedName("AccountAmount")
    public BigDecimal balance;
    
    /**
     * Filled from the BindingCarNum key; as an int it stays 0 when the key is missing.
     */
    @SerializedName("BindingCarNum")
    public int coupon;
    
    /**
     * Kept as the raw string the server sends; no date parsing happens here.
     */
    @SerializedName("Birthday")
    public String birtyday;
    
    @SerializedName("CellPhone")
    public String phoneNumber;
    
    @SerializedName("HeadImagePath")
    public String portrait;
    
}
