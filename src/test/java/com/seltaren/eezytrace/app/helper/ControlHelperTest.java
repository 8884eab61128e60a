/*
 * Checks ControlHelper.getState against control beans built with a range of 0 to 4, no lower
 * tolerance and an upper tolerance of 1. Each bean is given one temperature reading or one boolean
 * answer. The expected states relate the reading to the range, the tolerance margin and the
 * conformity level; a removed reading gives ONGOING.
 */
package com.seltaren.eezytrace.app.helper;

import static org.junit.Assert.assertEquals;

import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The state of a recorded control, as the record saves it: conformity by thresholds and tolerances. */
@RunWith(RobolectricTestRunner.class)
public class ControlHelperTest {

    @Test
    public void gradesATemperatureByItsThresholdsAndTolerances() throws Exception {
        // With NC_MAJOR, 3.5 and 5.0 succeed and 5.5 fails. Because 5.0 is max 4 plus tolerance 1,
        // the tolerant upper bound is inclusive. -0.1 fails because min 0 has no tolerance.
        ControlViewBean fridge = control(EnumFormat.TEMPERATURE, EnumConformityLevel.NC_MAJOR);
        assertEquals(EnumControlState.SUCCESS, ControlHelper.getState(fridge, temperature(3.5f)));
        assertEquals(EnumControlState.SUCCESS, ControlHelper.getState(fridge, temperature(5.0f)));
        assertEquals(EnumControlState.FAILURE, ControlHelper.getState(fridge, temperature(5.5f)));
        assertEquals(EnumControlState.FAILURE, ControlHelper.getState(fridge, temperature(-0.1f)));

        // With minor non-conformities, the tolerance margin is a minor non-conformity.
        ControlViewBean minor = control(EnumFormat.TEMPERATURE, EnumConformityLevel.NC_MINOR);
        // With NC_MINOR, 4.0 at the max succeeds, 4.5 inside the margin gives FAILURE_MINOR, and
        // 6.0, beyond 4 + 1, gives FAILURE.
        assertEquals(EnumControlState.SUCCESS, ControlHelper.getState(minor, temperature(4.0f)));
        assertEquals(EnumControlState.FAILURE_MINOR, ControlHelper.getState(minor, temperature(4.5f)));
        assertEquals(EnumControlState.FAILURE, ControlHelper.getState(minor, temperature(6.0f)));

        // A removed reading puts the control back on going.
        assertEquals(EnumControlState.ONGOING, ControlHelper.getState(fridge,
                Collections.singletonList(new ResponseBean(false, EnumTypeResponse.TEMPERATURE, null))));

        // For the C_NC format, a true boolean answer gives SUCCESS and false gives FAILURE.
        ControlViewBean packaging = control(EnumFormat.C_NC, EnumConformityLevel.NC_MAJOR);
        assertEquals(EnumControlState.SUCCESS, ControlHelper.getState(packaging,
                Collections.singletonList(new ResponseBean(true, EnumTypeResponse.BOOLEAN, true))));
        assertEquals(EnumControlState.FAILURE, ControlHelper.getState(packaging,
                Collections.singletonList(new ResponseBean(true, EnumTypeResponse.BOOLEAN, false))));
    }

    @Test
    public void acceptsAReadingAtADecimalMaxOnlyBound() throws Exception {
        ControlViewBean freezer = control(EnumFormat.TEMPERATURE, EnumConformityLevel.NC_MINOR);
        // Widened to double, -18.3f is about -18.2999992, just above the -18.3 max. Expecting
        // SUCCESS rather than FAILURE_MINOR requires the helper to treat the two as equal.
        freezer.setMinValue(null);
        freezer.setMaxValue(-18.3);
        assertEquals(EnumControlState.SUCCESS, ControlHelper.getState(freezer, temperature(-18.3f)));
    }

    /**
     * Shared fixture: min 0, max 4, no min tolerance and a max tolerance of 1, so readings from 0
     * to 5 pass under NC_MAJOR.
     */
    private static ControlViewBean control(EnumFormat format, EnumConformityLevel level) {
        TypeControl typeControl = new TypeControl();
        typeControl.setFormat(format);
        ControlViewBean control = new ControlViewBean();
        control.setTypeControl(typeControl);
        control.setMinValue(0.0);
        control.setMaxValue(4.0);
        control.setMinTolerance(null);
        control.setMaxTolerance(1.0);
        control.setConformityLevel(level);
        return control;
    }

    /**
     * The reading is a Float stored under the key "temperature" in the response's map. True marks
     * the reading as present; the removed case above passes false and null.
     */
    private static java.util.List<ResponseBean> temperature(float value) {
        Map<String, Object> reading = new HashMap<>();
        reading.put("temperature", value);
        return Collections.singletonList(new ResponseBean(true, EnumTypeResponse.TEMPERATURE, reading));
    }
}
