/*
 * Shows the recorded temperature for one element and colors its value layout by conformity: green
 * for a pass, orange for a minor nonconformity, red for a failure and light gray when there is
 * nothing to show. When there is no temperature response, it falls back to a maintenance response.
 * Tapping anywhere on the row sends mPosition, set when the element is bound, to the listener.
 */
package com.seltaren.eezytrace.app.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;

import java.util.Map;

public class MultiElementTemperatureViewHolder extends AbstractMultiElementViewHolder {

    private final static Logger mLogger = Logger.getLogger(MultiElementTemperatureViewHolder.class);
    protected ViewHolderListener mListener;
    public TextView elementValue;

    public MultiElementTemperatureViewHolder(View view,
                                             final ViewHolderListener listener,
                                             Context context) {
        super(view, context);

        mListener = listener;
        this.elementValue = (TextView) view.findViewById(R.id.elementValue);

        // Installed once on the whole row view; mPosition is read at tap time, so it reflects the
        // latest bindElementInfo call.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLayoutClicked(mPosition);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void bindControlInfo(ControlViewBean ctrl) {
        try {
            if (ctrl != null) {
                // The TEMPERATURE response is a map whose "temperature" entry is read as a Float
                // and "temperatureUnit" entry as a String.
                Map<String, Object> temperatureRespMap =
                        (Map<String, Object>) ControlHelper.getResponse(ctrl, TypeResponse.EnumTypeResponse.TEMPERATURE);

                if (temperatureRespMap != null) {
                    Float temperature = (Float) temperatureRespMap.get("temperature");
                    String respUnit = (String) temperatureRespMap.get("temperatureUnit");
                    if (temperature != null) {

                        // A missing conformity level is handled like NC_MAJOR: pass or fail only,
                        // judged by isSuccess against the min and max values and tolerances.
                        if (ctrl.getConformityLevel() == null || ctrl.getConformityLevel() == EnumConformityLevel.NC_MAJOR) {
                            if (ControlHelper.isSuccess(temperature, ctrl.getMinValue(),
                                    ctrl.getMaxValue(),
                                    ctrl.getMinTolerance(),
                                    ctrl.getMaxTolerance())) {
                                elementValueLayout.setBackgroundColor(mContext.getResources().getColor(R.color.eezyGreen));
                            } else {
                                elementValueLayout.setBackgroundColor(mContext.getResources().getColor(R.color.eezyRed));
                            }
                            elementValue.setText(mContext.getResources().getString(R.string.temperature_result, temperature.toString(), respUnit));
                        } else if (ctrl.getConformityLevel() == EnumConformityLevel.NC_MINOR) {
                            // With NC_MINOR the helper returns a three-way state; any state other
                            // than SUCCESS or FAILURE_MINOR is shown red.
                            EnumControlState statusControl =
                                    ControlHelper.isSuccessWithNcMinor(temperature, ctrl.getMinValue(),
                                            ctrl.getMaxValue(),
                                            ctrl.getMinTolerance(),
                                            ctrl.getMaxTolerance());
                            if (statusControl == EnumControlState.SUCCESS) {
                                elementValueLayout.setBackgroundColor(mContext.getResources().getColor(R.color.eezyGreen));
                            } else if (statusControl == EnumControlState.FAILURE_MINOR) {
                                elementValueLayout.setBackgroundColor(mContext.getResources().getColor(R.color.eezyOrangeNcMinor));
                            } else {
                                elementValueLayout.setBackgroundColor(mContext.getResources().getColor(R.color.eezyRed));
                            }
                        }
                        // The text comes from the temperature_result string with Float.toString,
                        // so 3.5f is passed as "3.5" next to the unit string.
                        elementValue.setText(mContext.getResources().getString(R.string.temperature_result, temperature.toString(), respUnit));
                    }
                } else {
                    // With no temperature map, a MAINTENANCE response is shown green with the
                    // maintenance text; without one the row is reset to its empty look.
                    Map<Object, Object> respMap =
                            (Map<Object, Object>) ControlHelper.getResponse(ctrl, TypeResponse.EnumTypeResponse.MAINTENANCE);
                    if (respMap != null) {
                        elementValueLayout.setBackgroundColor(mContext.getResources().getColor(R.color.eezyGreen));
                        elementValue.setText(mContext.getString(R.string.temperature_maintenance_degiv));
                    } else {
                        this.resetControlInfo();
                    }
                }
            }
        } catch (PlatformException e) {
            // Read failures are logged and the row is reset, so a record that cannot be read shows
            // as unanswered instead of ending the bind with an exception.
            mLogger.error("unable to get response from record", e);
            this.resetControlInfo();
        }
    }

    /**
     * Neutral look shared by the no-response and error paths: light gray background and empty
     * text.
     */
    public void resetControlInfo() {
        elementValueLayout.setBackgroundColor(mContext.getResources().getColor(R.color.eezyGrayLight));
        elementValue.setText("");
    }

    public interface ViewHolderListener extends IViewHolderListener {
        void onLayoutClicked(int position);
    }
}
