/*
 * Shows the licence purchase screen. Its return area swaps this fragment back to a new
 * InitTabletFragment in the activity's shared container, and its subscribe button sends a fixed
 * address to whatever app handles a view intent.
 */
package com.seltaren.eezytrace.app.fragment.init;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.seltaren.eezytrace.R;

public class BuyLicenceFragment extends Fragment {

    /**
     * The address is parsed into a Uri on each subscribe click, so a change here takes effect
     * without further code.
     */
    private final String subscribeURL = "http://www.google.com";

    private View.OnClickListener mReturnLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addInitTabletFragment();
        }
    };

    private View.OnClickListener mSubscribeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri uri = Uri.parse(subscribeURL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The intent names no component, so Android picks the app that opens the address,
            // usually a browser.
            startActivity(intent);
        }
    };

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_buy_licence,
                container, false);
        // Retrieve the UI elements
        final LinearLayout mReturnLayout = (LinearLayout) rootView
                .findViewById(R.id.returnLayout);

        final Button mSubscribeButton = (Button) rootView.findViewById(R.id.
                subscribeButton);

        // Both listeners are fields created with the fragment, so every inflation of this view
        // reuses the same two instances.
        mReturnLayout.setOnClickListener(mReturnLayoutListener);
        mSubscribeButton.setOnClickListener(mSubscribeButtonListener);
        // Initiates onClick listener

        return rootView;
    }

    /**
     * Adds the initiate tablet fragment
     */
    private void addInitTabletFragment() {

        InitTabletFragment initTabletFragment = new InitTabletFragment();

        // replace removes whatever fragment currently sits in containerFrameLayout. Since nothing
        // is added to the back stack, pressing Back does not return to this screen.
        getFragmentManager().beginTransaction()
                .replace(R.id.containerFrameLayout, initTabletFragment)
                .commit();

    }
}
