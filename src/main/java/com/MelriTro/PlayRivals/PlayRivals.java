/*
 * Exposes Android device, telephony, messaging, permission, package and payment functions to Unity
 * through one shared object obtained via instance(). Methods act on UnityPlayer.currentActivity
 * and either return a value directly or report to the Unity GameObject named PlayRivalsManager.
 * The constructor fetches a TelephonyManager, and Initialise fetches it again if it is missing.
 * The phone-number, IMEI, SIM and country getters check READ_PHONE_STATE first and return an empty
 * string without it. Payment settings are static fields written by InitialiseCODAPayment and read
 * by PayWithCODA, so the former must run before paying.
 */
package com.MelriTro.PlayRivals;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.codapayments.sdk.CodaSDK;
import com.codapayments.sdk.model.ItemInfo;
import com.codapayments.sdk.model.PayInfo;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class PlayRivals {

	/**
	 * Used directly by GetPhoneNum, GetIMEI, the SIM and country getters, IsRoaming and
	 * GetPhoneType.
	 */
	private TelephonyManager telephonyManager;

	/**
	 * Static, so Initialise overwrites the values for every instance.
	 */
	public static String SenderID 				= "app_id";
	public static String appTitle				= "app_title";

	private static PlayRivals _instance;

	public static Intent intentSMSService;
	public static SMSReceiver smsReceiver;

	/**
	 * codaAPIKey starts empty, so PayWithCODA only shows a toast until InitialiseCODAPayment
	 * supplies a key.
	 */
	public static String codaAPIKey 			= "";
	public static String codaEnvironment 		= "Sandbox";
	public static String codaSelectedCountry	= "Myanmar";
	public static String codaCurrency			= "mmk";
	public static short  codaCountryCode		= 360;
	public static short	 codaCurrencyCode		= 360;

	public static PlayRivals instance() {
		if (_instance == null) {
			_instance = new PlayRivals();
		}
		return _instance;
	}

	// constructor
	public PlayRivals()
	{
		// getSystemService is called on currentActivity during construction, so the object must be
		// built after the Unity activity exists.
		Log.w("PlayRivals", "PlayRivals constructor running.  Creating Handler.  Current thread: " + Thread.currentThread().getName());

		telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}


	/**
	 * Overwrites the static sender ID and title, and fetches the TelephonyManager only if
	 * construction left it null.
	 */
	public void Initialise(String SenderIDInit, String appTitleInit) {
		Log.w("PlayRivals", "Initialising Sender ID : " + SenderIDInit);

		SenderID = SenderIDInit;
		appTitle = appTitleInit;

		if( telephonyManager == null) {
			telephonyManager = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		}
	}

	public void InitialiseCODAPayment(String apiKey, String environment, String selectedCountry, String currentCurrency, short countryCode, short currencyCode) {
		codaAPIKey			= apiKey;
		codaEnvironment		= environment;
		codaSelectedCountry = selectedCountry;
		codaCurrency		= currentCurrency;
		codaCountryCode		= countryCode;
		codaCurrencyCode	= currencyCode;
		Log.w("coda_payment", "InitialiseCODAPayment - Environment : " + environment);
	}

	public void PayWithCODA(String orderid, String itemCode, String itemName, double itemPrice) {
		// Both the key and the environment must be non-empty; otherwise a long toast is shown and
		// no payment starts.
		if( !"".equals(codaAPIKey) && !"".equals(codaEnvironment) ) {
			Log.w("coda_payment", "Paying with CODA - Environment : " + codaEnvironment);

			HashMap<String, String> profile = new HashMap<String, String>();
			// The profile map sent with the payment carries a single entry, need_mno_id=Yes.
			profile.put("need_mno_id" , "Yes");

			ArrayList<ItemInfo> mItemInfos = new ArrayList<ItemInfo>();

			// Each call pays for exactly one item, and the last ItemInfo argument is fixed at 0.
			ItemInfo itemInfo = new ItemInfo(itemCode, itemName, itemPrice, (short) 0);
			mItemInfos.add(itemInfo);

			CodaSDK codaPay = CodaSDK.getInstance(UnityPlayer.currentActivity, PlayRivalsActivity.class);

			// The country code, currency code and environment come from the static fields, so the
			// values from the last InitialiseCODAPayment call apply.
			PayInfo payInfo = new PayInfo(codaAPIKey, orderid, codaCountryCode, codaCurrencyCode, codaEnvironment, mItemInfos, profile);
			codaPay.pay(payInfo);

		} else {
			ShowToast("CODA API key or environment is empty", Toast.LENGTH_LONG);
		}
	}

	public void ShowDashboard(String key , String secret)
	{
	}

	/**
	 * Returns the data URI of the intent that started the activity, or "" when that intent carries
	 * none, e.g. a plain launcher start.
	 */
	public String GetLaunchedURL() {
		Intent intent = UnityPlayer.currentActivity.getIntent();
		Uri uri = intent.getData();
		if(uri == null) {
			return "";
		} else {
			Log.w("PlayRivalsManager", "GetLaunchedURL : " + uri.toString());

			return uri.toString();
		}
	}

	/**
	 * Without CALL_PHONE only a log line is written. On a single-SIM device, or when bForce is
	 * true, ACTION_CALL places the call at once. On a dual-SIM device ACTION_DIAL only opens the
	 * dialer with the number filled in. Any exception is logged and swallowed.
	 */
	public void CallPhone(String phNo, boolean bForce)
	{
		try {
			if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
				TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(UnityPlayer.currentActivity);

				String imsiSIM1 = telephonyInfo.getImsiSIM1();
				String imsiSIM2 = telephonyInfo.getImsiSIM2();

				boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
				boolean isSIM2Ready = telephonyInfo.isSIM2Ready();

				boolean isDualSIM = telephonyInfo.isDualSIM();

				if( isDualSIM == false || bForce ) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + phNo));
					UnityPlayer.currentActivity.startActivity(callIntent);
				} else {
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + phNo));
					UnityPlayer.currentActivity.startActivity(callIntent);
				}

			} else {
				Log.w("PlayRivals", "You need to provide CALL_PHONE permission");
			}
		} catch (Exception ex){
			Log.w("PlayRivals", "Calling a Phone Number Failed : " + ex.toString());
		}
	}

	/**
	 * Enables the SMSReceiver component in the package manager; DONT_KILL_APP keeps the app
	 * process running through the change. StopSMSService reverses it.
	 */
	public void StartSMSService() {
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();

		// SMSReceiver component
		ComponentName componentName = new ComponentName(UnityPlayer.currentActivity, SMSReceiver.class);
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	public void StopSMSService() {
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();

		// SMSReceiver component
		ComponentName componentName = new ComponentName(UnityPlayer.currentActivity, SMSReceiver.class);
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Opens a messaging app with the body prefilled and no recipient; the user still has to send
	 * it.
	 */
	public void SendSMS(String strBody)
	{
		try {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setData(Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", strBody);
			UnityPlayer.currentActivity.startActivity(sendIntent);
		} catch (Exception ex){
			Log.w("PlayRivals", "Opening SMS Box Failed : " + ex.toString());
		}
	}

	/**
	 * Same as the one-argument form, but the number goes into the sms: URI as the recipient.
	 */
	public void SendSMS(String PhNo, String strBody)
	{
		try {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setData(Uri.parse("sms:" + PhNo));
			sendIntent.putExtra("sms_body", strBody);
			UnityPlayer.currentActivity.startActivity(sendIntent);
		} catch (Exception ex){
			Log.w("PlayRivals", "Opening SMS Box Failed : " + ex.toString());
		}
	}

	/**
	 * Unlike SendSMS, this sends through SmsManager with no user step and no sent or delivery
	 * intents, so SMSSent "true" only means the call did not throw.
	 */
	public void SendSMSDirect(String PhNo, String strBody)
	{
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(PhNo, null, strBody, null, null);
			ShowToast("Message Sent", Toast.LENGTH_LONG);
			UnityPlayer.UnitySendMessage("PlayRivalsManager", "SMSSent", "true");
		} catch (Exception ex) {
			ShowToast(ex.getMessage().toString(), Toast.LENGTH_LONG);
			ex.printStackTrace();
			UnityPlayer.UnitySendMessage("PlayRivalsManager", "SMSSent", "false");
		}
	}

	/**
	 * Opens a mailto: view with only the recipient and subject set.
	 */
	public void ComposeEmail(String strDest, String strSubject)
	{
		try {
			Intent testIntent = new Intent(Intent.ACTION_VIEW);
			Uri data = Uri.parse("mailto:"+strDest);
			testIntent.setData(data);
			testIntent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
			UnityPlayer.currentActivity.startActivity(testIntent);
		} catch (Exception ex){
			Log.w("PlayRivals", "Composing email Failed : " + ex.toString());
		}
	}

	/**
	 * Reads Settings.Secure.ANDROID_ID, which needs no runtime permission; GetIMEI also uses it as
	 * a fallback.
	 */
	public String GetDeviceID() {
		return  Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String GetPhoneNum() {
		if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			return telephonyManager.getLine1Number();
		} else {
			Log.w("PlayRivals", "READ_PHONE_STATE permission doesn't allowed.");
			return "";
		}
	}

	public String GetIMEI() {
		if( ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			String strDeviceID = telephonyManager.getDeviceId();

			// When getDeviceId gives null, the ANDROID_ID from GetDeviceID is returned instead.
			if( strDeviceID == null)
				strDeviceID = GetDeviceID();

			return strDeviceID;
		} else {
			Log.w("PlayRivals", "READ_PHONE_STATE permission doesn't allowed.");
			return "";
		}
	}

	public String GetSimSerial() {
		if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			return telephonyManager.getSimSerialNumber();
		} else {
			Log.w("PlayRivals", "READ_PHONE_STATE permission didn't allowed.");
			return "";
		}
	}

	public String GetNetworkCountryISO() {
		if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			return telephonyManager.getNetworkCountryIso();
		} else {
			Log.w("PlayRivals", "READ_PHONE_STATE permission didn't allowed.");
			return "";
		}
	}

	public String GetSimCountryISO() {
		if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			Log.w("PlayRivals", "Sim Country ISO : " + telephonyManager.getNetworkCountryIso());
			return telephonyManager.getSimCountryIso();
		} else {
			Log.w("PlayRivals", "READ_PHONE_STATE permission doesn't allowed.");
			return "";
		}
	}

	public String GetSoftwareVersion() {
		return "1.0";
	}

	public boolean IsRoaming() {
		return telephonyManager.isNetworkRoaming();
	}
	/**
	 * Maps the three handled phone types to names; any other value, e.g. PHONE_TYPE_SIP, leaves
	 * the result as "".
	 */
	public String GetPhoneType() {
		int phoneType = telephonyManager.getPhoneType();

		String retType = "";
		switch (phoneType) {
			case (TelephonyManager.PHONE_TYPE_CDMA):
				retType = "CDMA";
				break;
			case (TelephonyManager.PHONE_TYPE_GSM):
				retType = "GSM";
				break;
			case (TelephonyManager.PHONE_TYPE_NONE):
				retType = "NONE";
				break;
		}

		Log.w("PlayRivals", retType);
		return retType;
	}


	/**
	 * Asks the package manager for the given package name; NameNotFoundException means it is not
	 * installed and gives false.
	 */
	public boolean IsAppInstalled(String uri) {
		if( uri != "") {
			PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
			boolean appInstalled = false;
			try {
				pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
				appInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
				appInstalled = false;
			}
			return appInstalled;
		}
		return false;
	}

	/**
	 * A null launch intent is turned into NameNotFoundException, so a missing package and one
	 * without a launch activity both report ApplicationLaunched "false". Success reports "true"
	 * once startActivity returns.
	 */
	public void LaunchApplication(String uri) {
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			Intent intent = pm.getLaunchIntentForPackage(uri);
			if( intent == null ) {
				throw new PackageManager.NameNotFoundException();
			}
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			UnityPlayer.currentActivity.startActivity(intent);

			UnityPlayer.UnitySendMessage("PlayRivalsManager", "ApplicationLaunched", "true");
		} catch (PackageManager.NameNotFoundException e) {
			UnityPlayer.UnitySendMessage("PlayRivalsManager", "ApplicationLaunched", "false");
		}
	}

	public String GetTestAppVersion(String strBundleID) {
		return "2.1";
	}

	/**
	 * Falls back to "1.0" and sends AppVersionFailed when the package is unknown, so callers
	 * always get a value.
	 */
	public String GetCurAppVersion(String strBundleID) {
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();

		String appVersionName = "1.0";
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(strBundleID, PackageManager.GET_ACTIVITIES);
			appVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			UnityPlayer.UnitySendMessage("PlayRivalsManager", "AppVersionFailed", "false");
		}

		return appVersionName;
	}

	/**
	 * The int versionCode is widened to double, e.g. code 42 returns 42.0. An unknown package
	 * returns 1.0 with the AppVersionFailed message.
	 */
	public double GetCurAppVersionCode(String strBundleID) {
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();

		double appVersionCode = 1.0;
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(strBundleID, PackageManager.GET_ACTIVITIES);
			appVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			UnityPlayer.UnitySendMessage("PlayRivalsManager", "AppVersionFailed", "false");
		}

		return appVersionCode;
	}

	public String GetCurAppBundleID() {
		return UnityPlayer.currentActivity.getPackageName();
	}

	public String GetGoogleAdId() {
		return PlayRivalsActivity.getGoogleAdId();
	}

	public int CheckSelfPermission(String permissionID) {
		return  ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissionID);
	}

	public boolean ShouldShowRequestPermissionRationale(String permissionID) {
		return  ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permissionID);
	}

	/**
	 * Folds the checks of CheckSelfPermission and ShouldShowRequestPermissionRationale into one
	 * code, so Unity needs only one call.
	 */
	public int GetPermissionStatus(String permissionID) {
		int getPermission = ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissionID);

		if (getPermission == PackageManager.PERMISSION_GRANTED) {
			// Permission granted
			return 0;
		} else {
			boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity,
					permissionID);

			// Not granted: 1 if a rationale should be shown, 2 otherwise (e.g. "Never ask again" was checked)
			return shouldProvideRationale?1:2;
		}
	}

	/**
	 * Splits a comma-separated list, e.g.
	 * "android.permission.CAMERA,android.permission.RECORD_AUDIO" into two names, and requests
	 * them together with request code 999. Spaces around commas are not trimmed. The user's answer
	 * arrives later through the activity, so the returned 0 carries no outcome.
	 */
	public  int RequestPermissions(String permissionType) {
		String[] tempNames = permissionType.split(",");

		ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
				tempNames,
				999);

		return 0;
	}

	/**
	 * Single-name form of RequestPermissions, with the same request code 999 and the same
	 * meaningless 0 result.
	 */
	public  int RequestPermission(String permissionType) {
		ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
				new String[]{permissionType},
				999);

		return 0;
	}


	/**
	 * Posted to the UI thread; nDuration goes straight to Toast.makeText, e.g. Toast.LENGTH_LONG.
	 */
	public void ShowToast( final String message, final int nDuration) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(UnityPlayer.currentActivity, message, nDuration);
				toast.show();
			}
		});
	}

	public void ScheduleLocalNotification(Activity activity, String title, String content, int secondDelay) {
	}

	public void SetCustomIconResourceNamme(String strResName) {
	}

	public void SetCustomSoundResourceNamme(String strResName) {
	}

	/**
	 * Opens the system details screen for this package, where the user can change permissions that
	 * GetPermissionStatus reports as 2.
	 */
	public void GotoAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null);
		intent.setData(uri);
		UnityPlayer.currentActivity.startActivity(intent);
	}

	public boolean isDeviceRooted() {
		// The checks short-circuit: the file probes and the process launch run only when the
		// earlier checks found nothing.
		return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
	}

	private boolean checkRootMethod1(){
		String buildTags = android.os.Build.TAGS;
		// Build tags containing test-keys mean the system build was not signed with release keys.
		return buildTags != null && buildTags.contains("test-keys");
	}

	private boolean checkRootMethod2(){
		String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
				"/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
		// A single existing path is enough to return true.
		for(String path : paths){
			if(new File(path).exists()) return true;
		}
		return false;
	}

	private boolean checkRootMethod3(){
		Process process = null;
		try {
			// Runs "which su" and treats any output line as su being present; any failure,
			// including a missing which binary, counts as not rooted. The finally block destroys
			// the process whenever one was started.
			process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			if(in.readLine() != null) return true;
			return false;
		}catch(Throwable t){
			return false;
		}finally{
			if(process != null) process.destroy();
		}
	}
}
