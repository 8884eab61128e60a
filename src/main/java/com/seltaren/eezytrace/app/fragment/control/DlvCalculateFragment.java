/*
 * Shows a product's DLC supplier date and DLV element date, then derives a result date and a
 * compliance flag for this control. initOnActivityCreated binds the joined element's code, label
 * and icons, and reads both dates from the record's other controls through ControlHelper. It then
 * does one of two things: it recomputes the result against today, or, for a finished or finalizing
 * record that already has responses, it reads back the stored date and control state. The result
 * is kept in fields, shown on the hosting ProcessusActivity by setResult, and, when recomputed,
 * passed to mListener by updateControl.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.ImageLoaderHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DlvCalculateFragment extends EezyTraceFragment {

	private ImageView mDigitIcon;
	private TextView mCodeClient;
	private TextView mProductName;
	private ImageView mDlcSupplierIcon;
	private TextView mDateDlcSupplierText;
	private ImageView mDlvIcon;
	private TextView mDateDlvElementText;
	
    private SimpleDateFormat mDateFormat;
	
	private TypeControl mTypeControl;
	
    /**
     * Read from the record's CALENDAR_DLC_SUPPLIER and DLV controls; either stays null when its
     * control or its DATE response is absent.
     */
    private Date mDateDlcSupplier;
    private Date mDateDlvElement;
    /**
     * The earlier of the two dates, or the stored DATE response when the record is closed; null
     * means there is no result to show.
     */
    private Date mDateResult;
    /**
     * Tri-state: null when unknown, otherwise true or false, which chooses the flag pattern
     * setResult sets.
     */
    private Boolean mCompliance;
    
	@Override
	protected boolean hideResultLayout() {
		return false;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_ctrl_dlv_calculate;
	}
	
	@Override
	protected void initOnCreateView() throws PlatformException {
		mDigitIcon = (ImageView) mRootView.findViewById(R.id.digitIcon);
		mCodeClient = (TextView) mRootView.findViewById(R.id.codeClient);
		mProductName = (TextView) mRootView.findViewById(R.id.productName);
		mDlcSupplierIcon = (ImageView) mRootView.findViewById(R.id.dlcSupplierIcon);
		mDateDlcSupplierText = (TextView) mRootView.findViewById(R.id.dateDlcSupplier);
		mDlvIcon = (ImageView) mRootView.findViewById(R.id.dlvIcon);
		mDateDlvElementText = (TextView) mRootView.findViewById(R.id.dateDlvElement);
	}
	
	@Override
	protected void initOnActivityCreated() throws PlatformException {
		// Reloads the TypeControl from the DAO by id instead of using the bean's object;
		// mTypeControl then feeds the element drawable and the title and subtitle.
		mTypeControl = TypeControlDAO.getInstance().findById(mControlViewBean.getTypeControl().getId());
		mDateFormat = new SimpleDateFormat(getString(R.string.date_short_format), Locale.getDefault());
		
		// Without a record bean nothing is bound or computed, and the result area is not updated.
		if (mRecordViewBean != null) {
			// On récupère le produit
			AbstractAuditedDataComponentEntity mElement = mRecordViewBean.getJoinedElement();
			// Only product entities carry a client code; for other component types the code text
			// keeps its layout value.
			if(mElement instanceof AbstractAuditedDataProductEntity){
				if(((AbstractAuditedDataProductEntity) mElement).getCodeClient() != null) {
					// On récupère le code client
					mCodeClient.setText(((AbstractAuditedDataProductEntity) mElement).getCodeClient());
				}
			}
			if (mElement.getLabel() != null) {
				// On récupère le nom du produit
				mProductName.setText(mElement.getLabel());
			}
			
			
			// Définition de l'image de l'élément
			int eltDrawableID = TypeControlHelper.getElementDrawableResourceID(mTypeControl);
			mDigitIcon.setImageResource(eltDrawableID);
			
			// On récupère l'icône et la DLC Fournisseur de l'élément
	        ControlViewBean controlCalendarDlcSupplier = ControlHelper.getControlFormat(mRecordViewBean, EnumFormat.CALENDAR_DLC_SUPPLIER);
	        // The icon is loaded only when the type control has a non-empty icon name and the file
	        // from FileHelper.getIcon exists on the device; otherwise the image view keeps its
	        // layout content.
	        if (controlCalendarDlcSupplier != null) {
	        	mDateDlcSupplier = (Date) ControlHelper.getResponse(controlCalendarDlcSupplier,TypeResponse.EnumTypeResponse.DATE);
                if(mDateDlcSupplier != null){
                	mDateDlcSupplierText.setText(mDateFormat.format(mDateDlcSupplier));
                }
	        	if (controlCalendarDlcSupplier.getTypeControl().getIcon() != null) {
	        		String icon = controlCalendarDlcSupplier.getTypeControl().getIcon().getName();
	        		if(icon != null && !icon.isEmpty()){
	        			File f = FileHelper.getIcon(icon);
	                    if (f.exists()) {
	                    	ImageLoaderHelper.getInstance().loadImage(getActivity(), mDlcSupplierIcon, f.getAbsolutePath(), controlCalendarDlcSupplier.getTypeControl().getIcon().getHash());
	                    }
	        		}
	                
	            }
	        }
			
	        // On récupère l'icône et la DLV prévue de l'élément
	        ControlViewBean controlDlvRetail = ControlHelper.getControlFormat(mRecordViewBean, EnumFormat.DLV_RETAIL);
	        // DLV_RETAIL takes precedence: the secondary calendar control is read only when no
	        // DLV_RETAIL control exists, not when its date is merely null.
	        if (controlDlvRetail != null) {
                mDateDlvElement = (Date) ControlHelper.getResponse(controlDlvRetail,TypeResponse.EnumTypeResponse.DATE);
                String icon = null;
                if (controlDlvRetail.getTypeControl().getIcon() != null) {
                    icon = controlDlvRetail.getTypeControl().getIcon().getName();
                }
                if(icon != null && !icon.isEmpty()){
                        		File f = FileHelper.getIcon(icon);
                            if (f.exists()) {
                                ImageLoaderHelper.getInstance().loadImage(getActivity(), mDlvIcon, f.getAbsolutePath(), controlDlvRetail.getTypeControl().getIcon().getHash());
                            }
                }
            } else {
                ControlViewBean controlCalendarDlvRetailSecondaire = ControlHelper.getControlFormat(mRecordViewBean, EnumFormat.CALENDAR_DLV_RETAIL_SECONDAIRE);
                if (controlCalendarDlvRetailSecondaire != null) {
                    mDateDlvElement = (Date) ControlHelper.getResponse(controlCalendarDlvRetailSecondaire,TypeResponse.EnumTypeResponse.DATE);
                    if (controlCalendarDlvRetailSecondaire.getTypeControl().getIcon() != null) {
                        String icon = controlCalendarDlvRetailSecondaire.getTypeControl().getIcon().getName();
                        if(icon != null && !icon.isEmpty()){
                            File f = FileHelper.getIcon(icon);
                            if (f.exists()) {
                                ImageLoaderHelper.getInstance().loadImage(getActivity(), mDlvIcon, f.getAbsolutePath(), controlCalendarDlvRetailSecondaire.getTypeControl().getIcon().getHash());
                            }
                        }
                    }
                }
            }
            
            // Placed after both branches so whichever source supplied mDateDlvElement is the one
            // displayed.
            if(mDateDlvElement != null){
            	mDateDlvElementText.setText(mDateFormat.format(mDateDlvElement));
            }
			
			// On vérifie si l'enregistrement a déjà une réponse pour cet élément
			if((mControlViewBean.getResponses() == null) || mControlViewBean.getResponses().isEmpty() || (!mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized())) {
				// Pas de réponse, ou l'enregistrement n'est ni terminé ni en cours de finalisation
				
				// On récupère la date actuelle (On supprime l'heure pour avoir une comparaison exacte)
				Date dateCurrent = GregorianCalendar.getInstance().getTime();
				dateCurrent = FormaterHelper.getJustDateWithoutTime(dateCurrent);
				
				// On recherche la date la plus proche entre la DLC/Fournisseur et la DLV Elément
				mDateResult = searchFirstDate(dateCurrent);
				
				// On détermine la conformité de la date trouvée
				mCompliance = compliance(dateCurrent);
				
				// On met à jour le contrôle
				updateControl();
			} else {
				// L'enregistrement est terminé ou en cours de finalisation, on utilise la date calculée stockée dans le contrôle
				mDateResult = (Date) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.DATE);
				// On détermine la conformité du contrôle
				mCompliance = null;
				// Maps the stored control state back to the flag: SUCCESS gives true, FAILURE
				// gives false, and any other state leaves it null so no compliance flag is set.
				if(EnumControlState.SUCCESS.getId() == mControlViewBean.getState().getId()){
					mCompliance = true;
				}else if(EnumControlState.FAILURE.getId() == mControlViewBean.getState().getId()){
					mCompliance = false;
				}
			}
			
			// On affiche le résultat
			setResult();
		}
	}
	
	@Override
	protected String getTitleFragment() throws PlatformException {
		return mTypeControl.getName();
	}

	@Override
	protected String getSubtitleFragment() throws PlatformException {
		return(mTypeControl != null && 
				mTypeControl.getSubtitle() != null && 
				!mTypeControl.getSubtitle().trim().isEmpty()
				? mTypeControl.getSubtitle() : null);
	}

	@Override
	protected boolean showFooterBar() {
		return true;
	}
	
	/**
	 * Writes the date only when one exists, then applies one of three flag patterns: all false for
	 * unknown, the first flag for compliant, and the third flag for non-compliant. Each call is
	 * skipped when there is no activity or it is finishing, and the host is cast to
	 * ProcessusActivity.
	 */
	private void setResult() throws PlatformException {
		// On définit la date du résultat si elle existe
		if(mDateResult != null){
			if(getActivity() != null && !getActivity().isFinishing()) {
	        	((ProcessusActivity) getActivity()).setResultTextWithState(mDateFormat.format(mDateResult), true);
	        }
		}
		
		// On affiche le statut de conformité
		if(mCompliance == null){
			if(getActivity() != null && !getActivity().isFinishing()) {
	        	((ProcessusActivity) getActivity()).setResultTextStates(false,false,false);
	        }
		}else if(mCompliance){
			if(getActivity() != null && !getActivity().isFinishing()) {
	        	((ProcessusActivity) getActivity()).setResultTextStates(true,false,false);
	        }
		}else{
			if(getActivity() != null && !getActivity().isFinishing()) {
	        	((ProcessusActivity) getActivity()).setResultTextStates(false,false,true);
	        }
		}
	}
	
	
	/**
	 * Returns whichever date exists, or the earlier one when both do. Both differences subtract
	 * the same dateCurrent, so the comparison is the same as comparing the dates directly, and
	 * ties go to the DLC supplier date. Example: DLC in 3 days and DLV in 5 days gives the smaller
	 * diffDlc, so the DLC date is returned.
	 */
	private Date searchFirstDate(Date dateCurrent){
		Date date = null;
		if((mDateDlcSupplier == null) && (mDateDlvElement == null)){
			date = null;
		}else if((mDateDlcSupplier != null) && (mDateDlvElement == null)){
			date = mDateDlcSupplier;
		}else if(mDateDlcSupplier == null){
			date = mDateDlvElement;
		}else {
			// On détermine la date minimum entre la DLC/Fournisseur et la DLV Elément
			Long diffDlc = mDateDlcSupplier.getTime() - dateCurrent.getTime();
			Long diffDlv = mDateDlvElement.getTime() - dateCurrent.getTime();
			if(diffDlc <= diffDlv){
				date = mDateDlcSupplier;
			}else{
				date = mDateDlvElement;
			}
		}
		return date;
	}

	/**
	 * Worked case: with a max tolerance of 2 and a 3-day gap reported by getDaysBetweenTwoDates, 3
	 * > 2 gives true. A gap of exactly 2 gives false, because the comparison is strict.
	 */
	private Boolean compliance(Date dateCurrent) {
		// Si la date résultat est nulle, retourne null
		return(mDateResult == null) ? null :
			// Conforme si aucune tolérance n'est définie ou si l'écart en jours entre dateCurrent et mDateResult dépasse maxTolerance
            (mControlViewBean.getMaxTolerance() == null || 
             FormaterHelper.getDaysBetweenTwoDates(dateCurrent, mDateResult) > mControlViewBean.getMaxTolerance().doubleValue());
	}
	
	/**
	 * Sends a single DATE response, converted by FormaterHelper.getUTCDate, when a result exists.
	 * With no result, a response flagged false with a null value is sent only if the control
	 * already holds responses, which clears them. With neither, the listener is not called.
	 */
	private void updateControl() throws PlatformException {
		if (mDateResult != null) {
			// On ajoute une nouvelle réponse au contrôle
			ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.DATE, FormaterHelper.getUTCDate(mDateResult));
			List<ResponseBean> responseBeans = new ArrayList<>();
			responseBeans.add(responseBean);
	        mListener.onItemSelected(mControlViewBean, this, responseBeans);
		}else if ((mControlViewBean.getResponses() != null) && !mControlViewBean.getResponses().isEmpty()) {
			// On réinitialise les réponses
			ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.DATE, null);
			List<ResponseBean> responseBeans = new ArrayList<>();
			responseBeans.add(responseBean);
	        mListener.onItemSelected(mControlViewBean, this, responseBeans);
		}
	}
}
