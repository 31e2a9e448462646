/*
 * Bridges Unity game code to a DRM object for store and in-app purchase checks, and reports
 * results by sending messages to the Unity GameObject named DingaStoreManager. One shared object
 * comes from instance(). InitialiseDRM must run first, because it creates the drm object that the
 * store methods depend on and sets the debug-logging flag. Each store method checks drm first;
 * when drm is null it sends OnDRMInitialised with FAILED instead of doing its work, and the
 * string-returning ones then return an empty string. Purchase checks answer through
 * OnCheckAppPurchased or OnCheckIapPurchased messages rather than through a return value.
 */
package com.MelriTro.PlayRivals;

import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import mm.technomation.dinga.DRM;
import mm.technomation.utilities.mmtext;

public class DingaStorePlugin {

    /**
     * Created by InitialiseDRM and read by the store methods; it stays null until that call, and
     * the null checks detect exactly that state.
     */
    private DRM drm;

    /**
     * Filled by instance() on its first call.
     */
    private static DingaStorePlugin _instance;
    /**
     * Gates every Log.w call in this class; InitialiseDRM replaces it with its debug argument.
     */
    private boolean     bDebug				= false;


    /**
     * Returns the same object on every later call; the public constructor can still make other
     * objects.
     */
    public static DingaStorePlugin instance() {
        if (_instance == null) {
            _instance = new DingaStorePlugin();
        }
        return _instance;
    }

    // constructor
    public DingaStorePlugin() {
        if(bDebug) {
            Log.w("Dinga Store", "Dinga Store plugin is running.  Creating Handler.  Current thread: " + Thread.currentThread().getName());
        }
    }

    /**
     * Echoes the argument with a prefix so the Unity side can confirm the Java bridge answers,
     * e.g. "abc" returns "Successful : abc".
     */
    public String TestCall(String strParamsTest)
    {
        if(bDebug) {
            Log.w("Dinga Store", "Making a test call.");
        }

        return "Successful : " + strParamsTest;
    }

    public String ProcessText(String strOrigText)
    {
        if(bDebug) {
            Log.w("Dinga Store", "Processing unicode texts.");
        }

        // Passes the text to mmtext.processText with the fixed arguments 1, false, false and
        // returns its result unchanged; the DRM is not needed here.
        return mmtext.processText(strOrigText, 1, false, false);
    }
    
    public void ShowToast( final String message) {
        // Toasts must be shown on the UI thread, so the work is posted to the current Unity
        // activity; message is final so the anonymous Runnable can capture it.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public void InitialiseDRM(String appChecksum, String PayloadString, boolean debug) {
        // The flag is set before anything else so the log line just below already follows the
        // caller's choice.
        bDebug                          = debug;

        if(bDebug) {
            Log.w("Dinga Store", "Initialising DRM " + PayloadString + " : " + appChecksum);
        }

        drm                             = new DRM(appChecksum, PayloadString, UnityPlayer.currentActivity);

        // A non-null drm makes Unity receive OnDRMInitialised with SUCCESSFUL.
        if(drm != null) {
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnDRMInitialised", "SUCCESSFUL");
        }
    }

    /**
     * Returns false both when drm is missing (after the FAILED message) and when drm reports the
     * store is not installed, so the return value alone does not tell these cases apart.
     */
    public boolean IsDingaInstalled() {
        boolean bInstalled = false;

        if(drm == null) {
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnDRMInitialised", "FAILED");
        } else {
            bInstalled  = drm.isDingaInstalled(UnityPlayer.currentActivity);

            if (bDebug) {
                Log.w("Dinga Store", "Calling IsDingaInstalleed : " + bInstalled);
            }
        }

        return bInstalled;
    }

    /**
     * Reports only whether InitialiseDRM has created drm; it neither contacts the store nor sends
     * a message.
     */
    public boolean IsDingaInitialised() {
        boolean bInitialised;
        if(bDebug) {
            Log.w("Dinga Store", "Calling IsDingaInitialised");
        }
        if(drm == null) {
            bInitialised = false;
                    }
        else
        {
            bInitialised= true;
        }

        return bInitialised;
    }

