/*
 * Sets up the back and next buttons of a recording screen's FooterBar: their labels, text styles,
 * visibility and which fragment click listener each one fires, based on the record's state and
 * where the current control sits in the flow. initFooterBar builds a new bar and wires both
 * buttons. refreshFooter and refreshFooterPreRecordPhase re-wire an existing bar once no next
 * control remains. The last-control layout lives in initFooterForLastControl, which initFooterBar
 * and refreshFooter both use. Listeners, strings and the activity used for text styles all come
 * from the IEezyTraceFragment passed in.
 */
package com.seltaren.eezytrace.app.helper;

import android.app.Fragment;
import android.view.View;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.utils.IEezyTraceFragment;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.workflow.EnumWorkflowVersion;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;
import com.seltaren.eezytrace.workflow.record.phase.preRecord.FilterNode;

/**
 * Holds only static methods and keeps no state between calls; every effect lands on the FooterBar
 * that is passed in or created.
 */
public final class EezyTraceFooterHelper {

    public static void refreshFooter(ControlViewBean nextCtrl, RecordViewBean record, FooterBar footerBar, IEezyTraceFragment fragment){
        // Acts only at the end of a normal record: no next control, a non-null record outside the
        // pre-record phase, and a record type that shows no summary. A null footerBar is skipped
        // silently.
        if( (nextCtrl == null) && (record != null) && !record.isInPreRecordPhase() && !record.getTypeRecord().isShowSummary())
        {
            if(footerBar != null) {
                initFooterForLastControl(record, footerBar, fragment);
            }
        }
    }

    public static void refreshFooterPreRecordPhase(ExecutionContext executionContext, boolean isControlNode){
        ControlViewBean nextCtrl = executionContext.getCurrentNextCtrl();
        RecordViewBean record = executionContext.getRecordViewBean();
        FooterBar footerBar  = executionContext.getCurrentFooterBar();
        IEezyTraceFragment fragment = executionContext.getCurrentFragment();
        // Only the next button's listener is replaced; labels and visibility stay as they were.
        // The current node must not be a FilterNode, so filter steps keep their own next
        // behaviour.
        if((nextCtrl == null) && (footerBar != null) && isControlNode && (record != null) && record.isInPreRecordPhase() &&
           !(executionContext.currentNode() instanceof FilterNode) ) {
            footerBar.getGoNextButton().setOnClickListener(fragment.getNextLastCtrlClickListener());
        }
    }

