package com.seltaren.eezyandroidlib.activities;

import android.app.Activity;

/**
 * An activity showing the camera preview; the preview hides its progress indicator once the
 * focus is done.
 */
public abstract class EezyCameraMultipleActivity extends Activity {

    public abstract void hideProgressIndicator();
}
