/*
 * Offers the printers linked to the current record in a NumberPrintDialog, or leaves the workflow
 * node with a toast when none are linked. execute reads the section's printers first and falls
 * back to the site's only when the section yields none; the printer types found go, with the
 * record type and execution context, to a dialog built by showMultiPrinterDialog. The dialog's
 * listener reacts only to the negative button, by dismissing and leaving, and both leave helpers
 * act only while this node is still the context's current node.
 */
package com.seltaren.eezytrace.workflow.record.action;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezyprinter.enumPrinter.EnumPrinter;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.dialog.fragment.NumberPrintDialog;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.database.dao.printer.SectionPrinterDAO;
import com.seltaren.eezytrace.database.dao.printer.SitePrinterDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.printer.SectionPrinter;
import com.seltaren.eezytrace.models.printer.SitePrinter;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.workflow.AbstractRecordNode;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Node for printing an element, if the model exists
 */
public class WantToPrintActionNode extends AbstractRecordNode{

	/**
	 * Built anew in each execute call and handed to the dialog; its positive and neutral callbacks
	 * do nothing here.
	 */
	private EezyDialog.EezyDialogListener mListener;
	private static Logger mLogger = Logger.getLogger(WantToPrintActionNode.class);
	/**
	 * Captured in execute; showMultiPrinterDialog reads its FragmentManager, so it must not run
	 * before execute has set this field.
	 */
	private Activity mRecordActivity;
	private EnumPrinter mEnumPrinter = null;
	ArrayList<EnumPrinter> printerModel = new ArrayList<EnumPrinter>();
	private TypeRecord mTypeRecord;
	private RecordViewBean mRecord;
	/**
	 * Null until showMultiPrinterDialog runs, which is why dismissAndLeave checks it before
	 * dismissing.
	 */
	private NumberPrintDialog numberPrintDialog;
	/**
	 * Default constructor.
	 * @param typeRecord
	 */
	public WantToPrintActionNode(TypeRecord typeRecord) {
		mTypeRecord = typeRecord;
	}

	/**
	 * Init.
	 */
	@Override
	protected void init(ExecutionContext executionContext) {
		//Nothing to init.
	}

	
	@Override
	protected void execute(final ExecutionContext executionContext) throws PlatformException {
		// mRecord must be set before the printer lookups below, since both read the section and
		// site from it.
		mRecord = executionContext.getRecordViewBean();
		mRecordActivity = executionContext.getActivity();
		mListener = new EezyDialog.EezyDialogListener() {
			
			@Override
			public void onPositiveButtonClicked() {	
				//Do nothing
			}	
			@Override
			public void onNeutralButtonClicked() {
				//Do nothing
			}
			@Override
			public void onNegativeButtonClicked() {
				dismissAndLeave(executionContext, "Error during onNegativeButton Print : leaveNode.");
			}
		};
		Collection<SectionPrinter> sectionPrintersSection = getListPrinterOfSection();
	
		// Section printers take priority: the site is queried only when the section lookup
		// returned null or an empty collection.
		if (sectionPrintersSection == null || sectionPrintersSection.isEmpty()){
			Collection<SitePrinter> sitePrintersColection = getListPrinterOfSite();
			if (sitePrintersColection == null || sitePrintersColection.isEmpty()){
				// Null here means the record had no section or the section query failed, and gives
				// the site message; an empty collection gives the section message. For example, a
				// record with no section on a site without printers shows no_printer_linked_site.
				if (sectionPrintersSection == null ){
					leavePrinterService(executionContext, executionContext.getActivity().getString(R.string.no_printer_linked_site));
				} else {
					leavePrinterService(executionContext, executionContext.getActivity().getString(R.string.no_printer_linked_section));
				}
			} else {
				ArrayList<SitePrinter> sitePrinterModel = new ArrayList<SitePrinter>(sitePrintersColection);
				// With exactly one printer its type is also kept in mEnumPrinter; if that single
				// entry is null, no dialog opens and leave is not called.
				if (sitePrinterModel.size()==1){
					if (sitePrinterModel.get(0) != null){
						mEnumPrinter = sitePrinterModel.get(0).getPrinterType();
						printerModel.add(mEnumPrinter);
						showMultiPrinterDialog(printerModel, executionContext);
					}
				} else {
					for (SitePrinter sitePrinter : sitePrinterModel){
						printerModel.add(sitePrinter.getPrinterType());
					}
					showMultiPrinterDialog(printerModel, executionContext);
				}
			}
		} else {
			ArrayList<SectionPrinter> sectionPrinterModel = new ArrayList<SectionPrinter>(sectionPrintersSection);
			if (sectionPrinterModel.size()==1){
				if (sectionPrinterModel.get(0) != null){
					mEnumPrinter = sectionPrinterModel.get(0).getPrinterType();
					printerModel.add(mEnumPrinter);
					showMultiPrinterDialog(printerModel, executionContext);
				}
			} else {
				for (SectionPrinter sectionPrinter : sectionPrinterModel){
					printerModel.add(sectionPrinter.getPrinterType());
				}
				showMultiPrinterDialog(printerModel, executionContext);
			}
		}
	}
	
