/*
 * Drives the app's account flows through its screens against the backend that AppTest runs
 * locally: e-mail log-in, Facebook and Google sign-in, sign-up confirmed by a mailed link,
 * password reset, changes of name, password and avatar, deletion, log-out and the log-in on
 * restart. Tests seed accounts with backendAccount, start the activity with start(), act through
 * the drawer and the top fragment, and then check both the screen and the backend. The backend is
 * checked with raw login calls whose HTTP status shows which password is current. Asynchronous
 * work is awaited with waitFor and a bound of 10000, and a restart is the controller's pause, stop
 * and destroy followed by start().
 */
package com.velritia.eraser.tool.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.FacebookLoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.velritia.eraser.tool.AppTest;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.picker.ImagePickerFragment;
import com.velritia.eraser.tool.utils.PrefWrapper;

import java.io.IOException;
import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTest {
	/**
	 * Shared by the tests that log in, reset a password or read the mailed link, so the seeded
	 * account, the typed e-mail and the mail lookup all use the same address.
	 */
	private static final String ANN = "ann@mail.org";

	/** Starts the app with Ann's confirmed account on the backend and logs her in by e-mail. */
	private void startLoggedIn() throws IOException {
		// The account must exist on the backend before start(), because the log-in that follows
		// only types the credentials.
		backendAccount("Ann", ANN, "secret1");
		start();
		logInByMail(ANN, "secret1");
		// The log-in runs asynchronously, so the helper returns only once a profile is set;
		// callers can then rely on getUserProfile() being non-null.
		assertTrue(waitFor(() -> app().getUserProfile() != null, 10000));
	}

	private String drawerName() {
		return ((TextView) view(R.id.nav_profile_name)).getText().toString();
	}

	private boolean drawerShowsLogIn() {
		return view(R.id.nav_login_layout).getVisibility() == View.VISIBLE;
	}

	/** The message of the error dialog on screen, after closing it. */
	private String errorShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		// The text is trimmed so that tests can compare the bare message even if the layout pads
		// it with whitespace.
		String msg = ((TextView) d.findViewById(R.id.dialog_swiping_message)).getText().toString().trim();
		// Pressing OK closes the dialog, and the idle that follows lets the screen settle before
		// the test types again or asserts the next screen.
		d.findViewById(R.id.dialog_swiping_button_ok).performClick();
		idle();
		return msg;
	}

	private void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_swiping_button_ok).performClick();
		idle();
	}

	/** Status of a login with this password at the backend. */
	private int backendLogin(String email, String password) throws IOException {
		// Goes straight to the backend, bypassing the app, so the result shows only what the
		// server accepts: in these tests 200 for the current password, 401 for a wrong or deleted
		// one, and 403 for an account not yet confirmed.
		return backendCall("POST", "authorize", "email=" + Uri.encode(email) + "&password=" + password + "&authorization_type=local", null).getResponseCode();
	}

	/** Opens the link the backend mailed to this address, as the mail app hands it over. */
	private void openMailedLink(String email) {
		// newIntent hands the link to the running activity as a new VIEW intent, which is what a
		// tap in a mail app does to an already open task; the link is whatever the backend
		// recorded last for that address.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(localBackend.lastMail(email))));
		idle();
	}

	@Test
	public void logInByEmail() throws Exception {
		backendAccount("Ann", ANN, "secret1");
		start();
		assertTrue(drawerShowsLogIn());
		// This password is refused on the device: the log-in screen stays on top and no error
		// dialog opens, so no request reached the backend.
		logInByMail(ANN, "short");
		assertTrue(top() instanceof LogInFragment);
		assertNull(ShadowDialog.getLatestDialog());

		typeInto(R.id.login_password, "wrong12");
		clickTop(R.id.login_btn);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
		// A wrong password does reach the backend, and its refusal is shown in the error dialog
		// while the profile stays null.
		assertEquals("Wrong e-mail or password", errorShown());
		assertNull(app().getUserProfile());

		typeInto(R.id.login_password, "secret1");
		clickTop(R.id.login_btn);
		assertTrue(waitFor(() -> top() instanceof ImagePickerFragment, 10000));
		assertEquals("local", app().getUserProfile().getType());
		assertEquals("Ann", drawerName());
	}

	@Test
	public void logInWithFacebook() {
		start();
		drawerItem(R.id.nav_login_layout);
		clickTop(R.id.login_with_fb);
		// The Facebook button starts FacebookActivity for a result; the test takes that intent and
		// answers it in place of the Facebook screen.
		ShadowActivity.IntentForResult fb = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.facebook.FacebookActivity", fb.intent.getComponent().getClassName());
		// The reply carries user id "1001" and token "fb-token", built against the same intent so
		// that the request and the result match.
		shadowOf(activity).receiveResult(fb.intent, Activity.RESULT_OK, FacebookLoginResult.loggedIn(fb.intent, "1001", "fb-token"));
		assertTrue(waitFor(() -> top() instanceof ImagePickerFragment, 10000));
		assertEquals("facebook", app().getUserProfile().getType());
		assertTrue(!drawerShowsLogIn());

		drawerItem(R.id.nav_profile_name);
		assertTrue(top() instanceof AccountFragment);
		// For a Facebook account both the photo change and the settings section are gone, unlike
		// the e-mail account in accountScreenChangesTheName.
		assertEquals(View.GONE, topView(R.id.account_change_photo).getVisibility());
		assertEquals(View.GONE, topView(R.id.account_settings_layout).getVisibility());
	}

	@Test
	public void logInWithGoogle() {
		start();
		drawerItem(R.id.nav_login_layout);
		clickTop(R.id.login_with_google);
		ShadowActivity.IntentForResult google = shadowOf(activity).getNextStartedActivityForResult();
		// The app must ask for the sign-in result under request code 116, the code it later
		// matches when the result comes back.
		assertEquals(116, google.requestCode);
		// The account goes back under the extra "googleSignInAccount", the key under which the
		// sign-in result is read.
		shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", googleAccount("g-42", "id-token", ANN)));
		assertTrue(waitFor(() -> top() instanceof ImagePickerFragment, 10000));
		assertEquals("google", app().getUserProfile().getType());
		assertTrue(!drawerShowsLogIn());
	}

	/** The account the Google sign-in screen returns, parcelled as Play services hands it over. */
	private static GoogleSignInAccount googleAccount(String id, String idToken, String email) {
		Parcel p = Parcel.obtain();
		// The object header is opened before the fields and closed after them so that it can
		// record the size of the written object; the CREATOR reads that size back.
		int header = SafeParcelWriter.beginObjectHeader(p);
		SafeParcelWriter.writeInt(p, 1, 3);
		SafeParcelWriter.writeString(p, 2, id, false);
		SafeParcelWriter.writeString(p, 3, idToken, false);
		SafeParcelWriter.writeString(p, 4, email, false);
		SafeParcelWriter.writeLong(p, 8, Long.MAX_VALUE / 1000);
		SafeParcelWriter.writeString(p, 9, id, false);
		SafeParcelWriter.writeTypedList(p, 10, new ArrayList<Scope>(), false);
		SafeParcelWriter.finishObjectHeader(p, header);
		// The position is rewound to 0 so that createFromParcel reads from the header; the parcel
		// goes back to its pool only after the account has been built from it.
		p.setDataPosition(0);
		GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(p);
		p.recycle();
		return account;
	}

	@Test
	public void signUpAndConfirmByTheMailedLink() throws Exception {
		start();
		drawerItem(R.id.nav_login_layout);
		clickTop(R.id.login_sign_up);
		assertTrue(top() instanceof SignUpFragment);
		typeInto(R.id.sign_up_name, "Bob");
		typeInto(R.id.sign_up_email, "bob@mail.org");
		typeInto(R.id.sign_up_password, "pass123");
		typeInto(R.id.sign_up_confirm_password, "pass124");
		clickTop(R.id.sign_up_btn);
		assertTrue(top() instanceof SignUpFragment);
		assertNull(localBackend.lastMail("bob@mail.org"));

		typeInto(R.id.sign_up_confirm_password, "pass123");
		clickTop(R.id.sign_up_btn);
		assertTrue(waitFor(() -> top() instanceof SignUpSuccessFragment, 10000));
		// After sign-up the account exists but is unconfirmed: the backend refuses the password
		// with 403 until the mailed link is opened.
		assertEquals(403, backendLogin("bob@mail.org", "pass123"));
		clickTop(R.id.success_ok);
		assertTrue(top() instanceof ImagePickerFragment);

		openMailedLink("bob@mail.org");
		// Opening the confirmation link also logs the new user in, without a password being typed.
		assertTrue(waitFor(() -> app().getUserProfile() != null, 10000));
		assertEquals("Bob", drawerName());
		assertEquals(200, backendLogin("bob@mail.org", "pass123"));
	}

	@Test
	public void forgotPasswordMailsALinkThatSetsANewOne() throws Exception {
		backendAccount("Ann", ANN, "secret1");
		start();
		drawerItem(R.id.nav_login_layout);
		clickTop(R.id.login_forget_password);
		typeInto(R.id.forgot_email, "nobody@mail.org");
		clickTop(R.id.forgot_sent);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
		// An unknown address makes the backend answer with an error that the app shows in its
		// dialog, and no mail goes out.
		assertEquals("No account with this e-mail", errorShown());

		typeInto(R.id.forgot_email, ANN);
		clickTop(R.id.forgot_sent);
		assertTrue(waitFor(() -> top() instanceof ResetPasswordSuccessFragment, 10000));
		clickTop(R.id.success_ok);

		openMailedLink(ANN);
		assertTrue(top() instanceof PasswordResetFragment);
		typeInto(R.id.pass_reset_password, "newpass1");
		// The two new passwords differ, so the reset screen stays on top; the first field keeps
		// "newpass1" and only the confirmation is retyped.
		typeInto(R.id.pass_reset_confirm_password, "newpass2");
		clickTop(R.id.pass_reset_sign_in);
		assertTrue(top() instanceof PasswordResetFragment);
		typeInto(R.id.pass_reset_confirm_password, "newpass1");
		clickTop(R.id.pass_reset_sign_in);
		assertTrue(waitFor(() -> top() instanceof ImagePickerFragment, 10000));
		assertEquals("Ann", drawerName());
		// After the reset the old password is refused and the new one is accepted.
		assertEquals(401, backendLogin(ANN, "secret1"));
		assertEquals(200, backendLogin(ANN, "newpass1"));
	}

	@Test
	public void aResetWhoseLogInStepFailsStopsTheSpinner() throws Exception {
		backendAccount("Ann", ANN, "secret1");
		// A recovery mail is requested directly from the backend, so the reset link exists before
		// the app starts and the test can open it at once.
		backendCall("POST", "recover_password", "email=" + Uri.encode(ANN), null);
		start();
		openMailedLink(ANN);
		typeInto(R.id.pass_reset_password, "newpass1");
		typeInto(R.id.pass_reset_confirm_password, "newpass1");
		topView(R.id.pass_reset_sign_in).performClick();
		// The connection drops once the new password is on its way: the log-in step after it fails.
		PrefWrapper.set("pref_api_base_url", "http://127.0.0.1:1/");
		// The test passes only if the progress bar is hidden while the reset screen stays on top
		// and nobody is logged in, so the failed log-in step must end the spinner.
		assertTrue(waitFor(() -> topView(R.id.pass_reset_progress_bar).getVisibility() == View.GONE, 10000));
		assertTrue(top() instanceof PasswordResetFragment);
		assertNull(app().getUserProfile());
	}

	@Test
	public void theLastSyncedAccountStaysForItsOwnerAndClearsForAnother() throws Exception {
		startLoggedIn();
		int ann = app().getUserProfile().getAccountId();
		// Sessions on this device were last synced with Ann's account (as a sync stores it).
		PrefWrapper.set("pref_user_id", ann);
		controller.pause().stop().destroy();
		start();
		assertTrue(waitFor(() -> app().getUserProfile() != null, 10000));
		// The value stored for the user who logs back in survives the restart unchanged.
		assertEquals(ann, PrefWrapper.get("pref_user_id", -1));

		drawerItem(R.id.nav_logout_btn);
		confirmDialog();
		assertTrue(waitFor(() -> app().getUserProfile() == null, 10000));
		backendAccount("Bob", "bob@mail.org", "secret2");
		logInByMail("bob@mail.org", "secret2");
		assertTrue(waitFor(() -> app().getUserProfile() != null, 10000));
		// -1 is the default for a missing key, so 0 shows that the value was overwritten when a
		// different account logged in, not removed.
		assertEquals(0, PrefWrapper.get("pref_user_id", -1));
	}

	@Test
	public void accountScreenChangesTheName() throws Exception {
		startLoggedIn();
		drawerItem(R.id.nav_profile_name);
		assertTrue(top() instanceof AccountFragment);
		assertEquals("Ann", ((TextView) topView(R.id.account_name)).getText().toString());
		// The account id is shown as its decimal text.
		assertEquals("" + app().getUserProfile().getAccountId(), ((TextView) topView(R.id.account_id)).getText().toString());
		assertEquals(View.VISIBLE, topView(R.id.account_settings_layout).getVisibility());

		clickTop(R.id.account_name_layout);
		assertTrue(top() instanceof ChangeNameFragment);
		((EditText) topView(R.id.change_name_edittext)).setText("Anna");
		clickTop(R.id.tool_save);
		// Saving returns to the account screen, and the drawer shows the new name at once.
		assertTrue(waitFor(() -> top() instanceof AccountFragment, 10000));
		assertEquals("Anna", drawerName());
		controller.pause().stop().destroy();
		start();
		assertTrue(waitFor(() -> app().getUserProfile() != null, 10000));
		// After a restart the profile loaded at log-in carries the new name, so the change reached
		// the backend.
		assertEquals("Anna", app().getUserProfile().getName());
	}

	@Test
	public void changePassword() throws Exception {
		startLoggedIn();
		drawerItem(R.id.nav_profile_name);
		clickTop(R.id.account_change_password);
		typeInto(R.id.change_pass_old, "wrong12");
		typeInto(R.id.change_pass_new, "better2");
		typeInto(R.id.change_pass_confirm_new, "better2");
		clickTop(R.id.tool_save);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
		assertEquals("Current password is wrong", errorShown());

		// Only the current password is retyped; the two new-password fields keep "better2" from
		// the first attempt.
		typeInto(R.id.change_pass_old, "secret1");
		clickTop(R.id.tool_save);
		assertTrue(waitFor(() -> top() instanceof AccountFragment, 10000));
		// The backend now accepts the new password and refuses the old one.
		assertEquals(200, backendLogin(ANN, "better2"));
		assertEquals(401, backendLogin(ANN, "secret1"));
	}

	@Test
	public void changeAvatarUploadsThePickedImage() throws Exception {
		startLoggedIn();
		File photo = picture(new File(app().getCacheDir(), "me.png"), 40, 40, Color.MAGENTA);
		Uri picked = mediaPhoto(photo);
		// The file's bytes are read before the pick so they can be compared with what the app
		// uploads.
		byte[] bytes = java.nio.file.Files.readAllBytes(photo.toPath());
		drawerItem(R.id.nav_profile_photo);
		clickTop(R.id.account_change_photo);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// An equal length is taken as the sign that the upload has finished; the full byte
		// comparison follows after the restart, against the avatar the backend returns.
		assertTrue(waitFor(() -> app().getUserProfile().getAvatarBinary().length == bytes.length, 10000));

		controller.pause().stop().destroy();
		start();
		assertTrue(waitFor(() -> app().getUserProfile() != null, 10000));
		assertArrayEquals(bytes, app().getUserProfile().getAvatarBinary());
	}

	@Test
	public void deleteAccount() throws Exception {
		startLoggedIn();
		drawerItem(R.id.nav_profile_name);
		clickTop(R.id.account_delete);
		confirmDialog();
		assertTrue(waitFor(() -> app().getUserProfile() == null, 10000));
		// After deletion the app drops to the picker as a logged-out user, and the backend no
		// longer accepts the old credentials.
		assertTrue(top() instanceof ImagePickerFragment);
		assertTrue(drawerShowsLogIn());
		assertEquals(401, backendLogin(ANN, "secret1"));
	}

	@Test
	public void logOutEndsTheSessionAndTheNextStartStaysLoggedOut() throws Exception {
		startLoggedIn();
		drawerItem(R.id.nav_logout_btn);
		confirmDialog();
		assertTrue(waitFor(() -> app().getUserProfile() == null, 10000));
		assertTrue(drawerShowsLogIn());
		controller.pause().stop().destroy();
		start();
		// Checked right after start() with no wait, so the app must not set a profile at all on
		// this start.
		assertNull(app().getUserProfile());
		assertTrue(drawerShowsLogIn());
	}

	@Test
	public void theNextStartLogsInAgainByTheStoredCookie() throws Exception {
		startLoggedIn();
		controller.pause().stop().destroy();
		// The profile is null once the activity is destroyed, so the name seen after the restart
		// comes from a new log-in.
		assertNull(app().getUserProfile());
		start();
		assertTrue(waitFor(() -> app().getUserProfile() != null, 10000));
		assertEquals("Ann", drawerName());
	}
}
