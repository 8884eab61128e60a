/*
 * Single-choice element picker. The control shows a paged list of elements of its type control,
 * restores a previously chosen element and filter from the control's stored response or from the
 * session, and stores a new choice as one ELEMENT response. initControlsNavigation reads the
 * control beans from the arguments and resets the selection. initOnActivityCreated then restores
 * the selection, allows taps only on controls that may still change, and builds the query
 * conditions used for counting. Taps, page arrivals and restores all pass through setResult, which
 * keeps mElement and the activity's result text in step, and updateControl turns mElement into the
 * response map. The next button requires a chosen element and first saves one that has no id yet.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.ElementListsAdapter;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.PreControlHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.filter.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Affiche une liste déroulante pour sélectionner un élément
 */
public class ElementListSingleFragment extends ElementListFragment<AbstractAuditedDataComponentEntity, EezyTraceSingleAdapter<AbstractAuditedDataComponentEntity>> {

    /**
     * Les conditions de la requête de chargement des éléments
     */
    protected QueryCondition mConditions;
    /**
     * Currently chosen element, or null when there is none; setResult shows its label in the
     * activity.
     */
    protected AbstractAuditedDataComponentEntity mElement;
    protected EnumElementList mEnumElementList;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_elementlist;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initControlsNavigation() {
        if (getArguments() != null) {
            // A missing key leaves the corresponding bean null.
            this.mControlViewBean = getArguments().getParcelable("Control");
            this.mNextCtrlViewBean = getArguments().getParcelable("NextControl");
            this.mPreviousCtrlViewBean = getArguments().getParcelable("PreviousControl");
        }
        try {
            // If the record already holds a control for this type control with the same uuid, the
            // record's copy replaces the one from the arguments; a lookup error is only logged,
            // and the argument copy is kept.
            ControlViewBean controlViewBean = ControlHelper.getControlByTypeControl(mRecordViewBean, this.mTypeControl);
            if (controlViewBean != null && controlViewBean.getUuid() != null && this.mControlViewBean.getUuid() != null && controlViewBean.getUuid().equals(this.mControlViewBean.getUuid())) {
                this.mControlViewBean = controlViewBean;
            }
        } catch (DatabaseException e) {
            mLogger.error(getActivity(), "Error while getting control in record", e);
        }

        // The selection is cleared here and restored later in initOnActivityCreated.
        this.mEnumElementList = null;

        this.mElement = null;

        this.mFilter = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void initOnActivityCreated() throws PlatformException {
        super.initOnActivityCreated();


        // Stored responses take priority over the session. The ELEMENT response map supplies
        // element type, element and filter under the same keys that getUpdateResponses writes; the
        // session element is used only when the control has no responses.
        if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
            Map<String, Object> preRecordResponseMap = (Map<String, Object>) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.ELEMENT);
            if (preRecordResponseMap != null) {
                mEnumElementList = (EnumElementList) preRecordResponseMap.get("elementType");
                mElement = (AbstractAuditedDataComponentEntity) preRecordResponseMap.get("element");
                mFilter = (Filter) preRecordResponseMap.get("filter");
            }
        } else if (SessionApplication.getInstance().getElement() != null) {
            mElement = SessionApplication.getInstance().getElement();
        }


        // During the pre-record phase, a restored element is written back to the control at once.
        if (mElement != null && mRecordViewBean.isInPreRecordPhase()) {
            updateControl(mElement, true);
        }

        // The click listener is removed first and set again only when the control may still change
        // its value, so a locked control ignores taps.
        getListView().setOnItemClickListener(null);
        if (mRecordViewBean != null && PreControlHelper.checkIfControlCanChangeValue(mRecordViewBean, mTypeControl, mTypeRecord)) {

            getListView().setOnItemClickListener(mEltListClickedHandler);
        }


