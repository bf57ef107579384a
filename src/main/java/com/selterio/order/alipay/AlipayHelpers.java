/*
 * Builds an Alipay order string from a PayResult and signs it with RSA through SignUtils. It
 * URL-encodes the signature and appends it together with the sign type. PayTask.pay runs on a new
 * background thread, and its raw result string is posted to a main-looper Handler. The Handler
 * parses the result and either notifies the OnPayFinish listener or shows a toast. The listener is
 * optional and can be set through the constructor or the setter at any time before the result
 * arrives.
 */
package com.selterio.order.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.selterio.common.CommonUtil;
import com.selterio.order.OnPayFinish;
import com.selterio.pojo.PayResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

/**
 * 支付宝支付相关操作
 */
public class AlipayHelpers {

    private static final Logger log = Logger.getLogger("AlipayHelpers");

    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";

    /**
     * Because SELLER is PARTNER, the partner and seller_id fields of every order carry the same
     * value.
     */
    public static final String SELLER = PARTNER;

    /**
     * Only sign() reads this key, passing it to SignUtils.sign.
     */
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

    public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC1hVv2G8ZFk6dz3W4HEX1i0Rn4CkZxOCFrASIIpsDUFuntwZ8Wvm54eo7GA00csW89Awm1050uhuAJeSyrcEkrApLAgC+oZtYOhG60z/JB4AQqIz1I veb67aPfNOgc+e6n8I/KXKSM8CIDYijag/FlGFGZKIyy2CFO3pRY/WtcQQIDAQAB";

    /**
     * This is the Message.what value that links the message posted by payRunnable to the single
     * case handled in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    private Activity mActivity;
    /**
     * The listener may stay null, so the handler checks it before calling it.
     */
    private OnPayFinish mOnPayFinish;

    public AlipayHelpers(Activity activity) {
        mActivity = activity;
    }

    public AlipayHelpers(Activity activity, OnPayFinish listener) {
        this(activity);
        setOnPayFinishListener(listener);
    }

    public void setOnPayFinishListener(OnPayFinish listener) {
        mOnPayFinish = listener;
    }

    /**
     * The handler is bound to the main looper, so handleMessage, its toasts and the listener
     * callback run on the UI thread even though the message is sent from payThread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the raw string returned by PayTask.pay, and Result is built from
                    // that string.
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.resultStatus;
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only success reaches the listener; a pending status or any other status
                        // shows a toast and the listener is never told.
                        if (mOnPayFinish != null)
                            mOnPayFinish.onPaySuccess();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            CommonUtil.showToast("支付结果确认中");
                        } else {
                            CommonUtil.showToast("支付失败");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 支付操作
     *
     * @param payResult 支付订单信息
     */
    public void aliPay(PayResult payResult) {

        // 订单
        String orderInfo = getAlipayOrderInfo(payResult);

        // 对订单做RSA 签名
        String sign = sign(orderInfo);
        // If encoding throws, the error is logged and the unencoded signature is appended as it
        // is.
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error(e);
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        // Only the unsigned order info is logged; the signature is not.
        log.info("支付宝连接 --> " + orderInfo);

        // PayTask.pay is called inside this Runnable because it blocks until the payment flow
        // returns a result.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // The result is handed to mHandler instead of being handled here, because this
                // code runs on payThread and not on the UI thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        // Each call starts its own thread.
        payThread.start();
    }


    /**
     * create the order info. 创建订单信息
     */
    public String getAlipayOrderInfo(PayResult payResult) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + payResult.paymentNo + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + payResult.subject + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + payResult.body + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + payResult.thirdPayAmount.doubleValue() + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + payResult.notifyUrl + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";
        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"10m\"";

        // The pairs are joined with & and each value is wrapped in double quotes. The amount is
        // written with Double.toString, so 10 becomes "10.0" and 12.5 becomes "12.5". A null
        // thirdPayAmount throws a NullPointerException.
        return orderInfo;
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // The string is already a complete key="value" pair, which aliPay appends after the sign
        // field.
        return "sign_type=\"RSA\"";
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String sign(String content) {
        // The returned signature is not yet URL-encoded; aliPay encodes it before building
        // payInfo.
        return SignUtils.sign(content, RSA_PRIVATE);
    }
}
