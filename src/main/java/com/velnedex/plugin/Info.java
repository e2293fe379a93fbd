/*
 * Answers the single Cordova action "getInfo" by gathering app, device and advertising details
 * into one JSON object and returning it through the callback. Any other action returns false,
 * which Cordova treats as unhandled. execute reads the telephony manager, the advertising info and
 * the address list once up front, then calls the small getters in turn. Null or empty strings from
 * telephony and address lookups become JSON null through convertToJsonNullIfNeeded.
 */
package com.velnedex.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Info extends CordovaPlugin
{

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		if (action.equals("getInfo"))
		{
			TelephonyManager tm = getTelephonyManager();
			// Null when Play services or the IO call fails, so the "android" fields below check
			// for null before use.
			AdvertisingIdClient.Info adinfo = getGoogleAID();
			// Read once so the ipv4 and ipv6 picks come from the same address snapshot.
			List<InetAddress> addrs = getIpAddresses();

			JSONObject info = new JSONObject();
			info.put("version", getVersion());
			info.put("buildVersion", getBuildVersion());
			info.put("language", getLanguage());
			info.put("countryCode", convertToJsonNullIfNeeded(tm.getNetworkCountryIso()));
			// Both referral fields are set to JSON null on every call.
			info.put("installReferralURL", JSONObject.NULL);
			info.put("deeplinkReferralURL", JSONObject.NULL);
			info.put("bundleID", getPackageName());

			JSONObject device = new JSONObject();
			device.put("uuid", getUuid());
			device.put("version", getOSVersion());
			device.put("platform", "Android");
			device.put("model", getModel());
			device.put("manufacturer", getManufacturer());
			device.put("ipv4", convertToJsonNullIfNeeded(getIpv4Address(addrs)));
			device.put("ipv6", convertToJsonNullIfNeeded(getIpv6Address(addrs)));
			device.put("carrier", convertToJsonNullIfNeeded(tm.getNetworkOperatorName()));

			JSONObject androidInfo = new JSONObject();
			androidInfo.put("googleAID", adinfo != null ? adinfo.getId() : JSONObject.NULL);
			// The opposite of isLimitAdTrackingEnabled: false when the user limited ad tracking, and
			// when no ad info was read.
			androidInfo.put("trackingEnabled", adinfo != null ? !adinfo.isLimitAdTrackingEnabled() : false);
			// Fixed at false.
			androidInfo.put("debugMode", false);

			info.put("device", device);
			info.put("android", androidInfo);
			// Sends the object as the success result; returning true then marks the action as
			// handled.
			callbackContext.success(info);
			return true;
		}
		return false;
	}

	private static Object convertToJsonNullIfNeeded(String value)
	{
		// An empty string and null both map to JSONObject.NULL, for example "" gives NULL, while
		// "us" is returned unchanged.
		return value == null || value.length() == 0 ? JSONObject.NULL : value;
	}

	private String getUuid()
	{
		// Reads ANDROID_ID from the secure settings through the activity's content resolver.
		return Settings.Secure.getString(this.cordova.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private String getModel()
	{
		return android.os.Build.MODEL;
	}

	private String getManufacturer()
	{
		return android.os.Build.MANUFACTURER;
	}

	private String getOSVersion ()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	private String getVersion()
	{
		Context context = this.cordova.getActivity();
		String version = null;
		try
		{
			// Looks up the app's own package. A NameNotFoundException is swallowed, leaving null.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return version;
	}

	private String getBuildVersion()
	{
		Context context = this.cordova.getActivity();
		String version = null;
		try
		{
			// The integer versionCode becomes a decimal string, for example 42 gives "42".
			int buildVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			version = String.valueOf(buildVersion);
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return version;
	}

	private String getLanguage()
	{
		// Locale.toString joins language and country with an underscore, for example "en_US".
		return Locale.getDefault().toString();
	}

	private TelephonyManager getTelephonyManager()
	{
		return (TelephonyManager)this.cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private AdvertisingIdClient.Info getGoogleAID()
	{
		AdvertisingIdClient.Info advertisingInfo;
		try
		{
			advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.cordova.getActivity());
		}
		catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e)
		{
			// Only these three exception types are caught, and each turns into a null result.
			advertisingInfo = null;
		}
		return advertisingInfo;
	}

	private List<InetAddress> getIpAddresses()
	{
		List<InetAddress> addrs = new ArrayList<InetAddress>();

		try
		{
			// Any exception during enumeration ends the scan, and the addresses collected so far
			// are still returned.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						addrs.add(inetAddress);
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return addrs;
	}

	private String getIpv4Address(List<InetAddress> addrs)
	{
		// The first IPv4 address in interface enumeration order wins, and null is returned when
		// there is none.
		for (InetAddress inetAddress : addrs)
		{
			if (inetAddress instanceof Inet4Address)
			{
				return inetAddress.getHostAddress();
			}
		}
		return null;
	}

	private String getIpv6Address(List<InetAddress> addrs)
	{
		for (InetAddress inetAddress : addrs)
		{
			if (inetAddress instanceof Inet6Address)
			{
				// For a scoped IPv6 address, getHostAddress can append a "%" scope suffix to the
				// text.
				return inetAddress.getHostAddress();
			}
		}
		return null;
	}

	private String getPackageName()
	{
		// Reads the package name from the application context.
		return this.cordova.getActivity().getApplicationContext().getPackageName();
	}
}
