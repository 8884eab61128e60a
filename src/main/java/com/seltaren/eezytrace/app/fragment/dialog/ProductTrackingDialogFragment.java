/*
 * Shows one product tracking item, passed in the arguments under "FragmentElement", and lets the
 * user set its state before handing it back. onCreateView inflates the layout and finds the
 * widgets. onActivityCreated then gets the listener from the parent fragment, reads the argument,
 * binds the buttons and fills the view, in that order. Filling colours the calculated date by how
 * many days remain against the item's red and orange limits. It also looks up the record that
 * opened the product and loads the first photo response of its photo-audio-text control. Every
 * button returns the same ProductTracking instance to the parent's DialogFragmentListener and then
 * dismisses the dialog.
 */
package com.seltaren.eezytrace.app.fragment.dialog;

import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.asynctask.ImagePathLoader;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumProductTrackingState;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.record.Record;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Class to manage a dialog product tracking
 */
public class ProductTrackingDialogFragment extends DialogFragment {

	/**
	 * Logger
	 */
	public final static Logger mLogger = Logger.getLogger(ProductTrackingDialogFragment.class);

	/**
	 * The main view
	 */
	protected View mRootView;
	/**
	 * Listener of the dialog
	 */
	protected DialogFragmentListener mDialogFragmentListener;
	/**
	 * the product tracking returned
	 */
	private ProductTracking mProductTracking;
	/**
	 * the session (Application context)
	 */
	protected SessionApplication mSession;

