package com.selterio.application;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.selterio.net.NetHelpers;

public class JHWApplication extends Application {

    /**
     * This is set in onCreate, so getInstance returns null before the application is created.
     */
    private static JHWApplication instance;
    public static LocationClient mLocationClient;

    /** Set after pay, cancel, confirm or comment: the order list reloads on its next resume. */
    public boolean orderListChanged;
    /** Set before AddressListActivity is opened to pick an address; the list clears it. */
    public boolean isChooseAddress;

    public static JHWApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // One location client is created per process and shared through this static field.
        mLocationClient = new LocationClient(this);
    }

    public void exitAccount() {
        // Clearing the session id logs the user out for later requests.
        NetHelpers.putSessionId(null);
    }
}
