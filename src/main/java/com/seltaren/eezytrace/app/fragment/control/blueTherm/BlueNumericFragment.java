package com.seltaren.eezytrace.app.fragment.control.blueTherm;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.eezytrace.R;

/**
 * The keypad to type the temperature by hand instead of reading the probe; the caller attaches its
 * listener to the pad (numericPadBlueTherm).
 */
public class BlueNumericFragment extends Fragment {

    public BlueNumericFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetherm_numeric, container, false);
    }
}
