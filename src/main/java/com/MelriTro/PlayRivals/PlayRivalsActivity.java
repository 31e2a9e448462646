/*
 * Hosts the Unity player on Android and passes platform events back to named Unity game objects
 * through UnityPlayer.UnitySendMessage. Activity results become OnPurchased messages for
 * DingaStoreManager. Deep-link intents, permission results and Coda payment callbacks go to
 * PlayRivalsManager. On creation the activity stores itself in a static field and queues a
 * background lookup of the Google advertising ID, which the static getGoogleAdId later reads
 * through that field. Each message carries one string, so structured results are packed as
 * comma-separated text or as JSON objects joined by pipes.
 */
package com.MelriTro.PlayRivals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.PayResult;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayRivalsActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        PaymentResultHandler {
    /**
     * Last deep-link URI received through onNewIntent, or an empty string when that intent carried
     * no data.
     */
    private String resumedUri;
    /**
     * Set to the most recently created instance in onCreate and read by the static getGoogleAdId,
     * so that method needs onCreate to have run first.
     */
    public static PlayRivalsActivity activity;
    /**
     * Written on the executor thread once the lookup succeeds; it stays null until then and stays
     * null if the lookup fails.
     */
    private String googleAdId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is published before the lookup is queued, so the static accessor can always
        // reach the field that the lookup fills.
        activity = this;
        retrieveGoogleAdId(this);
        Log.w("PlayRivals", "PlayRivals activity created for the first time.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("PlayRivals", "Got On Activity result callback");
        // Only RESULT_OK counts as success and includes the request code, for example
        // "SUCCESSFUL,42". Every other code, including a cancel, sends the fixed text
        // "FAILED,Unknown error".
        if (resultCode == RESULT_OK) {
            Log.w("Dinga Store", "Purchase successful with the request code of : " + requestCode);
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnPurchased", "SUCCESSFUL," + requestCode);
        } else {
            Log.w("Dinga Store", "Purchase successful with the request code of : " + requestCode);
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnPurchased", "FAILED,Unknown error");
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Sends the intent's data URI to Unity as ResumedURLScheme. A null URI is sent as an empty
     * string, so the receiver always gets a string.
     */
    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null)
            resumedUri = "";
        else
            resumedUri = uri.toString();

        Log.w("PlayRivalsManager", "ResumedURLScheme : " + resumedUri);
        UnityPlayer.UnitySendMessage("PlayRivalsManager", "ResumedURLScheme", resumedUri);
    }
    /**
     * A single background thread runs the advertising ID lookup, which blocks and must stay off
     * the main thread. Its handler logs the message of any uncaught exception instead of passing
     * the exception to the default handler.
     */
    private static Executor exec = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e(getClass().getName(), e.getMessage());
                }
            });
            return t;
        }
    });
    /**
     * Queues the lookup and returns at once; googleAdId is filled only after the task has run.
     */
    private void retrieveGoogleAdId(final Activity activity){
      exec.execute(new Runnable() {
          @Override
          public void run() {
              try {
                  // Checks that the advertising ID client class exists without initializing it, so
                  // a build without Google Play services logs an error and returns before reaching
                  // the call below.
                  Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient", false, getClass().getClassLoader());
              } catch (ClassNotFoundException exception) {
                  Log.e(getClass().getName(), "GAID retrieval failed, GPGS not available");
                  return;
              }

              try {
                  AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                  googleAdId = info.getId();
                  Log.d(getClass().getName(), "GAID retrieved: " + googleAdId);
              } catch (Throwable exception) {
                  Log.e(getClass().getName(), "GAID retrieval failed: " + exception.getMessage());
              }
          }
      });
    }

    /**
     * Returns the ID from the background lookup, or null while the lookup is pending or after it
     * has failed.
     */
    public static String getGoogleAdId() {
        return activity.googleAdId;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        // Only request code 999 is handled here; any other code goes to the superclass.
        if (999 == requestCode) {
            Log.d(getClass().getName(), "Permission request result callback...");
            // Builds one JSON object per permission and joins them with "|". For example, two
            // permissions give
            // {"Permission":"...","RawStatus":0}|{"Permission":"...","RawStatus":-1}, where 0 is
            // granted and -1 is denied.
            StringBuilder sb = new StringBuilder();
            // Index into results kept in step with the permissions loop. It advances even when a
            // JSON put fails, so later statuses stay paired with their permissions.
            int i = 0;
            for (String p : permissions) {
                if (sb.length() > 0) sb.append("|");
                JSONObject json = new JSONObject();
                try {
                    json.put("Permission", p);
                    json.put("RawStatus", results[i]);
                    sb.append(json.toString());
                } catch (JSONException e) {
                    Log.w(getClass().getName(), e.getMessage());
                }
                ++i;
            }
            UnityPlayer.UnitySendMessage("PlayRivalsManager", "AndroidPermissionCallback", sb.toString());
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    @Override
    public void handleResult(PayResult payResult) {
        // A result code of 0 is treated as success. The message joins the sentence, the total
        // price and the transaction ID with commas, for example "Success! <msisdn> has been
        // charged 1.0.,1.0,TX1", so the receiver must split on commas.
        if (payResult.getResultCode() == 0) {
            String paymentResultMsg = new StringBuffer("Success! ").append(payResult.getMsisdn()).append(" has been charged ").append(payResult.getTotalPrice()).append(".").toString();
            Log.i("coda_payment", "Total Price : " + String.valueOf(payResult.getTotalPrice()));
            Log.i("coda_payment", "Transaction Id : " + String.valueOf(payResult.getTxnId()));


            String strResult = paymentResultMsg + "," + String.valueOf(payResult.getTotalPrice()) + "," + String.valueOf(payResult.getTxnId());
            UnityPlayer.UnitySendMessage("PlayRivalsManager", "CODATransactionSucceed", strResult);
        } else {
            // The result header goes through String.valueOf, so a null header arrives as the text
            // "null".
            UnityPlayer.UnitySendMessage("PlayRivalsManager", "CODATransactionFailed", String.valueOf(payResult.getResultHeader()));
            Log.e("coda_payment", "Failed : Result Header : " + payResult.getResultHeader());
        }
    }

    @Override
    public void handleClose(PayResult payResult) {
        // Uses the same success test and message format as handleResult, so a successful payment
        // can reach Unity as CODATransactionSucceed from either callback.
        if (payResult.getResultCode() == 0) {
            String paymentResultMsg = new StringBuffer("Success! ").append(payResult.getMsisdn()).append(" has been charged ").append(payResult.getTotalPrice()).append(".").toString();


            String strResult = paymentResultMsg + "," + String.valueOf(payResult.getTotalPrice()) + "," + String.valueOf(payResult.getTxnId());
            UnityPlayer.UnitySendMessage("PlayRivalsManager", "CODATransactionSucceed", strResult);


            Log.i("coda_payment", "Total Price : " + String.valueOf(payResult.getTotalPrice()));
            Log.i("coda_payment", "Transaction Id : " + String.valueOf(payResult.getTxnId()));
        } else {
            // Logs the description when it is present and falls back to a generic message
            // otherwise. The Unity message always carries String.valueOf of the description, which
            // is "null" when the description is null.
            if (payResult.getResultDesc() != null && payResult.getResultDesc().length() > 0) {
                Log.e("coda_payment", payResult.getResultDesc());
            } else {
                Log.e("coda_payment", "Transaction Failed!");
            }
            UnityPlayer.UnitySendMessage("PlayRivalsManager", "CODATransactionFailed", String.valueOf(payResult.getResultDesc()));
            Log.e("coda_payment", "Result Header : " + payResult.getResultDesc());
        }
    }
}
