/*
 * Robolectric tests of DingaStorePlugin that check what it reports to Unity before and after
 * InitialiseDRM. Each test starts PlayRivalsActivity first, so the plugin has a live activity for
 * starting store screens and receiving their results. Outcomes are read from
 * ExampleHost.unityMessages, the activities the shadow recorded and the values the calls return.
 * Before initialisation every DRM call answers OnDRMInitialised FAILED; after it, purchases and
 * checks report through their own messages.
 */
package com.MelriTro.PlayRivals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import static com.MelriTro.PlayRivals.ExampleHost.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DingaStorePluginTest {

    private PlayRivalsActivity activity;
    private DingaStorePlugin store;

    @Before
    public void startGame() {
        // setup drives create, start and resume, so the activity is resumed before any store call.
        activity = Robolectric.buildActivity(PlayRivalsActivity.class).setup().get();
        store = new DingaStorePlugin();
    }

    private void initialise() {
        store.InitialiseDRM("checksum", "payload", true);
        // Checks the last message rather than the first, because a test may already have logged
        // FAILED answers before initialising.
        assertEquals("DingaStoreManager OnDRMInitialised SUCCESSFUL", unityMessages().get(unityMessages().size() - 1));
    }

    @Test
    public void everyDrmCallBeforeInitialiseFails() {
        assertFalse(store.IsDingaInitialised());
        assertFalse(store.IsDingaInstalled());
        store.LaunchDingaStoreInstaller();
        store.AddIAP("gold");
        store.IsIAPPurchased("gold");
        store.PurchaseIAP("gold", 5);
        store.IsAppPurchased();
        store.PurchaseApp(7);
        assertEquals("", store.GetPayload(1));
        assertEquals("", store.GetPayloadIAP("gold", 1));
        assertEquals("", store.Decrypt("x"));
        assertEquals("", store.DecryptIAP("x", "gold"));
        // Idling the main looper flushes anything the calls posted before the messages are
        // counted. The 11 FAILED copies are one each for IsDingaInstalled,
        // LaunchDingaStoreInstaller, AddIAP, IsIAPPurchased, PurchaseIAP, IsAppPurchased,
        // PurchaseApp, GetPayload, GetPayloadIAP, Decrypt and DecryptIAP; IsDingaInitialised adds
        // none.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.nCopies(11, "DingaStoreManager OnDRMInitialised FAILED"), unityMessages());
        // No store screen may be started while uninitialised.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        initialise();
        assertTrue(store.IsDingaInitialised());
    }

    @Test
    public void theStoreAnswersUnpaid() {
        initialise();
        assertFalse(store.IsDingaInstalled());
        store.LaunchDingaStoreInstaller();
        store.IsAppPurchased();
        store.AddIAP("gold");
        store.IsIAPPurchased("gold");
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 holds the initialise SUCCESSFUL message. Since the size is 3, IsDingaInstalled,
        // LaunchDingaStoreInstaller and AddIAP add no message once initialised.
        assertEquals("DingaStoreManager OnCheckAppPurchased FAILED", unityMessages().get(1));
        assertEquals("DingaStoreManager OnCheckIapPurchased FAILED,gold", unityMessages().get(2));
        assertEquals(3, unityMessages().size());
    }

    @Test
    public void purchasesReachOnPurchased() {
        initialise();
        store.PurchaseIAP("gold", 5);
        // The request code is the number passed to PurchaseIAP, and OnPurchased echoes it back: 5
        // here gives "SUCCESSFUL,5".
        ShadowActivity.IntentForResult iap = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, iap.requestCode);
        assertEquals("gold", iap.intent.getStringExtra("iap"));
        shadowOf(activity).receiveResult(iap.intent, Activity.RESULT_OK, null);

        store.PurchaseApp(7);
        Intent app = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result reports FAILED with "Unknown error" instead of the request code 7.
        shadowOf(activity).receiveResult(app, Activity.RESULT_CANCELED, null);
        assertEquals("DingaStoreManager OnPurchased SUCCESSFUL,5", unityMessages().get(1));
        assertEquals("DingaStoreManager OnPurchased FAILED,Unknown error", unityMessages().get(2));
    }

    @Test
    public void payloadsAreEmptyWithNothingBought() {
        initialise();
        assertEquals("", store.GetPayload(1));
        assertEquals("", store.GetPayloadIAP("gold", 1));
        assertEquals("", store.Decrypt("cipher"));
        assertEquals("", store.DecryptIAP("cipher", "gold"));
        // Only the initialise message exists, so the payload and decrypt calls answer "" without
        // messaging Unity.
        assertEquals(1, unityMessages().size());
    }

    @Test
    public void testCallEchoes() {
        assertEquals("Successful : ping", store.TestCall("ping"));
    }

    @Test
    public void processTextPutsMyanmarMarksBeforeTheirConsonant() {
        assertEquals("\u1031\u1000", store.ProcessText("\u1000\u1031"));
        assertEquals("\u103C\u1019\u1014\u103A\u1019\u102C", store.ProcessText("\u1019\u103C\u1014\u103A\u1019\u102C"));
        assertEquals("\u1031\u103C\u1000\u102C\u1038", store.ProcessText("\u1000\u103C\u1031\u102C\u1038"));
        assertEquals("\u1031\u1000\u1039\u1000 a", store.ProcessText("\u1000\u1039\u1000\u1031 a"));
        assertEquals("Plain text, 123.", store.ProcessText("Plain text, 123."));
    }
}
