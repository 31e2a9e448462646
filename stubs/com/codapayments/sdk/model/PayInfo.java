// Stand-in for the CODA payments SDK's payment request (see CodaSDK).
package com.codapayments.sdk.model;

import java.util.ArrayList;
import java.util.HashMap;

public class PayInfo {
    private final String orderId;
    private final ArrayList<ItemInfo> items;

    /** Only the order and its items take part in the stand-in's (declined) payment. */
    public PayInfo(String apiKey, String orderId, short country, short currency, String environment,
                   ArrayList<ItemInfo> items, HashMap<String, String> profile) {
        this.orderId = orderId;
        this.items = items;
    }

    public String getOrderId() {
        return orderId;
    }

    public ArrayList<ItemInfo> getItems() {
        return items;
    }
}
