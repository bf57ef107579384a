/*
 * Describes one service type, including its price and images, as parsed by Gson from a
 * ServerTypeOption entry. It is Parcelable, so writeToParcel and the Parcel constructor must agree
 * on the field order.
 */
package com.selterio.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class ServerInfo implements Parcelable {
    @SerializedName("ServerTypeOptionID")
	public String serverTypeId;
	@SerializedName("ServerTypeOptionDefCN")
	public String serverTypeName;
	@SerializedName("Discription")
	public String discription;
	@SerializedName("Notice")
	public String notice;
	@SerializedName("Price")
	public BigDecimal price;
	@SerializedName("ImgPath")
	public String headImage;
	@SerializedName("BackImgPath")
	public String bgPath;
	@SerializedName("flag")
	public String flag;
	
	/**
	 * Reads the fields in writeToParcel's order, with price fifth.
	 */
	protected ServerInfo(Parcel in) {
		serverTypeId = in.readString();
		serverTypeName = in.readString();
		discription = in.readString();
		notice = in.readString();
		// BigDecimal has no typed Parcel method, so it goes through writeValue and readValue as a
		// tagged value; a null price survives the round trip.
		price = (BigDecimal)in.readValue(BigDecimal.class.getClassLoader());
		headImage = in.readString();
		bgPath = in.readString();
		flag = in.readString();
	}
	
	public ServerInfo() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serverTypeId);
		dest.writeString(serverTypeName);
		dest.writeString(discription);
		dest.writeString(notice);
		// Must stay fifth to match the read of price in the Parcel constructor.
		dest.writeValue(price);
		dest.writeString(headImage);
		dest.writeString(bgPath);
		dest.writeString(flag);
	}
	
	public static final Creator<ServerInfo> CREATOR = new Creator<ServerInfo>() {
		@Override
		public ServerInfo createFromParcel(Parcel source) {
			return new ServerInfo(source);
		}

		@Override
		public ServerInfo[] newArray(int size) {
			return new ServerInfo[size];
		}
	};
}
