/*
 * Forms the common base for the app's screens, holding the link to the hosting activity and shared
 * helpers for subclasses. The activity must implement MainCommunicator: onAttach casts it into
 * communicator and onDetach clears it, so calls through it are valid only while attached.
 * onCreateView inflates the subclass layout and picks up the pop-up root. onViewCreated finds the
 * optional toolbar and overlay and the activity's drawer, and onResume sets the drawer lock while
 * this fragment is on top. Enter and exit animators are chosen by the setEnter and setExit methods
 * and are used only when both are set. It also places images on the shared application canvas as
 * foreground or background layers, returning the CombinedState it builds.
 */
package com.velritia.eraser.tool.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.dialogs.QuasatroDialog;
import com.velritia.eraser.tool.general.MainActivity;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.help.HelpTools;
import com.velritia.eraser.tool.overlays.ProgressOverlay;
import com.velritia.eraser.tool.utils.Popper;
import com.velritia.eraser.tool.utils.TopToolbar;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CanvasLayerState;
import us.quasatro.canvas.CanvasState;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.CutState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.eagle.Image;
import us.quasatro.utils.L;

public abstract class BaseFragment extends Fragment implements TopToolbar.TopToolbarListener {

    /**
     * Lists what the hosting activity provides to its fragments: transitions, canvas drawing,
     * dialogs, messages, authorisation and purchases.
     */
    public interface MainCommunicator
    {
        RectF getCanvasFrame();
        Canvas getParentCanvas();
        int createTransition(BaseFragment fragment, TransitionMode mode, Bundle extras);
        void showProgressOverlay(boolean show, ProgressOverlay.ProgressLoaderType loader);
        void addLayer(String uri, boolean isForeground, String source, MainActivity.AddLayerResultListener listener);
        void drawCanvas(Canvas canvas);
        void drawLayer(Layer layer, Image image, LayerDisplayMode displayMode);
        void setCanvasBackground(Drawable drawable);
        void exportCanvas();
        void updateDrawerMenu();
        void finishMainActivity();
        void finishSplashScreen();
        void showMessage(String message);
        void showDialog(QuasatroDialog dialog);
        void authorize(AuthorizationType authorizationType, AuthorizationListener authorizationListener);
        boolean isTop(Fragment fragment);
        int getBackStackSize();
        void buyPremium(String productId);
    }

    /**
     * Kept apart from the platform Fragment arguments; it is set and read only through its
     * accessors.
     */
    protected Bundle argumentsBundle;
    /**
     * Both animators stay null until a setEnter or setExit method runs, and onCreateAnimator uses
     * them only as a pair.
     */
    private Animator enterAnimator;
    private Animator exitAnimator;
    protected MainCommunicator communicator;
    protected TopToolbar topToolbar;
    protected DrawerLayout drawerMenu;
    protected ProgressOverlay fragmentOverlay;
    protected Popper popper;
    /**
     * When true, the drawer lock mode is left undefined on resume; otherwise the drawer is locked
     * closed.
     */
    protected boolean resetMode;