    /**
     * Returns false only when the record is still open, has no major or minor failure and still
     * has unfinished obligatory controls. Both callers ignore this value.
     */
    private static boolean initFooterForLastControl(RecordViewBean record, FooterBar footerBar, IEezyTraceFragment fragment){
        boolean canClose = true;
        // Defaults for the last control: both back buttons use the last-control back listener and
        // next reads "terminate". The branches below override parts of this.
        footerBar.getGoBackButton().setOnClickListener(fragment.getBackLastCtrlClickListener());
        footerBar.getGoBackActionButton().setOnClickListener(fragment.getBackLastCtrlClickListener());
        footerBar.getGoNextButton().setOnClickListener(fragment.getNextLastCtrlClickListener());
        footerBar.getGoNextButtonTitle().setText(fragment.getString(R.string.footer_button_terminate ));
        footerBar.getGoNextButtonTitle().setTextAppearance(fragment.getActivity(), R.style.EezyTraceTheme_Footer_ActionButtonTwoLinesText);
        // Applies to an open record that is not being finalized. Branch order matters: with no
        // failures and unfinished obligatory controls, the first branch wins even for an anomaly
        // sheet type. For example, an anomaly sheet with a major failure gets "refused goods",
        // while one without a major failure gets "accept" plus "accept with reserve".
        if (!record.isFinished() && !record.isBeingFinalized()) {
            if (!record.hasFailureMajorControls() && !record.hasFailureMinorControls() && record.hasUnfinishedObligatoryControls()) {
                // Next now reports unfinished obligatory controls instead of terminating, but the
                // "terminate" label remains.
                footerBar.getGoNextButton().setOnClickListener(fragment.getUnfinishedObligatoryControlsClickListener());
                canClose=false;
            } else if (record.hasFailureMajorControls() && record.getTypeRecord().isAnomalySheet()) {
                footerBar.getGoNextButtonIcon().setVisibility(View.GONE);
                footerBar.getGoNextButtonTitle().setText(fragment.getString(R.string.footer_button_refused_goods));
                footerBar.getGoNextButtonTitle().setTextAppearance(fragment.getActivity(), R.style.EezyTraceTheme_Footer_ActionButtonTwoLinesText);
                // For refused goods, the plain back button replaces the back action button, and
                // both next and back show single labels with the icon hidden only on next.
                footerBar.getGoBackActionButton().setVisibility(View.GONE);
                footerBar.getGoBackButton().setVisibility(View.VISIBLE);
                footerBar.getGoBackButtonTitle().setText(fragment.getString(R.string.footer_button_back));
                footerBar.getGoBackButtonTitle().setTextAppearance(fragment.getActivity(), R.style.EezyTraceTheme_Footer_ActionButtonText);
                footerBar.getGoBackButtonIcon().setVisibility(View.VISIBLE);
            } else if (record.getTypeRecord().isAnomalySheet()) {
                // Accept with reserve uses the back action button slot, so the plain back button
                // is hidden.
                footerBar.getGoBackButton().setVisibility(View.GONE);
                footerBar.getGoBackActionButton().setVisibility(View.VISIBLE);
                footerBar.getGoBackActionTitle().setText(fragment.getString(R.string.footer_button_accept_with_reserve));
                footerBar.getGoBackActionTitle().setTextAppearance(fragment.getActivity(), R.style.EezyTraceTheme_Footer_ActionButtonTwoLinesText);
                footerBar.getGoNextButtonIcon().setVisibility(View.GONE);
                footerBar.getGoNextButtonTitle().setText(fragment.getString(R.string.footer_button_accept));
                footerBar.getGoNextButtonTitle().setTextAppearance(fragment.getActivity(), R.style.EezyTraceTheme_Footer_ActionButtonTwoLinesText);
                footerBar.getGoNextButton().setVisibility(View.VISIBLE);
            }
        } else if (record.hasAnomalySheet()){
            footerBar.getGoNextButtonTitle().setText(fragment.getString(R.string.footer_button_incident_sheet));
            footerBar.getGoNextButtonTitle().setTextAppearance(fragment.getActivity(), R.style.EezyTraceTheme_Footer_ActionButtonTwoLinesText);
            footerBar.getGoNextButton().setVisibility(View.VISIBLE);
        } else if(record.getTypeRecord().isShowActionCorrectiveInTab() && (record.isFinishedOnFailureMajor() || record.isFinishedOnFailureMinor()) && record.getNcInterne() != null) {
            footerBar.getGoNextButtonTitle().setText(fragment.getString(R.string.footer_button_actions_correctives));
            footerBar.getGoNextButtonTitle().setTextAppearance(fragment.getActivity(), R.style.EezyTraceTheme_Footer_ActionButtonTwoLinesText);
            footerBar.getGoNextButton().setVisibility(View.VISIBLE);
        }else if (record.getTypeRecord().isPrintable()){
            footerBar.getGoNextButtonTitle().setText(fragment.getString(R.string.footer_button_print));
            footerBar.getGoNextButtonTitle().setTextAppearance(fragment.getActivity(), R.style.EezyTraceTheme_Footer_ActionButtonText);
            footerBar.getGoNextButton().setVisibility(View.VISIBLE);
        }
        return canClose;
    }

