package com.seltaren.eezytrace.app.fragment.control.blueTherm;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.eezytrace.R;

/**
 * Shown while the chosen probe connects and sends its first reading.
 */
public class BlueblueDownloadFragment extends Fragment {

    public BlueblueDownloadFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetherm_download, container, false);
    }
}
