// Stand-in for Firebase Instance ID: hands out one fixed registration token, as FCM does once the device is registered.
package com.google.firebase.iid;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public String getToken() {
		return "standin-fcm-token";
	}
}
