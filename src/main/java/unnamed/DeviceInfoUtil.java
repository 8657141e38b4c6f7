/*
 * Reads device, SIM, network and package details for request parameters. The identity, model, OS,
 * operator, network and MAC getters first return their public static field when it is non-empty,
 * so assigning a field overrides the lookup. Only getImei and getIccid write what they read back
 * into their fields, so later calls skip the system query. The others leave their fields alone.
 * Lookups that can fail catch the exception and return a fallback value or null.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.library.account.util.AccountSdkLog;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DeviceInfoUtil {
	public static String imei=null;
	public static String iccid=null;
	public static String androidId=null;
	public static String model=null;
	public static String osVersion=null;

	public static int simOperatorType=-1;
	public static String operator=null;
	public static String networkType=null;
	public static String macAddress=null;

	/**
	 * Needs READ_PHONE_STATE. Without it, or if the query throws or gives null, returns defVal.
	 * Any non-null result, even "", is returned and stored in imei. A stored "" fails the isEmpty
	 * check, so the next call queries again.
	 */
	public static String getImei(Context ctx,String defVal)
	{
		if(!TextUtils.isEmpty(imei)){
			return imei;
		}
		try
		{
			boolean hasPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
			if(hasPermission){
				TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				imei = tm.getDeviceId();
				if(imei!=null){
					return imei;
				}
			}
		}
		catch (Exception ex)
		{
		}
		return defVal;
	}

	/**
	 * Same flow as getImei, reading the SIM serial number and storing it in iccid.
	 */
	public static String getIccid(Context ctx,String defVal)
	{
		if(!TextUtils.isEmpty(iccid))
		{
			return iccid;
		}
		try
		{
			boolean hasPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
			if(hasPermission){
				TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				iccid = tm.getSimSerialNumber();
				if(iccid!=null){
					return iccid;
				}
			}
		}
		catch (Exception ex)
		{
		}
		return defVal;
	}

	public static String getAndroidId(Context ctx)
	{
		if(!TextUtils.isEmpty(androidId)){
			return androidId;
		}
		// This local shadows the field, so the result is never stored and each call queries
		// Settings again. A failed query returns "".
		String androidId="";
		try {
			androidId = Settings.Secure.getString(ctx.getContentResolver(),Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			AccountSdkLog.error(e.toString());
		}
		return androidId;
	}

	public static String getModel()	{
		if(!TextUtils.isEmpty(model)){
			return model;
		}
		return Build.MODEL;
	}

	private static String getBrand(){
		return Build.BRAND;
	}

	/**
	 * Brand and model joined by a hyphen; the model part honours the model override.
	 */
	public static String getDeviceName(){
		return getBrand()+"-"+getModel();
	}

	public static String getOsVersion() {
		if(!TextUtils.isEmpty(osVersion)){
			return osVersion;
		}
		return Build.VERSION.RELEASE;
	}

	/**
	 * Maps the SIM operator code to a display name. 46000 and 46002 share the first name, while
	 * 46001 and 46003 each get their own. Any other code, a null code, a missing permission or an
	 * exception yields "". The local operator shadows the field, so nothing is stored.
	 */
	public static String getOperatorName(Context ctx) {
		if (!TextUtils.isEmpty(operator)) {
			return operator;
		}
		try {
			String operator = "";
			boolean hasPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
			if (hasPermission) {
				TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				String simOperator = telManager.getSimOperator();
				if (simOperator == null) {
					return operator;
				}
				int operatorType = -1;
				// A switch on a null String throws, which is why null is returned for above.
				switch (simOperator) {
					case "46000":
						operatorType = 0;
						break;
					case "46002":
						operatorType = 1;
						break;
					case "46001":
						operatorType = 2;
						break;
					case "46003":
						operatorType = 3;
						break;
				}
				switch (operatorType) {
					case 0:
					case 1:
						operator = "中国移动";
						break;
					case 2:
						operator = "中国联通";
						break;
					case 3:
						operator = "中国电信";
						break;
				}
			}
			return operator;
		} catch (Exception e) {
			AccountSdkLog.error(e.toString());
		}
		return "";
	}

	/**
	 * Returns "WIFI" for Wi-Fi and a generation label for mobile data. A null context, no manager,
	 * no active connection, another network type or any exception gives "other".
	 */
	public static String getNetworkType(Context ctx) {
		if(!TextUtils.isEmpty(networkType)){
			return networkType;
		}
		if (ctx == null) {
			return "other";
		}
		try {
			ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (connManager == null) {
				return "other";
			}
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isConnected()) {
				return "other";
			}
			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					return getNetworkGeneration(networkInfo.getSubtype(), "other");
				case ConnectivityManager.TYPE_WIFI:
					return "WIFI";
				default:
					return "other";
			}
		} catch (Exception e) {
		}
		return "other";
	}

	/**
	 * Any subtype not listed, such as an unknown one, returns defaultNetwork, which getNetworkType
	 * passes as "other".
	 */
	private static String getNetworkGeneration(int subNetworkType, String defaultNetwork) {
		switch (subNetworkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
			case TelephonyManager.NETWORK_TYPE_CDMA: // 2G
			case TelephonyManager.NETWORK_TYPE_1xRTT: // 2G
			case TelephonyManager.NETWORK_TYPE_IDEN: // 2G
			case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
				return "2G";
			case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
			case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
			case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3G
			case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G
			case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G
			case TelephonyManager.NETWORK_TYPE_HSPA: // 3G
			case TelephonyManager.NETWORK_TYPE_EHRPD: // 3G
			case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G
			case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3G
				return "3G";
			case TelephonyManager.NETWORK_TYPE_LTE:  // 4G
				return "4G";
			default:
				return defaultNetwork;
		}
	}

	/**
	 * Tries WifiManager first. If that gives nothing, it falls back to reading the wlan0 address
	 * file through a shell command. The result can be null or empty when both fail, and it is
	 * never stored in the field.
	 */
	public static String getMacAddress2(Context context) {
		if(!TextUtils.isEmpty(macAddress)){
			return macAddress;
		}
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
		} catch (Exception e) {
			AccountSdkLog.debug(e.toString());
		}
		if (TextUtils.isEmpty(mac)) {
			try {
				Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
				InputStreamReader ir = new InputStreamReader(process.getInputStream());
				LineNumberReader input = new LineNumberReader(ir);
				String line = "";
				// Reads only the first line. If readLine returns null, the loop runs again and
				// returns mac unchanged; otherwise that line, trimmed, becomes the result.
				do {
					if (line == null) {
						return mac;
					}
					line = input.readLine();
				} while (line == null);
				mac = line.trim();
			} catch (Exception e) {
				AccountSdkLog.debug(e.toString());
			}
		}
		return mac;
	}

	/**
	 * Returns "" when the package info cannot be found; versionName itself may still be null.
	 */
	public static String getVersionName() {
		PackageInfo info = getPackageInfo3();
		if (info == null) {
			return "";
		}
		return info.versionName;
	}

	/**
	 * Returns null when the key is absent, the app has no meta-data bundle or the lookup throws.
	 * Non-string values go through toString, so an integer 5 becomes "5".
	 */
	public static String getMetaData(Context context,String key) {
		String data=null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object result = appInfo.metaData.get(key);
			if(result!=null){
				data=result.toString();
			}
		} catch (Exception e) {
			AccountSdkLog.error(e.toString());
		}
		return data;
	}

	public static PackageInfo getPackageInfo3() {
		try {
			return AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Any throwable, including a missing package, counts as not installed.
	 */
	public static boolean isPackageInstalled(String packageName) {
		PackageInfo pinfo = null;
		try {
			pinfo = AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
		} catch (Throwable e) {
		}
		return pinfo != null;
	}
}
