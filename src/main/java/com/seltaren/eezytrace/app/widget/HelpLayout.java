/*
 * Toggles a help panel found under a root view and fills it with HTML-formatted text each time it
 * opens.
 */
package com.seltaren.eezytrace.app.widget;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;

/**
 * HelpLayout is used to manage the help button
 */

public class HelpLayout {

    /**
     * Starts as help_default_text; setTextHelp replaces it for the next opening.
     */
    private String mTextStr;

    private RelativeLayout mHelpLayout;
    private TextView mHelpText;
    private Button mCloseButton;

    Activity mActivity;

    public HelpLayout(View rootView){
        mHelpLayout = (RelativeLayout) rootView.findViewById(R.id.helpLayout);
        mHelpText = (TextView) rootView.findViewById(R.id.helpLongText);
        mCloseButton = (Button) rootView.findViewById(R.id.close);
        // The close button uses the same toggle, so it hides the panel when it is open.
        mCloseButton.setOnClickListener(mHelpClickedHandler);
        mTextStr = rootView.getResources().getString(R.string.help_default_text);
    }

    private View.OnClickListener mHelpClickedHandler = new View.OnClickListener() {
        public void onClick(View v) {
            //Toggle the help panel
            setHelpVisibility();
        }
    };

    /**
     * Lets an external help button toggle this same panel.
     */
    public View.OnClickListener getHelpClickHandler(){
        return this.mHelpClickedHandler;
    }

    public int getHelpVisibility(){
        return mHelpLayout.getVisibility();
    }

    public void setTextHelp(String s){
        mTextStr = s;
    }

    public void setHelpVisibility(){
        // Text is set only when opening, parsed by Html.fromHtml; null or empty text keeps what
        // the TextView already shows.
        if (mHelpLayout.getVisibility() == View.GONE){
            if (mTextStr != null && !mTextStr.isEmpty()) {
                mHelpText.setText(Html.fromHtml(mTextStr));
            }
            mHelpLayout.setVisibility(View.VISIBLE);
        }
        else {
            mHelpLayout.setVisibility(View.GONE);
        }
    }

}
