/*
 * Static helpers that build a string-keyed map of form parameters for one account-related server
 * endpoint each, then hand the map to NetHelpers with the caller's RequestQueue and callbacks.
 * Endpoints that reply with a plain CommonResult go through NetHelpers.requestCommon with just the
 * endpoint name. The others construct a typed Request on NetHelpers.getUrl and pass it to
 * NetHelpers.request. Most maps start from NetHelpers.getSessionIdParams, while login, code
 * sending, registration, encryption and the bank list start from a fresh map or null. The class
 * keeps no state, and each method returns void, so outcomes reach the caller only through the
 * listener or errorListener passed in.
 */
package com.selterio.net;

import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.selterio.common.CommonUtil;
import com.selterio.common.ImageUtil;
import com.selterio.net.request.AccountAmountRequest;
import com.selterio.net.request.AddressRequest;
import com.selterio.net.request.BankCardRequest;
import com.selterio.net.request.BankListRequest;
import com.selterio.net.request.CouponRequest;
import com.selterio.net.request.EncryptRequest;
import com.selterio.net.request.PayRequest;
import com.selterio.net.request.PortraitUploadRequest;
import com.selterio.net.request.SessionIdRequest;
import com.selterio.net.request.UserCenterRequest;
import com.selterio.pojo.AccountAmountResult;
import com.selterio.pojo.AddressInfo;
import com.selterio.pojo.AddressResult;
import com.selterio.pojo.BankCardInfo;
import com.selterio.pojo.BankCardResult;
import com.selterio.pojo.BankListResult;
import com.selterio.pojo.CommonResult;
import com.selterio.pojo.CouponResult;
import com.selterio.pojo.EncryptResult;
import com.selterio.pojo.PayResult;
import com.selterio.pojo.PortraitUrlResult;
import com.selterio.pojo.SessionIdResult;
import com.selterio.pojo.UserCenterResult;

import java.util.HashMap;

/**
 * 个人相关的请求集合
 **/
public class PersonRequestHelper {


    /**
     * Starts from a fresh map rather than getSessionIdParams, and SessionIdRequest turns the reply
     * into the SessionIdResult given to the listener.
     */
    public static void login(String phoneNum, String authCode, RequestQueue rq, Response.Listener<SessionIdResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> requestParas = new HashMap<>(2);
        requestParas.put("Mobile", phoneNum);// phoneNum
        requestParas.put("Code", authCode);// authCode

        SessionIdRequest request = new SessionIdRequest(NetHelpers.getUrl("MobileLogin"), listener, errorListener);
        NetHelpers.request(request, requestParas, rq);
    }

    /**
     * Builds the same one-key map as sendValidateCode below; the two differ only in endpoint name,
     * so picking the wrong method targets the other flow's code endpoint.
     */
    public static void sendLoginAuthCode(String phoneNum, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> requestParas = new HashMap<>(1);
        requestParas.put("Mobile", phoneNum);// phoneNum

        NetHelpers.requestCommon("SendCodeByMobileLogin", requestParas, rq, listener, errorListener);
    }

    public static void sendValidateCode(String phoneNum, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> requestParas = new HashMap<>(1);
        requestParas.put("Mobile", phoneNum);// phoneNum

        NetHelpers.requestCommon("SendCodeByMobileRegister", requestParas, rq, listener, errorListener);
    }


    /**
     * The password goes under PassWord exactly as passed, the same key encryptPwd uses, and the
     * reply is parsed into a SessionIdResult as in login.
     */
    public static void register(String phoneNum, String pwd, String validateCode, RequestQueue rq, Response.Listener<SessionIdResult> listener, final Response.ErrorListener errorListener) {
        HashMap<String, String> registerParas = new HashMap<>(3);
        registerParas.put("Mobile", phoneNum);// phoneNum
        registerParas.put("PassWord", pwd);// pwd
        registerParas.put("Code", validateCode);// code

        SessionIdRequest request = new SessionIdRequest(NetHelpers.getUrl("MobileRegister"), listener, errorListener);
        NetHelpers.request(request, registerParas, rq);
    }


    /**
     * Sends only the password, with no session parameters, and EncryptRequest parses the reply
     * into an EncryptResult.
     */
    public static void encryptPwd(String pwd, RequestQueue rq, Response.Listener<EncryptResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> encryptParas = new HashMap<>(1);
        encryptParas.put("PassWord", pwd);// pwd

        EncryptRequest request = new EncryptRequest(NetHelpers.getUrl("EncryptString"), listener, errorListener);
        NetHelpers.request(request, encryptParas, rq);
    }

