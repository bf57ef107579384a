/*
 * Holds one bound bank card as Gson maps it from JSON keys, and flattens it into an Android Parcel
 * so it can pass between components. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. CREATOR is what the platform calls to rebuild single cards and arrays
 * of them.
 */
package com.selterio.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 用户绑定的银行卡信息
 * 
 */
public class BankCardInfo implements Parcelable {
    /** 银行卡ID */
    @SerializedName("PersonalBankID")
    public String cardId;
    /** 银行名称 */
    @SerializedName("pbBank")
    public String bankName;
    /** 卡号 */
    @SerializedName("pbnumber")
    public String cardNumber;
    /** 持卡人 */
    @SerializedName("Pbname")
    public String owner;
    /** 开户行 */
    @SerializedName("pbWhere")
    public String where;
    /** 所属城市 */
    @SerializedName("pbcity")
    public String city;
    /** 是否默认银行卡 */
    @SerializedName("pbdef")
    public boolean isDefault;
    /** 银行卡logo */
    @SerializedName("bankLogo")
    public String bankLogo;

    public BankCardInfo() {
    }

    /**
     * Reads must mirror writeToParcel field by field, because swapping two reads silently puts one
     * string into another field.
     */
    protected BankCardInfo(Parcel in) {
        cardId = in.readString();
        bankName = in.readString();
        cardNumber = in.readString();
        owner = in.readString();
        where = in.readString();
        city = in.readString();
        // The flag arrives as a byte, so any nonzero value counts as the default card.
        isDefault = in.readByte() != 0;
        bankLogo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardId);
        dest.writeString(bankName);
        dest.writeString(cardNumber);
        dest.writeString(owner);
        dest.writeString(where);
        dest.writeString(city);
        // The flag is stored as a single byte, 1 for the default card and 0 otherwise.
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeString(bankLogo);
    }

    public static final Parcelable.Creator<BankCardInfo> CREATOR = new Parcelable.Creator<BankCardInfo>() {
        @Override
        public BankCardInfo createFromParcel(Parcel in) {
            return new BankCardInfo(in);
        }

        @Override
        public BankCardInfo[] newArray(int size) {
            return new BankCardInfo[size];
        }
    };
}
