/*
 * Holds one opened city with the same five address-library keys as CityAreaInfo, and is the
 * element type of OpeningCityResult's list. It is Parcelable, so a city can be passed along. The
 * Parcel constructor must read the five strings in the order writeToParcel writes them.
 */
package com.selterio.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OpeningCity implements Parcelable {
    @SerializedName("AddressLibraryID")
    public String addressLibraryID;
    @SerializedName("AddressLibraryParentID")
    public String addressLibraryParentID;
    @SerializedName("AddressName")
    public String addressName;
    @SerializedName("AddressLevel")
    public String addressLevel;
    @SerializedName("Flag")
    public String flag;

    public OpeningCity() {
    }

    /**
     * Reads ID, parent ID, name, level and flag, in the same order they were written.
     */
    protected OpeningCity(Parcel in) {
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
        dest.writeString(addressLibraryID);
        dest.writeString(addressLibraryParentID);
        dest.writeString(addressName);
        dest.writeString(addressLevel);
        dest.writeString(flag);
    }

    /**
     * The static CREATOR rebuilds single cities and typed arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<OpeningCity> CREATOR = new Parcelable.Creator<OpeningCity>() {
        @Override
        public OpeningCity createFromParcel(Parcel in) {
            return new OpeningCity(in);
        }

        @Override
        public OpeningCity[] newArray(int size) {
            return new OpeningCity[size];
        }
    };
}
