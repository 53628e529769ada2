/*
 * Loads an image from a local, remote or content URI on a background thread, copies its bytes into
 * a new cache file and decodes that copy with a size limit and its EXIF rotation. Content URIs are
 * first resolved to a file path through the media store, because they cannot be opened as plain
 * URLs. After the copy, an optional action string can delete the source file or ask the media
 * scanner to rescan it. The decoded image, or null on any failure, reaches the listener on the
 * main thread.
 */
package com.velritia.eraser.tool.utils;

import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.velritia.eraser.tool.general.QuasatroApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import us.quasatro.eagle.Image;
import us.quasatro.utils.ImageFile;
import us.quasatro.utils.L;

public class Cashier {

	/**
	 * Size in bytes of the buffer used by the copy loop in load.
	 */
	private static final int DOWNLOAD_CHUNK_SIZE = 1024; // 1Kb

	public interface CashierListener {
		public void onImageLoaded(Image image);
	}

	/**
	 * The local path is taken from the URL's path, and the media scanner is told only when the
	 * delete succeeded.
	 */
	private static void deleteFile(URL url) {
		File file = new File(url.getPath());
		if (file.exists() && file.delete()) {
			updateImages(file);
		}
	}

	/*
	Load image with specified max size
	Parameters: url - path to local or remote resource
	 */
	public static void load(String url, final String action, final int maxSize, final CashierListener listener) {
		// A string with no scheme, such as a bare file path, starts no task, and the listener is
		// never called.
		if (Uri.parse(url).getScheme() != null) {
			// The URL and the action reach the task as stringArray[0] and stringArray[1]; the
			// thread pool executor lets several loads run at once.
			new AsyncTask<String, String, Image>() {
				@Override
				protected Image doInBackground(String... stringArray) {
					try {
						URL regularUrl;
						Uri contentUri = Uri.parse(stringArray[0]);
						if (contentUri.getScheme().equals("content")) {
							// If resolving fails this is null, so openConnection throws and the
							// catch below returns null.
							regularUrl = regularUrlFromContentURI(contentUri);
						} else {
							regularUrl = new URL(stringArray[0]);
						}
						URLConnection connection = regularUrl.openConnection();
						InputStream inputStream = connection.getInputStream();
						// The cache file's extension comes from the original string, not from the
						// resolved path.
						String fileExtension = MimeTypeMap.getFileExtensionFromUrl(stringArray[0]);
						File file = ImageUtils.generateCacheFile(fileExtension);
						// Both streams are closed when the copy ends or fails.
						try (BufferedInputStream bis = new BufferedInputStream(inputStream);
							 FileOutputStream outputStream = new FileOutputStream(file)) {
							byte[] buffer = new byte[DOWNLOAD_CHUNK_SIZE];
							int i;
							// read returns -1 at end of stream, which ends the loop.
							while ((i = bis.read(buffer)) > 0) {
								outputStream.write(buffer, 0, i);
							}
							outputStream.flush();
						}

						// The action runs only after the copy is complete, so deleting the source
						// cannot cut off the read, and decoding uses the cached copy.
						if (stringArray[1] != null) {
							if (stringArray[1].equals("delete")) {
								deleteFile(regularUrl);
							} else if (stringArray[1].equals("refresh")) {
								updateImages(new File(regularUrl.getPath()));
							}
						}
						return ImageFile.readImage(file.getAbsolutePath(), maxSize, exifRotationAngle(file));
					} catch (Exception e) {
						L.e("Image downloader: " + e.getMessage());
						return null;
					}
				}

				@Override
				protected void onPostExecute(Image image) {
					super.onPostExecute(image);
					if (listener != null) {
						listener.onImageLoaded(image);
					}
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, action);
		}
	}

	/**
	 * Reads the DATA column of the first row as a file path and prefixes it with "file:"; any
	 * exception, such as a missing row or column, yields null.
	 */
	private static URL regularUrlFromContentURI(Uri contentURI) {
		URL result = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = QuasatroApplication.get().getContentResolver().query(contentURI, proj, null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(columnIndex);
			cursor.close();
			return new URL("file:" + path);
		} catch (Exception e) {
			L.e("regularUrlFromContentURI: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Only the three pure rotations map to an angle; normal, flipped or unreadable orientations
	 * give 0.
	 */
	private static int exifRotationAngle(File file) {
		int angle = 0;
		try {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_NORMAL:
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					angle = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					angle = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					angle = 180;
					break;
			}
		} catch (Exception e) {
			L.e("exifRotationAngle: " + e.getMessage());
		}
		return angle;
	}

	/**
	 * A scan request for the file makes the media store pick up a new, changed or deleted file.
	 */
	private static void updateImages(File file) {
		Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScannerIntent.setData(Uri.fromFile(file));
		QuasatroApplication.get().sendBroadcast(mediaScannerIntent);
	}
}
