/*
 * Central plumbing for the network layer: builds endpoint URLs from a base address, queues Volley
 * requests with their parameter maps, and keeps session and address state in one private
 * SharedPreferences file. Helper classes build a parameter map, often seeded with the stored
 * SessionID by getSessionIdParams, then call request or requestCommon. Each put method commits
 * synchronously and removes the key on null, so the matching getter then falls back to its
 * default. generatyParams turns a map into a query-style string.
 */
package com.selterio.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.selterio.application.JHWApplication;
import com.selterio.net.request.BaseRequest;
import com.selterio.net.request.CommonRequest;
import com.selterio.pojo.CommonResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class NetHelpers {
    /**
     * Read once at class load from the jhw.api.url system property, so setting the property
     * afterwards changes no URL.
     */
    public static final String BASE_URL = System.getProperty("jhw.api.url", "http://doapi.service.example/DoApi/");

    public static String getUrl(String apiName){
        return BASE_URL + apiName;
    }

    /**
     * Classifies BASE_URL: 0 or 1 for the two fixed addresses below, 2 if it is empty, and 3 for
     * anything else, including the default.
     */
    public static int isDebuger() {
        return BASE_URL.equals("http://203.0.113.10:18887/DoApi/")?0:BASE_URL.equals("http://203.0.113.20:8080/DoApi/")?1:BASE_URL.equals("")?2:3;
    }

    private static Logger log = Logger.getLogger("Request");

    public static void request(BaseRequest<?> request, HashMap<String, String> params, RequestQueue rq){
        // Parameters have to be set before add, because a queued request may be dispatched on a
        // network thread at once.
        request.setParams(params);
        rq.add(request);
        // only parameter names are logged, values may hold the session id or pay codes
        log.debug("Request --> " + request.getUrl() +  (params==null?"":(" , params --> " + params.keySet().toString())));
    }
    public static void requestCommon(String apiName, HashMap<String, String> params, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener){
        CommonRequest request = new CommonRequest(getUrl(apiName), listener, errorListener);
        request(request, params, rq);
    }

    public static HashMap<String, String> getSessionIdParams() {
        return getSessionIdParams(1);
    }
    /**
     * count is only the map's initial capacity, roughly how many keys the caller will add.
     * SessionID is null when none has been stored.
     */
    public static HashMap<String, String> getSessionIdParams(int count) {
        HashMap<String, String> params = new HashMap<String, String>(count);
        params.put("SessionID", getSessionId());
        return params;
    }

    public static void putBooleanValue(String key, boolean v) {
        SharedPreferences mPreferences = getPreferences();
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putBoolean(key, v);
        mEditor.commit();
    }

    public static boolean getBooleanValue(String key) {
        SharedPreferences mPreferences = getPreferences();
        // Returns false for a key that was never written.
        return mPreferences.getBoolean(key, false);
    }

    public static String getAddressName() {
        return getPreferences().getString("AddressName", null);
    }
    public static void putAddressName(String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if(value == null){
            editor.remove("AddressName");
        }else{
            editor.putString("AddressName", value);
        }
        editor.commit();
    }
    public static String getAddressLibraryID() {
        // Falls back to the fixed ID 350200 when nothing is stored; putAddressLibraryID(null)
        // brings that default back.
        return getPreferences().getString("AddressLibraryID", "350200");
    }
    public static void putAddressLibraryID(String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if(value == null){
            editor.remove("AddressLibraryID");
        }else{
            editor.putString("AddressLibraryID", value);
        }
        editor.commit();
    }
    public static String getAddressLibraryParentID() {
        return getPreferences().getString("AddressLibraryParentID", null);
    }
    public static void putAddressLibraryParentID(String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if(value == null){
            editor.remove("AddressLibraryParentID");
        }else{
            editor.putString("AddressLibraryParentID", value);
        }
        editor.commit();
    }
    public static String getSessionId() {
        return getPreferences().getString("SessionId", null);
    }
    public static void putSessionId(String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if(value == null){
            editor.remove("SessionId");
        }else{
            editor.putString("SessionId", value);
        }
        editor.commit();
    }

    /**
     * Fetched through the application singleton on every call rather than cached, so no Context
     * has to be passed in.
     */
    private static SharedPreferences getPreferences(){
        return JHWApplication.getInstance().getSharedPreferences("NetWorkSharedPreferences", Context.MODE_PRIVATE);
    }

    public final static String generatyParams(Map<String, String> params, boolean encodeParams)
    {
        // Null or empty input yields null, not an empty string.
        if(params == null || params.size() <= 0){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Iterator<String> pIterator = params.keySet().iterator();
        while(pIterator.hasNext()){
            String key = pIterator.next();
            sb.append(key);
            sb.append('=');
            // A null value still emits its key, as "key=".
            if(params.get(key) == null){
                sb.append("");
            }else{
                try {
                    if(encodeParams){
                        sb.append(URLEncoder.encode(params.get(key), "utf-8"));
                    }else{
                        sb.append(params.get(key));
                    }
                } catch (UnsupportedEncodingException e) {
                }
            }
            sb.append('&');
        }
        // Drops the '&' appended after the last pair; for {"A":"x y"} with encoding on, the result
        // is "A=x+y". Pair order follows the map's iteration order.
        return sb.substring(0, sb.length()-1);
    }

}