    /**
     * Creates a FooterBar on rootView. Back goes either home or to the previous control, and next
     * has three cases: finished, last control, or ordinary. When record is non-null and the first
     * last-control condition fails, the fragment is cast to android.app.Fragment to read its tag,
     * so it must be one.
     */
    public static FooterBar initFooterBar(IEezyTraceFragment fragment,
                                          View rootView,
                                          RecordViewBean record,
                                          ControlViewBean currentCtrl,
                                          ControlViewBean prevControl,
                                          ControlViewBean nextControl) throws PlatformException {
        FooterBar footerBar = new FooterBar(fragment.getActivity(), rootView);

        // Back goes home when the record is finished, or when there is no previous control and the
        // current control is not on the filter fragment and one of two checks holds. For a version
        // 1 record, both supplier and joined element must be null. For any other version,
        // PreControlHelper must report that not every control has its element. Otherwise back
        // returns to the previous control.
        if (record != null && ( record.isFinished()
                || (EnumWorkflowVersion.isVersion_1(record.getRecordCreationVersion()) && prevControl == null && record.getSupplier() == null && record
                .getJoinedElement() == null && currentCtrl != null && !currentCtrl.isOnFilterFragment())
                || (!EnumWorkflowVersion.isVersion_1(record.getRecordCreationVersion()) && prevControl == null && !PreControlHelper.checkIfAllControlsHasElement(record)
                && currentCtrl != null && !currentCtrl.isOnFilterFragment()))) {
            footerBar.getGoBackButton().setOnClickListener(fragment.getHomeClickListener());
            // The home case hides the back action button, while the previous-control case below
            // leaves its visibility untouched.
            footerBar.getGoBackActionButton().setVisibility(View.GONE);
            footerBar.getGoBackButton().setVisibility(View.VISIBLE);
            footerBar.getGoBackButtonTitle().setText(fragment.getString(R.string.footer_button_back));
        } else {
            footerBar.getGoBackButton().setOnClickListener(fragment.getBackCtrlClickListener());
            footerBar.getGoBackButton().setVisibility(View.VISIBLE);
            footerBar.getGoBackButtonTitle().setText(fragment.getString(R.string.footer_button_back));
        }

        // *********** NEXT BUTTON ***********
        if (record != null && record.isFinished()) {
            // Uses the same priority as the finished path in initFooterForLastControl, but sets
            // the last-control next listener explicitly in each case. With no match, INVISIBLE
            // hides the button but keeps its space in the layout.
            if (record.hasAnomalySheet()) {
                footerBar.getGoNextButtonTitle().setText(fragment.getString(R.string.footer_button_incident_sheet));
                footerBar.getGoNextButtonTitle().setTextAppearance(fragment.getActivity(), R.style.EezyTraceTheme_Footer_ActionButtonTwoLinesText);
                footerBar.getGoNextButton().setVisibility(View.VISIBLE);
                footerBar.getGoNextButton().setOnClickListener(fragment.getNextLastCtrlClickListener());
            } else if(record.getTypeRecord().isShowActionCorrectiveInTab() && (record.isFinishedOnFailureMajor() || record.isFinishedOnFailureMinor()) && record.getNcInterne() != null) {
                footerBar.getGoNextButtonTitle().setText(fragment.getString(R.string.footer_button_actions_correctives));
                footerBar.getGoNextButtonTitle().setTextAppearance(fragment.getActivity(), R.style.EezyTraceTheme_Footer_ActionButtonTwoLinesText);
                footerBar.getGoNextButton().setVisibility(View.VISIBLE);
                footerBar.getGoNextButton().setOnClickListener(fragment.getNextLastCtrlClickListener());
            }else if (record.getTypeRecord().isPrintable()){
                footerBar.getGoNextButtonTitle().setText(fragment.getString(R.string.footer_button_print));
                footerBar.getGoNextButton().setVisibility(View.VISIBLE);
                footerBar.getGoNextButtonTitle().setTextAppearance(fragment.getActivity(), R.style.EezyTraceTheme_Footer_ActionButtonText);
                footerBar.getGoNextButton().setOnClickListener(fragment.getNextLastCtrlClickListener());
            }else{
                // Case no sheet at the moment
                footerBar.getGoNextButton().setVisibility(View.INVISIBLE);
            }
        } else if ((((currentCtrl != null) && EnumPhaseTypeControl.CONTROL.equals(currentCtrl.getPhase()))
                   && (nextControl == null) && (record != null) && !record.isInPreRecordPhase() && !record.getTypeRecord().isShowSummary())
                   || ((record != null) && (fragment != null)&&(((Fragment)fragment).getTag() != null) && ((Fragment)fragment).getTag().equalsIgnoreCase("record"))){
            // Reached for the last control of the control phase, or whenever there is a record and
            // the fragment's tag is "record" (case ignored).
            initFooterForLastControl(record, footerBar, fragment);
        } else {
            // Ordinary step: next advances to the following control, labelled "next".
            footerBar.getGoNextButton().setOnClickListener(fragment.getNextCtrlClickListener());
            footerBar.getGoNextButtonTitle().setText(fragment.getString(R.string.footer_button_next));
            footerBar.getGoNextButtonTitle().setTextAppearance(fragment.getActivity(), R.style.EezyTraceTheme_Footer_ActionButtonText);
        }
        return footerBar;
    }
}
