/*
 * Holds one instant-service area, with a name and a memo, parsed by Gson and passed between
 * components as a Parcelable.
 */
package com.selterio.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 即时服务区域
 */
public class ServerAreaInfo implements Parcelable {
	@SerializedName("AreaName")
	public String areaName;
	@SerializedName("Memo")
	public String memo;

	public ServerAreaInfo() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, areaName then memo, must match the reads in the Parcel constructor.
		dest.writeString(areaName);
		dest.writeString(memo);
	}
	
	protected ServerAreaInfo(Parcel in) {
		areaName = in.readString();
		memo = in.readString();
	}
	
	public static final Creator<ServerAreaInfo> CREATOR = new Creator<ServerAreaInfo>() {
		@Override
		public ServerAreaInfo createFromParcel(Parcel source) {
			return new ServerAreaInfo(source);
		}

		@Override
		public ServerAreaInfo[] newArray(int size) {
			return new ServerAreaInfo[size];
		}
	};
}
