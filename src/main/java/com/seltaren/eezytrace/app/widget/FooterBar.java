/*
 * Wraps the footer views of a screen. It looks up the home, back, next and alternate back-action
 * views by id, hides the back-action view, and routes home and back clicks to the owning Activity.
 * One constructor searches the Activity's content and the other searches a given root view; both
 * end by calling init. The next button gets no click handler here, so callers set its behaviour,
 * text and icon through the getters.
 */
package com.seltaren.eezytrace.app.widget;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.helper.IntentHelper;

/**
 * FooterBar is the bottom of the screen in each page
 * It contains a home button, a back button and a next button
 */

public class FooterBar {

    Activity mActivity;

    // Layout widget
    View mFooterBar;
    FrameLayout mGoHome;
    RelativeLayout mGoNext;
    TextView mGoNextTitle;
    ImageView mGoNextIcon;

    LinearLayout mGoBack;
    TextView mGoBackTitle;
    ImageView mGoBackIcon;
    RelativeLayout mGoBackAction;
    TextView mGoBackActionTitle;

    /**
     * Starts the intent built by IntentHelper, then finishes the current activity so it is not
     * left underneath the new one.
     */
    private View.OnClickListener mHomeClickedHandler =  new View.OnClickListener() {
        public void onClick(View v) {
            if (mActivity != null) {
                mActivity.startActivity(IntentHelper.getProcessusIntent(mActivity.getApplicationContext()));
                mActivity.finish();
            }
        }
    };

    /**
     * Back simply finishes the activity, returning to whatever was below it.
     */
    private View.OnClickListener mBackClickedHandler = new View.OnClickListener() {
        public void onClick(View v) {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    };

    /**
     * Looks the views up in the Activity's content view, so its layout must already be set.
     */
    public FooterBar(Activity activity){
        mFooterBar = activity.findViewById(R.id.footerBar);

        mGoHome = (FrameLayout) activity.findViewById(R.id.goHome);
        mGoNext = (RelativeLayout) activity.findViewById(R.id.goNextButton_default);
        mGoNextTitle = (TextView) activity.findViewById(R.id.goNext_title);
        mGoNextIcon = (ImageView) activity.findViewById(R.id.goNext_icon);
        mGoBack=(LinearLayout) activity.findViewById(R.id.goBackButton_default);
        mGoBackTitle = (TextView) activity.findViewById(R.id.goBack_title);
        mGoBackIcon = (ImageView) activity.findViewById(R.id.goBack_icon);

        mGoBackAction = (RelativeLayout) activity.findViewById(R.id.goBackButton_action);
        // The back-action view starts hidden; callers reveal it through getGoBackActionButton.
        mGoBackAction.setVisibility(View.GONE);
        mGoBackActionTitle = (TextView) activity.findViewById(R.id.goBack_actiontitle);

        mActivity = activity;
        // Modify the text line spacing of the button in order to remove the space above the first
        // line of the second line (otherwise, the second line is not aligned and not vertically
        // centered
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // -8 dp is converted to pixels with the screen density, e.g. density 2.0 gives -16 px
            // of extra spacing. It is applied only above KITKAT, i.e. API 20 and later.
            mGoNextTitle.setLineSpacing(
                           TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                     -8f,
                                                     activity.getResources().getDisplayMetrics()),
                           1.0f);
        }
        init();
    }

    /**
     * Used when the footer lives in a given view hierarchy, such as a fragment's root, rather than
     * in the Activity's content.
     */
    public FooterBar(Activity activity, View rootView){
        mFooterBar = rootView.findViewById(R.id.footerBar);

        mGoHome = (FrameLayout) rootView.findViewById(R.id.goHome);
        mGoNext = (RelativeLayout) rootView.findViewById(R.id.goNextButton_default);
        mGoNextTitle = (TextView) rootView.findViewById(R.id.goNext_title);
        mGoNextIcon = (ImageView) rootView.findViewById(R.id.goNext_icon);
        mGoBack=(LinearLayout) rootView.findViewById(R.id.goBackButton_default);
        mGoBackTitle = (TextView) rootView.findViewById(R.id.goBack_title);

        mGoBackAction = (RelativeLayout) rootView.findViewById(R.id.goBackButton_action);
        mGoBackAction.setVisibility(View.GONE);
        mGoBackActionTitle = (TextView) rootView.findViewById(R.id.goBack_actiontitle);

        mGoBackIcon = (ImageView) rootView.findViewById(R.id.goBack_icon);
        mActivity = activity;
        // Modify the text line spacing of the button in order to remove the space above the first
        // line of the second line (otherwise, the second line is not aligned and not vertically
        // centered
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mGoNextTitle.setLineSpacing(
                           TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                     -8f,
                                                     activity.getResources().getDisplayMetrics()),
                                                             1.0f);
        }
        init();
    }

    /**
     * Calling it again resets the back title to footer_button_back, overwriting any text set
     * through getGoBackButtonTitle.
     */
    public void init() {
        mGoHome.setOnClickListener(mHomeClickedHandler);
        mGoBack.setOnClickListener(mBackClickedHandler);
        if(mActivity != null) mGoBackTitle.setText(mActivity.getString(R.string.footer_button_back));
    }

    /**
     * Only the home, back and next buttons change; the back-action view and the footer container
     * keep their visibility.
     */
    public void setVisibility(boolean isVisible) {
        if (isVisible) {
            mGoHome.setVisibility(View.VISIBLE);
            mGoBack.setVisibility(View.VISIBLE);
            mGoNext.setVisibility(View.VISIBLE);
        }else{
            mGoHome.setVisibility(View.GONE);
            mGoBack.setVisibility(View.GONE);
            mGoNext.setVisibility(View.GONE);
        }
    }

    /**
     * The getters hand out the live views, so changes made by callers show at once.
     */
    public LinearLayout getGoBackButton(){
        return this.mGoBack;
    }

    public TextView getGoBackButtonTitle(){
        return this.mGoBackTitle;
    }

    public TextView getGoNextButtonTitle(){
        return this.mGoNextTitle;
    }

    public RelativeLayout getGoNextButton(){
        return this.mGoNext;
    }

    public ImageView getGoNextButtonIcon(){
        return this.mGoNextIcon;
    }

    public ImageView getGoBackButtonIcon(){
        return this.mGoBackIcon;
    }

    public RelativeLayout getGoBackActionButton(){ return this.mGoBackAction; }

    public TextView getGoBackActionTitle(){
        return this.mGoBackActionTitle;
    }

}