    public void LaunchDingaStoreInstaller() {
        // The null check runs inside the Runnable, so it sees drm as it is when the UI thread
        // executes it. The boolean from askDingaStore is only logged.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if(drm == null) {
                    UnityPlayer.UnitySendMessage("DingaStoreManager", "OnDRMInitialised", "FAILED");
                } else {
                    if(bDebug) {
                        Log.w("Dinga Store", "Trying to launch dinga store installer.");
                    }

                    boolean bInstalled = drm.askDingaStore(UnityPlayer.currentActivity);

                    if(bDebug) {
                        Log.w("Dinga Store", "Calling Launch DingaStoreInstaller : " + bInstalled);
                    }
                }
            }
        });
    }

    public void AddIAP(String iapName) {
        if(drm == null) {
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnDRMInitialised", "FAILED");
        } else {
            if(bDebug) {
                Log.w("Dinga Store", "Adding IAP Item " + iapName);
            }

            // Exceptions from drm.AddIAP are swallowed: they are logged only in debug mode and
            // nothing is sent to Unity.
            try {
                drm.AddIAP(iapName);
            }
            catch (Exception e)
            {
                if(bDebug) {
                    Log.w("Dinga Store", "Adding IAP Item failed.. Did you initialise the DRM?" + iapName);
                }
            }
        }
    }

    public void IsIAPPurchased(String iapName) {
        if(drm == null) {
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnDRMInitialised", "FAILED");
        } else {
            if (bDebug) {
                Log.w("Dinga Store", "Calling Is IAP Purchased " + iapName);
            }

            try {
                // The outcome is signalled three ways: a false return sends "FAILED,<name>", an
                // AuthenticationException sends "SUCCESSFUL,<name>", and a true return sends
                // nothing. For "gems", a thrown exception yields "SUCCESSFUL,gems".
                if (drm.ArmIAP(iapName) == false)
                    UnityPlayer.UnitySendMessage("DingaStoreManager", "OnCheckIapPurchased", "FAILED," + iapName);
            } catch (DRM.AuthenticationException e) {
                UnityPlayer.UnitySendMessage("DingaStoreManager", "OnCheckIapPurchased", "SUCCESSFUL," + iapName );
            }
        }
    }

    public void PurchaseIAP(String iapName, int iRequestCode) {
        if(drm == null) {
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnDRMInitialised", "FAILED");
        } else {
            if( bDebug )
            {
                Log.w("Unity", "Buying IAP item (" + iapName + ") with request Code : " + iRequestCode);
                Log.w("Dinga Store", "Buying IAP item (" + iapName + ") with request Code : " + iRequestCode);
            }

            // The request code and the current activity go to drm.PurchaseIAP; nothing is returned
            // or sent from here.
            drm.PurchaseIAP(UnityPlayer.currentActivity, iapName, iRequestCode);
        }
    }

    public void IsAppPurchased() {
        if(drm == null) {
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnDRMInitialised", "FAILED");
        } else
        {
      try {
        // Same pattern as IsIAPPurchased without an item name: false sends FAILED,
        // AuthenticationException sends SUCCESSFUL, and a true return sends nothing.
        if (drm.Arm() == false) {
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnCheckAppPurchased", "FAILED");
            if (bDebug) {
                Log.w("Dinga Store", "Calling Is App Purchased : FAILED");

            }
        }
       }
      catch (DRM.AuthenticationException e) {
          UnityPlayer.UnitySendMessage("DingaStoreManager", "OnCheckAppPurchased", "SUCCESSFUL");
          if(bDebug) {
              Log.w("Dinga Store", "Calling Is App Purchased : SUCCESSFUL");
        }
      }
        }
    }

    public void PurchaseApp(int iRequestCode) {
        if(drm == null) {
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnDRMInitialised", "FAILED");
        } else {
            if( bDebug ) {
                Log.w("Dinga Store", "Calling Purchased app.");
            }
            drm.Purchase(UnityPlayer.currentActivity, iRequestCode);
        }
    }

    /**
     * The payload getters and decrypt methods below all return "" after the FAILED message when
     * drm is null; otherwise they pass drm's result through unchanged.
     */
    public String GetPayload(int iReturnType) {
        if(drm == null) {
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnDRMInitialised", "FAILED");
            return "";
        } else
        return drm.getPayload(iReturnType);
    }

    public String GetPayloadIAP(String iapName, int iReturnType) {
        if(drm == null) {
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnDRMInitialised", "FAILED");
            return "";
        } else
        return drm.getPayloadIAP(iapName, iReturnType);
    }


    public String Decrypt(String s) {
        if(drm == null) {
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnDRMInitialised", "FAILED");
            return "";
        } else
        return drm.Decrypt(s);
    }

    public String DecryptIAP(String s, String iapName) {
        if( drm == null ) {
            UnityPlayer.UnitySendMessage("DingaStoreManager","OnDRMInitialised", "FAILED");
            return "";
        } else
        return drm.DecryptIAP(s, iapName);
    }

}
