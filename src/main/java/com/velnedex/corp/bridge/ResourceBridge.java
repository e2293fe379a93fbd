package com.velnedex.corp.bridge;

import com.velnedex.pickmeupbingo.R;

/**
 * A location to store values needed to access functions residing outside of the core module.
 * The int getters return attribute indices within the ProgressWheel styleable.
 */
public class ResourceBridge {

    /** @see R.styleable.ProgressWheel */
    public static int[] getProgressWheelStyleable() {
		return(R.styleable.ProgressWheel);
    }

    /**
     * Each int getter below returns the index of its attribute in the array from
     * getProgressWheelStyleable.
     */
    public static int getProgressWheelRadius() {
		return(R.styleable.ProgressWheel_circleRadius);
    }

    public static int isProgressWheelRadiusFilled() {
		return(R.styleable.ProgressWheel_fillRadius);
    }

    public static int getProgressWheelBarWidth() {
		return(R.styleable.ProgressWheel_barWidth);
    }

    public static int getProgressWheelRimWidth() {
		return(R.styleable.ProgressWheel_rimWidth);
    }

    public static int getProgressWheelSpinSpeed() {
		return(R.styleable.ProgressWheel_spinSpeed);
    }

    public static int getProgressWheelSpinCycleTime() {
		return(R.styleable.ProgressWheel_spinCycleTime);
    }

    public static int getProgressWheelBarColour() {
		return(R.styleable.ProgressWheel_barColor);
    }

    public static int getProgressWheelRimColour() {
		return(R.styleable.ProgressWheel_rimColor);
    }

    public static int isProgressWheelLinear() {
		return(R.styleable.ProgressWheel_linearProgress);
    }

    public static int isProgressIndeterminate() {
		return(R.styleable.ProgressWheel_progressIndeterminate);
    }

}
