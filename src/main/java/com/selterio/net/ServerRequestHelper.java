/*
 * Static helpers that send service and order requests through NetHelpers with the caller's
 * RequestQueue and callbacks. Each builds its parameters and a typed Volley request. Only
 * commitOrder starts from session parameters; the lookups use fresh maps or null.
 */
package com.selterio.net;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.selterio.common.CommonUtil;
import com.selterio.net.request.BannerRequest;
import com.selterio.net.request.OrderIdRequest;
import com.selterio.net.request.ServerTypeRequest;
import com.selterio.net.request.ShareRequest;
import com.selterio.pojo.BannerResult;
import com.selterio.pojo.CommitOrderInfo;
import com.selterio.pojo.OrderIdResult;
import com.selterio.pojo.ServerTypeResult;
import com.selterio.pojo.SharePara;

import java.util.HashMap;

/**
 * 服务相关的请求集合
 **/
public class ServerRequestHelper {
    public static void commitOrder(CommitOrderInfo orderInfo, RequestQueue rq, Response.Listener<OrderIdResult> listener, Response.ErrorListener errorListener) {
        // Session parameters are followed by the fields putObj2Map copies from orderInfo;
        // OrderIdRequest parses the AddToCart2 reply into an OrderIdResult.
        HashMap<String, String> params = NetHelpers.getSessionIdParams(14);
        CommonUtil.putObj2Map(params, orderInfo);

        OrderIdRequest request = new OrderIdRequest(NetHelpers.getUrl("AddToCart2"), listener, errorListener);
        NetHelpers.request(request, params, rq);

    }

    /**
     * 获取服务的详细类别信息
     */
    public static void getServerType(String cityId, String serverId, RequestQueue requestQueue, Response.Listener<ServerTypeResult> listener, Response.ErrorListener errorListener) {
        // No session parameters are sent; serverId goes under ServerTypeID.
        HashMap<String, String> paras = new HashMap<>(2);
        paras.put("ServerTypeID", serverId);
        paras.put("CityID", cityId);

        ServerTypeRequest request = new ServerTypeRequest(NetHelpers.getUrl("GetServerTypeOption"), listener, errorListener);
        NetHelpers.request(request, paras, requestQueue);
    }

    /**
     * 获取子类
     */
    public static void getSubServerType(String parentId, RequestQueue requestQueue, Response.Listener<ServerTypeResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> paras = new HashMap<>(1);
        // Only the parent id is sent, and the reply is parsed into a ServerTypeResult like
        // getServerType.
        paras.put("ParentID", parentId);

        ServerTypeRequest request = new ServerTypeRequest(NetHelpers.getUrl("GetServerTypeChildOption"), listener, errorListener);
        NetHelpers.request(request, paras, requestQueue);
    }

    /**
     * 获取广告轮播图
     */
    public static void getBanner(RequestQueue rq, Response.Listener<BannerResult> listener, Response.ErrorListener errorListener) {

        BannerRequest request = new BannerRequest(NetHelpers.getUrl("GetBanner"), listener, errorListener);
        // Passes null, so no parameters are sent.
        NetHelpers.request(request, null, rq);
    }

    public static void getShare(RequestQueue rq, Response.Listener<SharePara> listener, Response.ErrorListener errorListener) {
        ShareRequest request = new ShareRequest(NetHelpers.getUrl("GetSharePara"), listener, errorListener);
        // Passes null as well, and the listener receives a SharePara directly.
        NetHelpers.request(request, null, rq);
    }

}