        // On prépare les conditions de la requête de chargement des éléments
        mConditions = new QueryCondition();
        // With no filter selected, the filter list stays null rather than empty.
        List<Filter> filters = null;
        if (mFilter != null) {
            filters = new ArrayList<Filter>();
            filters.add(mFilter);
        }
        mConditions.setFilters(filters);
        mConditions.setOffset(mOffset);
        mConditions.setLimit(Constants.LIMIT);
        mConditions.setSortByEditedDate(false);
    }

    /**
     * Cree l'adapter de la liste d'elements
     *
     * @return L'adapter des éléments
     * @throws PlatformException Erreur de la logique metier
     */
    @Override
    @SuppressWarnings("unchecked")
    protected EezyTraceSingleAdapter createListAdapter() throws PlatformException {
        EezyTraceSingleAdapter<AbstractAuditedDataComponentEntity> adapter;

        List<Profile> profiles = null;
        if (SessionApplication.getInstance().getProfile() != null) {

            profiles = Collections.singletonList(SessionApplication.getInstance().getProfile());
        }
        // The adapter is built on mListElements, the list reset in initOnActivityCreated; the
        // profile list is null when no profile is logged in.
        adapter = new ElementListsAdapter<AbstractAuditedDataComponentEntity>(getActivity(), R.layout.listitem_elementlist, mListElements, mTypeRecord, mRecordViewBean, null, profiles);

        return adapter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void setSelectedItem() {
        if (mElement != null) {
            // The element is highlighted only once its page is loaded, but the result text is set
            // even when it is not yet in the list.
            int posSelected = mAdapter.getPosition(mElement);
            if (posSelected != -1) {
                mAdapter.setSelectedPosition(posSelected);
            }
            setResult(mElement);
        }
    }

    /**
     * Récupère le nombre total d'éléments de la liste
     *
     * @return Le nombre total d'éléments de la liste
     * @throws PlatformException Erreur de la logique métier
     */
    @Override
    protected Long getCountTotalElements() throws PlatformException {
        // Counts with mConditions, so the total uses the same filter as the loaded rows.
        return TypeControlHelper.getCountListElements(this.mTypeControl, null, mConditions);
    }

    /**
     * Indique la valeur rentrée dans le contrôle
     *
     * @param element L'élément saisi
     */
    protected void setResult(AbstractAuditedDataComponentEntity element) {
        // Skipped when the activity is gone or finishing; otherwise the host must be a
        // ProcessusActivity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((ProcessusActivity) getActivity()).setResultTextWithState(element.getLabel(), true);
        }
        this.mElement = element;
    }

    /**
     * On crée le handler qui détecte les clics sur un du champ de saisie déroulant des éléments.
     */
    private AdapterView.OnItemClickListener mEltListClickedHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            AbstractAuditedDataComponentEntity elt = mAdapter.getItem(position);
            // A tap on an empty row or on the element already chosen does nothing, so the control
            // is not updated twice with the same value.
            if (elt != null && (mElement == null || !elt.equals(mElement))) {
                // setResult must run before updateControl, because getUpdateResponses reads
                // mElement rather than its argument.
                setResult(elt);

                updateControl(elt, true);

                mAdapter.setSelectedPosition(position);

                mAdapter.notifyDataSetChanged();

                getListView().setItemChecked(position, true);

            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<ResponseBean> getUpdateResponses(AbstractAuditedDataComponentEntity element, boolean isSelected) {
        List<ResponseBean> responseBeans = new ArrayList<>();
        Map<String, Object> resp = new HashMap<>();

        // Built from mElement rather than the argument, and each caller in this class assigns
        // mElement first. The element type is recomputed from it, and the current filter is stored
        // as well so that it can be restored later.
        resp.put("element", mElement);
        this.mEnumElementList = EnumElementList.getEnumType(mElement);
        resp.put("elementType", mEnumElementList);
        resp.put("filter", mFilter);

        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.ELEMENT, resp);
        responseBeans.add(responseBean);
        return responseBeans;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<ResponseBean> getDeleteResponses(AbstractAuditedDataComponentEntity element) {
        // A single choice has no delete response, so a deselection would pass null responses to
        // the listener through updateControl.
        return null;
    }

    /**
     * Ajoute les éléments de la liste chargés à la liste déroulante
     *
     * @param elements Les éléments à ajouter
     */
    @Override
    public void addLoadedElements(List<AbstractAuditedDataComponentEntity> elements) {
        // Appends the page, redraws the list and reapplies the selection, which may only now
        // become visible.
        mAdapter.addAll(elements);
        mAdapter.notifyDataSetChanged();
        setSelectedItem();
    }

    @Override
    public View.OnClickListener getNextCtrlClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // With nothing chosen, a message from the type control is shown and navigation
                // does not continue.
                if (mElement == null) {
                    Toast noElementError;
                    try {
                        noElementError = Toast.makeText(getActivity(), TypeControlHelper.getNoElementMessage(mTypeControl), Toast.LENGTH_LONG);
                        noElementError.show();
                    } catch (DatabaseException e) {
                        mLogger.error("Error during getNoElementMessage", e);
                    }
                } else {
                    try {
                        // Ajout d'un nouvel élément
                        if (mElement.getId() == null) {
                            // An element without an id is created for the type control from its
                            // label and the current filter, and the control is then updated with
                            // the saved element.
                            mElement = TypeControlHelper.createNewElement(mTypeControl, mElement.getLabel(), mFilter);

                            updateControl(mElement, true);
                        }

                        // Reached only when no exception occurred; a failed creation shows a toast
                        // and stays on this screen.
                        mListener.onNextClicked();
                    } catch (PlatformException e) {
                        mLogger.error("Error during create or update element", e);

                        Toast.makeText(getActivity(), "Error during update element", Toast.LENGTH_LONG).show();
                    }

                }

            }
        };
    }
}
