/*
 * Plays the host side of the game under Robolectric, acting as a scriptable driver for the
 * plugins. Before launching it fills in device facts that Robolectric leaves empty: ANDROID_ID,
 * the device id, the line number, the SIM serial and the country codes. Each script line is split
 * on "|" and dispatched to one of three things: a reflective call on a plugin, a simulated system
 * event (a permission grant, an activity result, a new intent, an incoming SMS, a relaunch) or a
 * sleep. report then drains what happened since the previous line. Its static helpers
 * answerPermissions, deliverSms and unityMessages are also used by the other tests.
 */
package com.MelriTro.PlayRivals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * The example: it does Unity's part under Robolectric. It launches PlayRivalsActivity, then runs
 * the calls file named by -Dcalls, one call a line (see README.md), and after each line prints
 * what the call returned, the Unity messages it sent, the activities it started and its toasts.
 * Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * Controller of the running activity; launch destroys it before replacing it, and the "intent"
     * line delivers new intents through it.
     */
    private ActivityController<PlayRivalsActivity> controller;
    /**
     * The most recent activity started for a result, kept so a later "result" line can answer it.
     */
    private ShadowActivity.IntentForResult lastForResult;
    /**
     * The permission request grant has already answered, so a second grant line does not answer it
     * twice.
     */
    private ShadowActivity.PermissionsRequest answeredRequest;
    /**
     * How many Unity messages report has already printed; report prints only the ones after this
     * index.
     */
    private int unityMessagesSeen;
    /**
     * How many toasts report has already printed, compared against ShadowToast.shownToastCount.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The device's own facts, which a phone has and Robolectric leaves unset.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d3e41");
        ShadowTelephonyManager phone = shadowOf(application.getSystemService(TelephonyManager.class));
        phone.setDeviceId("356938035643809");
        phone.setLine1Number("+959450001234");
        phone.setSimSerialNumber("8995010012345678901");
        phone.setNetworkCountryIso("mm");
        phone.setSimCountryIso("mm");
        // Starts with ACTION_MAIN and no URI, before any script line runs.
        launch(null);
        // The script path comes from the "calls" system property; blank lines and lines starting
        // with # are skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // The -1 limit keeps trailing empty fields, so "PlayRivals|SendSMSDirect||hi"
                // still yields four fields with an empty third one.
                call(line.split("\\|", -1));
            } catch (Exception e) {
                // Reflective calls wrap the plugin's exception in InvocationTargetException, so
                // the cause is printed when there is one; the script keeps going after a failing
                // line.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("  threw " + cause);
            }
            report();
        }
    }

    private Activity current() {
        // The game side always acts on the activity UnityPlayer currently holds, which changes
        // after a relaunch.
        return UnityPlayer.currentActivity;
    }

    private void launch(String uri) {
        if (controller != null) {
            // The previous activity is taken down before the new one is built, so only one of them
            // is alive.
            controller.pause().stop().destroy();
        }
        Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        controller = Robolectric.buildActivity(PlayRivalsActivity.class, intent).setup();
        // Reports what the launch itself sent or started, before any script line runs.
        report();
    }

    private void call(String[] f) throws Exception {
        switch (f[0]) {
            case "PlayRivals":
                // The PlayRivals and DingaStorePlugin lines go to the instance each class hands
                // out, while each TestPlugins line gets a new object.
                invoke(PlayRivals.class, PlayRivals.instance(), f);
                break;
            case "DingaStorePlugin":
                invoke(DingaStorePlugin.class, DingaStorePlugin.instance(), f);
                break;
            case "TestPlugins":
                invoke(TestPlugins.class, new TestPlugins(), f);
                break;
            case "grant":
                grant(f[1]);
                break;
            case "result":
                if (lastForResult == null) {
                    System.out.println("  no activity was started for a result");
                } else {
                    // The last activity started for a result is answered with the given result
                    // code and no data; the activity is reached through current().
                    shadowOf(current()).receiveResult(lastForResult.intent, Integer.parseInt(f[1]), null);
                }
                break;
            case "intent":
                // Delivers the URI to the running activity as a new intent instead of relaunching
                // it.
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(f[1])));
                break;
            case "sms":
                if (!deliverSms(current(), f[1], f[2])) {
                    System.out.println("  no receiver is enabled for it");
                }
                break;
            case "launch":
                launch(f[1]);
                break;
            case "wait":
                // Sleeps in real time, for work that finishes off the main thread.
                Thread.sleep(Long.parseLong(f[1]));
                break;
            default:
                System.out.println("  unknown call " + f[0]);
        }
    }

    /**
     * The first public method whose name and argument count match the line is used; for overloads
     * with the same count, which one is picked depends on the order getMethods returns. Inherited
     * public methods such as equals are also candidates.
     */
    private void invoke(Class<?> type, Object target, String[] f) throws Exception {
        String[] args = Arrays.copyOfRange(f, 2, f.length);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(f[1]) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(method.getParameterTypes()[i], args[i]);
                }
                // Static methods are invoked with a null target.
                Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, values);
                if (method.getReturnType() != void.class) {
                    // String results are quoted, so an empty string prints as "" and stays
                    // distinct from null.
                    System.out.println("  returned " + (result instanceof String ? "\"" + result + "\"" : result));
                }
                return;
            }
        }
        System.out.println("  no method " + f[1] + " with " + args.length + " arguments");
    }

    /**
     * Only int, short, double and boolean are parsed; any other parameter gets the raw text, and a
     * mismatch then makes invoke throw, which run prints as the failure.
     */
    private static Object convert(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == short.class) return Short.parseShort(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        return text;
    }

    /** The user allows the permission; a pending request for it gets its answer. */
    private void grant(String permission) {
        shadowOf(current().getApplication()).grantPermissions(permission);
        // Only the last request the activity made is considered, and only if it names this
        // permission and has not been answered yet.
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        if (request != null && request != answeredRequest && Arrays.asList(request.requestedPermissions).contains(permission)) {
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                // Each requested permission is answered by its current grant state, so permissions
                // from the same request that have not been granted yet come back denied.
                results[i] = current().checkSelfPermission(request.requestedPermissions[i]);
            }
            answeredRequest = request;
            answerPermissions(current(), request, results);
        }
    }

    /** The system's permission dialog hands the user's answer to a permission request back to the activity. */
    static void answerPermissions(Activity activity, ShadowActivity.PermissionsRequest request, int[] results) {
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Activity.dispatchActivityResult routes a result whose who string has the
        // "@android:requestPermissions:" prefix to onRequestPermissionsResult, using the names and
        // results extras; this is the path the real dialog's answer takes.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                from(String.class, "@android:requestPermissions:"), from(int.class, request.requestCode),
                from(int.class, Activity.RESULT_OK), from(Intent.class, answer), from(String.class, "permission dialog"));
    }

    /** The system delivers an incoming SMS to the receivers that are enabled for it, if any. */
    static boolean deliverSms(Context context, String sender, String body) {
        Intent intent = smsReceived(sender, body);
        // An empty list means no enabled receiver matches; SMSReceiver counts only while its
        // component is enabled.
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            return false;
        }
        context.sendBroadcast(intent);
        // Idling runs onReceive on the main looper before this returns, so its Unity message is
        // already logged.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** The Unity messages sent so far, each as "object method message". */
    static List<String> unityMessages() {
        // Reads every log entry tagged UnitySendMessage, in the order it was logged. Each call
        // rebuilds the list from the start, so indexes count from the first message of the test.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** An incoming SMS as the system broadcasts it: one GSM SMS-DELIVER PDU with a UCS-2 body. */
    private static Intent smsReceived(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        String digits = sender.replace("+", "");
        // The address length is the number of digits with the + removed, not the number of bytes.
        pdu.write(digits.length());
        // 0x91 marks an international number when the sender starts with +; 0x81 is used
        // otherwise.
        pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
        // Digits are packed two per byte, low nibble first, and an odd count is padded with F. For
        // example, "959450001" becomes "959450001F", and the first byte is 5<<4 | 9 = 0x59.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x08); // UCS-2
        pdu.writeBytes(new byte[] {0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00}); // time stamp
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The user data length is the byte count of the UTF-16BE body: "code 1234" is 9
        // characters, so it gives 18.
        pdu.write(text.length);
        pdu.writeBytes(text);
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // "pdus" holds one byte array per message part, and the "3gpp" format makes
        // getMessagesFromIntent parse them as GSM.
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    private void report() {
        // Idling first runs anything the last call posted, so its messages, starts and toasts are
        // included.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = unityMessages();
        for (; unityMessagesSeen < messages.size(); unityMessagesSeen++) {
            System.out.println("  Unity " + messages.get(unityMessagesSeen));
        }
        ShadowActivity shadow = shadowOf(current());
        // Drains every activity started for a result and keeps only the last one for a following
        // "result" line.
        for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null; ) {
            lastForResult = r;
        }
        // Prints each plain start with its action, data and any extras, consuming them so that
        // later reports do not print them again.
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            Bundle extras = started.getExtras();
            System.out.println("  started " + started.getAction() + " " + started.getData()
                    + (extras == null ? "" : " " + extras));
        }
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }
}
