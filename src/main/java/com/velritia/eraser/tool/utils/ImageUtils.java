/*
 * Loads images onto the shared application canvas and manages image files on disk.
 * addLayerToCanvas loads an image through Cashier. In its callback it either adds the image as a
 * new foreground layer or replaces the background. It then passes the undo state built by those
 * helpers to the application's history and reports success to the listener. Every file generator
 * goes through createNewFile, which makes sure a subfolder exists and returns a timestamp-named
 * File in it; saveImageAsync writes an image to such a file off the main thread, and scanPhoto
 * lets the system media scanner index the result.
 */
package com.velritia.eraser.tool.utils;

import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.io.File;
import java.util.Calendar;

import us.quasatro.canvas.CanvasLayerState;
import us.quasatro.canvas.CanvasState;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.CutState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Layer;
import us.quasatro.eagle.Image;
import us.quasatro.utils.ImageFile;
import us.quasatro.utils.L;

public class ImageUtils {

    private static final String IMAGE_DIR_IN_CACHE = "quasatro_image_cache";

    /**
     * Returns null when the canvas has no current layer, so no undo state is recorded. Otherwise
     * the state holds the current layer plus a cut state for every layer index, all captured
     * before anything changes. A fresh Layer then replaces the current one, and the image is
     * fitted into maxBounds.
     */
    protected static CombinedState addBackgroundImage(Image image, RectF maxBounds) {

        CombinedState state = null;
        if (QuasatroApplication.get().getCanvas().layer() != null) {
            state = new CombinedState();
            // store state of current layer before changing
            state.append(new CanvasLayerState(QuasatroApplication.get().getCanvas(), QuasatroApplication.get().getCanvas().layer()));
            for (int i = 0; i < QuasatroApplication.get().getCanvas().layersCount(); ++i) {
                state.append(new CutState(QuasatroApplication.get().getCanvas().layerAtIndex(i)));
            }
        }

        // Replacing the layer must come after the snapshot above; otherwise the saved state would
        // describe the new empty layer.
        Layer layer = new Layer();
        QuasatroApplication.get().getCanvas().setLayer(layer);
        // -2 addresses the background layer
        QuasatroApplication.get().getCanvas().setLayerImage(-2, image);
        QuasatroApplication.get().getCanvas().transformToRect(-2, maxBounds, true);

        return state;
    }

    /**
     * Adds an image layer and records its state for undo right after insertion, before the image
     * is set. When there is a current layer, it scales the new image into the middle half of that
     * layer's bounds. The returned state is never null.
     */
    protected static CombinedState addForegroundLayer(Image image) {

        ImageLayer layer = new ImageLayer();
        int index = QuasatroApplication.get().getCanvas().addLayer(layer);
        CombinedState state = new CombinedState();
        // create and store state of a new layer before changing
        state.append(new CanvasState(QuasatroApplication.get().getCanvas(), layer));

        QuasatroApplication.get().getCanvas().setLayerImage(index, image);

        if (QuasatroApplication.get().getCanvas().layer() != null) {
            RectF boundingRect = QuasatroApplication.get().getCanvas().layer().boundingRect();
            // Insetting by a quarter of each dimension on every side halves the rect: an 800x600
            // bound becomes the centered 400x300 area.
            boundingRect.inset(boundingRect.width() / 4, boundingRect.height() / 4);
            QuasatroApplication.get().getCanvas().transformToRect(index, boundingRect, true);
        }

        return state;
    }

    /**
     * The listener is called unconditionally from the load callback, so it must not be null.
     * canvasFrame is used only in the background case; uri and source feed the statistics event,
     * which is logged before the canvas is changed.
     */
    public static void addLayerToCanvas(final String uri, final boolean isForeground, final String source, final RectF canvasFrame, final AddLayerListener listener) {
        int maxSize = QuasatroApplication.get().maxImageSize();
        Cashier.load(uri, null, maxSize, new Cashier.CashierListener() {
            @Override
            public void onImageLoaded(Image image) {
                // A null image means the load failed: nothing is committed and the listener gets
                // false.
                if (image != null) {
                    if (isForeground) {
                        StatisticsManager.addImageSourceEvent(uri, "addForeground", source);
                        QuasatroApplication.get().commitToHistory(addForegroundLayer(image));
                    } else {
                        StatisticsManager.addImageSourceEvent(uri, "changeBackground", source);
                        QuasatroApplication.get().commitToHistory(addBackgroundImage(image, canvasFrame));
                    }
                    listener.onLayerAdded(true);
                } else {
                    L.e("Image adding failed, isForeground: " + isForeground);
                    listener.onLayerAdded(false);
                }
            }
        });
    }