	/**
	 * Database errors are logged rather than thrown, so a failed query returns null just like a
	 * record with no section.
	 */
	private Collection<SectionPrinter> getListPrinterOfSection() {
		Section section = mRecord.getSection();
		List<SectionPrinter> sectionPrinters = null;
		if (section!=null){
			try {
				section = SectionDAO.getInstance().findById(section.getId());	
			} catch (DatabaseException e) {
				mLogger.error(mRecordActivity, "Error during find  section printer", e);
			}
			try {
				sectionPrinters = SectionPrinterDAO.getInstance().findDistinctSectionPrinter(section.getId());
			} catch (DatabaseException e) {
				mLogger.error(mRecordActivity, "Error during find distinct section printer ", e);
			}
		}
		return sectionPrinters;
	}
	
	/**
	 * Mirrors getListPrinterOfSection for the record's site: errors are logged, and a missing site
	 * or failed query yields null.
	 */
	private Collection<SitePrinter> getListPrinterOfSite() {
		Site site = mRecord.getSite();
		List<SitePrinter> sitePrinters = null;
			if (site!=null){
			try {
				site = SiteDAO.getInstance().findById(site.getId());	
			} catch (DatabaseException e) {
				mLogger.error(mRecordActivity, "Error during find site printer", e);
			}
			try {
				sitePrinters = SitePrinterDAO.getInstance().findDistinctSitePrinter(site.getId());
			} catch (DatabaseException e) {
				mLogger.error(mRecordActivity, "Error during find distinct site printer", e);
			}
		}
		return sitePrinters;
	}

	/**
	 * If there is an error, leave the printer service proccess and dispalay a toast with the error.
	 * @param executionContext
	 */
	private void leavePrinterService(ExecutionContext executionContext, String errorNoContent){
		//Check if there is not any concurrency. If it's the case, cannot leave.
		if(executionContext.currentNode() == this){
			// leave runs before the toast and log, so if leave throws only that exception is
			// logged and no toast is shown.
			try{
				leave(executionContext);
				Toast.makeText(executionContext.getActivity(),  errorNoContent, Toast.LENGTH_LONG).show();
				// The exception is built only to log the message with the PRINT_ERROR code; it is
				// never thrown.
				PlatformException e1 = new PlatformException(CodeException.PRINT_ERROR, errorNoContent);
				mLogger.error(errorNoContent, e1);
			} catch(PlatformException e) {
				mLogger.error(errorNoContent, e);
			}
		}
	}

	private void dismissAndLeave(ExecutionContext executionContext, String error){
		try{
			//Check if there is not any concurrency. If it's the case, cannot leave.
			if(executionContext.currentNode() == this){
				if (numberPrintDialog != null){
					numberPrintDialog.dismiss();
				}
				leave(executionContext);
			}
		} catch(PlatformException e) {
			mLogger.error(executionContext.getActivity(), error, e);
		}
	}
	
	public void showMultiPrinterDialog(ArrayList<EnumPrinter> printerModel,final  ExecutionContext executionContext) {
		FragmentManager fragmentManager = mRecordActivity.getFragmentManager();
		//Display dialogFragment
		numberPrintDialog = new NumberPrintDialog();
		numberPrintDialog.setListener(mListener);
		numberPrintDialog.setPrinterModel(printerModel);
		numberPrintDialog.setTypeRecord(mTypeRecord);
		numberPrintDialog.setRecord(executionContext.getRecordViewBean());
		numberPrintDialog.setExecutionContext(executionContext);
		numberPrintDialog.show(fragmentManager, "numberFragmentManager");
		// Forces the show transaction to commit now instead of later on the main thread, so the
		// dialog is attached when this method returns.
		fragmentManager.executePendingTransactions();
	}	
		
}
