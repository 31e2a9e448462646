// Stand-in for the Dinga store's DRM implementation, which can't be had here; DRM calls it by
// reflection. It is a purchase check that always answers unpaid: nothing is bought, there is no
// store on this device, and no key, setting or date lets anything pass it. A purchase starts the
// store's purchase screen for a result, so the store's answer comes back to the caller's
// onActivityResult with the caller's request code.
package mm.technomation.dinga;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class a {
    static final String ACTION_PURCHASE = "mm.technomation.dinga.PURCHASE";

    private final List<String> iaps = new ArrayList<>();

    public a(String privateKey, String uuid, Context context) {
    }

    /** Arm: is the app bought? */
    public boolean a() {
        return false;
    }

    /** ArmIAP: is this item bought? */
    public boolean b(String iap) {
        return false;
    }

    /** AddIAP. */
    public void a(String iap) {
        iaps.add(iap);
    }

    /** GetPurchasedCount. */
    public int b() {
        return 0;
    }

    /** getPayload. */
    public String a(int returnType) {
        return "";
    }

    /** getPayloadIAP. */
    public String a(String iap, int returnType) {
        return "";
    }

    /** Decrypt. */
    public String c(String cipher) {
        return "";
    }

    /** DecryptIAP. */
    public String a(String cipher, String iap) {
        return "";
    }

    /** isDingaInstalled. */
    public boolean a(Context context) {
        return false;
    }

    /** askDingaStore. */
    public boolean b(Context context) {
        return false;
    }

    /** PurchaseIAP. */
    public void a(Activity activity, String iap, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("iap", iap), requestCode);
    }

    /** Purchase (the app). */
    public void a(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_PURCHASE), requestCode);
    }
}
