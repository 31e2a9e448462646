/*
 * Reads the SIM facts once, in the constructor, and keeps them in final fields, so each getter
 * returns what was true at getInstance time; callers that want fresh values call getInstance
 * again. The second slot's readiness is checked only when the platform reports more than one
 * phone. Subscriber ids go through SubscriptionManager to find the active subscription in a slot,
 * then through a TelephonyManager scoped to that subscription.
 */
package com.MelriTro.PlayRivals;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * The device's SIM slots as CallPhone sees them, read from TelephonyManager when getInstance is
 * called: the phone count, each slot's SIM state and, where the platform gives it, its subscriber
 * id (IMSI). A refused read leaves that IMSI null.
 */
public class TelephonyInfo {

    /**
     * Number of phone slots from getPhoneCount; isDualSIM is true exactly when this exceeds 1.
     */
    private final int phoneCount;
    private final boolean sim1Ready;
    private final boolean sim2Ready;
    private final String imsiSIM1;
    private final String imsiSIM2;

    private TelephonyInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneCount = telephonyManager.getPhoneCount();
        sim1Ready = telephonyManager.getSimState(0) == TelephonyManager.SIM_STATE_READY;
        // The && short-circuits, so on a one-slot device getSimState(1) is never asked and
        // sim2Ready is false.
        sim2Ready = phoneCount > 1 && telephonyManager.getSimState(1) == TelephonyManager.SIM_STATE_READY;
        imsiSIM1 = getSubscriberId(context, telephonyManager, 0);
        // Slot 1 is queried even on a one-slot device; with no active subscription there,
        // getSubscriberId returns null.
        imsiSIM2 = getSubscriberId(context, telephonyManager, 1);
    }

    public static TelephonyInfo getInstance(Context context) {
        return new TelephonyInfo(context);
    }

    /**
     * Returns null when the slot has no active subscription, or when any RuntimeException (a
     * SecurityException included) is thrown while reading.
     */
    private static String getSubscriberId(Context context, TelephonyManager telephonyManager, int slot) {
        try {
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
            if (info == null) {
                return null;
            }
            // createForSubscriptionId makes the read come from this slot's subscription rather
            // than the default one.
            return telephonyManager.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
        } catch (RuntimeException refused) {
            return null;
        }
    }

    public String getImsiSIM1() {
        return imsiSIM1;
    }

    public String getImsiSIM2() {
        return imsiSIM2;
    }

    public boolean isSIM1Ready() {
        return sim1Ready;
    }

    public boolean isSIM2Ready() {
        return sim2Ready;
    }

    public boolean isDualSIM() {
        return phoneCount > 1;
    }
}
