/*
 * Shows, read-only, the product-tracking entry tied to a record that is finished or being
 * finalized: the control's stored answer is pushed to the host activity's result area, and the
 * tracked item's code, lot and three dates are written into the labels. initOnCreateView binds the
 * labels and builds the date formatter, and initOnActivityCreated reads both, so it relies on the
 * former having run first. While the record is still open, nothing is filled in.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.productTracking.ProductTrackingDAO;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ProductTrackingCloseFragment extends EezyTraceFragment
{
	private TextView mPtPlu;
	private TextView mPtLot;
	private TextView mPtDateOpen;
	private TextView mPtDateSupplier;
	private TextView mPtDateCategory;
	/**
	 * The pattern comes from the date_short_format string resource and uses the device locale, so
	 * all three dates share one format.
	 */
	private SimpleDateFormat mDateFormat;

	@Override
	protected boolean hideResultLayout()
	{
		return false;
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_ctrl_product_tracking_close;
	}

	@Override
	protected void initOnCreateView() throws PlatformException
	{
		this.mDateFormat = new SimpleDateFormat(this.getActivity().getString(R.string.date_short_format), Locale.getDefault());
		this.mPtPlu = (TextView) this.mRootView.findViewById(R.id.ptPlu);
		this.mPtLot = (TextView) this.mRootView.findViewById(R.id.ptLot);
		this.mPtDateOpen = (TextView) this.mRootView.findViewById(R.id.ptDateOpen);
		this.mPtDateSupplier = (TextView) this.mRootView.findViewById(R.id.ptDateSupplier);
		this.mPtDateCategory = (TextView) this.mRootView.findViewById(R.id.ptDateCategory);
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException
	{
		// The record bean is re-read through the session helper here rather than used as handed
		// in, and every step below depends on this value.
		this.mRecordViewBean = RecordHelper.getRecordWithSession(true);

		if (this.mRecordViewBean != null && (this.mRecordViewBean.isFinished() || this.mRecordViewBean.isBeingFinalized()))
    	{
			// The result text is set only when the control already holds at least one response; a
			// null or empty list leaves the result area as it is.
			if (this.mControlViewBean.getResponses() != null && !this.mControlViewBean.getResponses().isEmpty())
			{
				final String _stateTrackingProduct = ControlHelper.getResponseToString(this.getActivity(), this.mControlViewBean);

				// The activity can be detached or finishing by the time this runs, hence the
				// checks; the cast assumes the host is a ProcessusActivity.
				if (_stateTrackingProduct != null && this.getActivity() != null && !this.getActivity().isFinishing())
					((ProcessusActivity) this.getActivity()).setResultTextWithState(_stateTrackingProduct, true);
			}

			// The tracking entry is looked up by the record's tablet-side id; a null result leaves
			// every label at its layout default.
			final ProductTracking productTracking = ProductTrackingDAO.getInstance().findProductTrackingByRecordClose(this.mRecordViewBean.getIdOnTablet());

			if (productTracking != null)
			{
				// Each field is written only when its value is non-null, so a missing value leaves
				// its label untouched instead of showing "null" or reaching format with null.
				if (productTracking.getMeals() != null && productTracking.getMeals().getCodeClient() != null)
					this.mPtPlu.setText(productTracking.getMeals().getCodeClient());
				if (productTracking.getLot() != null)
					this.mPtLot.setText(productTracking.getLot());
				if (productTracking.getDateOpen() != null)
					this.mPtDateOpen.setText(this.mDateFormat.format(productTracking.getDateOpen()));
				if (productTracking.getDateDlcSupplier() != null)
					this.mPtDateSupplier.setText(this.mDateFormat.format(productTracking.getDateDlcSupplier()));
				if (productTracking.getDateDlvCategory() != null)
					this.mPtDateCategory.setText(this.mDateFormat.format(productTracking.getDateDlvCategory()));
			}
    	}
	}

	@Override
	protected String getTitleFragment() throws PlatformException
	{
		return this.mControlViewBean.getTypeControl().getName();
	}

	@Override
	protected String getSubtitleFragment() throws PlatformException
	{
		// A subtitle that is null or only whitespace yields null; for example "  " gives null,
		// while " Cold " is returned untrimmed.
		return (this.mControlViewBean == null || this.mControlViewBean.getTypeControl() == null || this.mControlViewBean.getTypeControl().getSubtitle() == null || this.mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty()) ? null : this.mControlViewBean.getTypeControl().getSubtitle();
	}

	@Override
	protected boolean showFooterBar()
	{
		return true;
	}
}
