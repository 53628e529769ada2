/*
 * Slides two groups of child views in and out vertically, one group from above and one from below,
 * so that at most one view in each group rests at its natural position at the end of a show. Sizes
 * and default indices come from the PopperOptions XML attributes, and initViews must run before
 * hide or show, since both read the view lists it builds. Hide and show build ObjectAnimator lists
 * through getHideStuff, and runAnimators plays each list as a single AnimatorSet. A view counts as
 * visible only while its translationY is exactly 0.
 */
package com.velritia.eraser.tool.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.velritia.eraser.tool.general.QuasatroApplication;

import java.util.ArrayList;

import quasatro.R;

public class Popper extends RelativeLayout {


    /**
     * Pixel distance a hidden top view is moved up, and a hidden bottom view down; read as a
     * dimension and kept as a float for translationY.
     */
    private float topMaxSize;
    private float bottomMaxSize;

    /**
     * Index in the top id array that starts visible; the attribute default -1 matches no index, so
     * every top view starts hidden.
     */
    private int defaultTop;


    private int defaultBottom;

    private ArrayList<View> topArray;
    private ArrayList<View> bottomArray;

    public Popper(Context context) {
        super(context);
    }

    public Popper(Context context, AttributeSet attrs) {
        super(context, attrs);

        sharedConstructor(context, attrs);
    }

    public Popper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        sharedConstructor(context, attrs);
    }

    private void sharedConstructor(Context context, AttributeSet attrs) {
        TypedArray styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.PopperOptions, 0, 0);


        defaultTop = styleAttributes.getInteger(R.styleable.PopperOptions_popperDefaultTop, -1);
        defaultBottom = styleAttributes.getInteger(R.styleable.PopperOptions_popperDefaultBottom, -1);

        topMaxSize = styleAttributes.getDimensionPixelSize(R.styleable.PopperOptions_popperMaxSizeTop, 0);
        bottomMaxSize = styleAttributes.getDimensionPixelSize(R.styleable.PopperOptions_popperMaxSizeBottom, 0);

        styleAttributes.recycle();
    }

    /**
     * The ids are looked up under this layout, so they must name its descendants; array order
     * fixes the indices that hide and show use. Example: topMaxSize 120, three top ids, defaultTop
     * 1 gives translations -120, 0, -120.
     */
    public void initViews(int[] topViewsIds, int[] bottomViewsIds) {
        topArray = new ArrayList<View>();

        for (int i = 0; i < topViewsIds.length; i++) {
            topArray.add(findViewById(topViewsIds[i]));
            if (i != defaultTop) {
                topArray.get(i).setTranslationY(-topMaxSize);
            } else {
                topArray.get(i).setTranslationY(0);
            }
        }

        bottomArray = new ArrayList<View>();

        for (int i = 0; i < bottomViewsIds.length; i++) {
            bottomArray.add(findViewById(bottomViewsIds[i]));
            bottomArray.get(i).setTranslationY(bottomMaxSize);
            if (i != defaultBottom) {
                bottomArray.get(i).setTranslationY(bottomMaxSize);
            } else {
                bottomArray.get(i).setTranslationY(0);
            }
        }

    }

    /**
     * Collects slide-out animators for views that are fully shown now (translation 0), skipping
     * the given index in each group; passing -1 skips none.
     */
    private ArrayList<ObjectAnimator> getHideStuff(int saveTopIndex, int saveBottomIndex) {
        ArrayList<ObjectAnimator> hideStuff = new ArrayList<ObjectAnimator>();

        if (topArray != null) {
            for (int i = 0; i < topArray.size(); i++) {
                if (0 == topArray.get(i).getTranslationY() && saveTopIndex != i) {
                    // Always animates from 0, which matches the check above, to the offscreen
                    // offset.
                    hideStuff.add(ObjectAnimator.ofFloat(topArray.get(i), "translationY", 0, -topMaxSize));
                }
            }
        }


        if (bottomArray != null) {
            for (int i = 0; i < bottomArray.size(); i++) {
                if (0 == bottomArray.get(i).getTranslationY() && saveBottomIndex != i) {
                    hideStuff.add(ObjectAnimator.ofFloat(bottomArray.get(i), "translationY", 0, bottomMaxSize));
                }
            }
        }

        return hideStuff;

    }

    /**
     * An empty list starts nothing, so the listener is never called in that case.
     */
    private void runAnimators(ArrayList<ObjectAnimator> animators, final ToolbarAnimationListener toolbarAnimationListener) {
        if (animators.size() > 0) {

            ObjectAnimator[] animatorsArray = animators.toArray(new ObjectAnimator[animators.size()]);


            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.playTogether(animatorsArray);

            // A listener selects the short animation time; with no listener the regular time is
            // used.
            animatorSet.setDuration(toolbarAnimationListener != null ? QuasatroApplication.get().shortAnimationTime() : QuasatroApplication.get().animationTime());


            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {


                    // The caller hears back only once the whole set has finished.
                    if (toolbarAnimationListener != null) {
                        toolbarAnimationListener.onToolbarAnimated();
                    }


                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();

        }
    }

    /**
     * Does nothing unless both groups hold at least one view.
     */
    public void hide(ToolbarAnimationListener toolbarAnimationListener) {
        if (topArray == null || topArray.size() <= 0 || bottomArray == null || bottomArray.size() <= 0) {
            return;
        }

        runAnimators(getHideStuff(-1, -1), toolbarAnimationListener);
    }

    /**
     * The indices are positions in the arrays built by initViews. The kept view slides in only if
     * it is not already at 0, while any other shown view in its group slides out, so both moves
     * play together in one set.
     */
    public void show(int keepTopTurnedAndVisible, int keepBottomTurnedAndVisible, ToolbarAnimationListener toolbarAnimationListener) {


        ArrayList<ObjectAnimator> hideStuff = getHideStuff(keepTopTurnedAndVisible, keepBottomTurnedAndVisible);


        if (topArray != null && topArray.size() > 0 && 0 != topArray.get(keepTopTurnedAndVisible).getTranslationY()) {
            // Starts from the full offset rather than the view's current translation.
            hideStuff.add(ObjectAnimator.ofFloat(topArray.get(keepTopTurnedAndVisible), "translationY", -topMaxSize, 0));
        }

        if (bottomArray != null && bottomArray.size() > 0 && 0 != bottomArray.get(keepBottomTurnedAndVisible).getTranslationY()) {
            hideStuff.add(ObjectAnimator.ofFloat(bottomArray.get(keepBottomTurnedAndVisible), "translationY", bottomMaxSize, 0));
        }

        runAnimators(hideStuff, toolbarAnimationListener);
    }

    public interface ToolbarAnimationListener {
        void onToolbarAnimated();
    }

}
