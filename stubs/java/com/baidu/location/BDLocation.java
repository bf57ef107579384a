// Stand-in for the Baidu location SDK's position fix.
package com.baidu.location;

public class BDLocation {

    private final String mCity;
    private final String mAddrStr;

    BDLocation(String city, String addrStr) {
        mCity = city;
        mAddrStr = addrStr;
    }

    public String getCity() {
        return mCity;
    }

    public String getAddrStr() {
        return mAddrStr;
    }
}
