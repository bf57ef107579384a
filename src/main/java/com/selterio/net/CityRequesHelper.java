/*
 * Builds the parameter maps for five city and service-area lookups and hands each one, with a
 * request object typed for its response, to NetHelpers.request, which attaches the parameters and
 * queues it on the caller's RequestQueue. Each endpoint URL is BASE_URL plus an API name. Results
 * and errors come back only through the listener pair passed in, never as return values. None of
 * these calls adds the stored SessionID.
 */
package com.selterio.net;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.selterio.net.request.CityAreaRequest;
import com.selterio.net.request.CityRequest;
import com.selterio.net.request.CityServerRequest;
import com.selterio.net.request.OpeningCityRequest;
import com.selterio.net.request.ServerAreaRequest;
import com.selterio.pojo.AddressLibraryResult;
import com.selterio.pojo.CityAreaResult;
import com.selterio.pojo.CityServerResult;
import com.selterio.pojo.OpeningCityResult;
import com.selterio.pojo.ServerAreaResult;

import java.util.HashMap;

public class CityRequesHelper {

    /**
     * Resolves a city name to its ID through GetCityIDByCityName; the answer arrives on the
     * listener as an AddressLibraryResult.
     */
    public static void cityID(String cityName, RequestQueue rq, Response.Listener<AddressLibraryResult> listener, Response.ErrorListener errorListener){
        HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("CityName", cityName);
        CityRequest request = new CityRequest(NetHelpers.getUrl("GetCityIDByCityName"), listener, errorListener);
        NetHelpers.request(request, params, rq);
    }

    public static void openingCity(RequestQueue rq, Response.Listener<OpeningCityResult> listener, Response.ErrorListener errorListener){
        OpeningCityRequest request = new OpeningCityRequest(NetHelpers.getUrl("GetOpeningCity"), listener, errorListener);
        // Passes null params because this lookup takes no inputs, so NetHelpers.request logs only
        // the URL.
        NetHelpers.request(request, null, rq);
    }

    public static void cityServer(String cityID, RequestQueue rq, Response.Listener<CityServerResult> listener, Response.ErrorListener errorListener){
        HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("CityID", cityID);
        CityServerRequest request = new CityServerRequest(NetHelpers.getUrl("GetServerTypeByCity"), listener, errorListener);
        NetHelpers.request(request, params, rq);
    }

    public static void cityArea(String parentID, RequestQueue rq, Response.Listener<CityAreaResult> listener, Response.ErrorListener errorListener){
        HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("ParentID", parentID);
        CityAreaRequest request = new CityAreaRequest(NetHelpers.getUrl("GetProvinceCityArea"), listener, errorListener);
        NetHelpers.request(request, params, rq);
    }
    /**
     * Both IDs are always put in the map; a null argument is stored as a null value rather than
     * being left out.
     */
    public static void serverArea(String cityID, String serverTypeOptionID, RequestQueue rq, Response.Listener<ServerAreaResult> listener, Response.ErrorListener errorListener){
        HashMap<String, String> params = new HashMap<String, String>(3);
        params.put("CityID", cityID);
        params.put("ServerTypeOptionID", serverTypeOptionID);
        ServerAreaRequest request = new ServerAreaRequest(NetHelpers.getUrl("GetServerAreaByServerType"), listener, errorListener);
        NetHelpers.request(request, params, rq);
    }

}
