/*
 * Lists a control's guests as a paged, checkable list and turns each check or uncheck into an
 * element response. On activity creation it loads the record and takes the first control date of
 * its CONTROL phase as the attendance date. It then builds the pre-filled relation maps and, while
 * the record can still change, resolves the institution, service and attendance elements, reads
 * the contract's visibility flags and loads existing attendance rows. Guest beans are cached in
 * the session list of SessionApplication, so each guest's checked state, reservation and variant
 * are worked out once and reused as pages arrive from LoadConvivesOnScrollAsyncTask.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.ConvivesAdapter;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceMultipleAdapter;
import com.seltaren.eezytrace.app.asynctask.LoadConvivesOnScrollAsyncTask;
import com.seltaren.eezytrace.app.fragment.control.preRecord.ElementListFragment;
import com.seltaren.eezytrace.app.fragment.control.preRecord.ElementListMultiTabFragment;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.convive.ConviveBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.enums.EnumAttributeType;
import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.attendance.AttendanceDAO;
import com.seltaren.eezytrace.database.dao.element.ElementAttributeDAO;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListRelationDAO;
import com.seltaren.eezytrace.database.dao.element.ElementRelationDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.attendance.Attendance;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementAttribute;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.element.ElementListRelation;
import com.seltaren.eezytrace.models.element.ElementRelation;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConvivesFragment extends ElementListMultiTabFragment<ConviveBean> {

	private static final Logger mLogger = Logger.getLogger(ConvivesFragment.class);

	/**
	 * Attribute codes read on the contract element; the first matching attribute's boolean decides
	 * whether reservations or variants are looked up for each guest.
	 */
	public static final String CODE_ELEMENT_LIST_ATTRIBUTE_RESERVATIONS_VISIBLES = "RESERVATIONS_VISIBLES";
	public static final String CODE_ELEMENT_LIST_ATTRIBUTE_VARIANTES_VISIBLES = "VARIANTES_VISIBLES";
	/**
	 * Element-list codes that getElement matches against the keys of the pre-fill map to find the
	 * institution, service and attendance elements.
	 */
	public final static String ETABLISSEMENTS_POINTAGE = "ETABLISSEMENTS_POINTAGE";
	public final static String PRESTATIONS_POINTAGE = "PRESTATIONS_POINTAGE";
	public final static String POINTAGES = "POINTAGES";
	/**
	 * Relation code followed from the institution to its contract in getContrat.
	 */
	public static final String CONTRATS_POINTAGE = "CONTRATS_POINTAGE";
	/**
	 * Element-list relation codes linking the guest list to the variant and reservation lists.
	 */
	public final static String VARIANTES_POINTAGE = "VARIANTES_POINTAGE";
	public final static String RESERVATIONS_POINTAGE = "RESERVATIONS_POINTAGE";

	private Element mContrat;
	private List<Attendance> mAttendances;
	private List<ControlResponse> mControlResponses;

	private Element mAttendance;
	private Element mInstitution;
	private Element mPrestation;
	private ElementListRelation mRelationConviveReservation = null;
	/**
	 * Each map goes from a pre-filled element to its relations and is handed to queries as their
	 * relation filter.
	 */
	private Map<Element, List<ElementListRelation>> mPreSaisiesReservations = null;
	private Map<Element, List<ElementListRelation>> mPreSaisiesVariantes = null;
	private Map<Element, List<ElementListRelation>> mPreSaisiesConvives = null;
	/**
	 * Copy of mPreSaisiesConvives without the POINTAGES key; used instead of it when the toggle is
	 * checked.
	 */
	private Map<Element, List<ElementListRelation>> mPreSaisiesConvivesWithoutPointage = null;
	/**
	 * Reused by getCountTotalElements, which replaces its relation map on every call.
	 */
	private QueryCondition mQueryCondition = new QueryCondition();
	private ElementListRelation mRelationConviveVariant = null;
	/**
	 * Set only by the toggle; chooses which pre-fill map getPreSaisiesConvives returns.
	 */
	private boolean mAllPointages = false;
	private boolean mShowReservation = false;
	private boolean mShowVariant = false;
	private ToggleButton mAllConvivesToggleButton;
	/**
	 * Passed to the attendance lookup, to the scroll loader and, as a DATE attribute, to the
	 * reservation query.
	 */
	private Date mDateAttendance;

	@Override
	protected void initOnCreateView() throws PlatformException {
		super.initOnCreateView();

		// The state is set before the listener is attached, so creation does not trigger
		// reinitAdapter, and an unchecked toggle matches the initial false flag.
		mAllConvivesToggleButton = (ToggleButton) mRootView.findViewById(R.id.allConvives);
		mAllConvivesToggleButton.setChecked(false);
		mAllConvivesToggleButton.setVisibility(View.VISIBLE);
		mAllConvivesToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is stored before the rebuild, so getPreSaisiesConvives returns the map
				// that matches the new toggle state.
				mAllPointages = isChecked;
				try {
					reinitAdapter();
				} catch (PlatformException e) {
					// A failed rebuild is only logged; the toggle and flag keep their new value.
					mLogger.error("Error in initAdapter", e);
				}
			}
		});
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_convives;
	}

	/**
	 * Reads the current, next and previous controls from the arguments, reloads each one by its
	 * tablet id and registers all three, null entries included, in mCurrentControls; without
	 * arguments nothing is set, and a lookup failure ends the activity.
	 */
	@Override
	protected void initControlsNavigation() {
		// get control
		try {
			if (this.getArguments() != null) {
				mControlViewBean = this.getArguments().getParcelable("Control");

				if (mControlViewBean != null) {
					Control control = ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet());
					mControlViewBean.fill(control);
				}

				mNextCtrlViewBean = this.getArguments().getParcelable("NextControl");

				if (mNextCtrlViewBean != null) {
					Control control = ControlDAO.getInstance().findById(mNextCtrlViewBean.getIdOnTablet());
					mNextCtrlViewBean.fill(control);
				}

				mPreviousCtrlViewBean = this.getArguments().getParcelable("PreviousControl");

				if (mPreviousCtrlViewBean != null) {
					Control control = ControlDAO.getInstance().findById(mPreviousCtrlViewBean.getIdOnTablet());
					mPreviousCtrlViewBean.fill(control);
				}

				mCurrentControls.put("Control", mControlViewBean);
				mCurrentControls.put("NextControl", mNextCtrlViewBean);
				mCurrentControls.put("PreviousControl", mPreviousCtrlViewBean);
			}
		} catch (PlatformException e) {
			mLogger.error(getActivity(), getString(R.string.error_global), e);
			getActivity().finish();
		}
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException {
		super.initOnActivityCreated();
		// Get the Type of Control
		mTypeControl = mControlViewBean.getTypeControl();
		// The type control may be missing from the parcelled bean, so it is read from the stored
		// control and written back onto the bean.
		if (mTypeControl == null) {
			// Get the Type of Control
			mTypeControl = ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet()).getTypeControl();
			mControlViewBean.setTypeControl(mTypeControl);
		}

		// The description block appears only when the text is not blank and the layout provides
		// it.
		if (mTypeControl.getDescription() != null && !mTypeControl.getDescription().trim().isEmpty()
				&& mDescriptionLayout != null) {
			mDescriptionLayout.setVisibility(View.VISIBLE);
			mDescriptionTypeControl.setText(mTypeControl.getDescription());
		}

		mRecordViewBean = RecordHelper.getRecordWithSession(true);

		mDateAttendance = RecordHelper.getFirstDateControl(
				mRecordViewBean.getControlsByPhase(EnumPhaseTypeControl.CONTROL));
		// Needs mTypeControl, mRecordViewBean and mDateAttendance, all set just above.
		initBeans();
	}

	/**
	 * Unwraps the selected beans into their guest elements, in selection order, for the count and
	 * the scroll loader.
	 */
	private List<Element> getConvives() {
		List<Element> convives = new ArrayList<Element>();

		for (ConviveBean conviveBean : mSelectedElements) {
			convives.add(conviveBean.getConvive());
		}

		return convives;
	}

	protected Long getCountTotalElements() throws PlatformException {
		// The relation map is reset on each call so the count follows the current toggle state.
		mQueryCondition.setMapElementRelations(getPreSaisiesConvives());
		return TypeControlHelper.getCountListElements(mTypeControl, getConvives(), mQueryCondition);
	}

	/**
	 * Builds the guest pre-fill maps, loads attendance rows and contract flags, selects guests
	 * that already have attendance, then loads the control's ELEMENT responses.
	 */
	private void initBeans() throws PlatformException {
		mPreSaisiesConvives = TypeControlHelper.getElementListMap(mTypeControl, mRecordViewBean,
				mTypeControl.getElementList());

		// putAll copies the map, so removing the attendance key leaves mPreSaisiesConvives whole;
		// the relation lists themselves are shared.
		mPreSaisiesConvivesWithoutPointage = new HashMap<Element, List<ElementListRelation>>();
		mPreSaisiesConvivesWithoutPointage.putAll(mPreSaisiesConvives);
		Element attendance = ConvivesFragment.getElement(mPreSaisiesConvives, POINTAGES);
		if (attendance != null) {
			mPreSaisiesConvivesWithoutPointage.remove(attendance);
		}

		// Attendance rows and contract flags are loaded only while the record can be edited;
		// otherwise mAttendances stays null and both visibility flags stay false, so no
		// reservation or variant is looked up.
		if (!mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized()) {
			getAttendanceObjects();
		}
		// Built once getContrat has read the contract's visibility flags, and before any bean.
		getRelationReservations();
		getRelationVariants();

		// Each guest with an attendance row goes through setSelectedElement, which builds or
		// reuses its bean and selects it when that row is checked.
		if (mAttendances != null && !mAttendances.isEmpty()) {
			for (Attendance attendance1 : mAttendances) {
				setSelectedElement(attendance1.getGuest());
			}
		}

		mControlResponses = ControlResponseDAO.getInstance().findByControlAndType(mControlViewBean.getIdOnTablet(),
				TypeResponse.EnumTypeResponse.ELEMENT);
	}

	/**
	 * Reuses the session bean for this guest or builds a new one and caches it; then keeps
	 * mSelectedElements in step with the bean's checked state and reports each change through
	 * updateControl.
	 */
	private ConviveBean setSelectedElement(Element convive) throws DatabaseException {
		ConviveBean result = getConviveBeanInSession(convive);
		if (result == null) {
			result = convertToConviveBean(convive);
			SessionApplication.getInstance().getConviveBeans().add(result);

			boolean isChecked = false;

			// Réponses au controle
			if (mControlResponses != null && !mControlResponses.isEmpty()) {
				for (ControlResponse response : mControlResponses) {
					if (response.getElement().getId().compareTo(convive.getId()) == 0) {
						isChecked = response.getBoolResponse();
						break;
					}
				}
			}

			// Réponses au pointage
			if (mAttendances != null && !mAttendances.isEmpty()) {
				for (Attendance attendance : mAttendances) {
					if (attendance.getGuest().getId().equals(convive.getId())) {
						isChecked = attendance.isChecked();
						result.setAttendanceObject(attendance);
						break;
					}
				}
			}

			result.setChecked(isChecked);
		}

		// Only a change of membership calls updateControl, so calling again for a guest already in
		// the right state does nothing.
		if (result.isChecked() && !mSelectedElements.contains(result)) {
			mSelectedElements.add(result);
			updateControl(result, true);
		} else if (!result.isChecked() && mSelectedElements.contains(result)) {
			mSelectedElements.remove(result);
			updateControl(result, false);
		}

		return result;
	}

	/**
	 * Linear search by guest id; returns the first match, or null when the session list is null,
	 * empty or has no such guest.
	 */
	private ConviveBean getConviveBeanInSession(Element convive) {
		List<ConviveBean> conviveBeans = SessionApplication.getInstance().getConviveBeans();
		if (conviveBeans != null && !conviveBeans.isEmpty()) {
			for (ConviveBean bean : conviveBeans) {
				if (bean.getIdConvive().compareTo(convive.getId()) == 0) {
					return bean;
				}
			}
		}

		return null;
	}

	private Map<Element, List<ElementListRelation>> getPreSaisiesConvives() {
		return mAllPointages ? mPreSaisiesConvivesWithoutPointage : mPreSaisiesConvives;
	}

	/**
	 * Takes the first relation coded VARIANTES_POINTAGE on the guest list and uses its other end
	 * as the variant list, whichever side the guest list is on; if neither end matches,
	 * mPreSaisiesVariantes stays null and no variant is looked up.
	 */
	private void getRelationVariants() throws PlatformException {
		if (mShowVariant && mTypeControl.getElementList() != null) {
			List<ElementListRelation> relationConviveVariants = ElementListRelationDAO.getInstance().findBy(
					mTypeControl.getElementList(), VARIANTES_POINTAGE);

			ElementList variantElementList = null;
			if (relationConviveVariants != null && !relationConviveVariants.isEmpty()) {
				mRelationConviveVariant = relationConviveVariants.get(0);

				if (mRelationConviveVariant.getSrc().equals(mTypeControl.getElementList())) {
					variantElementList = mRelationConviveVariant.getDst();
				} else if (mRelationConviveVariant.getDst().equals(mTypeControl.getElementList())) {
					variantElementList = mRelationConviveVariant.getSrc();
				}
			}

			if (variantElementList != null) {
				mPreSaisiesVariantes = TypeControlHelper.getElementListMap(mTypeControl, mRecordViewBean,
						variantElementList);
			}
		}
	}

	/**
	 * Same scheme as getRelationVariants, with the RESERVATIONS_POINTAGE relation and the
	 * reservation list.
	 */
	private void getRelationReservations() throws PlatformException {
		if (mShowReservation && mTypeControl.getElementList() != null) {
			List<ElementListRelation> relationConviveReservations = ElementListRelationDAO.getInstance().findBy(
					mTypeControl.getElementList(), RESERVATIONS_POINTAGE);

			ElementList reservationElementList = null;
			if (relationConviveReservations != null && !relationConviveReservations.isEmpty()) {
				mRelationConviveReservation = relationConviveReservations.get(0);

				if (mRelationConviveReservation.getSrc().equals(mTypeControl.getElementList())) {
					reservationElementList = mRelationConviveReservation.getDst();
				} else if (mRelationConviveReservation.getDst().equals(mTypeControl.getElementList())) {
					reservationElementList = mRelationConviveReservation.getSrc();
				}
			}

			if (reservationElementList != null) {
				mPreSaisiesReservations = TypeControlHelper.getElementListMap(mTypeControl, mRecordViewBean,
						reservationElementList);
			}
		}
	}

	/**
	 * Finds the contract as the opposite end of the institution's first CONTRATS_POINTAGE
	 * relation, then reads its two visibility flags; with no institution, relation or contract,
	 * both flags keep their current value.
	 */
	private void getContrat() throws PlatformException {
		if (mInstitution != null) {
			List<ElementRelation> relations = ElementRelationDAO.getInstance().findBy(mInstitution,
					mInstitution.getElementList(), CONTRATS_POINTAGE);

			if (relations != null && !relations.isEmpty()) {
				ElementRelation elementRelation = relations.get(0);

				if (elementRelation.getSrc().equals(mInstitution)) {
					mContrat = elementRelation.getDst();
				} else if (elementRelation.getDst().equals(mInstitution)) {
					mContrat = elementRelation.getSrc();
				}
			}

			if (mContrat != null) {
				Collection<ElementAttribute> elementAttributes = ElementAttributeDAO.getInstance().findAttributes(
						mContrat, CODE_ELEMENT_LIST_ATTRIBUTE_RESERVATIONS_VISIBLES);
				// The loop breaks after one pass, so only the first attribute returned decides the
				// flag.
				if (elementAttributes != null && !elementAttributes.isEmpty()) {
					for (ElementAttribute elementAttribute : elementAttributes) {
						mShowReservation = elementAttribute.getBooleanValue();
						break;
					}
				}

				elementAttributes = ElementAttributeDAO.getInstance().findAttributes(mContrat,
						CODE_ELEMENT_LIST_ATTRIBUTE_VARIANTES_VISIBLES);
				if (elementAttributes != null && !elementAttributes.isEmpty()) {
					for (ElementAttribute elementAttribute : elementAttributes) {
						mShowVariant = elementAttribute.getBooleanValue();
						break;
					}
				}
			}
		}
	}

	/**
	 * Recuperer les pointages
	 * 
	 * @throws PlatformException
	 */
	private void getAttendanceObjects() throws PlatformException {
		Map<Element, List<ElementListRelation>> preSaisiesConvives = this.mPreSaisiesConvives;
		// With no pre-filled guest map, institution, service, attendance and mAttendances all stay
		// null.
		if (preSaisiesConvives == null || preSaisiesConvives.isEmpty()) {
			return;
		}

		mInstitution = getElement(preSaisiesConvives, ETABLISSEMENTS_POINTAGE);
		mPrestation = getElement(preSaisiesConvives, PRESTATIONS_POINTAGE);
		mAttendance = getElement(preSaisiesConvives, POINTAGES);

		// getContrat needs mInstitution, set just above.
		getContrat();

		mAttendances = AttendanceDAO.getInstance().findBy(mInstitution, mPrestation, mAttendance, null, mDateAttendance);
	}

	@Override
	protected EezyTraceMultipleAdapter createListAdapter() throws PlatformException {
		// No adapter is created until the element list exists.
		return mListElements != null ? new ConvivesAdapter(getActivity(), mListElements) : null;
	}

	@Override
	protected boolean canChangeResponses() {
		return mRecordViewBean != null && !mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized();
	}

	@Override
	protected List<ResponseBean> getDeleteResponses(ConviveBean element) {
		// A guest without an attendance row yields a single response built from the element, and
		// its bean leaves the session cache so a later load rebuilds it; a guest with a row is
		// handled as an uncheck and stays cached.
		List<ResponseBean> list;
		if (element.getAttendanceObject() == null) {
			ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.ELEMENT, element.getConvive());
			list = new ArrayList<ResponseBean>();
			list.add(responseBean);
			SessionApplication.getInstance().getConviveBeans().remove(element);
		} else {
			list = getUpdateResponses(element, false);
		}

		return list;
	}

	@Override
	protected List<ResponseBean> getUpdateResponses(ConviveBean element, boolean isSelected) {
		// The bean is updated first, so the payload's checked value and the cached bean agree.
		element.setChecked(isSelected);
		List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();

		Map<String, Object> resp = new HashMap<String, Object>();
		resp.put("element", element.getConvive());
		EnumElementList enumElementList = EnumElementList.getEnumType(element.getConvive());
		resp.put("elementType", enumElementList);
		resp.put("checked", element.isChecked());
		ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.ELEMENT, resp);
		responseBeans.add(responseBean);

		// Supprimer et ajouter le convive à la liste en session
		if (SessionApplication.getInstance().getConviveBeans().contains(element)) {
			SessionApplication.getInstance().getConviveBeans().remove(element);
		}
		SessionApplication.getInstance().getConviveBeans().add(element);

		return responseBeans;
	}

	@Override
	protected String getLabel(List<ConviveBean> listElements) {
		// With three beans the label is "3 " followed by the fragment title; an empty or null list
		// gives null.
		return listElements != null && !listElements.isEmpty() ? listElements.size() + " " + getTitleFragment() : null;
	}

	@Override
	public void addLoadedElements(List<ConviveBean> elements) {
		// Each loaded bean is swapped for the cached or newly built one, so checked state,
		// reservation and variant come from setSelectedElement; a guest whose lookup fails is
		// logged and left out.
		List<ConviveBean> result = new ArrayList<ConviveBean>();

		for (ConviveBean conviveBean : elements) {
			try {
				result.add(setSelectedElement(conviveBean.getConvive()));
			} catch (DatabaseException e) {
				mLogger.error(getActivity(), getString(R.string.error_global), e);
			}
		}

		// When nothing survived, the selection and the adapter are left untouched.
		if (!result.isEmpty()) {
			setSelectedItem();

			((EezyTraceMultipleAdapter) mAdapter).addAll(result);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void startAsyncTaskToLoadElements() throws IllegalStateException {
		// The loader gets the current offset, the selected guests, the filter, the attendance date
		// and the pre-fill map chosen by the toggle; date sorting is off, and its results go to a
		// handler built on this fragment.
		LoadConvivesOnScrollAsyncTask asyncTask = new LoadConvivesOnScrollAsyncTask(mTypeControl, mOffset.intValue(), null,
				mAdapter, getConvives(), mFilter, mDateAttendance, getPreSaisiesConvives());
		asyncTask.setSortByDate(false);
		asyncTask.setHandler(new ElementListFragment.ElementListHandler(this));
		asyncTask.execute();
	}

	/**
	 * Builds a bean from the guest element and the shared institution, service and attendance
	 * elements, then adds the reservation and variant when the contract shows them.
	 */
	public ConviveBean convertToConviveBean(Element convive) throws DatabaseException {
		ConviveBean conviveBean = new ConviveBean();
		conviveBean.setConvive(convive);
		conviveBean.setIdConvive(convive.getId());
		conviveBean.setName(convive.getLabel());

		conviveBean.setInstitution(mInstitution);
		conviveBean.setPrestation(mPrestation);
		conviveBean.setAttendance(mAttendance);

		if (mShowReservation && mPreSaisiesReservations != null && !mPreSaisiesReservations.isEmpty()) {
			Map<Element, List<ElementListRelation>> presaisiestemp = new HashMap<Element, List<ElementListRelation>>();
			presaisiestemp.putAll(mPreSaisiesReservations);
			// The guest is added to a copy of the reservation map, keyed to the guest-reservation
			// relation, so the query returns only reservations tied to this guest;
			// mPreSaisiesReservations itself is not changed.
			presaisiestemp.put(convive, Lists.newArrayList(mRelationConviveReservation));

			QueryCondition queryConditionReservation = new QueryCondition();
			// With a known attendance date, the query is also filtered on a DATE attribute equal
			// to it.
			if (mDateAttendance != null) {
				ElementAttribute attribute = new ElementAttribute();
				attribute.setDateValue(mDateAttendance);
				attribute.setType(EnumAttributeType.DATE);

				queryConditionReservation.setElementAttribute(attribute);
			}

			queryConditionReservation.setMapElementRelations(presaisiestemp);
			List<Element> reservations = ElementDAO.getInstance().find(queryConditionReservation);

			for (Element reservation : reservations) {
				// setter la réservation si pas null
				Collection<ElementAttribute> attributes = reservation.getAttributes();
				if (attributes != null && !attributes.isEmpty()) {
					// Each active attribute is read: a DATE sets the attendance date and a true
					// BOOLEAN marks the element as the guest's reservation.
					for (ElementAttribute attribute : attributes) {
						if (attribute.isActive()) {
							if (attribute.getType().equals(EnumAttributeType.DATE)) {
								conviveBean.setAttendanceDate(attribute.getDateValue());
							} else if (attribute.getType().equals(EnumAttributeType.BOOLEAN)
									&& attribute.getBooleanValue()) {
								conviveBean.setReservation(reservation);
							}
						}
					}
				}
				// Only the first reservation returned is examined.
				break;
			}
		}

		if (mShowVariant && mPreSaisiesVariantes != null && !mPreSaisiesVariantes.isEmpty()) {
			// Same scheme as the reservation lookup, but with no date filter; an active true
			// BOOLEAN attribute sets the variant and its client code.
			Map<Element, List<ElementListRelation>> presaisiestemp = new HashMap<Element, List<ElementListRelation>>();
			presaisiestemp.putAll(mPreSaisiesVariantes);
			presaisiestemp.put(convive, Lists.newArrayList(mRelationConviveVariant));

			QueryCondition queryConditionVariant = new QueryCondition();
			queryConditionVariant.setMapElementRelations(presaisiestemp);
			List<Element> variants = ElementDAO.getInstance().find(queryConditionVariant);

			for (Element variant : variants) {
				// setter la variante si pas null
				Collection<ElementAttribute> attributes = variant.getAttributes();
				if (attributes != null && !attributes.isEmpty()) {
					for (ElementAttribute attribute : attributes) {
						if (attribute.isActive() && attribute.getType().equals(EnumAttributeType.BOOLEAN)
								&& attribute.getBooleanValue()) {
							conviveBean.setVariant(variant);
							conviveBean.setVariantCode(variant.getCodeClient());
						}
					}
				}
				// Only the first variant returned is examined.
				break;
			}
		}

		return conviveBean;
	}

	/**
	 * Returns the first key whose element list has the given code, or null when none does; when
	 * several keys share that code, the map's iteration order decides which one is returned.
	 */
	public static Element getElement(Map<Element, List<ElementListRelation>> presaisies, String codeElementList)
			throws DatabaseException {
		Element element = null;
		for (Element element1 : presaisies.keySet()) {
			if (element1.getElementList().getCode().equals(codeElementList)) {
				element = element1;
				break;
			}
		}
		return element;
	}
}