	/**
	 * The button to close the dialog
	 */
	private Button mCloseButton;
	/**
	 * The button to assign the corresponding state to the product
	 */
	private Button mRemovedButton;
	/**
	 * The button to assign the corresponding state to the product
	 */
	private Button mSoldButton;
	/**
	 * The button to assign the corresponding state to the product
	 */
	private Button mOnGoingButton;
	/**
	 * The name of the product
	 */
	private TextView mPtName;
	/**
	 * The description of the product
	 */
	private TextView mPtDescription;
	/**
	 * The client code of the product
	 */
	private TextView mPtCodeClient;
	/**
	 * The dialog date of the product
	 */
	private TextView mPtDateCalculate;
	/**
	 * The dialog date of the product
	 */
	private LinearLayout mPtDateCalculateLayout;
	/**
	 * The dialog date of the product
	 */
	private TextView mPtDateOpen;
	/**
	 * The dialog date of the product
	 */
	private TextView mPtDateDlc;
	/**
	 * The dialog date of the product
	 */
	private TextView mPtDateDlv;
	/**
	 * The photo of the product
	 */
	private ImageView mImgViewer;
	/**
	 * the PhotoControlRecord of the product
	 */
	private Record mRecordOpen;
	/**
	 * the PhotoControlView of the product
	 */
	private ControlViewBean mControlPhoto;
	/**
	 * the PhotoControlResponseView of the product
	 */
	private ControlResponseViewBean mControlResponsePhoto;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // requestFeature only takes effect before the window's content is set, so the title is
        // removed at the very start of view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not close it, so it normally ends through one of its
        // buttons.
        getDialog().setCanceledOnTouchOutside(false);
		try{
			// If inflation or getting the session throws, the error is logged, the users screen is
			// started and the hosting activity is finished.
			mRootView = inflater.inflate(R.layout.fragment_product_tracking_dialog, container, false);
			mSession = SessionApplication.getInstance();
		}
		catch (Exception e){
			mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), e));
			startActivity(IntentHelper.getUsersIntent(getActivity(), false));
			getActivity().finish();
		}

		// These widgets are kept in fields because initFooterBar and initProductTracking use them
		// later, after the activity is created.
		mCloseButton = (Button)mRootView.findViewById(R.id.closeButton);
		mRemovedButton = (Button)mRootView.findViewById(R.id.removedButton);
		mSoldButton = (Button)mRootView.findViewById(R.id.soldButton);
		mOnGoingButton = (Button)mRootView.findViewById(R.id.onGoingButton);
		mPtName = (TextView)mRootView.findViewById(R.id.ptName);
		mPtDescription = (TextView)mRootView.findViewById(R.id.ptDescription);
		mPtCodeClient = (TextView)mRootView.findViewById(R.id.ptCodeClient);
		mPtDateCalculateLayout = (LinearLayout)mRootView.findViewById(R.id.ptDateCalculateLayout);
		mPtDateCalculate = (TextView)mRootView.findViewById(R.id.ptDateCalculate);
		mPtDateOpen = (TextView)mRootView.findViewById(R.id.ptDateOpen);
		mPtDateDlc = (TextView)mRootView.findViewById(R.id.ptDateDlc);
		mPtDateDlv = (TextView)mRootView.findViewById(R.id.ptDateDlv);
		mImgViewer = (ImageView)mRootView.findViewById(R.id.imgViewer);

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try {
			// The parent fragment must implement DialogFragmentListener. Any other parent throws
			// here and falls to the generic catch below.
			mDialogFragmentListener = (DialogFragmentListener) getParentFragment();
			// The argument is read before initProductTracking, which fills the view only when
			// mProductTracking is non-null. The click listeners read the field at click time, not
			// at binding time.
			getArgumentsFromFragment();
			initFooterBar();
			initProductTracking();
		} 
		catch (PlatformException e) {
			// A PlatformException from the init steps only finishes the activity. Any other
			// exception also sends the user to the users screen.
			mLogger.error(getActivity(), getString(R.string.error_global), e);
			getActivity().finish();
		}
		catch (Exception e) {
			mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), e));
			startActivity(IntentHelper.getUsersIntent(getActivity(), false));
			getActivity().finish();
		}
	}

	/**
	 * Get the product tracking from the arguments of the fragment
	 */
	private void getArgumentsFromFragment() {
		// With no arguments, mProductTracking stays null and initProductTracking leaves every view
		// at its layout defaults.
		Bundle args = this.getArguments();
		if(args != null){
			mProductTracking = (ProductTracking)args.getSerializable("FragmentElement");
		}
	}

	/**
	 * Bind the events of the footer bar
	 */
	private void initFooterBar() throws PlatformException {
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing returns the item with its state untouched.
				mDialogFragmentListener.onReturnValue(mProductTracking);
				getDialog().dismiss();
			}
		});

		// Each state button changes the state on the received object itself and returns that same
		// object. The parent therefore gets the instance it passed in, now modified.
		mRemovedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mProductTracking.setState(EnumProductTrackingState.REMOVED_SALES);

				mDialogFragmentListener.onReturnValue(mProductTracking);
				getDialog().dismiss();
			}
		});

		mSoldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mProductTracking.setState(EnumProductTrackingState.SOLD);

				mDialogFragmentListener.onReturnValue(mProductTracking);
				getDialog().dismiss();
			}
		});

		mOnGoingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mProductTracking.setState(EnumProductTrackingState.ON_GOING);

				mDialogFragmentListener.onReturnValue(mProductTracking);
				getDialog().dismiss();
			}
		});
	}

	/**
	 * Bind the element of the product tracking modify with the view
	 */
	private void initProductTracking() throws PlatformException{
		if(mProductTracking != null){
			mPtName.setText(mProductTracking.getMeals().getLabel());
			mPtDescription.setText(mProductTracking.getMeals().getDescription());
			mPtCodeClient.setText(mProductTracking.getMeals().getCodeClient());
			
			// All four dates share one short date format taken from resources, in the device's
			// default locale.
			SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_very_short_format), Locale.getDefault());

			if(mProductTracking.getDateDlvCalculate() != null){
				mPtDateCalculate.setText(sdf.format(mProductTracking.getDateDlvCalculate()));

				// The count runs from today at midnight to the calculated date, so the time of day
				// does not change the colour.
				long numberOfDays = FormaterHelper.getDaysBetweenTwoDates(FormaterHelper.getJustDateWithoutTime(GregorianCalendar.getInstance().getTime()), mProductTracking.getDateDlvCalculate());

				// Red is tested before orange, so a count within both limits shows red. A null
				// limit skips that colour. Example with red limit 1 and orange limit 3: 1 day
				// gives red, 3 days gives orange, 5 days gives green.
				if (mProductTracking.getLimitRed() != null && numberOfDays <= mProductTracking.getLimitRed()){
					mPtDateCalculateLayout.setBackgroundColor(getResources().getColor(R.color.eezyRed));
					mPtDateCalculate.setTextColor(getResources().getColor(R.color.eezyRed));
				}
				else if (mProductTracking.getLimitOrange() != null && numberOfDays <= mProductTracking.getLimitOrange()){
					mPtDateCalculateLayout.setBackgroundColor(getResources().getColor(R.color.eezyOrange));
					mPtDateCalculate.setTextColor(getResources().getColor(R.color.eezyOrange));
				}
				else{
					mPtDateCalculateLayout.setBackgroundColor(getResources().getColor(R.color.eezyGreen));
					mPtDateCalculate.setTextColor(getResources().getColor(R.color.eezyGreen));
				}
			}
			if(mProductTracking.getDateOpen() != null){
				mPtDateOpen.setText(sdf.format(mProductTracking.getDateOpen()));
			}
			if(mProductTracking.getDateDlcSupplier() != null){
				mPtDateDlc.setText(sdf.format(mProductTracking.getDateDlcSupplier()));
			}
			if(mProductTracking.getDateDlvCategory() != null){
				mPtDateDlv.setText(sdf.format(mProductTracking.getDateDlvCategory()));
			}

			// When the item is not ON_GOING, only the on-going button stays visible, so the user
			// can put it back into progress. For an ON_GOING item, the layout's own visibility
			// applies.
			if (mProductTracking.getState() != EnumProductTrackingState.ON_GOING){
				mOnGoingButton.setVisibility(View.VISIBLE);
				mSoldButton.setVisibility(View.GONE);
				mRemovedButton.setVisibility(View.GONE);
			}

			// The opening record carried by the item is only a reference. The full record is
			// fetched from the DAO by its tablet id so that its controls can be read.
			if(mProductTracking.getRecordOpen() != null){
				mRecordOpen = RecordDAO.getInstance().findById(mProductTracking.getRecordOpen().getIdOnTablet());

				if(mRecordOpen != null){
					RecordViewBean record = new RecordViewBean();
					record.fill(mRecordOpen);

					// A missing photo control, a null response list or an empty response list each
					// show the placeholder and stop here.
					mControlPhoto = ControlHelper.getControlFormat(record, EnumFormat.PHOTO_AUDIO_TEXTE);

					if(mControlPhoto != null){
						if(mControlPhoto.getResponses() != null){
							if(!mControlPhoto.getResponses().isEmpty()){	
								for(ControlResponseViewBean crv : mControlPhoto.getResponses()){
									// Only the first response of type PHOTO is used and the loop
									// then breaks. It is kept even when it has no file, so the
									// image can still be clicked in that case.
									if(crv.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.PHOTO.getId()){
										if (crv.getFile() != null){
											// The image is decoded on the thread pool executor, so
											// it does not wait behind other AsyncTasks queued on
											// the default serial executor.
											ImagePathLoader asyncTask = new ImagePathLoader(getActivity(), mImgViewer);
											File aFile = FileHelper.getDataFile(crv.getFile().getPath());

											if(aFile != null){
												asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aFile);
											}
										}

										mControlResponsePhoto = crv;
										break;
									}
								}
							}
							else
							{							
								displayNoPhotos();
								return;
							}
						}
						else
						{
							displayNoPhotos();	
							return;
						}
					}
					else
					{
						displayNoPhotos();	
						return;
					}

					// When the list held no PHOTO response, the loop found nothing and the
					// placeholder is shown instead.
					if (mControlResponsePhoto != null){
						mImgViewer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The dialog is dismissed first. The viewer is then opened with
								// the ids of the record, the control and the chosen response.
								dismiss();
								IntentHelper.getPhotoViewerControlIntentWithAnimation(getActivity(), mRecordOpen.getIdOnTablet(), mControlPhoto.getIdOnTablet(), mControlResponsePhoto.getIdOnTablet(),false);

							}
						});
					}
					else
					{
						displayNoPhotos();
						return;
					}
				}
			}
		}
	}

	/**
	 * Set the photo to display no photos
	 */
	private void displayNoPhotos(){
		// The placeholder uses 150 px of padding on each side, which shrinks it inside the image
		// view.
		mImgViewer.setImageResource(R.drawable.no_photos);
		mImgViewer.setPadding(150, 150, 150, 150);
	}

	/**
	 * Interface to transmit the event of the dialog to the parent fragment
	 */	
    public interface DialogFragmentListener{  
		/**
		 * Called once for each button click, just before the dialog is dismissed, with the
		 * possibly updated item.
		 */
		void onReturnValue(ProductTracking pProductTracking);
    }
}
