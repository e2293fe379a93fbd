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
     * Each int getter below returns a fixed index into the array from getProgressWheelStyleable.
     * If the order of attributes in the ProgressWheel styleable changes, these numbers must be
     * changed to match.
     */
    public static int getProgressWheelRadius() {
		return(6);
    }

    public static int isProgressWheelRadiusFilled() {
		return(7);
    }

    public static int getProgressWheelBarWidth() {
		return(8);
    }

    public static int getProgressWheelRimWidth() {
		return(3);
    }

    public static int getProgressWheelSpinSpeed() {
		return(4);
    }

    public static int getProgressWheelSpinCycleTime() {
		return(5);
    }

    public static int getProgressWheelBarColour() {
		return(1);
    }

    public static int getProgressWheelRimColour() {
		return(2);
    }

    public static int isProgressWheelLinear() {
		return(9);
    }

    public static int isProgressIndeterminate() {
		return(0);
    }

}
