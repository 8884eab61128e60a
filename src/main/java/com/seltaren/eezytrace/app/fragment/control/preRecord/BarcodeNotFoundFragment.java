/*
 * Placeholder shown when no barcode scanner is found; a click on its reset text runs whatever
 * listener was last handed in.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltaren.eezytrace.R;

/**
 * Shown when no barcode scanner is found, with a reset action.
 */
public class BarcodeNotFoundFragment extends Fragment {

    private TextView reset;
    private View.OnClickListener onClick;

    public BarcodeNotFoundFragment() {
        // Required constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_barcode_not_found_pad, container, false);
        reset = (TextView) view.findViewById(R.id.resetNotFound);
        // The listener is read when the view is built, so setOnClick must come before inflation to
        // take effect; with null the text gets no click action.
        reset.setOnClickListener(onClick);
        return view;
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }
}
