/*
 * A display-only slider made of three SeekBars: one absolute bar for ranges starting at zero or
 * above, and a negative and a positive bar used together when the minimum is below zero. All
 * touches on the bars are consumed, so the user cannot drag them; code moves the value through
 * setValue by a relative step or setAbsValue by an absolute value. Both clamp the float value to
 * the range and show it on the bars rounded up. getCurrent reads the value back from the bars'
 * integer progress.
 */
package com.velritia.eraser.tool.general;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velritia.eraser.tool.R;

public class QuasatroSlider extends RelativeLayout {

	protected SeekBar topSliderAbs, topSliderNeg, topSliderPos;
	protected int minValue;
	protected int maxValue;
	protected float currValue;

	public QuasatroSlider(Context context) 
    {
		this(context, null);
	}
	
	public QuasatroSlider(Context context, AttributeSet attrs) 
    {
		super(context, attrs);
		
		View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_slider, this, true);

		topSliderAbs = view.findViewById(R.id.top_slider_abs);
		// Returning true consumes every touch, so the bar never moves by hand.
		topSliderAbs.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		topSliderNeg = view.findViewById(R.id.top_slider_neg);
		topSliderNeg.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		topSliderPos = view.findViewById(R.id.top_slider_pos);
		topSliderPos.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		setRange(0, 100);
	}
	
	/**
	 * All three bars get max as their maximum and the value resets to 0; the negative bar's
	 * maximum is max too, so a range like -50..50 shows fully.
	 */
	public void setRange(int min, int max)
	{
		minValue = min;
		maxValue = max;
		currValue = 0.f;

		topSliderNeg.setMax(max);
		topSliderPos.setMax(max);
		topSliderAbs.setMax(max);
		
		topSliderAbs.setProgress(0);
		topSliderNeg.setProgress(0);
		topSliderPos.setProgress(0);
	}
	
	/**
	 * The step is a fraction of the bar maximum: in range -50..50 from 0, setValue(0.1f) adds 0.1
	 * × 50 = 5, and the positive bar shows 5. A NaN value passes the clamp and lands in the final
	 * branch, which zeroes both bars.
	 */
	public void setValue(float percent) 
	{ 
		currValue += percent * topSliderAbs.getMax();
		
		if (currValue > maxValue) {
			currValue = maxValue;
		} else if (currValue < minValue) {
			currValue = minValue;
		}
		
		if (minValue < 0) {
			// Negative values go to the negative bar, and everything else to the positive bar.
			// Progress is rounded up, so 0.3 shows as 1 on the positive side, not 0.
			if (currValue < 0.f) {
				topSliderNeg.setProgress((int) Math.ceil(-currValue));
				topSliderPos.setProgress(0);
			} else if (currValue >= 0.f) {
				topSliderNeg.setProgress(0);
				topSliderPos.setProgress((int) Math.ceil(currValue));
			} else {
				topSliderNeg.setProgress(0);
				topSliderPos.setProgress(0);
			}
		} else {
			topSliderAbs.setProgress((int) Math.ceil(currValue));
		}
	}
	
	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

    /**
     * Unlike setValue, the value replaces the current one; a NaN value goes to the positive bar,
     * where its cast gives 0.
     */
    public void setAbsValue(float value) {
	    currValue = value;
        if (currValue > maxValue) {
            currValue = maxValue;
        } else if (currValue < minValue) {
            currValue = minValue;
        }

        if (minValue < 0)
        {
            if (currValue < 0.f) {
                topSliderNeg.setProgress((int) Math.ceil(-currValue));
                topSliderPos.setProgress(0);
            } else {
                topSliderNeg.setProgress(0);
                topSliderPos.setProgress((int) Math.ceil(currValue));
            }
        }
        else
        {
            topSliderAbs.setProgress((int) Math.ceil(currValue));
        }
    }

	/**
	 * Returns the rounded-up bar progress, not currValue: in range -10..10 with value -2.4, the
	 * negative bar shows 3 and this returns -3.
	 */
	public int getCurrent()
	{
		int value = topSliderAbs.getProgress();
		if (minValue < 0) {
			value = (topSliderNeg.getProgress() > 0) ? -topSliderNeg.getProgress() : topSliderPos.getProgress();
		}
		return value;
	}
	
	@Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
 
        SavedState ss = new SavedState(superState);
        ss.setCurrValue(currValue);
 
        return ss;
    }
 
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if(!(state instanceof SavedState)) {
             super.onRestoreInstanceState(state);
             return;
        }
 
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
 
        // Only the stored float comes back here; the bars are not set from it in this method.
        currValue = ss.getCurrValue();
    }
 
    static class SavedState extends BaseSavedState {
        private float currValue;
 
        SavedState(Parcelable superState) {
        	super(superState);
        }
 
        /**
         * Reads the superclass state and then the float, in the order writeToParcel writes them;
         * the two must stay in step.
         */
        private SavedState(Parcel in) {
        	super(in);
        	currValue = in.readFloat();
        }
 
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(currValue);
        }
 
        public float getCurrValue() {
            return currValue;
        }

        public void setCurrValue(float currValue) {
            this.currValue = currValue;
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
 
             @Override
             public SavedState createFromParcel(Parcel in) {
                  return new SavedState(in);
             }
 
             @Override
             public SavedState[] newArray(int size) {
                  return new SavedState[size];
             }
        };
   }
}
