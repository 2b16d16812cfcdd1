/*
 * Derives a device identifier by SHA-1 hashing the ID from DeviceHelper and Base64-encoding the
 * 20-byte digest; Base64.DEFAULT output ends with a newline.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {
	public static String getHashedDeviceId(Context context) {
		String deviceID = DeviceHelper.getDeviceID(context);
		MessageDigest digester = null;
		try {
			digester = MessageDigest.getInstance("SHA-1");
			digester.update(deviceID.getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return new String(Base64.encode(digester.digest(), Base64.DEFAULT));
	}
}
