// Stand-in for the CODA payments SDK, a billing service that can't be had here. It answers
// unpaid: there is no payment page, so pay() hands the result handler a declined PayResult,
// first as the payment's result and then as its page closes.
package com.codapayments.sdk;

import android.app.Activity;

import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.ItemInfo;
import com.codapayments.sdk.model.PayInfo;
import com.codapayments.sdk.model.PayResult;

public class CodaSDK {
    private final Activity activity;
    private final Class<?> handlerClass;

    private CodaSDK(Activity activity, Class<?> handlerClass) {
        this.activity = activity;
        this.handlerClass = handlerClass;
    }

    public static CodaSDK getInstance(Activity activity, Class<?> handlerClass) {
        return new CodaSDK(activity, handlerClass);
    }

    public void pay(PayInfo payInfo) {
        double totalPrice = 0;
        for (ItemInfo item : payInfo.getItems()) {
            totalPrice += item.getPrice();
        }
        PayResult declined = new PayResult(1, "Payment declined",
                "Payment declined: no payment page is available for order " + payInfo.getOrderId(), totalPrice);
        PaymentResultHandler handler = (PaymentResultHandler) handlerClass.cast(activity);
        handler.handleResult(declined);
        handler.handleClose(declined);
    }
}
