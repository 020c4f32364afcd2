/*
 * Extracts resultStatus from Alipay's raw result: "resultStatus={9000};memo={};result={}" gives
 * "9000". A null string, or a string with no matching part, leaves the status null.
 */
package com.telvalor.www.yuinapp.utils.alipayutil;

/**
 * 支付宝返回结果 resultStatus={…};memo={…};result={…}
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String param : rawResult.split(";")) {
            if (param.startsWith("resultStatus={") && param.endsWith("}")) {
                resultStatus = param.substring("resultStatus={".length(), param.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
