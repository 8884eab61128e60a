/*
 * A NumericPad with the same entry rules and listener calls but different grid cell layouts, plus
 * a medium-size option. Its initLayout override repeats the parent's setup so that it reaches this
 * class's initLayoutAdapters, which uses the temperature value cells. The parent's
 * initLayoutAdapters is private and is not overridden by it.
 */
package com.seltaren.eezytrace.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.CalculatorAdapter;

public class NumericTemperaturePad extends NumericPad {
    public NumericTemperaturePad(Context context) {
        super(context);
    }

    public NumericTemperaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public NumericTemperaturePad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    /**
     * NumericPad's constructors call initLayout, so this override already runs inside super(...),
     * after initHandlers has set the handlers that enableNumericPad attaches.
     */
    @Override
    protected void initLayout() {
        inflate(getContext(), R.layout.layout_numeric_pad, this);
        mInputValue = "";
        CALCULATOR_ERASE = new String[]{
                getResources().getString(R.string.calculator_erase)
        };
        mGridValues = (GridView) findViewById(R.id.gridValues);
        mGridErase = (GridView) findViewById(R.id.gridErase);
        initLayoutAdapters();
        enableNumericPad();
    }

    protected void initLayoutAdapters() {
        mGridValues.setAdapter(new CalculatorAdapter(getContext(), R.layout.grid_calculator_temp_item, CALCULATOR_ITEMS));
        mGridErase.setAdapter(new CalculatorAdapter(getContext(), R.layout.grid_calculator_small_erase, CALCULATOR_ERASE));
    }

    /**
     * Uses the medium value cells with the regular erase cell; like the other size switches, it
     * keeps the items, handlers and typed text.
     */
    public void initLayoutAdaptersForMediumDisplay() {
        mGridValues.setAdapter(new CalculatorAdapter(getContext(), R.layout.grid_calculator_medium_item, CALCULATOR_ITEMS));
        mGridErase.setAdapter(new CalculatorAdapter(getContext(), R.layout.grid_calculator_erase, CALCULATOR_ERASE));
    }

    @Override
    public void initLayoutAdaptersForSmallDisplay() {
        mGridValues.setAdapter(new CalculatorAdapter(getContext(), R.layout.grid_calculator_small_item, CALCULATOR_ITEMS));
        mGridErase.setAdapter(new CalculatorAdapter(getContext(), R.layout.grid_calculator_small_erase, CALCULATOR_ERASE));
    }
}
