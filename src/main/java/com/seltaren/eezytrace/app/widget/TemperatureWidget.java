/*
 * Drives a temperature gauge made of coloured bands, limit labels and a read-only SeekBar whose
 * 0–100 progress marks where a reading falls. The constructor binds every view from the supplied
 * root. init reads min, max and tolerances from the control bean and shows or hides the bands and
 * labels for each side. updateTemperatureParamValues can then replace those limits with values
 * converted to another unit. updateTemperatureIndicator picks one of three private mappers,
 * according to which limits exist, to turn a reading into a progress position; since init
 * overwrites any converted limits with the bean's raw ones, conversion has to come after init.
 */
package com.seltaren.eezytrace.app.widget;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumTemperatureUnit;
import com.seltaren.eezytrace.helper.FormaterHelper;

import java.util.Locale;

/**
 * TemperatureWidget
 * <p>
 * Widget for the temperature display
 */
public class TemperatureWidget {
    /**
     * Source of the limits and the conformity level; init and updateTemperatureParamValues both
     * read it, and init does nothing when it is null.
     */
    private final ControlViewBean mControl;
    private final Activity mActivity;

    /**
     * Coloured band views: init shows or hides them per side, and the max and min value bands are
     * set to the eezyGreen colour resource for an NC_MAJOR conformity level.
     */
    private final View mToleranceMaxBg;
    private final View mToleranceMinBg;
    private final View mGoodValueBg;
    private final View mMinValueBg;
    private final View mMaxValueBg;

    private final View mToleranceMaxLine;
    private final View mToleranceMinLine;
    private final View mMinValueLine;
    private final View mMaxValueLine;

    /**
     * Each side has two label slots, the outer tolerance slot and the inner value slot; when a
     * side has no tolerance, init puts the limit itself in the tolerance slot and hides the value
     * slot.
     */
    private final LinearLayout mToleranceMaxTextLayout;
    private final LinearLayout mToleranceMinTextLayout;
    private final LinearLayout mMaxValueTextLayout;
    private final LinearLayout mMinValueTextLayout;
    private final TextView mToleranceMaxSymbol;
    private final TextView mToleranceMinSymbol;
    private final TextView mMaxValueSymbol;
    private final TextView mMinValueSymbol;
    private final TextView mToleranceMaxText;
    private final TextView mToleranceMinText;
    private final TextView mMaxValueText;
    private final TextView mMinValueText;
    private final TextView mToleranceMaxTextDesc;
    private final TextView mToleranceMinTextDesc;
    private final TextView mMaxValueTextDesc;
    private final TextView mMinValueTextDesc;
    private final SeekBar mTemperatureIndicator;
    /**
     * Current limits in the unit last applied; null means the limit is absent and decides which
     * indicator mapper runs. They stay null until init or updateTemperatureParamValues assigns
     * them.
     */
    private Double mMaxValueValidation;
    private Double mMinValueValidation;
    private Double mMaxTolerance;
    private Double mMinTolerance;

    // Temperature indicator parameters
    private final float mPercentOfMaxOrMinValue = 17;
    /**
     * Positions on the 0–100 scale. With tolerances the min tolerance band maps to 17..34, the
     * good band to 33..67 (33 + 34) and the max tolerance band to 66..83; without tolerances the
     * good band runs 17..84 (17 + 67). Out-of-range readings are pinned at 8 (17 − 9) below and 92
     * (83 + 17 − 8) above.
     */
    private final float mPercentOfMaxOrMinValueWithTolerance = 33;
    private final float mPercentOfMaxGoodValueBothTemperatureWithTolerance = 34;
    private final float mPercentOfMaxGoodValueBothTemperature = 67;
    /**
     * 83 is both the top of the max tolerance band and the position of a reading equal to max when
     * there is no max tolerance.
     */
    private final float mPercentOfMaxGoodValueOneTemperature = 83;
    /**
     * Only tested for null, in clearTemperatureIndicator.
     */
    private final View mRootView;

