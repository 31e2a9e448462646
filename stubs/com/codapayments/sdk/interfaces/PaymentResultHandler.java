// Stand-in for the CODA payments SDK's result callback (see CodaSDK).
package com.codapayments.sdk.interfaces;

import com.codapayments.sdk.model.PayResult;

public interface PaymentResultHandler {
    void handleResult(PayResult payResult);

    void handleClose(PayResult payResult);
}
