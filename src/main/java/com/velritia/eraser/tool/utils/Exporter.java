/*
 * Handles the export side of the app: saving cutouts, images and sessions, building share intents,
 * opening web pages and the store, and a preference counter that decides when a rating prompt may
 * show. Each call to saveCut, saveImage and shareOutside increments that counter through
 * calculateRate, which raises a flag that canShowRateDialog reads until makeUserReviewer marks the
 * user as having rated. Image saves go through ImageUtils.saveImageAsync and report SHARE_SAVED or
 * SHARE_NO_IMAGE to the caller's listener. Sharing builds one explicit intent per handling
 * activity, leaving out packages whose name contains the app name, and puts them in a chooser.
 */
package com.velritia.eraser.tool.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Serializer;
import us.quasatro.canvas.Session;
import us.quasatro.eagle.Image;
import us.quasatro.utils.L;

public class Exporter {
	
	/**
	 * Status codes passed to OnImageSavedListener: the file was written, or there was no image or
	 * the save failed.
	 */
	public static final int SHARE_SAVED= 1;
	public static final int SHARE_NO_IMAGE= 2;
	
	/**
	 * Preference keys shared by calculateRate, canShowRateDialog, makeUserReviewer and
	 * resetRateCount.
	 */
	private static final String SHOW_RATE_ME_DIALOG = "showRateMeDialog";
	private static final String RATE_COUNT = "rate_count";
	private static final String USER_HAS_RATED = "userHasRated";
	/**
	 * The package id is appended to this prefix to open a store page.
	 */
	private static final String PLAY_MARKET_URI = "market://details?id=";
	/**
	 * With RATE_START_NUMBER, this sets the prompt schedule traced in calculateRate.
	 */
	private static final int RATE_REPEAT_NUMBER = 12;
	private static final int RATE_START_NUMBER = 4;

	private static final String TERMS_OF_USE = "https://www.vendor.example/terms-of-use";

	private static final String PIXABAY = "http://www.pixabay.com";
	private static final String PIX_EMAIL = "support@vendor.example";
	private static final String TWITT_URL = "https://twitter.com/example_app";
	private static final String FACE_URL = "https://www.facebook.com/exampleapp/";
	private static final String INSTA_URL = "https://www.instagram.com/example_app/";
	private static final String PRIVACY_POLICY = "http://www.vendor.example/privacy-policy";

	/**
	 * The counter starts at 0, so the 4th counted action sets the flag; on the 12th the flag is
	 * set again and the counter drops back to 4. Since later increments start from 5, the equality
	 * branch does not fire again and the prompt recurs every 8 actions (20th, 28th, and so on).
	 */
	private static void calculateRate() {
		int currentRate = PrefWrapper.get(RATE_COUNT, 0);
		currentRate ++;
		PrefWrapper.set(RATE_COUNT, currentRate);
		if (currentRate == RATE_START_NUMBER) {
			PrefWrapper.set(SHOW_RATE_ME_DIALOG, true);
		} else if (currentRate >= RATE_REPEAT_NUMBER) {
			PrefWrapper.set(SHOW_RATE_ME_DIALOG, true);
			PrefWrapper.set(RATE_COUNT, RATE_START_NUMBER);
		}
	}

	public static boolean canShowRateDialog() {
		// Both flags must agree: once makeUserReviewer has run, this stays false whatever the
		// counter does.
		return PrefWrapper.get(SHOW_RATE_ME_DIALOG, false) && !PrefWrapper.get(USER_HAS_RATED, false);
	}

