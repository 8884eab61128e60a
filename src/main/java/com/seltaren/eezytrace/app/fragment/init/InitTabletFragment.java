/*
 * Builds the tablet initialisation screen on top of the library's EezyInitTabletFragment: the
 * overrides supply the colour, logo, message and licence options, plus the dialog instance the
 * base class works with. Tapping the logo opens a QR dialog whose decoded serial and secret fill
 * the two code fields and then call attemptInit, the same path as manual entry. The outcome comes
 * back through setInitTablet. On success it loads the session, opens the sections screen if any
 * sections exist (otherwise the users screen), starts the application services and the download
 * service, and finishes the activity. The buy-licence and lost-codes links swap this fragment for
 * those screens in the same container.
 */
package com.seltaren.eezytrace.app.fragment.init;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.eezyandroidlib.fragment.EezyInitTabletFragment;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.dialog.fragment.QrCodeDialog;
import com.seltaren.eezytrace.app.fragment.dialog.InitTabletDialog;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.beans.InitTabletBean;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.service.intent.DownloadService;

import java.util.List;

public class InitTabletFragment extends EezyInitTabletFragment {

    private static final Logger mLogger = Logger
            .getLogger(InitTabletFragment.class);

    private View.OnClickListener mBuyLicenceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addBuyLicenceFragment();
        }
    };

    private View.OnClickListener mCodesLostListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addLostCodesFragment();
        }
    };


    @Override
    protected int getColorBackground() {
        return R.color.eezyBlue;
    }

    @Override
    protected int getDrawableLogo() {
        return R.drawable.ezt_logo;
    }

    @Override
    protected int getResourceText() {
        return R.string.connection_message;
    }

    /**
     * Always true, so the licence options are enabled for this app and initLicence gives them
     * their texts and click targets.
     */
    @Override
    protected boolean showLicence() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        mLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                QrCodeDialog qrCodeDialog = new QrCodeDialog();
                // The decoded bean fills the serial and secret fields exactly as typed input
                // would. attemptInit then validates and submits them like a manual entry.
                qrCodeDialog.setQrCodeListener(new QrCodeDialog.QrCodeListener() {
                    @Override
                    public void onQrCodeRead(InitTabletBean initTabletBean) {
                        mCodeTablet.setText(initTabletBean.getSerialNumber());
                        mCodeSecret.setText(initTabletBean.getSecret());
                        attemptInit();
                    }
                });
                // The tag lets the fragment manager find the dialog while it is showing.
                qrCodeDialog.show(fragmentManager, "QrCodeDialog");
            }
        });
        return mRootView;
    }

    @Override
    protected void initLicence() {
        mBuyLicence.setText(getString(R.string.buy_licence));
        mCodesLost.setText(getString(R.string.codes_lost));

        mBuyLicence.setOnClickListener(mBuyLicenceListener);
        mCodesLost.setOnClickListener(mCodesLostListener);
    }

    @Override
    protected void initTabletDialog() {
        // A fresh dialog is created on each call and stored in the inherited field for the base
        // class to use.
        mInitTabletDialog = new InitTabletDialog();
    }

    /**
     * Adds the buy licence fragment
     */
    private void addBuyLicenceFragment() {

        // Hides keyboard
        UIHelper.hideKeyboard(getActivity(),
                mCodeTablet.getEditTextView());

        // The new screen replaces this one in containerFrameLayout without a back stack entry.
        // Returning therefore means building a new InitTabletFragment.
        BuyLicenceFragment buyLicenceFragment = new BuyLicenceFragment();

        FragmentTransaction ft = getFragmentManager()
                .beginTransaction();

        ft.replace(R.id.containerFrameLayout,
                buyLicenceFragment);
        ft.commit();
    }

    /**
     * Adds the fragment which allows to retrieve lost codes.
     */
    private void addLostCodesFragment() {

        // Hides keyboard
        UIHelper.hideKeyboard(getActivity(),
                mCodeTablet.getEditTextView());

        // Same swap as addBuyLicenceFragment, with the keyboard hidden first so it does not stay
        // over the new screen.
        LostCodesFragment lostCodesFragment = new LostCodesFragment();

        FragmentTransaction ft = getFragmentManager()
                .beginTransaction();

        ft.replace(R.id.containerFrameLayout,
                lostCodesFragment);
        ft.commit();
    }

    @Override
    protected void setInitTablet(boolean isSuccess, String message) {
        // The order matters. Session data is initialised before sections are queried, and all of
        // it sits inside the try, so a DatabaseException stops before the download service starts
        // and before the activity finishes.
        if (isSuccess) {
            try {
                // Starts the session data.
                SessionApplication.getInstance().initSessionData();
                // A null list and an empty list are both treated as no sections. For example, zero
                // sections sends the user to the users screen instead of the sections screen.
                List<Section> listSections = SectionDAO.getInstance().findAll();
                if (listSections != null && !listSections.isEmpty()) {
                    startActivity(IntentHelper.getSectionsIntent(
                            getActivity(),
                            false));
                } else {
                    startActivity(IntentHelper.getUsersIntent(
                            getActivity(),
                            false));
                }
                ((EezyTraceApplication) getActivity().getApplication()).startServicesAfterInit();
                ((EezyTraceApplication) getActivity().getApplication()).startServices();
            } catch (DatabaseException e) {
                // A DatabaseException is logged and shown. The download service is not started
                // and the activity stays open.
                mLogger.error(getActivity(),
                        "Error during init session.", e);
                mErrorTextView.setText(e.getMessage());
                return;
            }
            // start download service
            Intent downloadIntent = new Intent(getActivity(), DownloadService.class);
            // The download service starts only once the session data has loaded.
            getActivity().startService(downloadIntent);

            // Destroys the current activity
            getActivity().finish();
        } else {
            // Error
            mErrorTextView.setText(message);
            // Focus returns to the serial field so the user can correct the codes right after
            // reading the error.
            mCodeTablet.getEditTextView().requestFocus();
        }
    }
}
