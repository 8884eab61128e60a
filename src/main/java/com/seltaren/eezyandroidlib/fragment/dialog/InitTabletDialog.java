/*
 * Abstract dialog that shows an "initialisation in progress" message while a task defined by a
 * subclass runs. onCreateView builds the untitled, non-cancelable view and applies the subclass
 * background colour. onActivityCreated, which runs after it, reads the tablet code and secret from
 * the arguments, shows the message and starts initAppTask. The listener is only stored here, so a
 * subclass reports its outcome through onReturnResult.
 */
package com.seltaren.eezyandroidlib.fragment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.R;

public abstract class InitTabletDialog extends DialogFragment {

    /**************************************** Attributs **************************************************/

    private View mRootView;
    private TextView initTabletMessage;
    protected String mTabletCode;
    protected String mTabletSecret;
    /**
     * Set through setListener. Protected so the subclass task can report its result; this class
     * never calls it itself.
     */
    protected InitTabletDialogListener mListener;

    /**************************************** Inner Class / Interface **************************************************/

    public interface InitTabletDialogListener{
        void onReturnResult(boolean isSuccess, String message);
    }

    /**************************************** Init Task Methods **************************************************/

    protected abstract int getBackgroundColor();
    /**
     * Called once in each onActivityCreated, after mTabletCode and mTabletSecret are read. Either
     * may be null if the arguments lack them.
     */
    protected abstract void initAppTask();

    /**************************************** Lifecycle **************************************************/

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // Passing attachToRoot false leaves attaching the view to the dialog.
        mRootView = inflater.inflate(R.layout.dialog_init_tablet, container, false);
        initTabletMessage = (TextView)mRootView.findViewById(R.id.initTabletMessage);
        // getBackgroundColor must return a colour resource id, which is resolved here.
        mRootView.setBackgroundColor(getResources().getColor(getBackgroundColor()));
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so initTabletMessage is already found when its text is set
        // below.
        super.onActivityCreated(savedInstanceState);
        getCodesArguments();
        initTabletMessage.setText(getResources().getString(R.string.init_in_progress));
        initAppTask();
    }

    /**
     * Reads the keys "CodeTablet" and "CodeSecret". With no arguments bundle both fields keep
     * their earlier values, which are null at first, and a missing key yields null.
     */
    private void getCodesArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTabletCode = bundle.getString("CodeTablet");
            mTabletSecret = bundle.getString("CodeSecret");
        }
    }

    /**************************************** Getter / Setter **************************************************/

    public InitTabletDialogListener getListener() {
        return mListener;
    }

    public void setListener(InitTabletDialogListener mListener) {
        this.mListener = mListener;
    }
}
