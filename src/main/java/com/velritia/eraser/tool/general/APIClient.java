/*
 * Wraps the app's account backend and the Facebook and Google sign-in SDKs behind callback-style
 * methods. Every request goes through one shared AsyncHttpClient whose cookie store persists
 * across launches, so a session set by the authorize call carries into later calls. Login paths
 * all end in request, which posts to authorize, and then setUserProfile, which parses the returned
 * profile, fetches the avatar and stores the result in QuasatroApplication before the listener is
 * told. Provider logins need their Activity to forward onActivityResult here, since the provider
 * result arrives there and signUpListener links it back to the caller of loginWith. Each handler
 * reports through SignUpListener or SyncSessionsListener and records a StatisticsManager event for
 * success or failure.
 */
package com.velritia.eraser.tool.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.DataAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.account.UserProfile;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.utils.PrefWrapper;
import com.velritia.eraser.tool.utils.StatisticsManager;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import us.quasatro.utils.L;

public class APIClient {

    /**
     * Form field names, JSON keys, query keys and path pieces used to build requests and read
     * responses; path pieces are joined to baseUrl with no added slash.
     */
    private final String REGISTER = "register";
    private final String AUTHORIZE = "authorize";
    private final String PROFILE = "profile";
    private final String AVATAR = "avatar";
    private final String NAME = "name";
    private final String EMAIL = "email";
    private final String CHANGE_PASSWORD = "change_password";
    private final String PASSWORD = "password";
    private final String CURRENT_PASSWORD = "current_password";
    private final String PASSWORD_CONFIRMATION = "password_confirmation";
    private final String NEW_PASSWORD = "new_password";
    private final String NEW_PASSWORD_CONFIRMATION = "new_password_confirmation";
    private final String RECOVER_PASSWORD = "recover_password";
    private final String ACCESS_TOKEN = "access_token";
    private final String CLIENT_ID = "client_id";
    private final String AUTHORIZATION_TYPE = "authorization_type";
    private final String SUBSCRIPTION_TYPE = "subscription_type";
    private final String CONFIRM = "confirm";
    private final String SYNCHRONIZE = "synchronize/";

    /**
     * Content type for the raw byte bodies of the avatar upload and the session sync calls.
     */
    private final String OCTET_STREAM = "application/octet-stream";

    private final String CHECK = "check";
    private final String UPDATE = "update";

    private final String SUBSCRIPTION = "subscription";
    private final String RECEIPT = "receipt";
    private final String TYPE = "type";

    private final String PLATFORM = "platform";

    private final String DEVICE = "device";

    private final String ANDROID = "android";
    private final String GOOGLE = "google";

    private final String HASH = "hash";

    /**
     * Shared by every request, so its cookie store and headers apply to all calls made through
     * this instance.
     */
    private final AsyncHttpClient client;
    /**
     * Built once with the ID-token options below, so loginWith and logout act on the same Google
     * sign-in configuration.
     */
    private final GoogleSignInClient signInClient;
    /**
     * Receives Facebook results that onActivityResult forwards; the callback registered in
     * loginWith fires only after such a forward.
     */
    private final CallbackManager facebookCallbackManager;

    /**
     * Set by loginWith and read by onActivityResult, because the Google result comes back through
     * the Activity rather than a callback.
     */
    private SignUpListener signUpListener;
    /**
     * Needed by the AsyncHttpClient put and post overloads that take a raw entity and content
     * type, used for the avatar and sync uploads.
     */
    private Context context;

    public APIClient(Context context) {

        this.context = context;

        facebookCallbackManager = CallbackManager.Factory.create();

        // Requesting the ID token with the web client id makes the signed-in account carry a
        // token, which onActivityResult then sends to the server as access_token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getResources().getString(R.string.web_client_id))
                .requestEmail()
                .build();

        this.signInClient = GoogleSignIn.getClient(context, gso);

        // Keep the session cookies between app launches
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client = new AsyncHttpClient();
        client.setCookieStore(cookieStore);
        client.addHeader("Content-Type:", "json");
    }

    private String baseUrl() {
        return PrefWrapper.get("pref_api_base_url", "https://api.backend.example/");
    }

