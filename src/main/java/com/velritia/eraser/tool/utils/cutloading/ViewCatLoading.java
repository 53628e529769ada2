/*
 * Plays a looping loading animation: a view named mouse and two eye views spin continuously while
 * two eyelid views run their own loading. Everything is inflated and configured once in init.
 * onSizeChanged attaches the rotations and starts the eyelids, and onDetachedFromWindow resets and
 * clears them again. Each repeat of the mouse rotation resets both eyelid animators, keeping them
 * in step with the 2-second turn.
 */
package com.velritia.eraser.tool.utils.cutloading;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.velritia.eraser.tool.R;

public class ViewCatLoading extends RelativeLayout
{
    private View mouse;
    private Animation operatingAnim;
    private View eyeLeft;
    private Animation eyeLeftAnim;
    private View eyeRight;
    private Animation eyeRightAnim;
    private EyelidView eyelidLeft;
    private EyelidView eyelidRight;

    public ViewCatLoading(Context context)
    {
        super(context);
        init(context);
    }
    
    public ViewCatLoading(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    
    public ViewCatLoading(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ViewCatLoading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    
    /**
     * Only onAnimationRepeat does work: after each 2000 ms turn of the mouse rotation it restarts
     * both eyelid animators.
     */
    private Animation.AnimationListener animateOperating()
    {
        return new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }
            
            @Override
            public void onAnimationEnd(Animation animation)
            {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
                eyelidLeft.resetAnimator();
                eyelidRight.resetAnimator();
            }
        };
    }
    
    /**
     * Resets the three rotations, detaches them from their views and stops both eyelids, so
     * nothing keeps animating once the view is gone.
     */
    private void clearView()
    {
        operatingAnim.reset();
        eyeLeftAnim.reset();
        eyeRightAnim.reset();
        mouse.clearAnimation();
        eyeLeft.clearAnimation();
        eyeRight.clearAnimation();
        eyelidLeft.stopLoading();
        eyelidRight.stopLoading();
    }
    
    private void init(Context context)
    {
        // Guards against inflating the layout a second time if init runs again.
        if (mouse != null) return;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_cat_loading, this, true);
        initViews(view);
    }
    
    private void initViews(View root)
    {
        // Goes from 360 to 0 degrees around the view's center, so it turns counter-clockwise; one
        // full turn takes 2000 ms and repeats without end.
        operatingAnim = new RotateAnimation(360.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        operatingAnim.setDuration(2000);
        
        eyeLeftAnim = new RotateAnimation(360.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        eyeLeftAnim.setRepeatCount(Animation.INFINITE);
        eyeLeftAnim.setDuration(2000);
        
        eyeRightAnim = new RotateAnimation(360.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        eyeRightAnim.setRepeatCount(Animation.INFINITE);
        eyeRightAnim.setDuration(2000);
        
        // A single LinearInterpolator is shared by all three rotations, giving them a constant
        // speed.
        LinearInterpolator interpolator = new LinearInterpolator();
        
        operatingAnim.setInterpolator(interpolator);
        eyeLeftAnim.setInterpolator(interpolator);
        eyeRightAnim.setInterpolator(interpolator);
        
        mouse = root.findViewById(R.id.mouse);
        
        eyeLeft = root.findViewById(R.id.eye_left);
        
        eyeRight = root.findViewById(R.id.eye_right);
        
        eyelidLeft = root.findViewById(R.id.eyelid_left);
        // Both eyelids receive identical color and fill settings so the two eyes match.
        eyelidLeft.setColor(Color.parseColor("#d0ced1"));
        eyelidLeft.setFromFull(true);
        
        eyelidRight = root.findViewById(R.id.eyelid_right);
        eyelidRight.setColor(Color.parseColor("#d0ced1"));
        eyelidRight.setFromFull(true);
        
        // Only the mouse rotation drives the eyelid resets; the eye rotations have no listener.
        operatingAnim.setAnimationListener(animateOperating());
    }
    
    private void startDrawing()
    {
        // setAnimation schedules each rotation instead of starting it at once; it runs when the
        // views are next drawn.
        mouse.setAnimation(operatingAnim);
        eyeLeft.setAnimation(eyeLeftAnim);
        eyeRight.setAnimation(eyeRightAnim);
        
        eyelidLeft.startLoading();
        eyelidRight.startLoading();
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Runs after the superclass call so the animations stop when the view leaves its window.
        clearView();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change, including the first layout, reattaches the rotations and restarts the
        // eyelids.
        startDrawing();
    }
}
