// Stand-in for the Baidu location SDK's client, as a device: start() reports one fix on the main
// looper, made from the system properties "baidu.location.city" and "baidu.location.addr"; with the
// city unset there is no fix, and an empty city gives a fix without a city.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            String city = System.getProperty("baidu.location.city");
            if (city == null) {
                return;
            }
            BDLocation location = new BDLocation(city.isEmpty() ? null : city,
                    System.getProperty("baidu.location.addr"));
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        mHandler.removeCallbacks(mReport);
        // One fix only, span ignored; the Baidu client repeats fixes for spans of 1000 ms or more.
        mHandler.post(mReport);
    }

    public void stop() {
        mHandler.removeCallbacks(mReport);
    }
}