    /**
     * Ends the server session with a DELETE on authorize; on success the locally held profile is
     * dropped and the listener gets true with no message.
     */
    private void logoutLocal(SignUpListener listener) {
        client.delete(baseUrl() + "authorize", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                StatisticsManager.addApiRequestEvent("logout",
                        QuasatroApplication.get().getAccountId(), true);

                QuasatroApplication.get().deleteUserProfile();

                listener.onSuccess(true, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // The server's error text is passed on when the body has a msg field; if the
                    // body is missing or lacks msg, the thrown exception is caught and the
                    // listener gets false with a null message instead.
                    listener.onSuccess(false, errorResponse.getString("msg"));
                } catch (Exception e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("logout",
                        QuasatroApplication.get().getAccountId(), false);
            }
        });
    }

    /**
     * Shared last step of every credential login; social logins send the provider's user id and
     * token, local logins send email and password under different field names.
     */
    private void request(String id, String token, final String type, final SignUpListener listener) {

        String externalIdName = CLIENT_ID;
        String externalTokenName = ACCESS_TOKEN;

        // Only the exact string "local" switches the field names; any other type, such as
        // "facebook" or "google", keeps client_id and access_token.
        if (type.equals("local")) {
            externalIdName = EMAIL;
            externalTokenName = PASSWORD;
        }

        RequestParams params = new RequestParams();
        params.put(externalIdName, id);
        params.put(externalTokenName, token);
        params.put(AUTHORIZATION_TYPE, type);
        params.put(PLATFORM, ANDROID);

        // When the inventory reports an active purchase, its original JSON is sent as the receipt
        // with subscription_type=google, so the server sees the subscription during login.
        Purchase purchase = QuasatroApplication.get().getInventory().getActiveSubscription();
        if (purchase != null) {
            params.put(SUBSCRIPTION_TYPE, GOOGLE);
            params.put(RECEIPT, purchase.getOriginalJson());
        }

        client.post(baseUrl() + "authorize", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Success is reported from setUserProfile after the avatar load, which also
                // records the success event; this handler records only failures.
                setUserProfile(response, listener);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    listener.onSuccess(false, errorResponse.getString("msg"));
                } catch (Exception e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                // The event name joins the login type, for example "login_facebook" for a Facebook
                // login.
                StatisticsManager.addApiRequestEvent("login_" + type,
                        QuasatroApplication.get().getAccountId(), false);
            }
        });
    }

    /**
     * Expects a "profile" object holding name, email, authorization_type, an integer account and
     * language; if any of these is missing, the JSONException below reports failure and nothing is
     * stored.
     */
    private void setUserProfile(JSONObject response, final SignUpListener listener) {
        try {
            JSONObject jsonResponse = response.getJSONObject("profile");

            final String name = jsonResponse.getString(NAME);
            final String email = jsonResponse.getString(EMAIL);
            final String type = jsonResponse.getString(AUTHORIZATION_TYPE);
            final int accountId = jsonResponse.getInt("account");
            final String language = jsonResponse.getString("language");
            String plan = null;

            try { // do not fail the whole procedure
                plan = jsonResponse.getString("plan");
            } catch (Exception e) {
                L.e("APIClient.setUserProfile: " + e.getMessage());
            }
            // A second variable is needed because the anonymous handler below may only capture
            // effectively final locals, and plan is assigned twice.
            final String finalPlan = plan;

            // The profile is stored only after the avatar bytes arrive, so a failed avatar
            // download fails the whole login and leaves the stored profile unchanged.
            client.get(baseUrl() + "profile/avatar", new BinaryHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    QuasatroApplication.get().setUserProfile(new UserProfile(name, email, type, language, finalPlan, accountId, binaryData));
                    listener.onSuccess(true, null);

                    // Uses the authorization_type from the server's profile, not the type the
                    // caller asked for, in the event name.
                    StatisticsManager.addApiRequestEvent("login_" + type, accountId, true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    L.e(error.getMessage());
                    listener.onSuccess(false, null);

                    StatisticsManager.addApiRequestEvent("login_" + type, accountId, false);
                }
            });
        } catch (JSONException e) {
            listener.onSuccess(false, null);
            L.e(e.getMessage());
        }
    }

    /**
     * Uploads the image bytes as an octet-stream PUT body; the local profile takes the same bytes
     * only after the server accepts them.
     */
    public void changeAvatar(final byte[] bytes, final SignUpListener listener) {

        ByteArrayEntity entity = new ByteArrayEntity(bytes);

        client.put(context, baseUrl() + "profile/avatar", entity, OCTET_STREAM, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    QuasatroApplication.get().getUserProfile().setAvatarBinary(bytes);
                    client.removeAllHeaders();
                    // A success body without msg lands in the catch and is reported as failure,
                    // even though the avatar was already saved locally; the success event below is
                    // still recorded.
                    listener.onSuccess(true, response.getString("msg"));
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("change_avatar",
                        QuasatroApplication.get().getAccountId(), true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    listener.onSuccess(false, errorResponse.getString("msg"));
                } catch (Exception e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("change_avatar",
                        QuasatroApplication.get().getAccountId(), false);
            }
        });
    }

    /**
     * Sends the new name as a form PUT; the locally stored profile is not changed here.
     */
    public void changeName(String name, final SignUpListener listener) {
        RequestParams params = new RequestParams();
        params.put(NAME, name);
        params.put(PLATFORM, ANDROID);

        client.put(baseUrl() + "profile", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The listener gets the server's msg text on success; a success body without
                    // msg turns into false with a null message.
                    listener.onSuccess(true, response.getString("msg"));
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("change_name",
                        QuasatroApplication.get().getAccountId(), true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    listener.onSuccess(false, errorResponse.getString("msg"));
                } catch (Exception e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("change_name",
                        QuasatroApplication.get().getAccountId(), false);
            }
        });
    }

    /**
     * Sends the current password with the new one and its confirmation; any check that they match
     * is left to the server.
     */
    public void changePassword(String currentPassword, String newPassword, String newPasswordConfirmation,
                               final SignUpListener listener) {
        RequestParams params = new RequestParams();
        params.put(CURRENT_PASSWORD, currentPassword);
        params.put(NEW_PASSWORD, newPassword);
        params.put(NEW_PASSWORD_CONFIRMATION, newPasswordConfirmation);

        client.put(baseUrl() + "profile/change_password", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    listener.onSuccess(true, response.getString("msg"));
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("change_password",
                        QuasatroApplication.get().getAccountId(), true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    listener.onSuccess(false, errorResponse.getString("msg"));
                } catch (Exception e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("change_password",
                        QuasatroApplication.get().getAccountId(), false);
            }
        });
    }

    /**
     * Posts the serialized sessions as a raw body and hands the raw response bytes to
     * onBinaryResult. SYNCHRONIZE ends in "/", so with account id 42 the path is
     * "synchronize/check?last_account=42".
     */
    public void checkSessions(byte[] sessions, final SyncSessionsListener listener) {

        ByteArrayEntity entity = new ByteArrayEntity(sessions);
        String lastAccountQuery = "?last_account=" + QuasatroApplication.get().getAccountId();

        client.post(context, baseUrl() + SYNCHRONIZE + CHECK + lastAccountQuery, entity, OCTET_STREAM, new DataAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // On failure onBinaryResult gets null, so callers must check the flag before
                // reading the array.
                listener.onBinaryResult(true, binaryData);
                StatisticsManager.addApiRequestEvent("sync_change",
                        QuasatroApplication.get().getAccountId(), true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                L.e(error.getMessage());
                listener.onBinaryResult(false, null);

                StatisticsManager.addApiRequestEvent("sync_change",
                        QuasatroApplication.get().getAccountId(), false);
            }
        });
    }

    /**
     * Handles the link from the registration confirmation email. The hash query parameter is
     * re-encoded into the confirm call. On success the returned profile is stored, and the caller
     * then receives the server's msg; if storing the profile fails, the caller gets its failure.
     */
    public void confirmProfile(String url, final SignUpListener listener) {
        // The hash is taken from the link's query; for "...?hash=a/b" getQueryParameter yields
        // "a/b" and Uri.encode turns it into "a%2Fb" before it goes into the confirm URL.
        Uri uri = Uri.parse(url);
        String hash = uri.getQueryParameter(HASH);
        String api = baseUrl() + REGISTER + "/" + CONFIRM + "?" + HASH + "=" + Uri.encode(hash) + "&" + PLATFORM + "=" + ANDROID;

        client.get(api, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The confirm response is read as a login response, so a confirmed registration
                // also signs the user in before the caller hears of success.
                setUserProfile(response, new SignUpListener() {
                    @Override
                    public void onSuccess(boolean isSuccess, String msg) {
                        if (isSuccess) {
                            try {
                                // The msg comes from the confirm response, not from
                                // setUserProfile, which always passes a null message on success.
                                listener.onSuccess(true, response.getString("msg"));
                            } catch (JSONException e) {
                                L.e(e.getMessage());
                                listener.onSuccess(false, null);
                            }
                        } else {
                            listener.onSuccess(false, msg);
                        }
                    }
                });

                // Recorded as soon as the confirm call returns, whatever the later profile and
                // avatar load does.
                StatisticsManager.addApiRequestEvent("confirm",
                        QuasatroApplication.get().getAccountId(), true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    listener.onSuccess(false, errorResponse.getString("msg"));
                } catch (Exception e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("confirm",
                        QuasatroApplication.get().getAccountId(), false);
            }
        });
    }

    /**
     * Deletes the account on the server; the local profile is dropped only after that call
     * succeeds.
     */
    public void deleteAccount(final SignUpListener listener) {
        client.delete(baseUrl() + "profile", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // The event is recorded before the local profile is removed.
                StatisticsManager.addApiRequestEvent("delete_account",
                        QuasatroApplication.get().getAccountId(), true);

                try {
                    QuasatroApplication.get().deleteUserProfile();
                    // The profile is already deleted when msg is read, so a success body without
                    // msg still leaves the user signed out while the listener gets false.
                    listener.onSuccess(true, response.getString("msg"));
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    listener.onSuccess(false, errorResponse.getString("msg"));
                } catch (Exception e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("delete_account",
                        QuasatroApplication.get().getAccountId(), false);
            }
        });
    }

    /**
     * Asks the server to send recovery instructions for this email; no local state changes.
     */
    public void forgotPassword(String email, final SignUpListener listener) {
        RequestParams params = new RequestParams();
        params.put(EMAIL, email);

        client.post(baseUrl() + "recover_password", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    listener.onSuccess(true, response.getString("msg"));
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("forgot_password",
                        QuasatroApplication.get().getAccountId(), true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    listener.onSuccess(false, errorResponse.getString("msg"));
                } catch (Exception e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("forgot_password",
                        QuasatroApplication.get().getAccountId(), false);
            }
        });
    }

    /**
     * Funnels into request with type "local", which switches the field names to email and
     * password.
     */
    public void localLogin(String email, String password, SignUpListener listener) {
        request(email, password, "local", listener);
    }

    /**
     * Sends no credentials; it relies on the session cookie kept by the persistent cookie store to
     * restore the signed-in profile.
     */
    public void loginRequest(final SignUpListener listener) {
        client.get(baseUrl() + "authorize", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                setUserProfile(response, listener);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    // The failure event is named after the stored profile's login type when one
                    // exists, otherwise plain "login".
                    UserProfile userProfile = QuasatroApplication.get().getUserProfile();
                    if (userProfile != null)
                        StatisticsManager.addApiRequestEvent("login_" + userProfile.getType(),
                                QuasatroApplication.get().getAccountId(), false);
                    else
                        StatisticsManager.addApiRequestEvent("login",
                                QuasatroApplication.get().getAccountId(), false);

                    // Removed before msg is read, so even a failure with no error body clears the
                    // local profile before the listener gets false.
                    QuasatroApplication.get().deleteUserProfile();
                    String msg = errorResponse.getString("msg");
                    L.e(msg);
                    listener.onSuccess(false, msg);
                } catch (Exception e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }
            }
        });
    }

    /**
     * Starts a provider login; the result returns asynchronously, for Facebook through the
     * callback registered here, for Google through onActivityResult. Any type other than
     * "facebook" or "google" does nothing and never calls the listener.
     */
    public void loginWith(Activity activity, final String type, SignUpListener listener) {

        // Stored so onActivityResult can reach the caller once the Google screen returns.
        signUpListener = listener;

        switch (type) {
            case "facebook":
                // Asks only for the public_profile permission; the app needs just the provider's
                // user id and token.
                LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singleton("public_profile"));
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);

                // A new callback is registered on each call; it fires once the Activity forwards
                // the Facebook result through onActivityResult.
                LoginManager.getInstance().registerCallback(
                        facebookCallbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                AccessToken token = loginResult.getAccessToken();
                                if (token != null) {
                                    // When the result carries no token, nothing is sent and the
                                    // listener gets no call.
                                    request(token.getUserId(), token.getToken(), type, listener);
                                }
                            }

                            @Override
                            public void onCancel() {
                                listener.onSuccess(false, null);
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                listener.onSuccess(false, null);
                                L.e("Facebook login:" + exception.getMessage());
                            }
                        });
                break;
            case "google":
                // The result comes back to the Activity, which must pass it to onActivityResult
                // with the same request code.
                Intent signInIntent = signInClient.getSignInIntent();
                // The request code of the Google sign-in screen, checked in onActivityResult
                activity.startActivityForResult(signInIntent, QuasatroConstants.REQUEST_CODE_GOOGLE_ACCOUNT);
                break;
        }
    }

    /**
     * Clears the provider's own sign-in first, then ends the server session in logoutLocal. An
     * unknown platform does nothing and the listener is never called.
     */
    public void logout(String platform, final SignUpListener listener) {

        switch (platform) {
            case "local":
                logoutLocal(listener);
                break;
            case "facebook":
                // Facebook logout is local to the SDK and immediate, so the server logout follows
                // straight away.
                LoginManager.getInstance().logOut();
                logoutLocal(listener);
                break;
            case "google":
                signInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // An OnCompleteListener runs when the sign-out task ends, whether it
                        // succeeded or not, so the server logout is attempted either way.
                        logoutLocal(listener);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onSuccess(false, e.getMessage());
                    }
                });
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE_GOOGLE_ACCOUNT marks the result of the Google sign-in screen started in
        // loginWith. Any other code is passed to the Facebook callback manager, so no other screen
        // routed here may use that code.
        if (requestCode == QuasatroConstants.REQUEST_CODE_GOOGLE_ACCOUNT) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the signed-in account from the returned intent; getResult throws
                // ApiException when Google reports an error.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    // The Google user id and ID token go out with type "google", so request names
                    // them client_id and access_token.
                    if (signUpListener != null)
                        request(account.getId(), account.getIdToken(), GOOGLE, signUpListener);
                } catch (ApiException e) {
                    // On a Google error only the log is written; the listener receives no call.
                    L.e(e.getMessage());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled sign-in screen reports failure with no message. Result codes other
                // than OK and CANCELED produce no call.
                if (signUpListener != null) signUpListener.onSuccess(false, null);
            }
        } else {
            // only Facebook...
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Completes password recovery from a link: the hash is taken from the link, and the new
     * password and its confirmation go in a PUT to recover_password/confirm.
     */
    public void recoverPassword(String url, String password, String passwordConfirmation,
                                final SignUpListener listener) {

        Uri uri = Uri.parse(url);
        String hash = uri.getQueryParameter(HASH);
        // Built like the confirm URL: a link with hash=a/b produces
        // "recover_password/confirm?hash=a%2Fb&platform=android".
        String api = baseUrl() + RECOVER_PASSWORD + "/" + CONFIRM + "?" + HASH + "=" + Uri.encode(hash) + "&" + PLATFORM + "=" + ANDROID;

        RequestParams params = new RequestParams();
        params.put(PASSWORD, password);
        params.put(PASSWORD_CONFIRMATION, passwordConfirmation);

        client.put(api, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The response is read as a login response, so a successful reset also signs the
                // user in and stores the profile.
                setUserProfile(response, new SignUpListener() {
                    @Override
                    public void onSuccess(boolean isSuccess, String msg) {
                        if (isSuccess) {
                            try {
                                listener.onSuccess(true, response.getString("msg"));
                            } catch (JSONException e) {
                                L.e(e.getMessage());
                                listener.onSuccess(false, null);
                            }
                        } else {
                            listener.onSuccess(false, msg);
                        }
                    }
                });

                // Recorded under the same name as forgotPassword, so both recovery steps share one
                // event.
                StatisticsManager.addApiRequestEvent("forgot_password",
                        QuasatroApplication.get().getAccountId(), true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    listener.onSuccess(false, errorResponse.getString("msg"));
                } catch (Exception e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("forgot_password",
                        QuasatroApplication.get().getAccountId(), false);
            }
        });
    }

    /**
     * Registration only creates the account; on success the listener gets true with no message and
     * nothing is stored locally, so the user is signed in later through confirmProfile.
     */
    public void signUp(String name, String email, String password, String passwordConfirmation, final SignUpListener listener) {
        RequestParams params = new RequestParams();
        params.put(NAME, name);
        params.put(EMAIL, email);
        params.put(PASSWORD, password);
        params.put(PASSWORD_CONFIRMATION, passwordConfirmation);

        client.post(baseUrl() + "register", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                listener.onSuccess(true, null);

                StatisticsManager.addApiRequestEvent("signUp",
                        QuasatroApplication.get().getAccountId(), true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    listener.onSuccess(false, errorResponse.getString("msg"));
                } catch (Exception e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("signUp",
                        QuasatroApplication.get().getAccountId(), false);
            }
        });
    }

    /**
     * Sends a Google purchase receipt to the server, which attaches the subscription to the
     * signed-in account.
     */
    public void subscribe(String receipt, final SignUpListener listener) {
        RequestParams params = new RequestParams();
        params.put(RECEIPT, receipt);
        params.put(TYPE, GOOGLE);

        client.put(baseUrl() + "subscription", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    listener.onSuccess(true, response.getString("msg"));
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("subscribe",
                        QuasatroApplication.get().getAccountId(), true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    listener.onSuccess(false, errorResponse.getString("msg"));
                } catch (Exception e) {
                    L.e(e.getMessage());
                    listener.onSuccess(false, null);
                }

                StatisticsManager.addApiRequestEvent("subscribe",
                        QuasatroApplication.get().getAccountId(), false);
            }
        });
    }

    /**
     * Uploads the sessions as a raw body to "synchronize/update" with the last account id, and
     * reports the server's account id through onResult.
     */
    public void updateSessions(byte[] sessions, final SyncSessionsListener listener) {

        ByteArrayEntity entity = new ByteArrayEntity(sessions);
        String lastAccountQuery = "?last_account=" + QuasatroApplication.get().getAccountId();

        client.post(context, baseUrl() + SYNCHRONIZE + UPDATE + lastAccountQuery, entity, OCTET_STREAM, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {

                    // The account id in the response is passed on and used for the success event;
                    // with no account field the listener gets false and 0.
                    int accountId = response.getInt("account");
                    listener.onResult(true, accountId);

                    StatisticsManager.addApiRequestEvent("sync_" + UPDATE,
                            accountId, true);
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    // Zero stands for "no account" in every failure path of this method, both here
                    // and in onFailure.
                    listener.onResult(false, 0);

                    StatisticsManager.addApiRequestEvent("sync_" + UPDATE,
                            0, false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The error body may be null; it is logged only when present, and the listener
                // gets false and 0 either way.
                if (errorResponse != null) {
                    L.e(errorResponse.toString());
                }
                listener.onResult(false, 0);

                StatisticsManager.addApiRequestEvent("sync_" + UPDATE,
                        0, false);
            }
        });
    }

    /**
     * Single callback for every account call: isSuccess tells the outcome, and msg carries the
     * server's msg text when one was read, otherwise null.
     */
    public interface SignUpListener {
        void onSuccess(boolean isSuccess, String msg);
    }

    /**
     * onBinaryResult answers checkSessions with the raw response bytes, or null on failure;
     * onResult answers updateSessions with the server's account id, or 0 on failure.
     */
    public interface SyncSessionsListener {
        void onBinaryResult(boolean isSuccess, byte[] array);

        void onResult(boolean isSuccess, int account);
    }

}
