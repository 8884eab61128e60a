package com.seltaren.eezytrace.app.fragment.control.blueTherm;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.eezytrace.R;

/**
 * Shown when no probe (or no printer) is found: a message (probNotFound) and a retry action
 * (resetNotFound) whose listener the caller attaches.
 */
public class BlueThermNotFoundFragment extends Fragment {

    public BlueThermNotFoundFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetherm_not_found, container, false);
    }
}