    /**
     * Fetched from the application context when the fragment object is constructed, so it exists
     * before the fragment is attached.
     */
    private InputMethodManager imm = (InputMethodManager) QuasatroApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);


    /**
     * Hook that receives the new canvas frame. It does nothing here, and EditorFragment overrides
     * it.
     */
    public void onLayoutChanged(RectF frame){ }
    /**
     * Shows or hides the fragment's own overlay to block input, and applies the loader type even
     * when hiding. It does nothing for layouts without an overlay view.
     */
    protected void disableUserInteraction(boolean disable, ProgressOverlay.ProgressLoaderType loader){
        if(fragmentOverlay != null) {
            fragmentOverlay.setVisibility(disable ? View.VISIBLE : View.INVISIBLE);
            fragmentOverlay.showProgressLoader(loader);
        }
    }

    /**
     * Both sizes are in pixels and serve as slide distances for the translation animators.
     */
    protected float displayHeight(){
        return QuasatroApplication.get().getResources().getDisplayMetrics().heightPixels;
    }

    protected float displayWidth(){
        return QuasatroApplication.get().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Starts the help activity with the tutorial id as an extra. Any failure is logged rather than
     * thrown.
     */
    protected void openTutorial(int id){
        try {
            Intent tutorialIntent = new Intent(getActivity(), HelpTools.class);
            tutorialIntent.putExtra(QuasatroConstants.KEY_ACTIVE_HELP, id);
            startActivity(tutorialIntent);
        } catch (Exception e) {
            L.e("openTutorial: " + e.getMessage());
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // If only one of the two animators is set, the default animation is used for both
        // directions.
        if(enterAnimator != null && exitAnimator != null){
            return enter ? enterAnimator : exitAnimator;
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    protected abstract int getLayout();

    /**
     * Returns a drawable resource id, not a colour value; subclasses may override it.
     */
    public int getStatusBarColor(){
        return R.drawable.background_color;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(getLayout(), container, false);
        // popper is null when the layout has no view with this id.
        popper = view.findViewById(R.id.fragment_root_layout);
        return view;
    }

    /**
     * Both onAttach overloads set communicator, so it is assigned whichever one the platform
     * calls. A host that does not implement MainCommunicator fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        communicator = (MainCommunicator)activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        communicator = (MainCommunicator) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topToolbar = view.findViewById(R.id.top_toolbar);
        if (topToolbar != null) {
            topToolbar.setListener(this);
        }
        // The drawer belongs to the activity, not to this fragment's view, so it is looked up
        // through getActivity().
        drawerMenu = getActivity().findViewById(R.id.drawer_main);
        fragmentOverlay = view.findViewById(R.id.fragment_overlay);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the top fragment sets the drawer mode, so fragments lower on the stack do not
        // override it when they resume.
        if(isTop()){
            drawerMenu.setDrawerLockMode(resetMode ? DrawerLayout.LOCK_MODE_UNDEFINED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        communicator = null;
    }

    /**
     * Returns false while detached, since communicator is then null.
     */
    protected boolean isTop(){
        return communicator != null && communicator.isTop(this);
    }

    @Override
    public void onToolbarMenuClicked(MenuItem menu) {
        L.i("onToolbarMenuClicked: " + getClass().getSimpleName());
    }

    @Override
    public void onTutorialClicked(int tutorialId) {
        L.i("onTutorialClicked: " + getClass().getSimpleName());
        openTutorial(tutorialId);
    }

    @Override
    public void onNavigationClicked() {
        L.i("onNavigationClicked: " + getClass().getSimpleName());
    }

    /**
     * Focus is requested before showSoftInput, which acts on the focused view. Errors are logged
     * and not thrown.
     */
    protected void showKeyboard(View view) {
        try {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            L.e("Show keyboard error: " + e);
        }
    }

    protected void hideKeyboard() {
        // Runs 20 ms later on the calling thread's looper. By then the fragment may be detached
        // and getActivity() null, which the try block catches and logs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    View focus = BaseFragment.this.getActivity().getCurrentFocus();
                    if (focus != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                    L.e("Hiding keyboard failed");
                }
            }
        }, 20L);
    }

    public void onFragmentPause(){ }
    /**
     * Applies the same drawer-lock rule as onResume.
     */
    public void onFragmentResume(){
        if(isTop()){
            drawerMenu.setDrawerLockMode(resetMode ? DrawerLayout.LOCK_MODE_UNDEFINED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public Bundle getArgumentsBundle() {
        return argumentsBundle;
    }

    public void setArgumentsBundle(Bundle argumentsBundle) {
        this.argumentsBundle = argumentsBundle;
    }

    public Animator getEnterAnimator() {
        return enterAnimator;
    }

    public Animator getExitAnimator() {
        return exitAnimator;
    }

    /**
     * Appends a new image layer to the shared canvas, records a CanvasState for it, sets the
     * image, then fits the layer into the middle half of the background's bounding rect. For
     * example, 1000x800 background bounds inset by 250 and 200 leave a centred 500x400 rect.
     */
    protected CombinedState addForegroundLayer(boolean goToHome, Image image){
        ImageLayer imageLayer = new ImageLayer();
        int index = QuasatroApplication.get().getCanvas().addLayer(imageLayer);
        CombinedState cs = new CombinedState();
        cs.append(new CanvasState(QuasatroApplication.get().getCanvas(), imageLayer));
        QuasatroApplication.get().getCanvas().setLayerImage(index, image);
        // Skipped when there is no background layer, so this method applies no transform to the
        // image in that case.
        if (QuasatroApplication.get().getCanvas().layer() != null) {
            RectF rect = QuasatroApplication.get().getCanvas().layer().boundingRect();
            rect.inset(rect.width()/4.0f, rect.height()/4.0f);
            QuasatroApplication.get().getCanvas().transformToRect(index, rect, true);
        }
        return cs;
    }

    /**
     * Replaces the canvas background with a new layer showing the image, fitted to the
     * communicator's canvas frame. If a background already existed, the returned state holds the
     * old background and a CutState for each layer; otherwise the method returns null. The
     * fragment must be attached, because communicator is dereferenced.
     */
    protected CombinedState addBackgroundImage(boolean goToHome, Image image){
        CombinedState cs = null;
        if (QuasatroApplication.get().getCanvas().layer() != null) {
            cs = new CombinedState();
            cs.append(new CanvasLayerState(QuasatroApplication.get().getCanvas(), QuasatroApplication.get().getCanvas().layer()));
            // The states are captured before setLayer, so they describe the canvas as it was
            // before the replacement.
            for (int i = 0; i < QuasatroApplication.get().getCanvas().layersCount(); ++i)
                cs.append(new CutState(QuasatroApplication.get().getCanvas().layerAtIndex(i)));
        }
        Layer backgroundLayer = new Layer();
        QuasatroApplication.get().getCanvas().setLayer(backgroundLayer);
        // -2 addresses the background layer
        QuasatroApplication.get().getCanvas().setLayerImage(-2, image);
        QuasatroApplication.get().getCanvas().transformToRect(-2, communicator.getCanvasFrame(), true);

        return cs;
    }

    public Drawable getCanvasBackground(){
        return null;
    }

    public void setExitFadeOut(){
        // Each animator takes its duration from the application's animation time.
        exitAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.8f);
        exitAnimator.setDuration(QuasatroApplication.get().animationTime());
    }

    public void setEnterFadeIn(){
        enterAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.8f, 1.0f);
        enterAnimator.setDuration(QuasatroApplication.get().animationTime());
    }

    public void setEnterRightIn(){
        // Starts one full display width to the right and slides into place; setExitRightOut is the
        // reverse.
        enterAnimator = ObjectAnimator.ofFloat(this, "translationX", displayWidth(), 0.0f);
        enterAnimator.setDuration(QuasatroApplication.get().animationTime());
    }

    public void setExitRightOut(){
        exitAnimator = ObjectAnimator.ofFloat(this, "translationX", 0.0f, displayWidth());
        exitAnimator.setDuration(QuasatroApplication.get().animationTime());
    }

    public void setEnterTopDown(){
        // Starts one full display height above and drops into place; setExitTopUp is the reverse.
        enterAnimator = ObjectAnimator.ofFloat(this, "translationY", -displayHeight(), 0.0f);
        enterAnimator.setDuration(QuasatroApplication.get().animationTime());
    }

    public void setExitTopUp(){
        exitAnimator = ObjectAnimator.ofFloat(this, "translationY", 0.0f, -displayHeight());
        exitAnimator.setDuration(QuasatroApplication.get().animationTime());
    }

    public void setResetMode(boolean flag) {
        this.resetMode = flag;
    }
}
