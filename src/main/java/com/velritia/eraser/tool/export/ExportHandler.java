/*
 * Drives the export of a canvas. exportCanvas shows an ExportFragment, and when an entry is picked
 * it uses the lowercased label to choose a path: save the rendered image, save the current cutout,
 * save the session, or share through another app. Each path shows a circular progress overlay
 * first and hides it in its own callback before acting on the result. A successful save shows a
 * notifier bar that fades in, pauses, fades out and is removed, and then may offer the rating
 * dialog.
 */
package com.velritia.eraser.tool.export;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.billing.BecomePro;
import com.velritia.eraser.tool.dialogs.RateQuasatroDialog;
import com.velritia.eraser.tool.general.MainActivity;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.overlays.ProgressOverlay;
import com.velritia.eraser.tool.utils.Exporter;
import com.velritia.eraser.tool.utils.InfoWrapper;
import com.velritia.eraser.tool.utils.StatisticsManager;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Renderer;

public class ExportHandler
{
    /**
     * The host activity supplies transitions, dialogs, messages and the progress overlay, and
     * rootLayout receives the notifier bar.
     */
    private MainActivity mainActivity;
    private ViewGroup rootLayout;

    /////////////////////////
    /////PUBLIC
    /////////////////////////

    public ExportHandler(MainActivity mainActivity, ViewGroup rootLayout)
    {
        this.mainActivity = mainActivity;
        this.rootLayout = rootLayout;
    }

    /////////////////////////
    /////PRIVATE
    /////////////////////////

    private void goPro() {
        // Opens the upgrade screen with top-down enter and top-up exit animations, added through
        // the activity's transition call in ADD mode.
        BecomePro becomePro = new BecomePro();
        becomePro.setEnterTopDown();
        becomePro.setExitTopUp();
        mainActivity.createTransition(becomePro, TransitionMode.ADD, null);
    }

    private void showSaveBar() {
        // Given a root, View.inflate attaches the layout to rootLayout and returns rootLayout
        // itself, so the lookup below searches the whole root.
        final View saveBarLayout = View.inflate(mainActivity, R.layout.view_image_saved, rootLayout);
        final RelativeLayout saveBar = saveBarLayout.findViewById(R.id.saved_notifier);

        final Animation inAnim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.image_board_type_fade_in);
        // Fill-after keeps the bar at the end state of the fade-in until the fade-out takes over.
        inAnim.setFillAfter(true);
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final Animation outAnim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.image_board_type_fade_out);
                outAnim.setFillAfter(true);
                outAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The bar is removed only after it has faded out, and the rating dialog is
                        // considered only while the app is in the foreground.
                        rootLayout.removeView(saveBar);

                        if (InfoWrapper.isAppOnForeground()) {
                            showRateMeDialog();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Starts the fade-out 300 ms after the fade-in ends, which holds the bar fully
                // visible for that pause.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveBar.startAnimation(outAnim);
                    }
                }, 300);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        saveBar.startAnimation(inAnim);
    }

    /////////////////////////
    /////PUBLIC
    /////////////////////////

    public void exportCanvas(final Canvas canvas)
    {
        // A new dialog is built on each call, and its listener is set before show so that any tap
        // finds it.
        ExportFragment exportFragment = new ExportFragment();
        exportFragment.setListener(new ExportFragment.ExportListener()
        {
            @Override
            public void onExportFinished(String itemName)
            {
                // Every path shows the overlay first, and each completion callback below hides it
                // again.
                mainActivity.showProgressOverlay(true, ProgressOverlay.ProgressLoaderType.CIRCULAR);
                // Compares against the same strings lowercased, to match what the fragment sends.
                // Any label that is not one of the three save entries falls through to sharing.
                if (itemName.equals(mainActivity.getString(R.string.save_image).toLowerCase()))
                {
                    Exporter.saveImage(Renderer.exportImage(canvas), new Exporter.OnImageSavedListener() {
                        @Override
                        public void onImageSaved(int result) {
                            mainActivity.showProgressOverlay(false, ProgressOverlay.ProgressLoaderType.NONE);
                            // Only SHARE_SAVED shows the bar and only SHARE_NO_IMAGE shows a
                            // message; any other result just hides the overlay.
                            if (Exporter.SHARE_SAVED == result) {
                                showSaveBar();
                            }
                            else if (Exporter.SHARE_NO_IMAGE == result)
                            {
                                mainActivity.showMessage(mainActivity.getString(R.string.failed_to_save_image));
                            }
                        }
                    });
                }
                else if (itemName.equals(mainActivity.getString(R.string.save_cut).toLowerCase()))
                {
                    Exporter.saveCut(canvas.currentCutout(), new Exporter.OnImageSavedListener()
                    {
                        @Override
                        public void onImageSaved(int result)
                        {
                            mainActivity.showProgressOverlay(false, ProgressOverlay.ProgressLoaderType.NONE);
                            // Here only SHARE_NO_IMAGE counts as failure; every other result is
                            // reported as a success and triggers sync and the statistics event.
                            if (result == Exporter.SHARE_NO_IMAGE) {
                                mainActivity.showMessage(mainActivity.getString(R.string.no_cut_image_available));
                            } else {
                                showSaveBar();
                                QuasatroApplication.get().sessionsSync();
                                StatisticsManager.addCutOutEvent("cut_out_save", 1);
                            }
                        }
                    });
                }
                else if (itemName.equals(mainActivity.getString(R.string.save_session).toLowerCase()))
                {
                    Exporter.saveSession(new Exporter.OnSessionSaveListener()
                    {
                        @Override
                        public void onFailure(String code) {
                            mainActivity.showProgressOverlay(false, ProgressOverlay.ProgressLoaderType.NONE);
                            // The code "go_pro" opens the upgrade screen, and any other code is
                            // shown to the user as the message text.
                            if (code.equals("go_pro")) {
                                goPro();
                            } else {
                                mainActivity.showMessage(code);
                            }
                        }

                        @Override
                        public void onSuccess(boolean isSessionSaved) {
                            mainActivity.showProgressOverlay(false, ProgressOverlay.ProgressLoaderType.NONE);
                            // A save that completes but reports false shows the not-saved message
                            // instead of the bar and sync.
                            if (isSessionSaved) {
                                showSaveBar();
                                QuasatroApplication.get().sessionsSync();
                            } else {
                                mainActivity.showMessage(mainActivity.getString(R.string.session_not_saved));
                            }
                        }
                    });
                }
                else
                {
                    // Used for the app entries: the lowercased label and the rendered image go to
                    // shareOutside. A non-null intent is started, and a null one only hides the
                    // overlay.
                    Exporter.shareOutside(itemName, Renderer.exportImage(canvas), new Exporter.OnImageExportedListener() {
                        @Override
                        public void onImageExported(Intent intent) {
                            mainActivity.showProgressOverlay(false, ProgressOverlay.ProgressLoaderType.NONE);
                            if (intent != null) {
                                mainActivity.startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
        exportFragment.show(mainActivity.getSupportFragmentManager(), null);
    }

    public void showRateMeDialog() {
        // The dialog appears only when Exporter allows it, and the rate count is reset right after
        // it is shown.
        if (Exporter.canShowRateDialog()) {
            RateQuasatroDialog dialog = new RateQuasatroDialog(mainActivity);
            mainActivity.showDialog(dialog);
            Exporter.resetRateCount();
        }
    }
}
