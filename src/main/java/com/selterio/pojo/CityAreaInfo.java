/*
 * Holds one province, city or district entry with its parent ID, as returned in CityAreaResult,
 * and lets it pass through an Android Parcel. Five strings are written and read in the same fixed
 * order, and CREATOR rebuilds objects from that stream.
 */
package com.selterio.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 省市区信息
 * 
 */
public class CityAreaInfo implements Parcelable {
    /** ID */
    @SerializedName("AddressLibraryID")
    public String addressLibraryID;
    /** 父ID */
    @SerializedName("AddressLibraryParentID")
    public String addressLibraryParentID;
    /** 地址名称 */
    @SerializedName("AddressName")
    public String addressName;
    /** 等级 */
    @SerializedName("AddressLevel")
    public String addressLevel;
    /** 待定 */
    @SerializedName("Flag")
    public String flag;

    public CityAreaInfo() {
    }

    /**
     * The order here must match writeToParcel: ID, parent ID, name, level, flag.
     */
    protected CityAreaInfo(Parcel in) {
        addressLibraryID = in.readString();
        addressLibraryParentID = in.readString();
        addressName = in.readString();
        addressLevel = in.readString();
        flag = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed, because writeString accepts null and readString returns it as
        // null.
        dest.writeString(addressLibraryID);
        dest.writeString(addressLibraryParentID);
        dest.writeString(addressName);
        dest.writeString(addressLevel);
        dest.writeString(flag);
    }

    /**
     * The static field must be named CREATOR, because the platform looks it up by that name to
     * unparcel.
     */
    public static final Parcelable.Creator<CityAreaInfo> CREATOR = new Parcelable.Creator<CityAreaInfo>() {
        @Override
        public CityAreaInfo createFromParcel(Parcel in) {
            return new CityAreaInfo(in);
        }

        @Override
        public CityAreaInfo[] newArray(int size) {
            return new CityAreaInfo[size];
        }
    };
}
