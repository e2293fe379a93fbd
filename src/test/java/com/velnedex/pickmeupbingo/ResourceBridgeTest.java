/*
 * Checks that each index ResourceBridge returns points at the matching attribute of its progress
 * wheel styleable. The test builds MainActivity on Robolectric and resolves an attribute set with
 * one known value per attribute through that styleable array. It then reads each value back at the
 * bridge's index. The linear attribute is left unset so its index must read as absent.
 */
package com.velnedex.pickmeupbingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.velnedex.corp.bridge.ResourceBridge;

import devicekeystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceBridgeTest {

    @Test
    public void eachGetterReadsTheAttributeItNames() {
        // Registers the in-memory AndroidKeyStore provider before the activity is built, because
        // Robolectric supplies no provider of that name.
        AndroidKeyStoreProvider.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progressIndeterminate, "true")
                .addAttribute(R.attr.barColor, "#ff0000ff")
                .addAttribute(R.attr.rimColor, "#ff00ff00")
                .addAttribute(R.attr.rimWidth, "3dp")
                .addAttribute(R.attr.spinSpeed, "4.5")
                .addAttribute(R.attr.spinCycleTime, "500")
                .addAttribute(R.attr.circleRadius, "6dp")
                .addAttribute(R.attr.fillRadius, "false")
                .addAttribute(R.attr.barWidth, "7dp")
                .build();
        TypedArray wheel = activity.obtainStyledAttributes(attributes, ResourceBridge.getProgressWheelStyleable());
        // Pixels per dp from the activity's display metrics, so dimension checks hold at any
        // density; at density 2, for example, 3dp reads back as 6.0.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());

        // Each default is the opposite of the expected value, so an index that hits an unset slot
        // fails the assertion instead of passing by accident.
        assertTrue(wheel.getBoolean(ResourceBridge.isProgressIndeterminate(), false));
        // Colours are given as #AARRGGBB strings; the default of 0 can never equal a fully opaque
        // expected colour.
        assertEquals(0xff0000ff, wheel.getColor(ResourceBridge.getProgressWheelBarColour(), 0));
        assertEquals(0xff00ff00, wheel.getColor(ResourceBridge.getProgressWheelRimColour(), 0));
        assertEquals(3 * dp, wheel.getDimension(ResourceBridge.getProgressWheelRimWidth(), 0), 0.01);
        assertEquals(4.5f, wheel.getFloat(ResourceBridge.getProgressWheelSpinSpeed(), 0), 0.01);
        assertEquals(500, wheel.getInt(ResourceBridge.getProgressWheelSpinCycleTime(), 0));
        assertEquals(6 * dp, wheel.getDimension(ResourceBridge.getProgressWheelRadius(), 0), 0.01);
        // The default is true, so only a stored false passes.
        assertFalse(wheel.getBoolean(ResourceBridge.isProgressWheelRadiusFilled(), true));
        assertEquals(7 * dp, wheel.getDimension(ResourceBridge.getProgressWheelBarWidth(), 0), 0.01);
        // No value was supplied for linear, so its index must report no value; a mapped index
        // would show true here.
        assertFalse(wheel.hasValue(ResourceBridge.isProgressWheelLinear()));
        // Returns the array to the framework's pool; it must come after the last read.
        wheel.recycle();
    }
}
