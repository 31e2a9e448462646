// Stand-in for the CODA payments SDK's payment result (see CodaSDK): a result code of 0 is a
// payment made; the stand-in only ever gives a declined one, with no transaction or MSISDN.
package com.codapayments.sdk.model;

public class PayResult {
    private final int resultCode;
    private final String resultHeader;
    private final String resultDesc;
    private final double totalPrice;

    public PayResult(int resultCode, String resultHeader, String resultDesc, double totalPrice) {
        this.resultCode = resultCode;
        this.resultHeader = resultHeader;
        this.resultDesc = resultDesc;
        this.totalPrice = totalPrice;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultHeader() {
        return resultHeader;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public long getTxnId() {
        return 0;
    }

    public String getMsisdn() {
        return null;
    }
}