    /**
     * getUserCenterInfo and getUserInfo share UserCenterRequest and a session-only parameter map;
     * only the endpoint name differs, so both deliver a UserCenterResult.
     */
    public static void getUserCenterInfo(RequestQueue rq, Response.Listener<UserCenterResult> listener, Response.ErrorListener errorListener) {
        UserCenterRequest request = new UserCenterRequest(NetHelpers.getUrl("GetUserCenterInfo"), listener, errorListener);
        NetHelpers.request(request, NetHelpers.getSessionIdParams(), rq);
    }

    public static void getUserInfo(RequestQueue rq, Response.Listener<UserCenterResult> listener, Response.ErrorListener errorListener) {
        UserCenterRequest request = new UserCenterRequest(NetHelpers.getUrl("GetUserInfo"), listener, errorListener);
        NetHelpers.request(request, NetHelpers.getSessionIdParams(), rq);
    }


    /**
     * The user object's fields are copied into the map after the session entry, so a field with
     * the same key as the session parameter would replace it.
     */
    public static void modifyUserInfo(UserCenterResult newUserInfo, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getSessionIdParams(7);
        CommonUtil.putObj2Map(params, newUserInfo);
        // These removals must stay after putObj2Map; done before it, the copy would put status and
        // CellPhone back and they would be sent to UpdateUserInfo.
        params.remove("status");
        params.remove("CellPhone");

        NetHelpers.requestCommon("UpdateUserInfo", params, rq, listener, errorListener);
    }

    /**
     * The new password is sent twice, as NewPassword and AgainPassword.
     */
    public static void changePassword(String oldPwd, String newPwd, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        // The number passed to getSessionIdParams is one more than the keys put by hand afterwards
        // (here 4 for three keys). Every method in this class that adds keys by hand follows that
        // pattern.
        HashMap<String, String> params = NetHelpers.getSessionIdParams(4);

        params.put("OldPassword", oldPwd);// oldPwd
        params.put("NewPassword", newPwd);// newPwd
        params.put("AgainPassword", newPwd);//newPwd

        NetHelpers.requestCommon("ChangePassword", params, rq, listener, errorListener);

    }

    /**
     * Session-only parameters; AddressRequest parses the reply into an AddressResult.
     */
    public static void getUserAddress(RequestQueue rq, Response.Listener<AddressResult> listener, Response.ErrorListener errorListener) {
        AddressRequest request = new AddressRequest(NetHelpers.getUrl("GetUserAddress"), listener, errorListener);
        NetHelpers.request(request, NetHelpers.getSessionIdParams(), rq);
    }

    public static void addUserAddress(AddressInfo address, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        // Builds the same map as modifyUserAddress; beyond the session entries, the only data sent
        // is what putObj2Map copies from address.
        HashMap<String, String> params = NetHelpers.getSessionIdParams(12);
        CommonUtil.putObj2Map(params, address);

        NetHelpers.requestCommon("AddUserAddress", params, rq, listener, errorListener);
    }

    public static void modifyUserAddress(AddressInfo address, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getSessionIdParams(12);
        CommonUtil.putObj2Map(params, address);

        NetHelpers.requestCommon("ModifyUserAddress", params, rq, listener, errorListener);
    }

    public static void deleteUserAddress(String addressId, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getSessionIdParams(2);

        // deleteUserAddress and setDefaultAddress both send the id under the same AddressID key.
        params.put("AddressID", addressId); // addressId

        NetHelpers.requestCommon("DeleteUserAddress", params, rq, listener, errorListener);
    }

    public static void setDefaultAddress(String newDefaultAddressId, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getSessionIdParams(2);

        params.put("AddressID", newDefaultAddressId); // addressId

        NetHelpers.requestCommon("SetDefaultAddress", params, rq, listener, errorListener);
    }

    public static void getUserAmount(RequestQueue rq, Response.Listener<AccountAmountResult> listener, Response.ErrorListener errorListener) {
        // Session-only parameters; AccountAmountRequest parses the reply into an
        // AccountAmountResult.
        AccountAmountRequest request = new AccountAmountRequest(NetHelpers.getUrl("GetUserAmount"), listener, errorListener);
        NetHelpers.request(request, NetHelpers.getSessionIdParams(), rq);
    }


    public static void recharge(double money, String type, RequestQueue rq, Response.Listener<PayResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getSessionIdParams(3);
        params.put("PaymentTypeDefEN", type);
        // String.valueOf(double) follows Double.toString, so 50 becomes "50.0", 0.1 becomes "0.1"
        // and 12345678.0 becomes "1.2345678E7". withdrawDeposit, by contrast, sends its amount
        // string unchanged.
        params.put("Money", String.valueOf(money));

        // PayRequest parses the reply into a PayResult rather than a CommonResult.
        PayRequest request = new PayRequest(NetHelpers.getUrl("UserRecharge"), listener, errorListener);
        NetHelpers.request(request, params, rq);
    }