    public TemperatureWidget(Activity activity, View rootView, ControlViewBean control, String label) {
        mToleranceMaxBg = rootView.findViewById(R.id.toleranceMax_bg);
        mToleranceMinBg = rootView.findViewById(R.id.toleranceMin_bg);
        mGoodValueBg = rootView.findViewById(R.id.good_value_bg);
        mMinValueBg = rootView.findViewById(R.id.minValue_bg);
        mMaxValueBg = rootView.findViewById(R.id.maxValue_bg);
        mToleranceMaxLine = rootView.findViewById(R.id.toleranceMax_line);
        mToleranceMinLine = rootView.findViewById(R.id.toleranceMin_line);
        mMinValueLine = rootView.findViewById(R.id.minValue_line);
        mMaxValueLine = rootView.findViewById(R.id.maxValue_line);
        mToleranceMaxTextLayout = (LinearLayout) rootView.findViewById(R.id.toleranceMax_text_layout);
        mToleranceMinTextLayout = (LinearLayout) rootView.findViewById(R.id.toleranceMin_text_layout);
        mMaxValueTextLayout = (LinearLayout) rootView.findViewById(R.id.maxValue_text_layout);
        mMinValueTextLayout = (LinearLayout) rootView.findViewById(R.id.minValue_text_layout);
        mToleranceMaxSymbol = (TextView) rootView.findViewById(R.id.toleranceMax_symbol);
        mToleranceMinSymbol = (TextView) rootView.findViewById(R.id.toleranceMin_symbol);
        mMaxValueSymbol = (TextView) rootView.findViewById(R.id.maxValue_symbol);
        mMinValueSymbol = (TextView) rootView.findViewById(R.id.minValue_symbol);
        mToleranceMaxText = (TextView) rootView.findViewById(R.id.toleranceMax_text);
        mToleranceMinText = (TextView) rootView.findViewById(R.id.toleranceMin_text);
        mMaxValueText = (TextView) rootView.findViewById(R.id.maxValue_text);
        mMinValueText = (TextView) rootView.findViewById(R.id.minValue_text);

        mToleranceMaxTextDesc = (TextView) rootView.findViewById(R.id.toleranceMax_text_desc);
        mToleranceMinTextDesc = (TextView) rootView.findViewById(R.id.toleranceMin_text_desc);
        mMaxValueTextDesc = (TextView) rootView.findViewById(R.id.maxValue_text_desc);
        mMinValueTextDesc = (TextView) rootView.findViewById(R.id.minValue_text_desc);

        mTemperatureIndicator = (SeekBar) rootView.findViewById(R.id.myTemperatureIndicatorSeekBar);
        // Fixing the maximum at 100 lets every mapper treat progress as a percentage position
        // along the gauge.
        mTemperatureIndicator.setMax(100);
        // Consuming every touch event keeps the user from dragging the thumb, so its position only
        // changes through updateTemperatureIndicator.
        mTemperatureIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        mRootView = rootView;
        mControl = control;
        mActivity = activity;
    }

    public void hideHeaderInfo() {
    }

