/*
 * Builds an ActionScript DeviceInfo object from locale, build, carrier and several device
 * identifiers, and returns it to the runtime. The device ID, IMEI and Wi-Fi MAC each become hex
 * strings through encryptString. It encodes them as UTF-8, zero-fills to a 16-byte multiple and
 * encrypts with AES in ECB mode under a key built from a fixed byte table. Those three results are
 * cached in instance fields on first use, so later calls on the same instance return the first
 * values. The Android ID and the ODIN value are passed on unencrypted, and openUdid is always
 * empty.
 */
package com.alretix.labsextensions.functions;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.labsextensions.LabsExtensionContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.odinmobile.android.ODIN;

public class GetDeviceInfo implements FREFunction {
	/**
	 * AES works on 16-byte blocks, and the plaintext length is rounded up to a multiple of this.
	 */
	private static final int kCCBlockSizeAES128 = 16;
	/**
	 * The key is built from the 20-entry byte table after 4 indices are dropped.
	 */
	private static final int kCCKeySizeAES128 = 16;
	public static final String KEY = "getDeviceInfo";
	
	/**
	 * These are filled lazily and never reset, so they last as long as this function object.
	 */
	private String encryptedID = null;
	private String macHash = null;
	private String imeiHash = null;
	private String TAG;

	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) {

		LabsExtensionContext ctx = (LabsExtensionContext)context;
		TAG = ctx.getIdentifier() + "." + KEY;
		
		FREObject deviceInfoInstance = null;
		
		// Any failure is printed and sent as a status event, and whatever was built so far is
		// returned: null, or a partly filled object.
		try{
			// Creates the ActionScript class by name with no constructor arguments. If this
			// throws, the catch below runs and null is returned.
			deviceInfoInstance = FREObject.newObject("com.alretix.labsextensions.DeviceInfo", null);
			
			Locale myLocale = Locale.getDefault();
			String country = myLocale.getCountry();
			String language = myLocale.getLanguage();
			Log.i(TAG, "Grabbed local settings.");
			
			// getIMEIHash accepts a null manager, but getEncryptedID and the carrier lookup call
			// into tManager directly.
			TelephonyManager tManager = (TelephonyManager)ctx.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String androidID = Settings.Secure.getString(ctx.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);	
			// All values are gathered before any property is set, so a failure in any lookup
			// leaves every property unset on the returned object.
			String deviceID = getEncryptedID(tManager);
			String openUDID = generateOpenUDID(ctx.getActivity());
			String odin = ODIN.getODIN1(ctx.getActivity().getApplicationContext());
			String IMEI = getIMEIHash(tManager);
			String mac = getMacHash(ctx.getActivity().getBaseContext());
			
			// The names must match properties of the ActionScript DeviceInfo class. Note that
			// localizedModel receives the JVM's user.language and platform receives the Android
			// release string.
			deviceInfoInstance.setProperty("name", FREObject.newObject(Build.USER));
			deviceInfoInstance.setProperty("systemName", FREObject.newObject(System.getProperty("os.name")));
			deviceInfoInstance.setProperty("systemVersion", FREObject.newObject(System.getProperty("os.version")));
			deviceInfoInstance.setProperty("model", FREObject.newObject(Build.MODEL));
			deviceInfoInstance.setProperty("localizedModel", FREObject.newObject(System.getProperty("user.language")));		
			deviceInfoInstance.setProperty("platform", FREObject.newObject(Build.VERSION.RELEASE));
			deviceInfoInstance.setProperty("openUdid", FREObject.newObject(openUDID));
			deviceInfoInstance.setProperty("mac", FREObject.newObject(mac));
			deviceInfoInstance.setProperty("carrier", FREObject.newObject(tManager.getNetworkOperatorName()));
			deviceInfoInstance.setProperty("IMEI", FREObject.newObject(IMEI));
			deviceInfoInstance.setProperty("country", FREObject.newObject(country));
			deviceInfoInstance.setProperty("language", FREObject.newObject(language));
			deviceInfoInstance.setProperty("androidID", FREObject.newObject(androidID));
			deviceInfoInstance.setProperty("deviceID", FREObject.newObject(deviceID));
			deviceInfoInstance.setProperty("odin", FREObject.newObject(odin));

			
		} catch (Exception e){
			e.printStackTrace();
			ctx.dispatchStatusEventAsync(e.getMessage(), TAG);
		}
		
		return deviceInfoInstance;
	}
	
	/**
	 * Returns the telephony device ID with surrounding whitespace trimmed, or a fixed 15-character
	 * zero string when the manager reports none.
	 */
	public String getUniqueIdentifier(TelephonyManager telephonyManager) {
		String deviceId = telephonyManager.getDeviceId();
	    if (deviceId == null) {
	        deviceId = "000000000000000";
	    } else {
			deviceId = deviceId.trim();
		}
	    return deviceId;
	}
	
	/**
	 * Unlike getIMEIHash, this path trims the ID before encrypting, so the two hashes differ for
	 * an ID with surrounding spaces.
	 */
	public String getEncryptedID(TelephonyManager telephonyManager) {
		if (encryptedID == null) {
			String uniqueID = getUniqueIdentifier(telephonyManager);
			encryptedID = encryptString(uniqueID);
		}
		
		return encryptedID;
	}
	
	
	/**
	 * Encrypts the Wi-Fi MAC address once and caches it, so later calls ignore the context passed
	 * in.
	 */
	public String getMacHash(Context context) {
		if (macHash == null) {
			String uniqueID = getWifiMacAddress(context);
			macHash = encryptString(uniqueID);
		}
		return macHash;
	}
	
	/**
	 * Always returns an empty string, which becomes the openUdid property.
	 */
	private String generateOpenUDID(Context context) throws Exception{
		return "";
	}
	
	/**
	 * Uses the untrimmed device ID and falls back to the zero string when the manager or its ID is
	 * null. The encrypted result is cached.
	 */
	public String getIMEIHash(TelephonyManager tManager) {	
		if (imeiHash == null) {
			String deviceId;
	        if(tManager != null ) {
	            deviceId = tManager.getDeviceId();
	        } else {
	            deviceId = null;
	        }
			if (deviceId == null) {
				deviceId = "000000000000000";
			}
			
			imeiHash = encryptString(deviceId);
		}
		
		
		return imeiHash;
	}
	
	/**
	 * Falls back to the same 15-zero string used for missing device IDs when no MAC address is
	 * reported.
	 */
	protected static String getWifiMacAddress(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = manager.getConnectionInfo();
		String uniqueID = wifiInfo.getMacAddress();
		
		if (uniqueID == null) {
			uniqueID = "000000000000000";
		} 

		return uniqueID;
	}
	
	
	/**
	 * Encrypts the string and returns the hex version.
	 */
	private String encryptString (String stringToEncrypt) {
		// The writer is flushed so its buffered bytes reach the array before toByteArray reads it.
		ByteArrayOutputStream rawUniqueID = new ByteArrayOutputStream();
		try { 
			OutputStreamWriter writer = new OutputStreamWriter(rawUniqueID, "UTF-8"); 
			writer.write(stringToEncrypt); 
			writer.flush(); 
		} catch (UnsupportedEncodingException e) { 
			// Both write failures are rethrown as IllegalStateException, which call's catch turns
			// into a status event.
			Log.e("UIDevice", "IO System is reporting that UTF-8 is not supported.  This is unlikely.",e); 
			throw new IllegalStateException("IO System is reporting that UTF-8 is not supported.  This is unlikely.",e); 
		} catch (IOException e) { 
			Log.e("UIDevice", "Unable to write into the byte array", e); 
			throw new IllegalStateException("Unable to write into the byte array", e); 
		}
		
		byte[] data = rawUniqueID.toByteArray();
		
		// pad up to a whole number of AES blocks
		int dataLength = data.length;		
		// For example, 15 bytes gives 15 % 16 = 15, so the length becomes (15 / 16 + 1) * 16 = 16,
		// while 32 bytes stays 32. NoPadding needs a whole number of blocks.
		if (dataLength % kCCBlockSizeAES128 > 0) {
			dataLength = (dataLength / kCCBlockSizeAES128 + 1) * kCCBlockSizeAES128;
		}
		
		// A new array is zero-filled, so the bytes past the copied data act as zero padding.
		byte[] dataOutAvailable = new byte[dataLength]; 
		System.arraycopy(data, 0, dataOutAvailable, 0, data.length);

		// key bytes interleaved with junk bytes at the indices listed in manglesToRemove
		Byte[] mangledBytes = new Byte [] {0, 0, 0, 0, 
						   0, 0, 0, 0, 
						   0, 0, 0, 0, 
						   0, 0, 0, 0, 
						   0, 0, 0, 0};
		// Skipping indices 1, 4, 11 and 19 leaves 16 of the 20 entries, which fills keyData
		// exactly. keyIndex advances only for the entries that are kept.
		Byte[] manglesToRemove = new Byte [] {1, 4, 11, 19};
		byte[] keyData = new byte[kCCKeySizeAES128];
		for (int i = 0, keyIndex = 0; i < mangledBytes.length; i++) {
			boolean removeThis = false;
			for (Byte remove : manglesToRemove) {
				if (i == remove) {
					removeThis = true;
					break;
				}
			}
			
			if (!removeThis) {
				keyData[keyIndex++] = mangledBytes[i];
			}
		}
		
		byte[] cipherBytes = null;
		
		SecretKeySpec skeySpec = new SecretKeySpec(keyData, "AES");
		try {
			// ECB encrypts each 16-byte block on its own with a fixed key, so the same input
			// string always yields the same hex.
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			cipherBytes = cipher.doFinal(dataOutAvailable);
		}
		catch (Exception e) {
			Log.e("UIDevice", "", e); 
			throw new IllegalStateException("", e);
		}
		
		// Each byte becomes two lowercase hex digits, masked with 0xFF so negative bytes print as
		// 80 to ff. For example, 16 cipher bytes give 32 characters.
		if ((cipherBytes != null) && (cipherBytes.length > 0)) {
			StringBuilder hexString = new StringBuilder();
			for (int i=0; i < cipherBytes.length; i++) {
				hexString.append(String.format("%02x", 0xFF & cipherBytes[i]));
			}
			
			return hexString.toString();
		}
		
		// Reached for an empty input string: zero bytes need no padding, AES returns an empty
		// array, and the method returns null.
		return null;
	}
}
