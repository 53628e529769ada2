/*
 * Fetches the refreshed Firebase instance-ID token, registers it with the Facebook app-events
 * logger as the push registration ID and logs it; any exception is only logged.
 */
package com.velritia.eraser.tool.notifications;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import us.quasatro.utils.L;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh () {
		try {
			String refreshedToken = FirebaseInstanceId.getInstance().getToken();
			AppEventsLogger.setPushNotificationsRegistrationId(refreshedToken);

			L.i("FCM token for Fb notifications : " + refreshedToken);
		} catch (Exception e) {
			L.e("Failed to complete token refresh" + e.toString());
		}
	}
}
