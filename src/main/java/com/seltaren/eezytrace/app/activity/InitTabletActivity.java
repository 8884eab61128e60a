/*
 * Gives the init screen the eezyBlueDark background and, when the container frame exists, swaps a
 * new InitTabletFragment into the frame whose id is in mResourceIdFrameLayout.
 */
package com.seltaren.eezytrace.app.activity;

import com.seltaren.eezyandroidlib.activities.EezyInitTabletActivity;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.init.InitTabletFragment;

public class InitTabletActivity extends EezyInitTabletActivity {

    @Override
    protected int getColorBackground() {
        return R.color.eezyBlueDark;
    }

    @Override
    protected void initTabletFragment() {
        if (mContainerFrameLayout != null) {
            InitTabletFragment mFragment = new InitTabletFragment();
            getFragmentManager().beginTransaction().replace(mResourceIdFrameLayout, mFragment).commit();
        }
    }
}
