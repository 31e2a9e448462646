// Stand-in for the CODA payments SDK's payment request (see CodaSDK).
package com.codapayments.sdk.model;

import java.util.ArrayList;
import java.util.HashMap;

public class PayInfo {
    private final String apiKey;
    private final String orderId;
    private final short country;
    private final short currency;
    private final String environment;
    private final ArrayList<ItemInfo> items;
    private final HashMap<String, String> profile;

    public PayInfo(String apiKey, String orderId, short country, short currency, String environment,
                   ArrayList<ItemInfo> items, HashMap<String, String> profile) {
        this.apiKey = apiKey;
        this.orderId = orderId;
        this.country = country;
        this.currency = currency;
        this.environment = environment;
        this.items = items;
        this.profile = profile;
    }

    public String getOrderId() {
        return orderId;
    }

    public ArrayList<ItemInfo> getItems() {
        return items;
    }
}
