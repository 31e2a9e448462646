package com.MelriTro.PlayRivals;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.MelriTro.PlayRivals.ExampleHost.answerPermissions;
import static com.MelriTro.PlayRivals.ExampleHost.deliverSms;
import static com.MelriTro.PlayRivals.ExampleHost.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayRivalsTest {

    /**
     * Kept so tests can deliver new intents to the running activity.
     */
    private ActivityController<PlayRivalsActivity> controller;
    private PlayRivalsActivity activity;
    private ShadowTelephonyManager phone;
    private PlayRivals plugin;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(PlayRivalsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("rivals://invite/42"))).setup();
        activity = controller.get();
        // Setters on this shadow change what the activity's TelephonyManager returns to the
        // plugin.
        phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        plugin = new PlayRivals();
    }

    /**
     * Grants the permission outright, with no request or dialog, so the next permission check
     * passes.
     */
    private void grant(String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
    }

    /** Runs a call the way Unity makes it: on a thread of its own, which has no looper. */
    private void onUnityThread(Runnable call) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local; it carries a failure from
        // the worker thread back so the assertion fails on the test thread.
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        thread.start();
        // join comes before idle, so everything the call posted is already queued when the main
        // looper runs.
        thread.join();
        assertNull(failure[0]);
        // Idling runs the toasts and messages the call posted to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // Each call consumes one started intent, so consecutive calls see consecutive starts; it
        // returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startSetsTheActivitiesAndInitialiseKeepsTheSender() {
        assertEquals(activity, UnityPlayer.currentActivity);
        assertEquals(activity, PlayRivalsActivity.activity);
        plugin.Initialise("sender-7", "Rivals");
        assertEquals("sender-7", PlayRivals.SenderID);
        assertEquals("Rivals", PlayRivals.appTitle);
    }

    @Test
    public void codaPaymentIsDeclinedByTheStandIn() {
        plugin.InitialiseCODAPayment("key", "Sandbox", "Myanmar", "mmk", (short) 360, (short) 360);
        plugin.PayWithCODA("order-1", "gold", "Gold", 1500);
        // With a key set, PayWithCODA ends in exactly two Unity messages: a CODATransactionFailed
        // message, then a message carrying the order id.
        assertEquals(2, unityMessages().size());
        assertTrue(unityMessages().get(0).startsWith("PlayRivalsManager CODATransactionFailed "));
        assertTrue(unityMessages().get(1).contains("order-1"));
    }

    @Test
    public void codaPaymentWithoutAKeyOnlyShowsTheToast() {
        // An empty key means only a toast is posted, which is why the looper is idled before the
        // check, and Unity gets no message.
        plugin.InitialiseCODAPayment("", "Sandbox", "Myanmar", "mmk", (short) 360, (short) 360);
        plugin.PayWithCODA("order-1", "gold", "Gold", 1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("CODA API key or environment is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void launchedUrlAndResumedUrl() {
        assertEquals("rivals://invite/42", plugin.GetLaunchedURL());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rivals://match/9")));
        assertEquals("PlayRivalsManager ResumedURLScheme rivals://match/9", unityMessages().get(0));
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        // An intent with no data still sends ResumedURLScheme, with empty text after the space.
        assertEquals("PlayRivalsManager ResumedURLScheme ", unityMessages().get(1));
    }

    @Test
    public void callPhoneNeedsThePermissionAndDialsOnDualSim() {
        // Without CALL_PHONE, nothing is started.
        plugin.CallPhone("0912345", false);
        assertNull(started());

        grant(Manifest.permission.CALL_PHONE);
        plugin.CallPhone("0912345", false);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0912345", call.getDataString());

        // With two phones, false opens the dialer (ACTION_DIAL) and true places the call
        // (ACTION_CALL); with one phone, false already calls.
        phone.setPhoneCount(2);
        plugin.CallPhone("0912345", false);
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        plugin.CallPhone("0912345", true);
        assertEquals(Intent.ACTION_CALL, started().getAction());
    }

    @Test
    public void smsServiceSwitchesTheReceiver() {
        ComponentName receiver = new ComponentName(activity, SMSReceiver.class);
        PackageManager pm = activity.getPackageManager();
        // Before StartSMSService the receiver is disabled, so no receiver matches and deliverSms
        // returns false.
        assertFalse(deliverSms(activity, "+959450001", "before"));

        plugin.StartSMSService();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
        assertTrue(deliverSms(activity, "+959450001", "code 1234"));
        // The message text is the sender and the body joined by a comma.
        assertEquals("PlayRivalsManager SMSReceived +959450001,code 1234", unityMessages().get(0));

        plugin.StopSMSService();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
        assertFalse(deliverSms(activity, "+959450001", "after"));
        // The SMS sent after StopSMSService adds nothing, so the count stays at 1.
        assertEquals(1, unityMessages().size());
    }

    @Test
    public void smsAndEmailOpenTheirApps() {
        // With only a body, the intent's data is "sms:" with no recipient.
        plugin.SendSMS("hello");
        Intent sms = started();
        assertEquals("sms:", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));
        plugin.SendSMS("0912345", "hi");
        assertEquals("sms:0912345", started().getDataString());
        plugin.ComposeEmail("a@b.mm", "Hi");
        Intent mail = started();
        assertEquals("mailto:a@b.mm", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void sendSmsDirectReportsSentOrFailed() throws InterruptedException {
        // Run off the main thread the way Unity calls it. A real destination sends the message,
        // shows "Message Sent" and reports SMSSent true; an empty destination reports false.
        onUnityThread(() -> plugin.SendSMSDirect("0912345", "direct"));
        assertEquals("0912345", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Message Sent", ShadowToast.getTextOfLatestToast());
        onUnityThread(() -> plugin.SendSMSDirect("", "nowhere"));
        assertEquals("PlayRivalsManager SMSSent true", unityMessages().get(0));
        assertEquals("PlayRivalsManager SMSSent false", unityMessages().get(1));
    }

    @Test
    public void deviceFactsNeedReadPhoneState() {
        phone.setLine1Number("+959450001");
        phone.setSimSerialNumber("8995");
        phone.setNetworkCountryIso("mm");
        phone.setSimCountryIso("th");
        phone.setDeviceId("3569");
        // Without READ_PHONE_STATE, every getter returns "" even though the shadow holds values.
        assertEquals("", plugin.GetPhoneNum());
        assertEquals("", plugin.GetIMEI());
        assertEquals("", plugin.GetSimSerial());
        assertEquals("", plugin.GetNetworkCountryISO());
        assertEquals("", plugin.GetSimCountryISO());

        grant(Manifest.permission.READ_PHONE_STATE);
        assertEquals("+959450001", plugin.GetPhoneNum());
        assertEquals("3569", plugin.GetIMEI());
        assertEquals("8995", plugin.GetSimSerial());
        assertEquals("mm", plugin.GetNetworkCountryISO());
        assertEquals("th", plugin.GetSimCountryISO());
    }

    @Test
    public void imeiFallsBackToTheDeviceId() {
        // No device id is set in this test, so GetIMEI falls back to the same ANDROID_ID that
        // GetDeviceID returns.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        grant(Manifest.permission.READ_PHONE_STATE);
        assertEquals("a1b2", plugin.GetDeviceID());
        assertEquals("a1b2", plugin.GetIMEI());
    }

    @Test
    public void roamingAndPhoneType() {
        phone.setIsNetworkRoaming(true);
        assertTrue(plugin.IsRoaming());
        int[] types = {TelephonyManager.PHONE_TYPE_GSM, TelephonyManager.PHONE_TYPE_CDMA,
                TelephonyManager.PHONE_TYPE_NONE, TelephonyManager.PHONE_TYPE_SIP};
        // Only GSM, CDMA and NONE have names; any other type, SIP here, gives "".
        String[] names = {"GSM", "CDMA", "NONE", ""};
        for (int i = 0; i < types.length; i++) {
            phone.setPhoneType(types[i]);
            assertEquals(names[i], plugin.GetPhoneType());
        }
    }

    @Test
    public void appsAndVersions() {
        String own = "com.MelriTro.PlayRivals";
        assertEquals(own, plugin.GetCurAppBundleID());
        assertTrue(plugin.IsAppInstalled(own));
        assertFalse(plugin.IsAppInstalled("mm.missing"));
        assertEquals("1.2", plugin.GetCurAppVersion(own));
        assertEquals(12.0, plugin.GetCurAppVersionCode(own), 0);
        assertEquals("1.0", plugin.GetSoftwareVersion());
        assertEquals("2.1", plugin.GetTestAppVersion(own));
        // Lookups of the game's own package send no Unity message.
        assertTrue(unityMessages().isEmpty());

        // For a package that is not installed, the version falls back to "1.0" and the code to
        // 1.0. Each failing lookup messages Unity, and the second one is the one at index 1.
        assertEquals("1.0", plugin.GetCurAppVersion("mm.missing"));
        assertEquals(1.0, plugin.GetCurAppVersionCode("mm.missing"), 0);
        assertEquals("PlayRivalsManager AppVersionFailed false", unityMessages().get(1));
    }

    @Test
    public void launchApplicationReportsWhetherItStarted() {
        plugin.LaunchApplication("com.MelriTro.PlayRivals");
        assertTrue(started().hasCategory(Intent.CATEGORY_LAUNCHER));
        plugin.LaunchApplication("mm.missing");
        // A found package is started through its launcher intent and reports true; a missing one
        // reports false.
        assertEquals("PlayRivalsManager ApplicationLaunched true", unityMessages().get(0));
        assertEquals("PlayRivalsManager ApplicationLaunched false", unityMessages().get(1));
    }

    @Test
    public void googleAdIdIsFetchedAtStart() throws InterruptedException {
        // The ad id is fetched off the main thread when the activity starts and is null until
        // then, so the test polls for up to 100 × 10 ms before checking its 36-character form.
        for (int i = 0; i < 100 && plugin.GetGoogleAdId() == null; i++) {
            Thread.sleep(10);
        }
        assertTrue(plugin.GetGoogleAdId().matches("[0-9a-f-]{36}"));
    }

    @Test
    public void permissionStatus() {
        String permission = Manifest.permission.CALL_PHONE;
        // The status codes are 2 for denied with no rationale, 1 for denied with a rationale to
        // show and 0 for granted.
        assertEquals(PackageManager.PERMISSION_DENIED, plugin.CheckSelfPermission(permission));
        assertEquals(2, plugin.GetPermissionStatus(permission));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        assertTrue(plugin.ShouldShowRequestPermissionRationale(permission));
        assertEquals(1, plugin.GetPermissionStatus(permission));
        grant(permission);
        assertEquals(PackageManager.PERMISSION_GRANTED, plugin.CheckSelfPermission(permission));
        assertEquals(0, plugin.GetPermissionStatus(permission));
    }

    @Test
    public void requestedPermissionsAnswerUnity() {
        // Permissions arrive as one comma-separated string, and the request goes out under code
        // 999. The answer is one JSON object per permission, joined by "|", with RawStatus 0 for
        // granted and -1 for denied.
        plugin.RequestPermissions("android.permission.CALL_PHONE,android.permission.SEND_SMS");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(999, request.requestCode);
        answerPermissions(activity, request, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("PlayRivalsManager AndroidPermissionCallback"
                + " {\"Permission\":\"android.permission.CALL_PHONE\",\"RawStatus\":0}"
                + "|{\"Permission\":\"android.permission.SEND_SMS\",\"RawStatus\":-1}", unityMessages().get(0));

        plugin.RequestPermission(Manifest.permission.READ_PHONE_STATE);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A result under request code 5 adds no Unity message, so the count stays at 1.
        activity.onRequestPermissionsResult(5, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {0});
        assertEquals(1, unityMessages().size());
    }

    @Test
    public void toastsShowTheirText() throws InterruptedException {
        // Toasts asked for from a thread without a looper still appear, because they are shown
        // through the main looper.
        onUnityThread(() -> plugin.ShowToast("from PlayRivals", 0));
        assertEquals("from PlayRivals", ShadowToast.getTextOfLatestToast());
        onUnityThread(() -> new DingaStorePlugin().ShowToast("from the store"));
        assertEquals("from the store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appSettingsOpenForThisPackage() {
        plugin.GotoAppSettings();
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.MelriTro.PlayRivals", settings.getDataString());
    }

    @Test
    public void rootedWhenBuiltWithTestKeys() {
        // isDeviceRooted goes by Build.TAGS: "test-keys" counts as rooted and "release-keys" does
        // not.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys");
        assertFalse(plugin.isDeviceRooted());
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        assertTrue(plugin.isDeviceRooted());
    }

    @Test
    public void proxyActivityStartsTheGameAndReportsStoreAnswers() {
        // The proxy activity becomes UnityPlayer's current activity as well. Its results report
        // the request code on RESULT_OK, and "Unknown error" on a cancel.
        PlayRivalsProxyActivity proxy = Robolectric.buildActivity(PlayRivalsProxyActivity.class).setup().get();
        assertEquals(proxy, UnityPlayer.currentActivity);
        proxy.onActivityResult(4, Activity.RESULT_OK, null);
        proxy.onActivityResult(4, Activity.RESULT_CANCELED, null);
        assertEquals("DingaStoreManager OnPurchased SUCCESSFUL,4", unityMessages().get(0));
        assertEquals("DingaStoreManager OnPurchased FAILED,Unknown error", unityMessages().get(1));
    }
}
