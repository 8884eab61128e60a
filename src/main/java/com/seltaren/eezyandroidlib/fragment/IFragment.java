package com.seltaren.eezyandroidlib.fragment;

/**
 * A fragment of the library screens; its activity implements OnItemSelectedListener.
 */
public interface IFragment {

    interface OnItemSelectedListener {
        /**
         * Called when a fragment is shown, with its title.
         */
        void onLoadingFragment(String title);
    }
}
