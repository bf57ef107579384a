/*
 * Models one user order. Gson fills it from the order list JSON, and the same type also serves as
 * an item in CommitOrderInfo's orderItems. Because it extends CommonResult, it also carries
 * source, status, msg and totalCount. It is Parcelable: writeToParcel and the Parcel constructor
 * move 25 of its own fields in one fixed order, and any field left out of that order is not
 * carried across.
 */
package com.selterio.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * 用户订单信息
 * 
 */
public class OrderInfo extends CommonResult implements Parcelable {
    /** 订单ID　*/
    @SerializedName("OrderNo")
    public String orderId;
    /** 费用　*/
    @SerializedName("OrderAmount")
    public BigDecimal amount;
    /** 订单状态　*/
    @SerializedName("OrderStatusID")
    public String orderStatus;
    /** 订单状态中文　*/
    @SerializedName("OrderStatusDefCN")
    public String orderStatusNameCN;
    /** 内容　*/
    @SerializedName("OrderContent")
    public String content;
    /** 服务时间　*/
    @SerializedName("ServiceDate")
    public String serverTime;
    /** 预约师　*/
    @SerializedName("ServerName")
    public String waiter;
    /** 预约师手机　*/
    @SerializedName("ServerCellPhone")
    public String waiterPhone;
    /** 起搬地地区　*/
    @SerializedName("FromArea")
    public String fromArea;
    /** 街道　*/
    @SerializedName("FromStreet")
    public String fromStreet;
    /** 到达地区　*/
    @SerializedName("ToArea")
    public String toArea;
    /** 街道　*/
    @SerializedName("ToStreet")
    public String toStreet;
    /** 省　*/
    @SerializedName("Privince")
    public String province;
    /** 市　*/
    @SerializedName("City")
    public String city;
    /** 区　*/
    @SerializedName("Area")
    public String area;
    /** 街道　*/
    @SerializedName("Street")
    public String street;
    /** 联系电话　*/
    @SerializedName("ContactPhone")
    public String contactPhone;
    /** 联系人姓名　*/
    @SerializedName("ContactName")
    public String contactName;
    /** 下单时间　*/
    @SerializedName("CreateDate")
    public String orderTime;
    /** 说明　*/
    @SerializedName("Memo")
    public String memo;
    /** 数量　*/
    @SerializedName("Quantity")
    public int quantity;
    /** 抵用金金额　*/
    @SerializedName("KvAmount")
    public BigDecimal couponAmount;
    /** 实际消费金额　*/
    @SerializedName("UserAccountAmount")
    public BigDecimal realAmount;
    /** 是否评论　*/
    @SerializedName("HasComment")
    public boolean hasComment;
    /** 服务类型ID　*/
    @SerializedName("ServerTypeOptionID")
    public String serverTypeOptionID;
    /** 是否被选择　*/
    @SerializedName("Selected")
    public boolean selected = true;
    /** 满意度　*/
    @SerializedName("OverallRating")
    public int overallRating;
    /** 评论内容　*/
    @SerializedName("CommentContent")
    public String commentContent;
    
    /**
     * In the no-arg constructor, selected starts as true through its field initializer.
     */
    public OrderInfo() {
    }

    /**
     * Each read must line up with the same position in writeToParcel, so a new field has to be
     * inserted at the same spot on both sides.
     */
    protected OrderInfo(Parcel in) {
        orderId = in.readString();
        // readValue pairs with writeValue, which records a type tag, so a null amount comes back
        // as null.
        amount = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        orderStatus = in.readString();
        orderStatusNameCN = in.readString();
        content = in.readString();
        serverTime = in.readString();
        waiter = in.readString();
        waiterPhone = in.readString();
        fromArea = in.readString();
        fromStreet = in.readString();
        toArea = in.readString();
        toStreet = in.readString();
        province = in.readString();
        city = in.readString();
        area = in.readString();
        street = in.readString();
        contactPhone = in.readString();
        contactName = in.readString();
        orderTime = in.readString();
        memo = in.readString();
        quantity = in.readInt();
        couponAmount = (BigDecimal) in.readValue(BigDecimal.class
                .getClassLoader());
        realAmount = (BigDecimal) in.readValue(BigDecimal.class
                .getClassLoader());
        // serverTypeOptionID is read before hasComment, the reverse of their declaration order,
        // because writeToParcel emits them in that order.
        serverTypeOptionID = in.readString();
        // Only the exact value 1 means the order has a comment; writeToParcel emits 1 or 0.
        hasComment = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 25 fields. selected, overallRating, commentContent and the inherited CommonResult
     * fields are not written, so a rebuilt copy has selected true, overallRating 0, commentContent
     * and msg null, and totalCount 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        // writeValue serializes the BigDecimal with a type tag, so the reader must use readValue
        // rather than a typed read.
        dest.writeValue(amount);
        dest.writeString(orderStatus);
        dest.writeString(orderStatusNameCN);
        dest.writeString(content);
        dest.writeString(serverTime);
        dest.writeString(waiter);
        dest.writeString(waiterPhone);
        dest.writeString(fromArea);
        dest.writeString(fromStreet);
        dest.writeString(toArea);
        dest.writeString(toStreet);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeString(street);
        dest.writeString(contactPhone);
        dest.writeString(contactName);
        dest.writeString(orderTime);
        dest.writeString(memo);
        dest.writeInt(quantity);
        dest.writeValue(couponAmount);
        dest.writeValue(realAmount);
        dest.writeString(serverTypeOptionID);
        // The boolean is stored as an int, 1 for true and 0 for false.
        dest.writeInt(hasComment ? 1 : 0);
    }

    /**
     * CREATOR is the static hook the platform uses to rebuild single orders and typed arrays of
     * them.
     */
    public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