    public static void withdrawDeposit(String amount, String cardId, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getSessionIdParams(3);
        // The card id goes under PersonalBankID, the same key deleteBank uses.
        params.put("PersonalBankID", cardId);
        params.put("Money", amount);

        NetHelpers.requestCommon("UserWithdrawCash", params, rq, listener, errorListener);

    }


    public static void getBankCardList(int pageIndex, int pageSize, RequestQueue rq, Response.Listener<BankCardResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getSessionIdParams(3);
        // Page numbers are only stringified, so page 1 of size 10 sends "1" and "10"; zero or
        // negative values are sent as they are.
        params.put("PageSize", String.valueOf(pageSize));
        params.put("PageIndex", String.valueOf(pageIndex));

        BankCardRequest request = new BankCardRequest(NetHelpers.getUrl("UserPersonalBankList"), listener, errorListener);
        NetHelpers.request(request, params, rq);
    }

    public static void addBankCard(BankCardInfo cardInfo, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getSessionIdParams(6);

        // The card fields come only from what putObj2Map copies out of cardInfo.
        CommonUtil.putObj2Map(params, cardInfo);

        NetHelpers.requestCommon("UserPersonalBankAdd", params, rq, listener, errorListener);

    }

    public static void getCoupons(String type, int pageIndex, int pageSize, RequestQueue rq, Response.Listener<CouponResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getSessionIdParams(4);
        // type is sent unchanged as KVType; paging is stringified as in getBankCardList.
        params.put("KVType", type);
        params.put("PageIndex", String.valueOf(pageIndex));
        params.put("PageSize", String.valueOf(pageSize));

        CouponRequest request = new CouponRequest(NetHelpers.getUrl("UserKimsVolumeList"), listener, errorListener);
        NetHelpers.request(request, params, rq);

    }

    public static void getOrderCanUseCoupons(String orderId, RequestQueue rq, Response.Listener<CouponResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getSessionIdParams(2);
        params.put("OrderNo", orderId);

        // The AppointmentConfirm endpoint is read through CouponRequest, so its reply reaches the
        // listener as a CouponResult.
        CouponRequest request = new CouponRequest(NetHelpers.getUrl("AppointmentConfirm"), listener, errorListener);
        NetHelpers.request(request, params, rq);
    }

    public static void bindCoupon(String couponKey, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getSessionIdParams(2);
        // The coupon key is sent under KVkey.
        params.put("KVkey", couponKey);

        NetHelpers.requestCommon("KVuserBind", params, rq, listener, errorListener);
    }

    public static void uploadPortrait(Bitmap img, RequestQueue rq, Response.Listener<PortraitUrlResult> listener, Response.ErrorListener errorListener) {
        // The request is built before params are filled; building a Volley Request object does not
        // send it.
        PortraitUploadRequest request = new PortraitUploadRequest(NetHelpers.getUrl("UpdateUserHeadImg"), listener, errorListener);
        HashMap<String, String> params = NetHelpers.getSessionIdParams(2);
        // The bitmap bytes are Base64-encoded with Base64.DEFAULT, which adds padding and breaks
        // lines every 76 output characters. Output is about 4/3 of the input, so 30,000 bytes
        // become 40,000 characters plus line breaks, all held in this map.
        params.put("HeadImage", Base64.encodeToString(ImageUtil.bitmap2Bytes(img), Base64.DEFAULT));

        NetHelpers.request(request, params, rq);
    }

    public static void opinion(String opinion, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getSessionIdParams(2);
        // The feedback text is sent under Opinion as given.
        params.put("Opinion", opinion);

        NetHelpers.requestCommon("Feedback", params, rq, listener, errorListener);
    }

    public static void getBankList(RequestQueue rq, Response.Listener<BankListResult> listener, Response.ErrorListener errorListener) {
        BankListRequest request = new BankListRequest(NetHelpers.getUrl("GetBankList"), listener, errorListener);
        // Passes null rather than a map, so no session parameters are sent.
        NetHelpers.request(request, null, rq);
    }

    public static void deleteBank(String cardId, RequestQueue rq, Response.Listener<CommonResult> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = NetHelpers.getSessionIdParams(2);
        // The card id goes under the PersonalBankID key here as well.
        params.put("PersonalBankID", cardId);
        NetHelpers.requestCommon("DeleteBank", params, rq, listener, errorListener);
    }

}
