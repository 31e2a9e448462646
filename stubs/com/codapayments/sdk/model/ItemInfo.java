// Stand-in for the CODA payments SDK's item of a payment (see CodaSDK).
package com.codapayments.sdk.model;

public class ItemInfo {
    private final double price;

    /** Only the price takes part in the stand-in's (declined) payment. */
    public ItemInfo(String code, String name, double price, short type) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }
}
