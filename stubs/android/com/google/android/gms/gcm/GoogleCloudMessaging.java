// Stand-in for Google Cloud Messaging: the push service can't be had here, so it makes a registration id of its
// own for the sender. Called members only.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		// Made locally; the library asks the GCM servers.
		return senderIds[0] + ":" + UUID.randomUUID();
	}
}
