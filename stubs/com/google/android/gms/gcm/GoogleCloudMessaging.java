// Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm), which no registry here serves.
// register() gives this app on this device a registration id for the sender: the same on every call,
// derived from the device's ANDROID_ID, the package name and the sender id (no Google server is asked).
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.security.MessageDigest;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * The real register() blocks on a network call and can fail; this one returns at once,
	 * offline.
	 */
	public String register(String... senderIds) throws IOException {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		StringBuilder key = new StringBuilder().append(androidId).append('|').append(context.getPackageName());
		for (String sender : senderIds)
			key.append('|').append(sender);
		try {
			StringBuilder id = new StringBuilder("APA91b");
			for (byte b : MessageDigest.getInstance("SHA-256").digest(key.toString().getBytes("UTF-8")))
				id.append(String.format("%02x", b));
			return id.toString();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
