/*
 * Describes one coupon as Gson parses it and lets it cross an Android Parcel. Identity rests on
 * the coupon ID alone, so two objects with equal IDs are equal and hash alike. The Parcel layout
 * follows its own order rather than the field order, and both sides must keep it.
 */
package com.selterio.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 优惠券信息
 * 
 */
public class CouponInfo implements Parcelable {
	/**
	 * 券ID
	 */
	@SerializedName("KimsVolumeID")
	public String id;
	/**
	 * 优惠券金额
	 */
	@SerializedName("kvAmount")
	public BigDecimal amount;
	/**
	 * 优惠券使用有效开始期限
	 */
	@SerializedName("kvbdTimeSta")
	public Date startTime;

	/**
	 * 优惠券使用有效结束期限
	 */
	@SerializedName("kvbdTimeEnd")
	public Date expiredTime;
	/**
	 * 优惠券可使用状态
	 */
	@SerializedName("kvstate")
	public String state;

	/**
	 * 优惠券使用说明
	 */
	@SerializedName("kvuserBak")
	public String couponExplain;

	public CouponInfo() {
	}

	/**
	 * A date written as 0 comes back as Date(0), not null, so an unset start or end time reads as
	 * the epoch after a round trip.
	 */
	protected CouponInfo(Parcel in) {
		amount = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
		expiredTime = new Date(in.readLong());
		state = in.readString();
		couponExplain = in.readString();
		id = in.readString();
		startTime = new Date(in.readLong());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof CouponInfo) {
			CouponInfo c = (CouponInfo) o;
			// TextUtils.equals treats two null IDs as equal.
			return TextUtils.equals(this.id, c.id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The hash comes from id only, which keeps it consistent with equals.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.amount);
		dest.writeLong(expiredTime == null ? 0 : expiredTime.getTime());
		dest.writeString(state);
		// A null explanation is written as an empty string and reads back as an empty string.
		dest.writeString(couponExplain == null ? "" : couponExplain);
		dest.writeString(id);
		dest.writeLong(startTime != null ? startTime.getTime() : 0L);
	}

	public static final Parcelable.Creator<CouponInfo> CREATOR = new Parcelable.Creator<CouponInfo>() {
		@Override
		public CouponInfo createFromParcel(Parcel in) {
			return new CouponInfo(in);
		}

		@Override
		public CouponInfo[] newArray(int size) {
			return new CouponInfo[size];
		}
	};
}