    public void clearTemperatureIndicator() {
        if (mRootView != null) {
            // INVISIBLE rather than GONE keeps the bar's space in the layout;
            // updateTemperatureIndicator makes it visible again on the next non-null reading.
            mTemperatureIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each limit passes through FormaterHelper.convertToUnit and replaces what init loaded; the
     * labels init set are not rewritten here, so only the indicator position follows the new unit.
     */
    public void updateTemperatureParamValues(EnumTemperatureUnit enumTemperatureUnit) {
        mMaxValueValidation = FormaterHelper.convertToUnit(mControl.getMaxValue(), enumTemperatureUnit);
        mMinValueValidation = FormaterHelper.convertToUnit(mControl.getMinValue(), enumTemperatureUnit);
        mMaxTolerance = FormaterHelper.convertToUnit(mControl.getMaxTolerance(), enumTemperatureUnit);
        mMinTolerance = FormaterHelper.convertToUnit(mControl.getMinTolerance(), enumTemperatureUnit);
    }

    public void init() {
        if (mControl != null) {
            mMaxValueValidation = mControl.getMaxValue();
            mMinValueValidation = mControl.getMinValue();
            mMaxTolerance = mControl.getMaxTolerance();
            mMinTolerance = mControl.getMinTolerance();
            // A null or NaN max counts as no max, and the outer else then hides every max-side
            // band, label and line.
            if (mMaxValueValidation != null && !mMaxValueValidation.isNaN()) {
                if (mMaxTolerance != null && !mMaxTolerance.isNaN()) {
                    // Locale.US forces a dot decimal separator; with max 4.0 and tolerance 2.0 the
                    // outer label reads "6.0" while the inner label shows "4.0" through
                    // String.valueOf.
                    mToleranceMaxText.setText(String.format(Locale.US, "%.1f", mMaxValueValidation + mMaxTolerance));
                    mToleranceMaxTextLayout.setVisibility(View.VISIBLE);
                    mToleranceMaxBg.setVisibility(View.VISIBLE);
                    mMaxValueText.setText(String.valueOf(mMaxValueValidation));
                    mToleranceMaxTextLayout.setVisibility(View.VISIBLE);
                    // Only an NC_MAJOR conformity level changes the max band's colour; any other
                    // level leaves it as it was.
                    if (mControl.getConformityLevel() != null && mControl.getConformityLevel().compareTo(EnumConformityLevel.NC_MAJOR) == 0) {
                        mMaxValueBg.setBackgroundColor(ContextCompat.getColor(mActivity,
                                R.color.eezyGreen));
                    }

                } else {
                    // With no tolerance the outer slot is reused for the max itself, its
                    // description switched to the max caption in the large style, while the inner
                    // slot, band and line are hidden.
                    mToleranceMaxText.setText(String.valueOf(mMaxValueValidation));
                    mToleranceMaxTextDesc.setText(mActivity.getString(R.string.temperature_widget_max));
                    mToleranceMaxTextDesc.setTextAppearance(mActivity, R.style.EezyTraceTheme_Temperature_BigDegresText);
                    mToleranceMaxTextLayout.setVisibility(View.VISIBLE);
                    mMaxValueTextLayout.setVisibility(View.INVISIBLE);
                    mMaxValueBg.setVisibility(View.INVISIBLE);
                    mMaxValueLine.setVisibility(View.INVISIBLE);
                }
            } else {
                mToleranceMaxTextLayout.setVisibility(View.INVISIBLE);
                mToleranceMaxBg.setVisibility(View.INVISIBLE);
                mMaxValueTextLayout.setVisibility(View.INVISIBLE);
                mMaxValueBg.setVisibility(View.INVISIBLE);
                mToleranceMaxLine.setVisibility(View.INVISIBLE);
                mMaxValueLine.setVisibility(View.INVISIBLE);
            }


            // Mirrors the max side: a null or NaN min hides the min views, a min with a tolerance
            // shows min minus tolerance outside and min inside, and a min without one moves into
            // the outer slot.
            if (mMinValueValidation != null && !mMinValueValidation.isNaN()) {
                if (mMinTolerance != null && !mMinTolerance.isNaN()) {
                    // With min 2.0 and tolerance 0.5 the outer label reads "1.5".
                    mToleranceMinText.setText(String.format(Locale.US, "%.1f", mMinValueValidation - mMinTolerance));
                    mToleranceMinTextLayout.setVisibility(View.VISIBLE);
                    mToleranceMinBg.setVisibility(View.VISIBLE);
                    mMinValueText.setText(String.valueOf(mMinValueValidation));
                    mMinValueBg.setVisibility(View.VISIBLE);
                    if (EnumConformityLevel.NC_MAJOR.equals(mControl.getConformityLevel())) {
                        mMinValueBg.setBackgroundColor(ContextCompat.getColor(mActivity,
                                R.color.eezyGreen));
                    }

                } else {
                    mToleranceMinText.setText(String.valueOf(mMinValueValidation));
                    mToleranceMinTextDesc.setText(mActivity.getString(R.string.temperature_widget_min));
                    mToleranceMinTextDesc.setTextAppearance(mActivity, R.style.EezyTraceTheme_Temperature_BigDegresText);
                    mToleranceMinTextLayout.setVisibility(View.VISIBLE);
                    mMinValueTextLayout.setVisibility(View.INVISIBLE);
                    mMinValueBg.setVisibility(View.INVISIBLE);
                    mMinValueLine.setVisibility(View.INVISIBLE);
                }
            } else {
                mToleranceMinTextLayout.setVisibility(View.INVISIBLE);
                mToleranceMinBg.setVisibility(View.INVISIBLE);
                mMinValueTextLayout.setVisibility(View.INVISIBLE);
                mMinValueBg.setVisibility(View.INVISIBLE);
                mToleranceMinLine.setVisibility(View.INVISIBLE);
                mMinValueLine.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Positions the bar using whatever limits init or updateTemperatureParamValues last set; which
     * mapper runs depends only on whether the max and min fields are null.
     */
    public void updateTemperatureIndicator(Double temperature, String unit) {
        // A null reading leaves the bar's visibility and last position unchanged.
        if (mTemperatureIndicator != null && temperature != null) {
            //show temperature indicator
            mTemperatureIndicator.setVisibility(View.VISIBLE);

            // Calculate everything between two values
            if (mMaxValueValidation != null && mMinValueValidation != null) {
                manageTemperatureBetweenMaxAndMin(temperature);

                // Manage display when there is no max value but a min value
            } else if (mMaxValueValidation == null && mMinValueValidation != null) {
                manageOnlyMinValueDisplayed(temperature);

                // Manage display when there is a max value but no min value
            } else if (mMaxValueValidation != null) {
                manageOnlyMaxValueDisplayed(temperature);

            } else {
                // With neither limit there is nothing to scale against, so the thumb sits at the
                // centre.
                mTemperatureIndicator.setProgress(50);
            }
        }
    }

    /**
     * Splits a reading into at-or-below min, at-or-above max and strictly between, and every path
     * sets a progress value. Tolerance bounds are compared after rounding to one decimal through a
     * US-locale string, so they match the labels init shows. With min 2, max 8 and both tolerances
     * 1: reading 5 gives ceil(3/6 × 34 + 33) = 50; 1.5 gives ceil(17 + 0.5 × 17 / 1) = 26; 0.5 is
     * below 1.0 and pinned at 8; 8.5 gives ceil(83 − 0.5 × 17) = 75; 10 is pinned at 92.
     */
    private void manageTemperatureBetweenMaxAndMin(Double temperature) {
        // Calculation when min temperature is displayed
        if (temperature.compareTo(mMinValueValidation) <= 0) {
            // Calculation when the min temperature is between the min tolerance & the min value
            if (mMinTolerance != null
                    && temperature.compareTo(Double.parseDouble(String.format(Locale.US, "%.1f",
                    mMinValueValidation - mMinTolerance))) >= 0
                    // Check if temperature is between [min_tolerance:min]
                    && temperature.compareTo(mMinValueValidation) <= 0) {

                // Calculation when the min temperature is between 0 and min tolerance
                Double mDistMinTolerance = mMinValueValidation - (mMinValueValidation - mMinTolerance);
                // Maps the min tolerance band linearly: the lower bound lands on 17 and min itself
                // on 34.
                Double mPercentTemperature = Math.ceil(this.mPercentOfMaxOrMinValue
                        + (temperature - (mMinValueValidation - mMinTolerance)) * mPercentOfMaxOrMinValue / mDistMinTolerance);

                mTemperatureIndicator.setProgress(mPercentTemperature.intValue());

                // Calculation when the min temperature
                // is under than the tolerance value
            } else if ((mMinTolerance != null
                    && temperature.compareTo(Double.parseDouble(
                    String.format(Locale.US, "%.1f", mMinValueValidation - mMinTolerance))) < 0) ||
                    (mMinTolerance == null
                            && temperature.compareTo(mMinValueValidation) <= 0)) {

                // Calculate the indicator position compare to 'good min value'
                if ((mMinTolerance == null) && (temperature.doubleValue() == mMinValueValidation.doubleValue())) {
                    // Without a min tolerance a reading exactly at min sits at the good band's
                    // start, 17; anything lower, with or without a tolerance, is pinned at 8.
                    mTemperatureIndicator.setProgress((int) mPercentOfMaxOrMinValue);
                } else {
                    mTemperatureIndicator.setProgress((int) mPercentOfMaxOrMinValue - 9);
                }
            }

            // Calculation when max temperature is displayed
        } else if (temperature.compareTo(mMaxValueValidation) >= 0) {
            // Calculation when the temperature is between the max value & the max tolerance
            if (mMaxTolerance != null
                    && temperature.compareTo(Double.parseDouble(String.format(Locale.US, "%.1f",
                    mMaxValueValidation + mMaxTolerance))) <= 0
                    // Check if temperature is between [max:max_tolerance]
                    && temperature.compareTo(mMaxValueValidation) >= 0) {

                // Calculation when the max temperature is between 0 and max tolerance
                Double mDistMaxTolerance = (mMaxValueValidation + mMaxTolerance) - mMaxValueValidation;
                // Maps the max tolerance band linearly: max itself gives 83 − 17 = 66 and the
                // upper bound gives 83.
                Double mPercentTemperature = Math.ceil(this.mPercentOfMaxGoodValueOneTemperature
                        - ((mMaxValueValidation + mMaxTolerance - temperature) * mPercentOfMaxOrMinValue / mDistMaxTolerance));

                mTemperatureIndicator.setProgress(mPercentTemperature.intValue());

                // Calculation when the max temperature
                // is above the tolerance value
            } else if (mMaxTolerance != null
                    && temperature.compareTo(Double.parseDouble(
                    String.format(Locale.US, "%.1f", mMaxValueValidation + mMaxTolerance))) > 0 ||
                    (mMaxTolerance == null
                            && temperature.compareTo(mMaxValueValidation) >= 0)) {

                // Calculate the indicator position compare to 'good max value'
                if ((mMaxTolerance == null) && (temperature.compareTo(mMaxValueValidation)) == 0) {
                    // Without a max tolerance a reading equal to max sits at 83; above the
                    // tolerance bound, or above max without a tolerance, it is pinned at 83 + 17 −
                    // 8 = 92.
                    mTemperatureIndicator.setProgress((int) mPercentOfMaxGoodValueOneTemperature);
                } else {
                    mTemperatureIndicator.setProgress((int) ((int) mPercentOfMaxGoodValueOneTemperature + mPercentOfMaxOrMinValue - 8));
                }
            }

            // Calculation when the temperature is between the two values
        } else {
            Double mDistMaxMin = mMaxValueValidation - mMinValueValidation;
            Double mPercentTemperature;

            // Calculation when there is no tolerance
            if ((mMaxTolerance == null) && (mMinTolerance == null)) {
                // Without tolerances the good band spans 17..84: min 2, max 8 and reading 5 give
                // ceil(0.5 × 67 + 17) = 51.
                mPercentTemperature = Math.ceil(((temperature - mMinValueValidation) / mDistMaxMin * mPercentOfMaxGoodValueBothTemperature) + mPercentOfMaxOrMinValue);

                // Calculation when there is a tolerance
            } else {
                // If either tolerance is set, the narrower 33..67 band is used, even when the
                // other side has none.
                mPercentTemperature = Math.ceil(((temperature - mMinValueValidation) / mDistMaxMin * mPercentOfMaxGoodValueBothTemperatureWithTolerance) + mPercentOfMaxOrMinValueWithTolerance);
            }

            mTemperatureIndicator.setProgress(mPercentTemperature.intValue());
        }
    }

    /**
     * With only a max, half of max rounded to one decimal, h, sets the lower reference (h, or
     * max + h when max is negative): readings at that reference map to the start of the good
     * range and readings at max map to its end.
     */
    private void manageOnlyMaxValueDisplayed(Double temperature) {
        // Rounding through a US-locale one-decimal string keeps the dot separator
        // Double.parseDouble expects; max 8 gives h 4.0 and max −8 gives h −4.0.
        Double mHalfMax = Double.parseDouble(String.format(Locale.US, "%.1f", mMaxValueValidation / 2));
        Double mDistMaxMin = Math.abs(mHalfMax);
        // For max 8 the reference is 4.0 and for max −8 it is −12.0, so in both cases max lies |h|
        // above the reference.
        Double mLowRef = mMaxValueValidation < 0 ? mMaxValueValidation + mHalfMax : mHalfMax;


        // Within [max, rounded max + tolerance] a reading exactly at max goes to 67, the good
        // band's end; other readings there use the same 66..83 tolerance mapping as the two-limit
        // case.
        if (mMaxTolerance != null
                && temperature.compareTo(Double.parseDouble(String.format(Locale.US, "%.1f",
                mMaxValueValidation + mMaxTolerance))) <= 0
                // Check if temperature is between [max:max_tolerance]
                && temperature.compareTo(mMaxValueValidation) >= 0) {
            if (temperature.compareTo(mMaxValueValidation) == 0) {
                mTemperatureIndicator.setProgress((int) mPercentOfMaxGoodValueBothTemperature);
            } else {
                // Calculation when the max temperature is between 0 and max tolerance
                Double mDistMaxTolerance = (mMaxValueValidation + mMaxTolerance) - mMaxValueValidation;
                Double mPercentTemperature = Math.ceil(this.mPercentOfMaxGoodValueOneTemperature
                        - ((mMaxValueValidation + mMaxTolerance - temperature) * mPercentOfMaxOrMinValue / mDistMaxTolerance));

                mTemperatureIndicator.setProgress(mPercentTemperature.intValue());
            }

        } else if ((mMaxTolerance != null
                && temperature.compareTo(Double.parseDouble(
                String.format(Locale.US, "%.1f", mMaxValueValidation + mMaxTolerance))) > 0) ||
                (mMaxTolerance == null
                        && temperature.compareTo(mMaxValueValidation) > 0)) {

            // Above the tolerance bound, or above max when there is no tolerance, the reading is
            // pinned at 92.
            mTemperatureIndicator.setProgress((int) mPercentOfMaxGoodValueOneTemperature + (int) mPercentOfMaxOrMinValue - 8);

        } else if ((mMaxTolerance != null && temperature.compareTo(mMaxValueValidation) < 0)) {
            // Below max with a tolerance: max 8, tolerance 1 and reading 6 give ceil(33 + (6 − 4)
            // / 4 × 34) = 50; reading 0 gives −1, which the floor check raises to 8.
            Double mPercentTemperature = Math.ceil(mPercentOfMaxOrMinValueWithTolerance + (temperature - mLowRef) / mDistMaxMin * mPercentOfMaxGoodValueBothTemperatureWithTolerance);

            if (mPercentTemperature > ((int) mPercentOfMaxOrMinValue - 9)) {
                mTemperatureIndicator.setProgress(mPercentTemperature.intValue());
            } else {
                mTemperatureIndicator.setProgress((int) mPercentOfMaxOrMinValue - 9);
            }

        } else if (temperature.compareTo(mMaxValueValidation) == 0) {
            // Reached only without a tolerance, so a reading at max sits at 83, as in the
            // two-limit case.
            mTemperatureIndicator.setProgress((int) mPercentOfMaxGoodValueOneTemperature);

        } else {
            // The remaining case is no tolerance and a reading below max: max 8 and reading 6 give
            // ceil(2/4 × 67 + 17) = 51, again floored at 8.
            Double mPercentTemperature = Math.ceil(((temperature - mLowRef) / mDistMaxMin * mPercentOfMaxGoodValueBothTemperature) + mPercentOfMaxOrMinValue);

            if (mPercentTemperature > ((int) mPercentOfMaxOrMinValue - 9)) {
                mTemperatureIndicator.setProgress(mPercentTemperature.intValue());
            } else {
                mTemperatureIndicator.setProgress((int) mPercentOfMaxOrMinValue - 9);
            }
        }
    }

    /**
     * With only a min, the size of half of min rounded to one decimal, h, is the span used to
     * scale readings above min.
     */
    private void manageOnlyMinValueDisplayed(Double temperature) {
        // Uses the same rounding as the max-only case; min 4 and min −4 both give a span of 2.0.
        Double mDistMaxMin = Math.abs(Double.parseDouble(String.format(Locale.US, "%.1f", mMinValueValidation / 2)));

        // Inside [rounded min − tolerance, min] a reading at min takes 33, the good band's start;
        // lower readings use the 17..34 tolerance mapping.
        if (mMinTolerance != null
                && temperature.compareTo(Double.parseDouble(String.format(Locale.US, "%.1f",
                mMinValueValidation - mMinTolerance))) >= 0
                // Check if temperature is between [min_tolerance:min]
                && temperature.compareTo(mMinValueValidation) <= 0) {
            if (temperature.compareTo(mMinValueValidation) == 0) {
                mTemperatureIndicator.setProgress((int) mPercentOfMaxOrMinValueWithTolerance);
            } else {
                // Calculation when the min temperature is between 0 and min tolerance
                Double mDistMinTolerance = mMinValueValidation - (mMinValueValidation - mMinTolerance);
                Double mPercentTemperature = Math.ceil(this.mPercentOfMaxOrMinValue
                        + (temperature - (mMinValueValidation - mMinTolerance)) * mPercentOfMaxOrMinValue / mDistMinTolerance);

                mTemperatureIndicator.setProgress(mPercentTemperature.intValue());
            }

        } else if ((mMinTolerance != null
                && temperature.compareTo(Double.parseDouble(
                String.format(Locale.US, "%.1f", mMinValueValidation - mMinTolerance))) < 0)
                || (mMinTolerance == null
                && temperature.compareTo(mMinValueValidation) < 0)) {

            // Below the tolerance bound, or below min without a tolerance, the reading is pinned
            // at 8.
            mTemperatureIndicator.setProgress((int) mPercentOfMaxOrMinValue - 9);

        } else if ((mMinTolerance != null && temperature.compareTo(mMinValueValidation) > 0)) {
            // Above min with a tolerance: min 4, tolerance 1 and reading 5 give ceil(1/2 × 34 +
            // 33) = 50; results reaching 92 are held at 92.
            Double mPercentTemperature = Math.ceil(((temperature - mMinValueValidation) / mDistMaxMin * mPercentOfMaxGoodValueBothTemperatureWithTolerance) + mPercentOfMaxOrMinValueWithTolerance);

            if (mPercentTemperature < (int) mPercentOfMaxGoodValueOneTemperature + (int) mPercentOfMaxOrMinValue - 8) {
                mTemperatureIndicator.setProgress(mPercentTemperature.intValue());
            } else {
                mTemperatureIndicator.setProgress((int) mPercentOfMaxGoodValueOneTemperature + (int) mPercentOfMaxOrMinValue - 8);
            }

        } else if (temperature.compareTo(mMinValueValidation) == 0) {
            // Only reached without a tolerance, giving 17, the start of the wider good band.
            mTemperatureIndicator.setProgress((int) mPercentOfMaxOrMinValue);

        } else {
            // No tolerance and a reading above min: min 4 and reading 6 give ceil(2/2 × 67 + 17) =
            // 84, while reading 7 gives 118 and is held at 92.
            Double mPercentTemperature = Math.ceil(((temperature - mMinValueValidation) / mDistMaxMin * mPercentOfMaxGoodValueBothTemperature) + mPercentOfMaxOrMinValue);

            if (mPercentTemperature < (int) mPercentOfMaxGoodValueOneTemperature + (int) mPercentOfMaxOrMinValue - 8) {
                mTemperatureIndicator.setProgress(mPercentTemperature.intValue());
            } else {
                mTemperatureIndicator.setProgress((int) mPercentOfMaxGoodValueOneTemperature + (int) mPercentOfMaxOrMinValue - 8);
            }
        }
    }
}
