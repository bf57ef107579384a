/*
 * Pulls the status out of an Alipay result string.
 */
package com.selterio.order.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，格式为 resultStatus={9000};memo={...};result={...}
 */
public class Result {

    private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

    /** 9000 成功，8000 等待确认，其他为失败 */
    public String resultStatus;

    public Result(String rawResult) {
        Matcher m = RESULT_STATUS.matcher(rawResult);
        // Without a match, resultStatus stays null; for resultStatus={9000};memo={} it is 9000.
        if (m.find()) {
            resultStatus = m.group(1);
        }
    }
}
