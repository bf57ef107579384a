/*
 * Sends order, payment, comment and stock-time calls to the backend. Most methods start from
 * NetHelpers.getSessionIdParams so the stored SessionID travels with the call, add call-specific
 * keys, and queue either a typed request or, via requestCommon, a CommonRequest answered with a
 * CommonResult. getStockByDate builds its map without SessionID. pay and chargeAgain share one
 * shape: payment fields copied in by CommonUtil.putObj2Map, then coupon entries laid on top.
 * Results reach the caller only through the listener pair.
 */
package com.selterio.net;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.selterio.common.CommonUtil;
import com.selterio.data.StringUtil;
import com.selterio.net.request.OrderDetailRequest;
import com.selterio.net.request.OrderListRequest;
import com.selterio.net.request.PayRequest;
import com.selterio.net.request.StockTimeRequest;
import com.selterio.pojo.CommentInfo;
import com.selterio.pojo.CommonResult;
import com.selterio.pojo.OrderInfo;
import com.selterio.pojo.OrderResult;
import com.selterio.pojo.PayInfo;
import com.selterio.pojo.PayResult;
import com.selterio.pojo.StockTimeResult;

import java.util.HashMap;
import java.util.Map;

public class OrderRequestHelper {

    /**
     * pageIndex and pageSize go out as decimal strings, e.g. 2 and 20 become "2" and "20"; type is
     * sent unchanged as OrderType.
     */
    public static void getOrderList(int pageIndex, int pageSize, String type, RequestQueue rq, Response.Listener<OrderResult> listener, Response.ErrorListener errorListener){
        HashMap<String, String> params = NetHelpers.getSessionIdParams(4);
        params.put("PageIndex", String.valueOf(pageIndex));
        params.put("PageSize", String.valueOf(pageSize));
        params.put("OrderType", type);
        OrderListRequest request = new OrderListRequest(NetHelpers.getUrl("GetUserOrderList"), listener, errorListener);
        NetHelpers.request(request, params, rq);
    }

    /**
     * The order number travels as OrderNo, the same key that completedOrder and cancelOrder use.
     */
    public static void getOrderDetail(String orderId, RequestQueue rq, Response.Listener<OrderInfo> listener, Response.ErrorListener errorListener){
        HashMap<String, String> params = NetHelpers.getSessionIdParams(2);
        params.put("OrderNo", orderId);
        OrderDetailRequest request = new OrderDetailRequest(NetHelpers.getUrl("GetUserOrderDetail"), listener, errorListener);
        NetHelpers.request(request, params, rq);
    }

    public static void pay(PayInfo payInfo, HashMap<String, String> coupons, RequestQueue rq, Response.Listener<PayResult> listener, Response.ErrorListener errorListener){
        HashMap<String, String> params = NetHelpers.getSessionIdParams();
        // Building the request before the params are filled is harmless, since params are attached
        // only inside NetHelpers.request.
        PayRequest request = new PayRequest(NetHelpers.getUrl("ConfirmPay"), listener, errorListener);
        CommonUtil.putObj2Map(params, payInfo);
        // putAll runs after putObj2Map, so a coupon entry whose key matches a payment field or
        // SessionID replaces that value. With no coupons, CouponIdList is still sent, as an empty
        // string.
        if(coupons != null){
            params.putAll(coupons);
        }else{
            params.put("CouponIdList", "");
        }
        NetHelpers.request(request, params, rq);
    }

    public static void sendCode2Pay(RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener){
        // Needs no input beyond the stored SessionID.
        NetHelpers.requestCommon("SendCodeByMobilePay", NetHelpers.getSessionIdParams(), rq, listener, errorListener);
    }

    public static void completedOrder(String orderId, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener){
        HashMap<String, String> params = NetHelpers.getSessionIdParams(2);
        params.put("OrderNo", orderId);
        NetHelpers.requestCommon("OrderCompleted", params, rq, listener, errorListener);
    }
    public static void cancelOrder(String orderId, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener){
        HashMap<String, String> params = NetHelpers.getSessionIdParams(2);
        params.put("OrderNo", orderId);
        NetHelpers.requestCommon("CancelOrder", params, rq, listener, errorListener);
    }

    /**
     * Same parameter assembly as pay but sent to ToChargeAgain; coupons may be any Map here, not
     * only a HashMap.
     */
    public static void chargeAgain(PayInfo payInfo, Map<String, String> coupons,RequestQueue rq, Response.Listener<PayResult> listener, Response.ErrorListener errorListener){
        HashMap<String, String> params = NetHelpers.getSessionIdParams();
        CommonUtil.putObj2Map(params, payInfo);
        PayRequest request = new PayRequest(NetHelpers.getUrl("ToChargeAgain"), listener, errorListener);
        if(coupons != null){
            params.putAll(coupons);
        }else{
            params.put("CouponIdList", "");
        }
        NetHelpers.request(request, params, rq);
    }
    public static void comment(CommentInfo comment, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener){
        // The comment's fields are copied into the map by CommonUtil.putObj2Map after SessionID; 6
        // is only a capacity hint.
        HashMap<String, String> params = NetHelpers.getSessionIdParams(6);
        CommonUtil.putObj2Map(params, comment);
        NetHelpers.requestCommon("Comment", params, rq, listener, errorListener);
    }
    public static void getStockTimes(RequestQueue rq, Response.Listener<StockTimeResult> listener, Response.ErrorListener errorListener){
        StockTimeRequest request = new StockTimeRequest(NetHelpers.getUrl("GetStockTimes"), listener, errorListener);
        NetHelpers.request(request, NetHelpers.getSessionIdParams(), rq);
    }
    public static void getStockByDate(String date, String area, String fromArea, String serverType, RequestQueue rq, Response.Listener<StockTimeResult> listener, Response.ErrorListener errorListener){
        StockTimeRequest request = new StockTimeRequest(NetHelpers.getUrl("GetStockByDate"), listener, errorListener);
        // No SessionID here, unlike getStockTimes. An empty area or fromArea is left out entirely
        // instead of being sent blank, while date and serverType are always put, even when null.
        HashMap<String, String> params = new HashMap<String, String>(4);
        params.put("ServiceDate", date);
        if(!StringUtil.isEmptyString(area)){
            params.put("Area", area);
        }
        if(!StringUtil.isEmptyString(fromArea)){
            params.put("FromArea", fromArea);
        }
        params.put("ServerTypeOptionID", serverType);
        NetHelpers.request(request, params, rq);
    }
    /**
     * Sends the transaction number under the key LocalTransationNo together with the code; the
     * reply is a CommonResult.
     */
    public static void complePay(String localTransactionNo, String code, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener){
        HashMap<String, String> params = NetHelpers.getSessionIdParams(3);
        params.put("LocalTransationNo", localTransactionNo);
        params.put("Code", code);
        NetHelpers.requestCommon("AfterCheckOut", params, rq, listener, errorListener);
    }
}
