/*
 * Base for editor tools whose work is committed through the top toolbar's apply item. When a
 * subclass also implements FilteringTask.BasicFilterListener, a FilteringTask is started once the
 * view exists and interrupted in onDestroy. Apply disables the item, hides the toolbars, runs
 * applyFunction on a background thread and then, on the main thread, commits the result to history
 * and pops the fragment. CutCorrectFragment first requires a pro inventory and otherwise opens
 * BecomePro. Cancel pops without applying, and the slider accessors forward to topToolbar.
 */
package com.velritia.eraser.tool.base;

import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.billing.BecomePro;
import com.velritia.eraser.tool.general.FilteringTask;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.general.UIInteraction;
import com.velritia.eraser.tool.tools.CutCorrectFragment;
import com.velritia.eraser.tool.utils.Popper;
import com.velritia.eraser.tool.utils.StatisticsManager;

import us.quasatro.canvas.StateBase;
import us.quasatro.utils.L;

public abstract class ToolFragment extends EditorFragment implements UIInteraction.OnUpListener {

    private static final String KEY_TUTORIAL_FIRST_RUN = "key_tutorial_first_run_";

    protected FilteringTask filteringTask;

    @Override
    protected boolean getToolbarAutoScroll() {
        return true;
    }

    @Override
    protected String getToolbarCustomKey() {
        return null;
    }

    /**
     * Subclasses override this to change how cancel leaves the tool; the apply path always uses
     * POP_OFF.
     */
    protected TransitionMode getCancelTransitionMode() {
        return TransitionMode.POP_OFF;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        if (this instanceof FilteringTask.BasicFilterListener) {
            // filteringTask stays null for tools that do not implement the listener.
            filteringTask = new FilteringTask((FilteringTask.BasicFilterListener) this);
            filteringTask.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers a fragment destroyed before onViewCreated ran.
        if (this instanceof FilteringTask.BasicFilterListener && filteringTask != null) {
            filteringTask.interrupt();
        }
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item) {
        super.onToolbarMenuClicked(item);

        if (R.id.tool_apply == item.getItemId()) {
            // Every tool except CutCorrectFragment passes; CutCorrectFragment passes only when the
            // inventory is pro.
            if (!(ToolFragment.this instanceof CutCorrectFragment) || QuasatroApplication.get().getInventory().isPro()) {
                StatisticsManager.addToolNameEvent(this);
                // Disabled first so that a second tap cannot start another apply while this one
                // runs.
                topToolbar.enableMenuItem(R.id.tool_apply, false);
                hideToolbars(new Popper.ToolbarAnimationListener() {
                    @Override
                    public void onToolbarAnimated() {
                        // doInBackground runs off the main thread, so applyFunction must not touch
                        // views; onPostExecute runs on the main thread, where the history and
                        // fragment changes happen.
                        new AsyncTask<Void, Void, StateBase>() {
                            @Override
                            protected StateBase doInBackground(Void... params) {
                                return applyFunction();
                            }

                            @Override
                            protected void onPostExecute(StateBase state) {
                                super.onPostExecute(state);
                                // The base applyFunction returns null, which reaches
                                // commitToHistory unchanged; if either call throws, the error is
                                // only logged and the fragment stays with apply disabled.
                                try {
                                    QuasatroApplication.get().commitToHistory(state);
                                    communicator.createTransition(null,
                                            TransitionMode.POP_OFF, null);
                                } catch (Exception exc) {
                                    L.e("Tool fragment: " + exc.getMessage());
                                }
                            }
                        }.execute();
                    }
                });
            } else {
                BecomePro becomeProFragment = new BecomePro();
                becomeProFragment.setEnterTopDown();
                becomeProFragment.setExitTopUp();
                // ADD places the offer above this tool instead of replacing it.
                communicator.createTransition(becomeProFragment, TransitionMode.ADD, null);
            }


        }
    }

    protected StateBase applyFunction() {
        return null;
    }

    @Override
    public void onUp(PointF pos) {
        topToolbar.restoreTitle();
    }

    @Override
    public void onNavigationClicked() {
        super.onNavigationClicked();
        // Leaves without calling applyFunction or committing anything to history.
        communicator.createTransition(null,
                getCancelTransitionMode(), null);
    }

    @Override
    public int getStatusBarColor() {
        return R.color.black_1;
    }

    /**
     * Each slider accessor forwards to topToolbar, so they can be used only after it has been set
     * up.
     */
    public int getSliderMin() {
        return topToolbar.getSliderMin();

    }

    public int getSliderMax() {
        return topToolbar.getSliderMax();

    }

    public int getSliderValue() {
        return topToolbar.getSliderValue();
    }

    public void setSliderRange(int sliderMin, int sliderMax) {
        topToolbar.setSliderRange(sliderMin, sliderMax);

    }

    /**
     * Takes a float while setSliderRange takes ints. The value is an offset in pixels: the toolbar
     * divides it by the screen width and adds that fraction of the slider's maximum, while
     * setSliderAbsValue sets the value itself.
     */
    public void setSliderValue(float val) {
        topToolbar.setSliderValue(val);
    }

    public void setSliderAbsValue(float val) {
        topToolbar.setSliderAbsValue(val);
    }
}
