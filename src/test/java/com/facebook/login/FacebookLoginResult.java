// Test helper: the activity result FacebookActivity hands back to LoginManager after a user logs in.
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.util.Date;

public final class FacebookLoginResult {
	/** The result for the login screen started by this intent; the token has expired, so the SDK fetches no Graph profile. */
	public static Intent loggedIn(Intent started, String userId, String token) {
		// The request is read back from the intent that started the login screen, so the
		// application id and permissions match what was asked for.
		LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
		AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId, request.getPermissions(),
				null, AccessTokenSource.WEB_VIEW, new Date(0), new Date(0), new Date(0));
		// createTokenResult ties the result to that same request.
		return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
	}
}