	/**
	 * Opens the store page of the package named by a string resource; if no app can handle the
	 * store link, it is logged and nothing else happens.
	 */
	public static void goPlayServicesPage() {
		Uri uri = Uri.parse(PLAY_MARKET_URI + QuasatroApplication.get().getString(R.string.play_services_uri));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			QuasatroApplication.get().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			L.e("goPlayServicesPage");
		}
	}

	public static void goToFacebook() {
		goToSocialPage(new Intent(Intent.ACTION_VIEW, Uri.parse(FACE_URL)));
	}

	public static void goToInsta() {
		goToSocialPage(new Intent(Intent.ACTION_VIEW, Uri.parse(INSTA_URL)));
	}
	
	public static void goToPixabay() {
		goToSocialPage(new Intent(Intent.ACTION_VIEW, Uri.parse(PIXABAY)));
	}

	public static void goToPrivacyPolicy() {
		goToSocialPage(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY)));
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
	 * context rather than from an Activity; an ActivityNotFoundException from startActivity
	 * reaches the caller.
	 */
	private static void goToSocialPage(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		QuasatroApplication.get().startActivity(intent);
	}
	
	public static void goToTermsOfUse() {
		goToSocialPage(new Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_OF_USE)));
	}

	public static void goToTwitter() {
		goToSocialPage(new Intent(Intent.ACTION_VIEW, Uri.parse(TWITT_URL)));
	}
	
	public static void launchMarket() {
		// Uses this app's own package name, so the store opens on this app's page.
		Uri uri = Uri.parse(PLAY_MARKET_URI + QuasatroApplication.get().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			QuasatroApplication.get().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			L.e("RateQuasatroDialog launchMarket: " + e.toString());
		}
	}

	public static void makeUserReviewer() {
		// This flag is never cleared in this class, so rating prompts stay suppressed from then
		// on.
		PrefWrapper.set(USER_HAS_RATED, true);
	}

	public static void resetRateCount() {
		// Clears the flag and sets the counter to 4, so by the schedule in calculateRate the next
		// prompt comes after 8 more counted actions.
		PrefWrapper.set(SHOW_RATE_ME_DIALOG, false);
		PrefWrapper.set(RATE_COUNT, RATE_START_NUMBER);
	}
	
	public static void saveCut(final Image pix, final OnImageSavedListener listener) {
		// A null image is reported as SHARE_NO_IMAGE at once, with no statistics event and no
		// increment of the rate counter.
		if (pix != null) {
			// The event and the counter are updated before the save starts, so they count the
			// attempt whatever its outcome.
			StatisticsManager.addImageShareEvent("saveCut", pix);
			calculateRate();
			// A null file means the save failed, reported as SHARE_NO_IMAGE.
			ImageUtils.saveImageAsync(pix, ImageUtils.generateCutoutFile(QuasatroConstants.IMAGE_FORMAT_PNG), QuasatroConstants.IMAGE_FORMAT_PNG, new ImageUtils.SaveImageListener() {
				@Override
				public void onImageSaved(File file) {
					listener.onImageSaved(file != null ? SHARE_SAVED : SHARE_NO_IMAGE);
				}
			});
		} else {
			listener.onImageSaved(SHARE_NO_IMAGE); // Callback error
		}
	}

	/**
	 * There is no null check here: the image goes straight to statistics and to the save.
	 */
	public static void saveImage(final Image pix, final OnImageSavedListener listener) {
		StatisticsManager.addImageShareEvent("saveImage", pix);
		calculateRate();

		// The format comes from the user's export preference, defaulting to PNG, and also picks
		// the generated file.
		int format = PrefWrapper.get("key_export_image_format", QuasatroConstants.IMAGE_FORMAT_PNG);
		ImageUtils.saveImageAsync(pix, ImageUtils.generateExportFile(format), format, new ImageUtils.SaveImageListener() {
				@Override
				public void onImageSaved(File file) {
					if (file != null) {
						// Only a successful save is scanned, so the new file shows up in the
						// device's media collections.
						ImageUtils.scanPhoto(file.getAbsolutePath());
						listener.onImageSaved(SHARE_SAVED);
					} else {
						listener.onImageSaved(SHARE_NO_IMAGE); // Callback error
					}
				}
		});
	}

	/**
	 * A failed save arrives as onSuccess(false); this method never calls onFailure.
	 */
	public static void saveSession(final OnSessionSaveListener listener) {
		QuasatroApplication.get().saveSession(true, new Serializer.SessionSaveListener() {
			@Override
			public void onFinished(boolean success) {
				// The active session is read only once the save has finished, inside the callback.
				Session session = QuasatroApplication.get().getActiveSession();
					
				StatisticsManager.addSessionSaveEvent("save", session.getID(), success);
				listener.onSuccess(success);
				L.w("Session saved: " + session.getID());
			}
		});
	}

	public static void sendMail(Context context) {
		// An ACTION_SENDTO intent with a mailto: URI, prefilled with the support address and a
		// subject from resources.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setType("message/rfc822");
		emailIntent.setData(Uri.parse("mailto:"));
		String[] recipients = {PIX_EMAIL};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, QuasatroApplication.get().getResources().getString(R.string.mail_subject));
		try {
			// Wrapped in a chooser titled from resources; if no activity can take it, a toast asks
			// the user to set up an email account.
			context.startActivity(Intent.createChooser(emailIntent, QuasatroApplication.get().getResources().getString(R.string.send_us_email)));
		} catch (android.content.ActivityNotFoundException ex) {
			// cannot send email for some reason
			Toast.makeText(QuasatroApplication.get(), QuasatroApplication.get().getResources().getString(R.string.please_setup_email_account), Toast.LENGTH_SHORT).show();
		}
	}

	// gets Uri from file and filters Files for sharing
	public static void shareBitmap(Activity activity, ArrayList<String> filePathList) {
		// Each path is turned into a FileProvider content URI; a path that fails is logged and
		// skipped, so the list may be shorter than the input.
		ArrayList<Uri> filesUriList = new ArrayList<>();
		for (int i = 0; i < filePathList.size(); i++) {
			try {
				String filePath = filePathList.get(i);
				// strip the "file:" prefix
				String formatFilePath = filePath.substring(5, filePath.length());
				final File file = new File(formatFilePath);
				L.d("shareBitmap, old file: " + file.getPath());
				final Uri uri = FileProvider.getUriForFile(QuasatroApplication.get(), QuasatroApplication.get().getFileProviderAuthority(), file);
				filesUriList.add(uri);
			} catch (Exception e) {
				L.e("Sharing: " + e.getMessage());
			}
		}

		// If every path failed, nothing is shared and nothing is logged beyond the per-file
		// errors.
		if (!filesUriList.isEmpty()) {
			// construct chooser as we want
			final Intent chooserIntent = new Intent();
			// The choice between single and multiple send counts the input paths, not the URIs
			// that were built.
			if (filePathList.size() > 1) {
				chooserIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				chooserIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesUriList);
			} else {
				chooserIntent.setAction(Intent.ACTION_SEND);
				chooserIntent.putExtra(Intent.EXTRA_STREAM, filesUriList.get(0));
			}
			chooserIntent.setType("image/*");

			// convert intent to list
			List<Intent> targetedShareIntents = new ArrayList<>();
			final PackageManager pm = QuasatroApplication.get().getPackageManager();
			// Lists every activity able to receive the generic share intent; an empty result ends
			// the method silently.
			List<ResolveInfo> resInfo = pm.queryIntentActivities(chooserIntent, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo resolveInfo : resInfo) {
					String packageName = resolveInfo.activityInfo.packageName;
					// Handlers whose package name contains the app name, compared in lower case,
					// are left out; each remaining one gets an explicit intent with the same
					// action, stream and type.
					if (!packageName.toLowerCase().contains(QuasatroApplication.get().getString(R.string.app_name).toLowerCase())) {
						Intent targetedShare = new Intent();
						targetedShare.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
						if (filePathList.size() > 1) {
							targetedShare.setAction(Intent.ACTION_SEND_MULTIPLE);
							targetedShare.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesUriList);
						} else {
							targetedShare.setAction(Intent.ACTION_SEND);
							targetedShare.putExtra(Intent.EXTRA_STREAM, filesUriList.get(0));
						}
						targetedShare.setType("image/*");
						targetedShare.setPackage(packageName);
						targetedShareIntents.add(targetedShare);
					}
				}
				// then choose from our own chooser
				if (!targetedShareIntents.isEmpty()) {
					// The first targeted intent becomes the chooser's main target and the rest are
					// added as initial intents, so each handler appears once.
					Intent chooserIntentFinal = Intent.createChooser(targetedShareIntents.remove(0), QuasatroApplication.get().getString(R.string.choose_app_to_share));
					chooserIntentFinal.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
					activity.startActivity(chooserIntentFinal);
				} else {
					L.e("No Apps can perform task");
				}
			}
		}
	}

	/**
	 * Saves the image as a PNG cache file, then gives the listener a share intent: for "more", a
	 * chooser over all handlers except this app; for a known network name, an intent limited to
	 * that network's package. itemName is compared with lower-cased resource strings, so callers
	 * must pass a lower-case label.
	 */
	public static void shareOutside(final String itemName, final Image exportImage, final OnImageExportedListener listener) {
		calculateRate();

		// Writes to a PNG cache file, exposed through FileProvider so other apps can read it.
		ImageUtils.saveImageAsync(exportImage, ImageUtils.generateCacheFile(QuasatroConstants.IMAGE_FORMAT_PNG), QuasatroConstants.IMAGE_FORMAT_PNG, new ImageUtils.SaveImageListener() {
			@Override
			public void onImageSaved(File file) {
				try {
					Uri contentUri = FileProvider.getUriForFile(QuasatroApplication.get(), QuasatroApplication.get().getFileProviderAuthority(), file);
					final Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
					shareIntent.setType("image/*");

					// The "more" branch needs its own chooser because the generic intent would
					// also list this app's handlers.
					if (itemName.equals(QuasatroApplication.get().getString(R.string.more).toLowerCase())) {
						List<Intent> targetedShareIntents = new ArrayList<>();

						final PackageManager pm = QuasatroApplication.get().getPackageManager();
						List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
						// If no activity handles the intent, or every one is filtered out, the
						// listener is never called, though the statistics event below is still
						// recorded.
						if (!resInfo.isEmpty()) {
							for (ResolveInfo resolveInfo : resInfo) {
								String packageName = resolveInfo.activityInfo.packageName;
								if (!packageName.toLowerCase().contains(QuasatroApplication.get().getString(R.string.app_name).toLowerCase())) {
									Intent targetedShare = new Intent();
									targetedShare.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
									targetedShare.setAction(Intent.ACTION_SEND);
									targetedShare.putExtra(Intent.EXTRA_STREAM, contentUri);
									targetedShare.setType("image/*");
									targetedShare.setPackage(packageName);
									targetedShareIntents.add(targetedShare);
								}
							}

							if (!targetedShareIntents.isEmpty()) {
								// Same chooser layout as in shareBitmap: the first intent is the
								// main target and the others are initial intents.
								Intent chooserIntentFinal = Intent.createChooser(targetedShareIntents.remove(0), QuasatroApplication.get().getString(R.string.choose_app_to_share));
								chooserIntentFinal.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
								listener.onImageExported(chooserIntentFinal);
							} else {
								L.e("No Apps can perform task");
							}
						}

						StatisticsManager.addImageShareEvent("more", exportImage);
					} else {
						StatisticsManager.addImageShareEvent(itemName, exportImage);
						String targetPackage = "";
						// Each known label maps to a package name held in string resources; a
						// label that matches none skips all of these lookups.
						if (itemName.equals(QuasatroApplication.get().getString(R.string.tumblr_export).toLowerCase())) {
							targetPackage = QuasatroApplication.get().getString(R.string.pack_name_tumblr);
						} else if (itemName.equals(QuasatroApplication.get().getString(R.string.insta_export).toLowerCase())) {
							targetPackage = QuasatroApplication.get().getString(R.string.pack_name_insta);
						} else if (itemName.equals(QuasatroApplication.get().getString(R.string.face_export).toLowerCase())) {
							targetPackage = QuasatroApplication.get().getString(R.string.pack_name_face);
						} else if (itemName.equals(QuasatroApplication.get().getString(R.string.twitter_export).toLowerCase())) {
							targetPackage = QuasatroApplication.get().getString(R.string.pack_name_twitter);
						} else if (itemName.equals(QuasatroApplication.get().getString(R.string.snapchat_export).toLowerCase())) {
							targetPackage = QuasatroApplication.get().getString(R.string.pack_name_snapchat);
						}
						shareIntent.setPackage(targetPackage);
						// The caller receives the intent and is responsible for starting it.
						listener.onImageExported(shareIntent);
					}
				} catch (Exception e) {
					L.e("ExportFragment: " + e.getMessage());
					// e.g. the image was not saved (null file): the caller still hears back, with no intent.
					listener.onImageExported(null);
				}
			}
		});
	}

	/**
	 * Receives the share intent built by shareOutside, or null when building it failed.
	 */
	public interface OnImageExportedListener {
		void onImageExported(Intent shareIntent);
	}

	/**
	 * Receives SHARE_SAVED or SHARE_NO_IMAGE from saveCut and saveImage.
	 */
	public interface OnImageSavedListener {
		void onImageSaved(int status);
	}

	/**
	 * Callback for saveSession, whose outcome is the boolean passed to onSuccess.
	 */
	public interface OnSessionSaveListener {
		void onFailure(String message);
		void onSuccess(boolean success);
	}
}
