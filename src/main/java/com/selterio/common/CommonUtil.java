/*
 * Collects static helpers used across the app. They cover toasts and system services reached
 * through the application instance, date and weekday text, a shared Gson set up with the server's
 * date format, and reflection that turns an object's fields into request parameters. Helpers that
 * go through JHWApplication.getInstance need the application's onCreate to have run first.
 */
package com.selterio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.selterio.application.JHWApplication;
import com.selterio.clean.SelectTimePeriodActivity;
import com.selterio.pojo.ServerInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class CommonUtil {

    /** The customer service line. */
    public static final String SERVICE_PHONE = "400-000-0000";

    /**
     * Ordered from Sunday because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
     */
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * The kk pattern writes hours 1 to 24, so midnight appears as 24 rather than 00.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm").create();

    public static void showToast(String msg) {
        // Uses the application context, so it can be called without an activity at hand.
        Toast.makeText(JHWApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(JHWApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isConnect() {
        ConnectivityManager cm = (ConnectivityManager) JHWApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.5 is 15.0 +
        // 0.5, so 15 px; 1 dp at density 2.75 gives 3.25, so 3 px.
        return (int) (dp * JHWApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String formatDate(Calendar c) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(c.getTime());
    }

    public static String getWeekdayText(Calendar c) {
        // For example, a Calendar set to a Sunday gives 1, so index 0, the first entry.
        return WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static Gson getGson() {
        return gson;
    }

    public static String getVersionName() {
        JHWApplication app = JHWApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure yields an empty string instead of an exception.
            return "";
        }
    }

    public static void hideKeyboard(Activity a) {
        // Without a focused view there is no window token, so nothing is hidden.
        if (a.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void callPhone(Activity a) {
        // ACTION_CALL places the call without showing the dialer first and needs the CALL_PHONE
        // permission.
        a.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SERVICE_PHONE)));
    }

    /**
     * Puts each non-null, non-static field of obj (superclasses included) into map, named by its
     * SerializedName or else by the field name.
     */
    public static void putObj2Map(Map<String, String> map, Object obj) {
        // Walks from the object's class up to, but not including, Object. Subclass fields are read
        // first, so a non-null superclass field with the same key overwrites them.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    // Lets private fields be read; a field that still can't be read is skipped.
                    f.setAccessible(true);
                    Object value = f.get(obj);
                    if (value != null) {
                        SerializedName name = f.getAnnotation(SerializedName.class);
                        // Example: a non-null field count = 3 annotated SerializedName("n") puts n
                        // -> "3"; null fields are left out.
                        map.put(name == null ? f.getName() : name.value(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                }
            }
        }
    }

    public static void setTime(Activity a, int beginHour, int endHour, SelectTimeWindow.OnTimeSelected l) {
        SelectTimeWindow window = new SelectTimeWindow(a);
        window.setHour(beginHour, endHour);
        window.setOnTimeSelected(l);
        // Anchored at the bottom of the decor view, so the window shows over the whole activity.
        window.showAtLocation(a.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public static void setTimeFromPertio(Activity a, String area, String serverTypeId, int requestCode,
            TextView priceView, ServerInfo serverInfo) {
        Intent intent = new Intent(a, SelectTimePeriodActivity.class);
        intent.putExtra(SelectTimePeriodActivity.EXTRA_AREA, area);
        intent.putExtra(SelectTimePeriodActivity.EXTRA_SERVER_TYPE, serverTypeId);
        // The chosen period comes back to the activity's onActivityResult under requestCode.
        a.startActivityForResult(intent, requestCode);
    }
}
