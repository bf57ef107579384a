package com.selterio.pojo;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/**
 * 用户下单
 * 
 */
public class CommitOrderInfo {
    /** 服务类型ID　*/
    @SerializedName("ServerTypeOptionID")
    public String serverTypeId;
    /** 地址信息　*/
    @SerializedName("AddressID")
    public String addressId;
    /** 联系电话　*/
    @SerializedName("ContactPhone")
    public String contactPhone;
    /** 起搬地地址　*/
    @SerializedName("FromArea")
    public String fromArea;
    /** 起搬地街道　*/
    @SerializedName("FromStreet")
    public String fromStreet;
    /** 到达地地址　*/
    @SerializedName("ToArea")
    public String toArea;
    /** 到达地街道　*/
    @SerializedName("ToStreet")
    public String toStreet;
    /** 描述　*/
    @SerializedName("Memo")
    public String memo;
    /** 数量　*/
    @SerializedName("Quantity")
    public Integer quantity;
    /** 服务时间　*/
    @SerializedName("ServiceDate")
    public String serverTime;
    /** 对应明细　*/
    @SerializedName("OrderItems")
    public List<OrderInfo> orderItems;
    /** 区　*/
    @SerializedName("Area")
    public String area;
    /** 费用　*/
    @SerializedName("Price")
    public BigDecimal price;
    // 为了发给httpapi，把以下值转换为
    // &OrderItems[0].Quantity=2&OrderItems[0].Selected=true&OrderItems[0].ServerTypeOptionID=100
    // &OrderItems[1].Quantity=2&OrderItems[1].Selected=true&OrderItems[1].ServerTypeOptionID=101
    /** 明细(数量)　*/
    @SerializedName("OrderItems[0].Quantity")
    public Integer quantity0;
    /** 明细(选择)　*/
    @SerializedName("OrderItems[0].Selected")
    public Boolean selected0;
    /** 明细(服务类型ID)　*/
    @SerializedName("OrderItems[0].ServerTypeOptionID")
    public String serverTypeOptionID0;
    /** 明细(数量)　*/
    @SerializedName("OrderItems[1].Quantity")
    public Integer quantity1;
    /** 明细(选择)　*/
    @SerializedName("OrderItems[1].Selected")
    public Boolean selected1;
    /** 明细(服务类型ID)　*/
    @SerializedName("OrderItems[1].ServerTypeOptionID")
    public String serverTypeOptionID1;
}
