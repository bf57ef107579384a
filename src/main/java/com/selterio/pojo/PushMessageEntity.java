/*
 * Holds one push notification: Gson fills it from server JSON, ORMLite stores it as a row of the
 * PushMessage table, and it travels between Android components as a Parcelable. The parcel carries
 * no field names, so writeToParcel and the Parcel constructor must handle the ten fields in
 * exactly the same order. The string constants give the expected values of the type and
 * orderNoticeType fields.
 */
package com.selterio.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Rows persist through ORMLite under the column names below; fields with no SerializedName (msgOwner,
 * msgExtra, msgState) are never filled by Gson and only get values from local code or the database.
 */
@DatabaseTable(tableName = "PushMessage")
public class PushMessageEntity implements Parcelable {
	/**
	 * Expected values of type, which Gson reads from the MsgType key.
	 */
	public static final String TYPE_SYSTEM = "System";//系统通知
	public static final String TYPE_ORDER = "Order";//订单通知
	
	//notice类型订单消息类型
	public static final String NOTICE_TYPE_NOTICE = "Notice";
	/**
	 * Expected values of orderNoticeType, which Gson reads from the OrderNoticeType key.
	 */
	public static final String NOTICE_TYPE_COMMENT = "Comment";
	public static final String NOTICE_TYPE_NORMAL = "Normal";
	
	@SerializedName("MsgType")
	@DatabaseField(columnName = "MsgType")
	public String type;
	@SerializedName("MsgTitle")
	@DatabaseField(columnName = "MsgTitle")
	public String msgTitle;
	@SerializedName("MsgContent")
	@DatabaseField(columnName = "MsgContent")
	public String msgContent;
	@SerializedName("ContentUrl")
	@DatabaseField(columnName = "ContentUrl")
	public String url;
	@SerializedName("OrderNo")
	@DatabaseField(columnName = "OrderNo")
	public String orderId;
	@SerializedName("OrderNoticeType")
	@DatabaseField(columnName = "OrderNoticeType")
	public String orderNoticeType;
	
	/**
	 * Has no JSON key, so its value comes only from local code or a stored row.
	 */
	@DatabaseField(columnName = "MsgOwner")
	public String msgOwner;
	@DatabaseField(columnName = "MsgExtra")
	public String msgExtra;
	/**
	 * The JSON key and the database column differ here: Timestamp in JSON, MsgTimestamp in the
	 * table.
	 */
	@SerializedName("Timestamp")
	@DatabaseField(columnName = "MsgTimestamp")
	public Date time;
	/**
	 * Uses a boxed Integer so a row or parcel with no state stays null instead of becoming 0.
	 */
	@DatabaseField(columnName = "MsgState")
	public Integer msgState;
	
	public PushMessageEntity() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout and must match the reads in the Parcel constructor.
		dest.writeString(type);
		dest.writeString(msgTitle);
		dest.writeString(msgContent);
		dest.writeString(url);
		dest.writeString(orderId);
		dest.writeString(orderNoticeType);
		dest.writeString(msgOwner);
		dest.writeString(msgExtra);
		// A null time is written as -1, because writeLong cannot carry null.
		dest.writeLong(time != null ? time.getTime() : -1);
		// writeValue keeps a null state null on the reading side.
		dest.writeValue(msgState);
	}
	
	/**
	 * Reads the fields back in the same order writeToParcel wrote them.
	 */
	protected PushMessageEntity(Parcel in) {
		type = in.readString();
		msgTitle = in.readString();
		msgContent = in.readString();
		url = in.readString();
		orderId = in.readString();
		orderNoticeType = in.readString();
		msgOwner = in.readString();
		msgExtra = in.readString();
		long tmpTime = in.readLong();
		// Turns the -1 marker back into null, so a message without a time round-trips unchanged.
		time = tmpTime != -1 ? new Date(tmpTime) : null;
		msgState = (Integer) in.readValue(Integer.class.getClassLoader());
	}
	
	/**
	 * Android uses this to rebuild entities from a parcel and to size typed arrays.
	 */
	public static final Creator<PushMessageEntity> CREATOR = new Creator<PushMessageEntity>() {
		@Override
		public PushMessageEntity createFromParcel(Parcel source) {
			return new PushMessageEntity(source);
		}

		@Override
		public PushMessageEntity[] newArray(int size) {
			return new PushMessageEntity[size];
		}
	};
}
