/*
 * Holds one contact address as the server sends it, with Gson mapping each JSON key to a field
 * through its annotation. The class is Parcelable so an address can be passed between screens in
 * an Intent. The parcel constructor and writeToParcel handle the fields in the same order, which
 * the format needs because a Parcel keeps no field names.
 */
package com.selterio.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 联系人地址
 * 
 */
public class AddressInfo implements Parcelable {
    /** 地址ID */
    @SerializedName("AddressID")
    public String addressId;
    /** 联系人 */
    @SerializedName("ContactName")
    public String contactName;
    /** 联系电话 */
    @SerializedName("ContactPhone")
    public String contactPhone;
    /** 省 */
    @SerializedName("Province")
    public String province;
    /** 省ID */
    @SerializedName("ProvinceID")
    public String provinceID;
    /** 市 */
    @SerializedName("City")
    public String city;
    /** 区 */
    @SerializedName("Area")
    public String area;
    /** 街道 */
    @SerializedName("Street")
    public String street;
    /** 备注 */
    @SerializedName("Alias")
    public String alias;
    /** 是否默认地址 */
    @SerializedName("IsDefault")
    public boolean isDefault;
    /** 纬度 */
    @SerializedName("Latitude")
    public Double latitude;
    /** 经度 */
    @SerializedName("Longitude")
    public Double longitude;

    /**
     * The no-argument constructor lets Gson create instances before filling the fields.
     */
    public AddressInfo() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; adding a field means adding it
     * at the same place in both methods.
     */
    protected AddressInfo(Parcel in) {
        addressId = in.readString();
        contactName = in.readString();
        contactPhone = in.readString();
        province = in.readString();
        provinceID = in.readString();
        city = in.readString();
        area = in.readString();
        street = in.readString();
        alias = in.readString();
        // A Parcel has no plain boolean write here, so the flag travels as a byte: 1 means true, 0
        // means false.
        isDefault = in.readByte() != 0;
        // readValue and writeValue carry a type marker, so a null latitude or longitude comes back
        // as null rather than 0.
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // The object holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract the parcel constructor reads by.
        dest.writeString(addressId);
        dest.writeString(contactName);
        dest.writeString(contactPhone);
        dest.writeString(province);
        dest.writeString(provinceID);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeString(street);
        dest.writeString(alias);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeValue(latitude);
        dest.writeValue(longitude);
    }

    /**
     * Android finds this static CREATOR by name to rebuild an AddressInfo, or an array of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<AddressInfo> CREATOR = new Parcelable.Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel in) {
            return new AddressInfo(in);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };
}