    /**
     * mkdir creates only the last directory level, so firstPath must already exist; returns null
     * if the folder is missing and cannot be made. The returned File is only named, not created on
     * disk.
     */
    private static File createNewFile(String firstPath, String secondPath, String ext) {
        File dir = new File(firstPath, secondPath);
        boolean result = dir.exists();
        if (!result)
            result = dir.mkdir();
        if (result) {
            String fileName = generateFileName(ext);
            return new File(dir, fileName);
        } else {
            return null;
        }

    }

    /**
     * Creating a new file name in cache directory
     *
     * @param qualityMode - quality mode for image saving IMAGE_FORMAT_PNG for png, any other value for jpg
     * @return new file
     */
    public static File generateCacheFile(int qualityMode) {
        String ext = (qualityMode == QuasatroConstants.IMAGE_FORMAT_PNG) ? "png" : "jpg";
        return createNewFile(QuasatroApplication.get().getCacheDir().getAbsolutePath(), IMAGE_DIR_IN_CACHE, ext);
    }

    /**
     * Uses ext verbatim and without a dot, since generateFileName adds the dot; for example "webp"
     * gives a name ending in ".webp".
     */
    public static File generateCacheFile(String ext) {
        return createNewFile(QuasatroApplication.get().getCacheDir().getAbsolutePath(), IMAGE_DIR_IN_CACHE, ext);
    }

    /**
     * Puts cutouts in an app-private folder under getFilesDir, named by the pix_dir_name string
     * resource.
     */
    public static File generateCutoutFile(int qualityMode) {
        String ext = (qualityMode == QuasatroConstants.IMAGE_FORMAT_PNG) ? "png" : "jpg";
        return createNewFile(QuasatroApplication.get().getFilesDir().getAbsolutePath(), QuasatroApplication.get().getResources().getString(R.string.pix_dir_name), ext);
    }

    /**
     * Creating a new file name for export in the app's folder on external storage
     *
     * @param qualityMode - quality mode for image saving IMAGE_FORMAT_PNG for png, any other value for jpg
     * @return new file
     */
    public static File generateExportFile(int qualityMode) {
        String ext = (qualityMode == QuasatroConstants.IMAGE_FORMAT_PNG) ? "png" : "jpg";
        // Puts exports in a folder named after the app at the root of external storage rather than
        // in app-private space.
        return createNewFile(Environment.getExternalStorageDirectory().getAbsolutePath(), QuasatroApplication.get().getResources().getString(R.string.app_name), ext);
    }

    /**
     * Builds the name from month (Calendar's zero-based value), day, year, hour, minute, second
     * and millisecond, joined without separators or padding, then the extension.
     */
    private static String generateFileName(String ext) {
        Calendar calendar = Calendar.getInstance();
        return "Pix_" + Integer.toString(calendar.get(Calendar.MONTH)) +
                Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) +
                Integer.toString(calendar.get(Calendar.YEAR)) +
                Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)) +
                Integer.toString(calendar.get(Calendar.MINUTE)) +
                Integer.toString(calendar.get(Calendar.SECOND)) +
                Integer.toString(calendar.get(Calendar.MILLISECOND)) + "." + ext;

    }

    /**
     * Same scheme as generateCutoutFile, but under the folder named by the pix_init_files
     * resource.
     */
    public static File generateInternalFile(int qualityMode) {
        String ext = (qualityMode == QuasatroConstants.IMAGE_FORMAT_PNG) ? "png" : "jpg";
        return createNewFile(QuasatroApplication.get().getFilesDir().getAbsolutePath(), QuasatroApplication.get().getResources().getString(R.string.pix_init_files), ext);
    }


    /**
     * A null image returns at once and the listener is never called. Otherwise the save runs on
     * the shared thread pool, so several saves can run in parallel. The listener, if given, gets
     * the destination on success or null after any exception, on the main thread.
     */
    public static void saveImageAsync(final Image image, File destination, final int quality, final SaveImageListener listener) {
        if (image != null) {
            new AsyncTask<File, Void, File>() {
                @Override
                protected File doInBackground(File... params) {
                    try {
                        ImageFile.saveImage(image.getHandle(), params[0].getAbsolutePath(), quality);
                        return params[0];
                    } catch (Exception e) {
                        L.e("saveImageAsync: " + e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(File file) {
                    super.onPostExecute(file);
                    if (listener != null) {
                        listener.onImageSaved(file);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, destination);
        }
    }

    /**
     * Asks the system media scanner to index the file so other apps can see it. A null MIME type
     * lets the scanner infer the type from the extension, and the completion callback only logs.
     */
    public static void scanPhoto(String imageFileName) {
        MediaScannerConnection.scanFile(QuasatroApplication.get(), new String[]{imageFileName}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        L.d("Scanned path: " + path);
                    }
                });
    }

    public interface AddLayerListener {
        void onLayerAdded(boolean success);
    }

    /**
     * file is null when the save failed.
     */
    public interface SaveImageListener {
        void onImageSaved(File file);
    }

}
