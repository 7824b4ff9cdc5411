// Stand-in for Google Play services' cloud messaging client: no Google server is asked; the
// registration id is made from the sender ids it is given.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		return "reg-" + String.join("-", senderIds);
	}
}
