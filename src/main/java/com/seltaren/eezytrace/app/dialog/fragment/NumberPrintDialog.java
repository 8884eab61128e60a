package com.seltaren.eezytrace.app.dialog.fragment;

import android.app.FragmentTransaction;
import android.view.View;

import com.seltaren.eezyandroidlib.enumeration.EnumDialogFooterBar;
import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezyprinter.enumPrinter.EnumPrinter;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import java.util.ArrayList;

/**
 * Dialog that hosts NumberPrintFragment under a footer with cancel and print buttons.
 */
public class NumberPrintDialog extends EezyDialog {

	TypeRecord typeRecord;
	ArrayList<EnumPrinter> printerModel = new ArrayList<EnumPrinter>();
	// activity listener
	EezyDialog.EezyDialogListener mListener;
	// the record
	private RecordViewBean mRecord;
	// data
	ExecutionContext executionContext;	

	@Override
	protected int getLayoutId() {
		return R.layout.eezy_dialog_printer_list;
	}

	@Override
	protected String getTextTitleBar() {
		return getString(R.string.print_model).toUpperCase();
	}

	@Override
	protected int getBackgroundColorTitleBar() {
		return R.color.eezyBlue;
	}

	@Override
	protected EezyDialog.EezyDialogListener getDialogListener() {
		// Stays null unless setListener was called before the dialog is shown.
		return mListener;
	}

	@Override
	protected EnumDialogFooterBar[] getButtonsFooterBar() {
		return new EnumDialogFooterBar[] { EnumDialogFooterBar.NEGATIVE_BUTTON, EnumDialogFooterBar.POSITIVE_BUTTON };
	}

	/**
	 * Initialize the list of button
	 */
	@Override
	protected void initButtonsFooterBar() {
		// setRecord must be called before the footer is built, because a null record throws here.
		// The cancel label depends on whether the record is finished.
		if (getRecord().isFinished()) {
			// display button cancel
			mNegativeButton.setText(getString(R.string.printer_btn_cancel).toUpperCase());
		} else {
			// initialize button to cancel without print tlg record
			mNegativeButton.setText(getString(R.string.printer_btn_cancel_without_print).toUpperCase());
		}
		// display button print
		mPositiveButton.setText(getString(R.string.printer_btn_print).toUpperCase());

		// hide button print
		mPositiveButton.setVisibility(View.GONE);
	}

	/**
	 * Places the print fragment in the dialog
	 */
	@Override
	protected void initFragment() {

		// create a new Fragment to be placed in the dialog layout
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		NumberPrintFragment numberPrintFragment = new NumberPrintFragment();
		// The execution context must be set on this dialog before initFragment runs, because it is
		// handed over only here.
		numberPrintFragment.setExecutionContext(executionContext);
		// The child fragment reaches this dialog through getParentFragment().
		// replace the Fragment with a tag
		transaction.replace(R.id.eezyDialogFragmentContainer, numberPrintFragment, "FragmentListMultiPrinterDevice");
		// A back-stack entry is recorded so that back can pop the child fragment.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * @param listener
	 *            the listener to set
	 */

	public void setListener(EezyDialogListener listener) {
		mListener = listener;
	}

	/**
	 * @return the listener
	 */
	public EezyDialogListener getListener() {
		return mListener;
	}

	/**
	 * @param executionContext
	 *            the executionContext to set
	 */
	public void setExecutionContext(ExecutionContext executionContext) {
		this.executionContext = executionContext;
	}

	/**
	 * @return the executionContext
	 */
	public ExecutionContext getExecutionContext() {
		return executionContext;
	}

	/**
	 * @param typeRecord
	 *            the typeRecord to set
	 */
	public void setTypeRecord(TypeRecord typeRecord) {
		this.typeRecord = typeRecord;
	}

	/**
	 * @return the typeRecord
	 */
	public TypeRecord getTypeRecord() {
		return typeRecord;
	}

	/**
	 * @param printerModel the printerModel to set
	 */
	public void setPrinterModel(ArrayList<EnumPrinter> printerModel) {
		this.printerModel = printerModel;
	}

	/**
	 * @return the printerModel
	 */
	public ArrayList<EnumPrinter> getPrinterModel() {
		return printerModel;
	}
	
	/**
	 * @return the mRecord
	 */
	public RecordViewBean getRecord() {
	    return mRecord;
	}

	/**
	 * @param mRecord the mRecord to set
	 */
	public void setRecord(RecordViewBean mRecord) {
	    this.mRecord = mRecord;
	}
}
