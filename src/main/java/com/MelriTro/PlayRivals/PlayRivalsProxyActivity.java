/*
 * Unity proxy activity that logs its creation and, like PlayRivalsActivity, turns every activity
 * result into an OnPurchased message for the DingaStoreManager object.
 */
package com.MelriTro.PlayRivals;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

public class PlayRivalsProxyActivity extends UnityPlayerProxyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("PlayRivals", "PlayRivals proxy activity created for the first time.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("PlayRivals ", "Got On proxy Activity result callback");
        // Only RESULT_OK is reported as "SUCCESSFUL,<requestCode>"; any other result code sends
        // the fixed text "FAILED,Unknown error".
        if (resultCode == RESULT_OK) {
            Log.w("Dinga Store", "Purchase successful with the request code of : " + requestCode);
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnPurchased", "SUCCESSFUL," + requestCode);
        } else {
            Log.w("Dinga Store", "Purchase successful with the request code of : " + requestCode);
            UnityPlayer.UnitySendMessage("DingaStoreManager", "OnPurchased", "FAILED,Unknown error");
        }
    }
}
