package com.seltaren.eezytrace.app.helper;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceMainFragment;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.ValidationControl;
import com.seltaren.eezytrace.beans.recipe.IngredientUsedViewBean;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumControlElementList;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumRight;
import com.seltaren.eezytrace.common.enums.EnumTreatmentState;
import com.seltaren.eezytrace.common.enums.EnumTypeRecordCategory;
import com.seltaren.eezytrace.common.enums.EnumTypeRecordFormat;
import com.seltaren.eezytrace.common.enums.workflow.EnumWorkflowVersion;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.common.RecordStateDAO;
import com.seltaren.eezytrace.database.dao.core.RightDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.database.dao.record.NCInterneDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.helper.HashHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.RecordState;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Right;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.intern.TabletSynchroData;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.recipe.IngredientUsed;
import com.seltaren.eezytrace.models.recipe.IngredientUsedFile;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.record.AnomalySheet;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Zone;
import com.seltaren.eezytrace.service.intertabletsynchroservice.InterTabletHelper;
import com.seltaren.eezytrace.service.todo.TodoService;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Has only static members and keeps no state of its own; anything that lasts between calls is
 * stored in SessionApplication or the database.
 */
public final class RecordHelper {

    /**
     * Failures that are swallowed instead of thrown are logged here: the rights lookup, barcode
     * date parsing, the duration HOUR lookup, the duration-validation call and element list
     * reloads.
     */
    private static final Logger mLogger = Logger.getLogger(RecordHelper.class);

    /**
     * Builds an unsaved bean for typeRecord. It starts in ONGOING state, has creation time now,
     * takes the session section when there is one, and gets one ONGOING control for each
     * PRE_RECORD type control, in position order. If there is exactly one pre-record control and
     * entity is given, that control is answered with entity as an ELEMENT response and marked
     * SUCCESS for the local user. The parent is linked only when the type record is controllable.
     */
    public static RecordViewBean initRecord(final TypeRecord typeRecord, final AbstractAuditedDataComponentEntity entity, RecordViewBean parentRecordViewBean) throws PlatformException {
        final Tablet tablet = SessionApplication.getInstance().getTablet();
        Section section = SessionApplication.getInstance().getSection();

        // Every record created through this method uses workflow VERSION_2.
        final RecordViewBean recordViewBean = new RecordViewBean(tablet, typeRecord, EnumWorkflowVersion.VERSION_2);
        //Record initial state
        final RecordState state = RecordStateDAO.getInstance().findById(EnumRecordState.ONGOING.getId());
        recordViewBean.setState(state);
        recordViewBean.setCreationDate(new Date());

        // With a null section, the bean keeps whatever section its constructor gave it.
        if (section != null) {
            recordViewBean.setSection(section);
        }

        //Create precontrols
        final ControlState controlState = ControlStateDAO.getInstance().findById(EnumControlState.ONGOING.getId());
        List<TypeControl> preRecordTypeControls = typeRecord.getTypeControlsByPhaseAndSortByPosition(EnumPhaseTypeControl.PRE_RECORD);
        for (TypeControl typeControl : preRecordTypeControls) {
            // Each control is keyed to the bean's tablet id, so the controls and the record stay
            // linked before anything is saved.
            ControlViewBean control = new ControlViewBean(typeControl, recordViewBean.getIdOnTablet());
            control.setState(controlState);
            control.setCreationDate(new Date());
            recordViewBean.getControls().add(control);
        }

        // Only a single pre-record control is filled in automatically. With zero controls, two or
        // more, or a null entity, every control stays ONGOING and unanswered for the user to fill
        // in. Example: one zone pre-control plus a Zone entity gives that control an ELEMENT
        // response and SUCCESS state.
        if (recordViewBean.getControls() != null && recordViewBean.getControls().size() == 1 && entity != null) {
            // The "element" key is the one getFirstControlHasMinMaxTolAndIsMain later reads back
            // from the ELEMENT response to find thresholds.
            Map<String, Object> resp = new HashMap<>();
            resp.put("element", entity);
            resp.put("elementType", EnumElementList.getEnumType(entity));
            ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.ELEMENT, resp);
            final ControlViewBean controlViewBean = recordViewBean.getControls().get(0);
            PreControlHelper.createOrUpdateResponses(controlViewBean, responseBean.getTypeResponse(), responseBean.getValueResponse(), false);
            PreControlHelper.updateState(EnumControlState.SUCCESS, controlViewBean, SessionApplication.getInstance().getUserLocal());
        }

        // A parent passed for a type record that is not controllable is ignored, so the new record
        // has no parent.
        if (typeRecord.isControllable() && parentRecordViewBean != null) {
            recordViewBean.setRecordParent(parentRecordViewBean);
            recordViewBean.setRecordParentUuid(parentRecordViewBean.getUuid());
        }

        return recordViewBean;
    }

    public static RecordViewBean addControlsAndSaveRecord(final RecordViewBean recordViewBean, final boolean saveRecord) throws PlatformException {

        addControls(recordViewBean);
        if (saveRecord) {
            launchSaveRecords(recordViewBean);
        }
        TodoService.invalidateTag(HashHelper.computeTag(recordViewBean.getTypeRecord()));
        if (recordViewBean.getZone() != null) {
            TodoService.invalidateTag(HashHelper.computeTag(recordViewBean.getZone()));
        }
        if (recordViewBean.getElement() != null) {
            TodoService.invalidateTag(HashHelper.computeTag(recordViewBean.getElement()));
        }
        // Refilling from the database row gives the bean the ids and children exactly as stored.
        final Record record = RecordDAO.getInstance().findById(recordViewBean.getIdOnTablet());
        recordViewBean.fill(record);
        // Only a top-level record becomes the session record. A child, linked by parent object or
        // parent uuid, leaves the current session record in place.
        if (record.getRecordParent() == null  && record.getRecordParentUuid() == null) {
            SessionApplication.getInstance().setRecord(recordViewBean);
        }

        return recordViewBean;
    }

    /**
     * Turns the bean into a Record entity and saves the whole tree inside one ORMLite transaction,
     * so a failure at any depth rolls back every row. ORMLite rethrows exceptions from the
     * callable as SQLException, and these are wrapped as DATABASE_CREATE_OR_UPDATE. On success the
     * bean is refilled from the entity so it carries the stored ids.
     */
    public static RecordViewBean launchSaveRecords(final RecordViewBean recordViewBean) throws PlatformException {
        try {
            final Record record = recordViewBean.create();

            TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<Record>() {
                public Record call() throws Exception {
                    saveRecord(record);
                    return record;
                }
            });

            recordViewBean.fill(record);

            return recordViewBean;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_CREATE_OR_UPDATE, "Error during create or update record", sqle);
        }
    }

    /**
     * Recursive writer that must run inside the caller's transaction. The record row goes first so
     * that every child can refer to it. Then come the pre-record controls through
     * PreControlHelper, the CONTROL-phase controls with their responses, and finally the anomaly
     * sheet.
     */
    private static void saveRecord(final Record record) throws PlatformException {

        record.isInPreRecordPhase();

        // createOrUpdate covers both a new record and one already stored, so the same path serves
        // first save and re-save.
        RecordDAO.getInstance().createOrUpdate(record);
        Collection<Control> preRecordControls = record.getControlsByPhase(EnumPhaseTypeControl.PRE_RECORD);
        if (preRecordControls != null && !preRecordControls.isEmpty()) {
            for (Control control : preRecordControls) {
                // Each pre-record control gets its back-reference set before PreControlHelper
                // writes it.
                control.setRecord(record);
                PreControlHelper.createControl(control, record);
            }
        }
        Collection<Control> controls = record.getControlsByPhase(EnumPhaseTypeControl.CONTROL);
        if (controls != null && !controls.isEmpty()) {
            for (Control control : controls) {
                // The control is linked and stored before its responses, which belong to it.
                control.setRecord(record);
                ControlDAO.getInstance().createOrUpdate(control);
                if (control.getResponses() != null && !control.getResponses().isEmpty()) {
                    for (ControlResponse controlResponse : control.getResponses()) {
                        // A response can carry its own record, for example a child record opened
                        // from a control. That record is given this record as parent by object and
                        // by uuid, and saved recursively before the response row that points to
                        // it.
                        if (controlResponse.getRecordResponse() != null) {
                            final Record responseRecord = controlResponse.getRecordResponse();
                            responseRecord.setRecordParent(record);
                            responseRecord.setRecordParentUuid(record.getUuid());
                            saveRecord(responseRecord);
                        }
                        ControlResponseDAO.getInstance().createOrUpdate(controlResponse);
                    }
                }


            }
        }

        // The anomaly sheet is written last, after the record and all its controls exist.
        if (record.hasAnomalySheet()) {
            AnomalySheetHelper.createOrUpdate(record.getAnomalySheet());
        }
    }

    /**
     * Sets the creation time to now, then adds one ONGOING control for each qualifying
     * CONTROL-phase type control, in position order. New controls that carry no thresholds of
     * their own take them from the product or zone chosen in the main pre-record control. Each
     * call appends; nothing checks for controls already present.
     */
    public static RecordViewBean addControls(final RecordViewBean recordViewBean) throws PlatformException {

        recordViewBean.setCreationDate(new Date());

        // May be a Zone, a product entity, a Recipe or a Feedstock, or null when no main
        // pre-record control has such an element.
        final AbstractAuditedDataComponentEntity controlHasMinMaxTol = getFirstControlHasMinMaxTolAndIsMain(recordViewBean);
        //Element need for definition temperature and tolerance.
        Zone zone = null;
        AbstractAuditedDataProductEntity product = null;
        boolean createTemperatureCtrl = true;
        // Only one of zone or product can be set, because the branches are exclusive. A Recipe is
        // not used for thresholds; it is only stored on the bean.
        if (controlHasMinMaxTol != null && controlHasMinMaxTol instanceof Zone) {
            zone = (Zone) controlHasMinMaxTol;
        } else if (controlHasMinMaxTol instanceof AbstractAuditedDataProductEntity) {
            product = (AbstractAuditedDataProductEntity) controlHasMinMaxTol;
        }
        else if (controlHasMinMaxTol instanceof Recipe) {
            recordViewBean.setRecipe((Recipe) controlHasMinMaxTol);
        }
        //info if ingredient doesn't have temperature don't create temperature control
        if (controlHasMinMaxTol != null && controlHasMinMaxTol instanceof Feedstock &&
                ((Feedstock) controlHasMinMaxTol).getMaxValue() == null &&
                ((Feedstock) controlHasMinMaxTol).getMinValue() == null &&
                ((Feedstock) controlHasMinMaxTol).getMinTolerance() == null &&
                ((Feedstock) controlHasMinMaxTol).getMaxTolerance() == null) {
            // Example: a Feedstock with max, min and both tolerances null gives false, and every
            // temperature-format control is skipped. If any one of the four is set, for instance
            // min 0, those controls are kept.
            createTemperatureCtrl = false;
        }


        TypeRecord typeRecord = recordViewBean.getTypeRecord();
        // The CONTROL phase is requested here, so pre-record type controls are never added twice.
        Collection<TypeControl> typeControls = typeRecord.getTypeControlsByPhaseAndSortByPosition(EnumPhaseTypeControl.CONTROL);

        if (typeControls != null && !typeControls.isEmpty()) {
            // One shared ONGOING state for all the controls created in this loop.
            ControlState cState = ControlStateDAO.getInstance().findById(EnumControlState.ONGOING.getId());
            for (TypeControl typeControl : typeControls) {

                // Inactive type controls are never added. For a CHECKLIST record only C_NC
                // controls are kept; any other format keeps every active control. Example: a
                // checklist with one C_NC and one temperature control adds only the C_NC one.
                if (typeControl.isActive() &&
                        (typeRecord.getFormat().compareTo(EnumTypeRecordFormat.CHECKLIST) != 0 || (typeRecord.getFormat().compareTo(EnumTypeRecordFormat.CHECKLIST) == 0 && typeControl.getFormat().compareTo(EnumFormat.C_NC) == 0))) {
                    boolean isTemperature = EnumFormat.isTemperatureFormat(typeControl.getFormat());
                    if (isTemperature && !createTemperatureCtrl) {
                        continue;
                    }

                    // controlHasTemperature becomes true when the freshly built control already
                    // has any of the four thresholds. In that case its own values are kept and no
                    // product or zone value is applied.
                    ControlViewBean ctrl = new ControlViewBean(typeControl, recordViewBean.getIdOnTablet());
                    final boolean useProductParam = EnumFormat.isUseOfProductParametersFormat(typeControl.getFormat());
                    boolean controlHasTemperature = false;
                    if (ctrl.getMaxValue() != null || ctrl.getMinValue() != null ||
                            ctrl.getMinTolerance() != null || ctrl.getMaxTolerance() != null) {
                        controlHasTemperature = true;
                    }

                    // Each of the four values is copied on its own, and only when it is non-null
                    // and not NaN. Example: product max 4.0 and min NaN sets only the max; the min
                    // stays as the control had it.
                    if (!controlHasTemperature && useProductParam && product != null) {
                        if (product.getMaxValue() != null && !product.getMaxValue().isNaN()) {
                            ctrl.setMaxValue(product.getMaxValue());
                        }
                        if (product.getMinValue() != null && !product.getMinValue().isNaN()) {
                            ctrl.setMinValue(product.getMinValue());
                        }
                        if (product.getMinTolerance() != null && !product.getMinTolerance().isNaN()) {
                            ctrl.setMinTolerance(product.getMinTolerance());
                        }
                        if (product.getMaxTolerance() != null && !product.getMaxTolerance().isNaN()) {
                            ctrl.setMaxTolerance(product.getMaxTolerance());
                        }
                    } else if (!controlHasTemperature && useProductParam && zone != null) {
                        if (zone.getTemperatureMax() != null && !zone.getTemperatureMax().isNaN()) {
                            ctrl.setMaxValue(zone.getTemperatureMax());
                        }
                        if (zone.getTemperatureMin() != null && !zone.getTemperatureMin().isNaN()) {
                            ctrl.setMinValue(zone.getTemperatureMin());
                        }
                        if (zone.getMinTolerance() != null && !zone.getMinTolerance().isNaN()) {
                            ctrl.setMinTolerance(zone.getMinTolerance());
                        }
                        if (zone.getMaxTolerance() != null && !zone.getMaxTolerance().isNaN()) {
                            ctrl.setMaxTolerance(zone.getMaxTolerance());
                        }
                    }
                    ctrl.setState(cState);
                    ctrl.setCreationDate(new Date());

                    //reset card reader before record
                    SessionApplication.getInstance().setmKdcReader(null);

                    // The barcode map is a pair: its second value and its first value are passed
                    // in that order, with the local user. A date parse failure is only logged, and
                    // the control is still added.
                    if (SessionApplication.getInstance().getmBarcodeMap() != null) {
                        try {
                            ControlHelper.fillControlsWithBarCodeMap(SessionApplication.getInstance().getmBarcodeMap().second,ctrl, SessionApplication.getInstance().getmBarcodeMap().first, SessionApplication.getInstance().getUserLocal());

                        } catch (ParseException e) {
                            mLogger.error("Error while parseDate ", new PlatformException(CodeException.STANDARD_EXCEPTION, "Date incoorect from barcode", e));
                        }
                    }
                    recordViewBean.getControls().add(ctrl);

                    if (ctrl.getTypeControl().getTypeRecordControllable() != null) {

                    }
                }
            }
        }

        return recordViewBean;
    }

    /**
     * Returns true only when userId is non-null and the right codes include
     * RIGHT_TABLET_VALIDATE_NC's name. The id is only tested for null; the rights looked up are
     * those of the session's local user. A database error is logged and the result is false.
     */
    public static boolean isUserCanValidateNC(Long userId) {
        boolean userCanValidateNC = false;
        if (userId != null) {
            try {
                final User user = SessionApplication.getInstance().getUserLocal();
                final List<Right> userRight = RightDAO.getInstance().findOfUser(user);
                for (Right right : userRight) {
                    if (right.getCode().equals(EnumRight.RIGHT_TABLET_VALIDATE_NC.name())) {
                        userCanValidateNC = true;
                        break;
                    }
                }
            } catch (DatabaseException e) {
                mLogger.error("unable to find user", new PlatformException(CodeException.STANDARD_EXCEPTION, "unable to find user", e));
            }

        }
        return userCanValidateNC;
    }

    /**
     * Loads the record's controls tied to the given control element list, limited to EnumFormat's
     * control-element formats. It converts each control to a bean and gathers its CTRL_ELEMENT
     * responses into one flat list, in control order. Returns an empty list when nothing matches.
     */
    public static List<ControlResponseViewBean> getResponseWithCtrlElementList(Record record, EnumControlElementList enumControlElementList) throws PlatformException {
        List<Control> controls = ControlDAO.getInstance().findByRecordAndControlElementList(record, enumControlElementList, EnumFormat.getControlElementFormat());
        List<ControlResponseViewBean> responses = new ArrayList<>();
        if (controls != null && !controls.isEmpty()) {
            for (Control ctrl : controls) {
                ControlViewBean controlViewBean = new ControlViewBean();

                controlViewBean.fill(ctrl);
                // The cast relies on getResponse returning a list of response beans for
                // CTRL_ELEMENT.
                List<ControlResponseViewBean> responseList = (List<ControlResponseViewBean>) ControlHelper.getResponse(controlViewBean, TypeResponse.EnumTypeResponse.CTRL_ELEMENT);
                if (responseList != null && !responseList.isEmpty()) {
                    responses.addAll(responseList);
                }
            }

        }
        return responses;
    }


    /**
     * Returns the date of the first DATE response in the first date-format control that has one;
     * non-date controls are skipped. Example: controls [text, date with no DATE response, date
     * with D] gives D. Returns null when none is found.
     */
    public static Date getFirstDateControl(List<ControlViewBean> listControls) {
        Date dateResponse = null;
        for (ControlViewBean controlViewBean : listControls) {
            if (!EnumFormat.isDateFormat(controlViewBean.getTypeControl().getFormat())) {
                continue;
            }
            for (ControlResponseViewBean controlResponseViewBean : controlViewBean.getResponses()) {
                if (controlResponseViewBean.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.DATE.getId()) {
                    dateResponse = controlResponseViewBean.getDateResponse();
                    return dateResponse;
                }
            }
        }
        return dateResponse;
    }

    /**
     * Scans controls in list order and compares each TEMPERATURE response with temperatureDefined,
     * using <= or >= according to lessThanOrEqual. The first match returns that control with true.
     * Otherwise it returns the last control that had a temperature response with false, or null
     * with false. Example: <= 3.0 over responses 5.0 then 2.5 returns the second control with
     * true; over 5.0 then 4.0 it returns the second control with false.
     */
    public static ValidationControl searchFirstControl(boolean lessThanOrEqual, List<Control> listControls, Double temperatureDefined) {
        Control controlReturn = null;
        for (Control control : listControls) {
            for (ControlResponse controlResponse : control.getResponses()) {
                if (controlResponse.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.TEMPERATURE.getId()) {
                    Float temperature = controlResponse.getNumResponse();
                    if ((lessThanOrEqual && temperature <= temperatureDefined) || (!lessThanOrEqual && temperature >= temperatureDefined)) {
                        return new ValidationControl(control, true);
                    }
                    controlReturn = control;
                }
            }
        }

        return new ValidationControl(controlReturn, false);
    }

    public static ValidationControl searchLastControl(boolean lessThanOrEqual, List<Control> listControls, Double temperatureDefined) {
        // Guava's Lists.reverse gives a reversed view, so the match nearest the end wins. When
        // nothing matches, the control returned is the earliest one in the original order that had
        // a temperature response.
        List<Control> reverseControl = Lists.reverse(listControls);
        return searchFirstControl(lessThanOrEqual, reverseControl, temperatureDefined);
    }


    /**
     * Get time diff between two controls
     *
     *
     * @param stopControl
     * @param startControl
     * @param secondsControlTime (in seconds)
     * @param toleranceTime  (in seconds)
     * @return
     */
    public static DurationAuto controlDuration(Control stopControl, Control startControl, Long secondsControlTime, Long toleranceTime) {
        // Returns null when either control is null or an HOUR lookup fails. Otherwise each side's
        // instant is a calendar built by FormaterHelper from the control's end date and its HOUR
        // response in minutes, and the elapsed time is stop minus start in milliseconds. It can be
        // negative when stop comes before start.
        if (startControl != null && stopControl != null) {
            try {
                ControlViewBean starControlViewBean = new ControlViewBean();
                starControlViewBean.fill(startControl);

                ControlViewBean stopControlViewBean = new ControlViewBean();
                stopControlViewBean.fill(stopControl);


                Date stopDate = stopControl.getEndDate();
                // The HOUR response is cast to Float, and intValue truncates it; for example 90.7
                // minutes is used as 90.
                Float stopTimeMinutes = (Float) ControlHelper.getResponse(stopControlViewBean, TypeResponse.EnumTypeResponse.HOUR);

                Date startDate = startControl.getEndDate();
                Float startTimeMinutes = (Float) ControlHelper.getResponse(starControlViewBean, TypeResponse.EnumTypeResponse.HOUR);
                // Example: 3600 seconds becomes 3,600,000 ms of allowed time. toleranceMillis
                // stays 0 when toleranceTime is null.
                long timeMillis = TimeUnit.SECONDS.toMillis(secondsControlTime);
                long toleranceMillis = 0;

                if (toleranceTime != null) {
                    toleranceMillis = TimeUnit.SECONDS.toMillis(toleranceTime);
                }

                // If either HOUR response is missing, both elapsed time and tolerance are 0, so
                // isTimeOk holds whenever the allowed time is not negative.
                if (null != stopTimeMinutes && startTimeMinutes != null) {
                    Calendar calendarStop = FormaterHelper.getCalendarFromDateAndMinutes(stopDate, stopTimeMinutes.intValue());
                    Calendar calendarStart = FormaterHelper.getCalendarFromDateAndMinutes(startDate, startTimeMinutes.intValue());

                    // Example: elapsed 5,400,000 ms with 3,600,000 allowed and 1,800,000 tolerance
                    // makes isTimeOk true and isTimeOkWithoutTolerance false.
                    return toleranceTime != null ? new DurationAuto(timeMillis, calendarStop.getTimeInMillis() - calendarStart.getTimeInMillis(), toleranceMillis): new DurationAuto(timeMillis, calendarStop.getTimeInMillis() - calendarStart.getTimeInMillis(), 0);

                } else {
                    return new DurationAuto(timeMillis, 0, 0);
                }
            } catch (PlatformException e) {
                // The lookup error is logged and the method falls through to return null.
                mLogger.error("getResponse HOUR in controlDuration", new PlatformException(CodeException.STANDARD_EXCEPTION, "getResponse HOUR in controlDuration", e));
            }
        }




        return null;

    }

    /**
     * Method to determine whereas il have control surface responses on the current record
     *
     * @param record
     * @return
     */
    public static boolean recordHasResponsesForControlListSurface(RecordViewBean record) {
        // Stops at the first CONTROL-phase LIST_SURFACE control whose response collection is
        // non-empty and returns true. Other formats are not examined, and a record with no such
        // control gives false.
        boolean hasResponses = false;
        Collection<ControlViewBean> controlVBeans = record.getControlsByPhase(EnumPhaseTypeControl.CONTROL);
        for (ControlViewBean control : controlVBeans) {
            if (control.getTypeControl().getFormat() != EnumFormat.LIST_SURFACE) {
                continue;
            }
            Collection<ControlResponseViewBean> controlResponses = control.getResponses();
            if (controlResponses != null && !controlResponses.isEmpty()) {
                hasResponses = true;
                break;
            }
        }
        return hasResponses;
    }

    /**
     * Acts only when the type record's category is RR or RT and the given control is HEURE_TEMP or
     * HEURE_TEMP_BLUETOOTH; a null category or format does nothing. It prefers a
     * VALIDATION_DURATION_TEMPERATURE control and falls back to the boolean variant. Errors from
     * ValidationDurationHelper are logged, not thrown.
     */
    public static void treatmentRecord(User user, RecordViewBean recordViewBean, Control control, EezyTraceMainFragment fragment) throws PlatformException {
        if (recordViewBean.getTypeRecord().getCategory() != null && (recordViewBean.getTypeRecord().getCategory().longValue() == EnumTypeRecordCategory.RR.getId() || recordViewBean.getTypeRecord().getCategory().longValue() == EnumTypeRecordCategory.RT.getId())) {
            if (control.getTypeControl().getFormat() != null && (control.getTypeControl().getFormat().equals(EnumFormat.HEURE_TEMP) || control.getTypeControl().getFormat().equals(EnumFormat.HEURE_TEMP_BLUETOOTH))) {
               ControlViewBean durationValidationControl = ControlHelper.getControlFormat(recordViewBean, EnumFormat.VALIDATION_DURATION_TEMPERATURE);
                if (durationValidationControl == null) {
                    durationValidationControl = ControlHelper.getControlFormat(recordViewBean, EnumFormat.VALIDATION_DURATION_TEMPERATURE_BOOLEAN);
                }
                if (durationValidationControl != null) {
                    try {
                        ValidationDurationHelper.validationDuration(user, recordViewBean, durationValidationControl, fragment);
                    } catch (PlatformException e) {
                        mLogger.error("DurationAuto (helper VALIDATION_DURATION_TEMPERATURE)", new PlatformException(CodeException.STANDARD_EXCEPTION, "HELPER VALIDATION_DURATION_TEMPERATURE", e));
                    }
                }
            }
        }
    }

    //search first 'main' pre-record control whose element has min/max/tolerance and return that element
    private static AbstractAuditedDataComponentEntity getFirstControlHasMinMaxTolAndIsMain(final RecordViewBean preRecord) throws PlatformException {
        Collection<ControlViewBean> controls = preRecord.getControlsByPhase(EnumPhaseTypeControl.PRE_RECORD);
        if (controls != null && !controls.isEmpty()) {
            for (ControlViewBean control : controls) {
                if (control.isMain()) {
                    ElementList eltList = control.getElementList();
                    if (eltList != null && (eltList.getCode() == null || (eltList.getCode() != null && eltList.getCode().isEmpty()))) {
                        try {
                            eltList = ElementListDAO.getInstance().findById(eltList.getId());
                        } catch (DatabaseException e) {
                            mLogger.error("ElementList not found in database.", e);
                        }
                    }
                    if (eltList != null && eltList.getCode() != null && EnumElementList.isEnumWithMinMaxTol(eltList)) {
                        Map<String, Object> map = (Map<String, Object>) ControlHelper.getResponse(control, TypeResponse.EnumTypeResponse.ELEMENT);
                        AbstractAuditedDataComponentEntity entity = (AbstractAuditedDataComponentEntity) map.get("element");
                        if (entity != null) {
                            return entity;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same steps and same tests as getFirstControlHasMinMaxTolAndIsMain, so for the same record it
     * returns the same entity.
     */
    private static AbstractAuditedDataComponentEntity getFirstControlWithIngredientAndIsMain(final RecordViewBean preRecord) throws PlatformException {
        Collection<ControlViewBean> controls = preRecord.getControlsByPhase(EnumPhaseTypeControl.PRE_RECORD);
        if (controls != null && !controls.isEmpty()) {
            for (ControlViewBean control : controls) {
                if (control.isMain()) {
                    ElementList eltList = control.getElementList();
                    if (eltList != null && (eltList.getCode() == null || (eltList.getCode() != null && eltList.getCode().isEmpty()))) {
                        try {
                            eltList = ElementListDAO.getInstance().findById(eltList.getId());
                        } catch (DatabaseException e) {
                            mLogger.error("ElementList not found in database.", e);
                        }
                    }
                    if (eltList != null && eltList.getCode() != null && EnumElementList.isEnumWithMinMaxTol(eltList)) {
                        Map<String, Object> map = (Map<String, Object>) ControlHelper.getResponse(control, TypeResponse.EnumTypeResponse.ELEMENT);
                         AbstractAuditedDataComponentEntity entity = (AbstractAuditedDataComponentEntity) map.get("element");
                        if (entity != null) {
                            return entity;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Changer le status du record.
     *
     * @param record             (Record)
     * @param sheet              (AnomalySheet)
     * @param ncInterne          (NCInterne)
     * @return
     * @throws PlatformException
     */
    static public Record changeStateRecord(final Record record, final AnomalySheet sheet, final NCInterne ncInterne) throws PlatformException {
        // The new state comes from an ordered chain of checks, and the first match wins. A
        // finished record is rejected unless it is waiting for validation, in FAILURE_TO_VALIDATE
        // or FAILURE_MINOR_TO_VALIDATE. After the chain, the local user is stamped as visa or
        // validator, the end date is set, and the sheet, NC and record are written in one
        // transaction.
        RecordState state;
        if (record.isFinished() && (record.getState().getId() != EnumRecordState.FAILURE_TO_VALIDATE.getId() && record.getState().getId() != EnumRecordState.FAILURE_MINOR_TO_VALIDATE.getId())) {
            throw new PlatformException(CodeException.UI_NOT_NULL, "The record " + record.getIdOnTablet() + " is already finished.");
        }

        if (sheet != null) {
            sheet.setEndDate(new Date());
        }

        // The NC is attached before the state is chosen, so an ONGOING record given a new NC takes
        // the NC branch below. Example: createNCInterneRecord with NC_MINOR leads to
        // ONGOING_MINOR_FAILURE_WITH_NC_INTERNE.
        if (ncInterne != null) {
            record.setNcInterne(ncInterne);
        }

        // Decides whether the user is stored as validator or as visa, and which inter-tablet call
        // follows the commit.
        boolean isValidation = false;
        // NC_MINOR leads to the minor NC state; any other conformity level, including null, leads
        // to the major one.
        if (record.getState().getId() == EnumRecordState.ONGOING.getId() && record.getNcInterne() != null) {
            EnumConformityLevel enumConformityLevel = record.getNcInterne().getConformityLevel();
            if (enumConformityLevel == EnumConformityLevel.NC_MINOR) {
                state = RecordStateDAO.getInstance().findById(EnumRecordState.ONGOING_MINOR_FAILURE_WITH_NC_INTERNE.getId());
            } else {
                state = RecordStateDAO.getInstance().findById(EnumRecordState.ONGOING_FAILURE_WITH_NC_INTERNE.getId());
            }
        } else if (record.getState().getId() == EnumRecordState.ONGOING_SUCCESS_WITH_INCIDENT_SHEET.getId()) {
            state = RecordStateDAO.getInstance().findById(EnumRecordState.SUCCESS_WITH_INCIDENT_SHEET.getId());
        } else if (record.getState().getId() == EnumRecordState.ONGOING_FAILURE_WITH_INCIDENT_SHEET.getId()) {
            state = RecordStateDAO.getInstance().findById(EnumRecordState.FAILURE.getId());
        } else if (record.getState().getId() == EnumRecordState.ONGOING_MINOR_FAILURE_WITH_INCIDENT_SHEET.getId()) {
            state = RecordStateDAO.getInstance().findById(EnumRecordState.FAILURE_MINOR.getId());
        } else if (record.getState().getId() == EnumRecordState.FAILURE_TO_VALIDATE.getId()) {
            state = RecordStateDAO.getInstance().findById(EnumRecordState.FAILURE_VALIDATED.getId());
            isValidation = true;
        } else if (record.getState().getId() == EnumRecordState.FAILURE_MINOR_TO_VALIDATE.getId()) {
            state = RecordStateDAO.getInstance().findById(EnumRecordState.FAILURE_MINOR_VALIDATED.getId());
            isValidation = true;
        } else if (record.hasFailureMajorControls() && (!record.getTypeRecord().isToValidateOnNC() || (record.getTypeRecord().isToValidateOnNC() && !record.getTypeRecord().isShowActionCorrectiveInTab()))) {
            state = RecordStateDAO.getInstance().findById(EnumRecordState.FAILURE.getId());
        } else if (record.hasFailureMinorControls() && (!record.getTypeRecord().isToValidateOnNC() || (record.getTypeRecord().isToValidateOnNC() && !record.getTypeRecord().isShowActionCorrectiveInTab()))) {
            state = RecordStateDAO.getInstance().findById(EnumRecordState.FAILURE_MINOR.getId());
        } else if (record.hasFailureMajorControls() && record.getTypeRecord().isToValidateOnNC() && record.getTypeRecord().isShowActionCorrectiveInTab()) {
            state = RecordStateDAO.getInstance().findById(EnumRecordState.FAILURE_TO_VALIDATE.getId());
        } else if (record.hasFailureMinorControls() && record.getTypeRecord().isToValidateOnNC() && record.getTypeRecord().isShowActionCorrectiveInTab()) {
            state = RecordStateDAO.getInstance().findById(EnumRecordState.FAILURE_MINOR_TO_VALIDATE.getId());
        } else {
            state = RecordStateDAO.getInstance().findById(EnumRecordState.SUCCESS.getId());
        }

        // Throws once the state has been chosen but before visa, state or end date are set; the
        // sheet end date and NC link have already been applied by then.
        final User user = SessionApplication.getInstance().getUserLocal();
        if (user == null) {
            throw new PlatformException(CodeException.SESSION_NO_USER, "Impossible to change state of record without user");
        }
        if (isValidation) {
            record.setValidateBy(user);
        } else {
            record.setVisa(user);
        }
        // The end date is set on every change, including the move into ONGOING NC states.
        record.setState(state);
        record.setEndDate(new Date());

        try {
            // Inside one transaction: the sheet is linked and saved, then the NC is stamped with
            // the user and saved, then the record is saved last so that it refers to rows already
            // stored.
            TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<Record>() {
                public Record call() throws Exception {
                    if (sheet != null) {
                        sheet.setRecord(record);
                        AnomalySheetHelper.createOrUpdate(sheet);
                    }

                    if (ncInterne != null) {
                        ncInterne.setUser(user);
                        NCInterneDAO.getInstance().createOrUpdate(ncInterne);
                        record.setNcInterne(ncInterne);
                    }

                    RecordDAO.getInstance().createOrUpdate(record);


                    if (!record.isFinished() && record.isBeingFinalized()) {
                    }
                    return record;
                }
            });
            // Runs only after a successful commit. A validation updates the record by uuid for
            // other tablets; a finished record creates a RECORD sync entry with its end date;
            // other states are not synced.
            if (isValidation) {
                InterTabletHelper.updateValidateRecord(record.getUuid());
            } else if (record.isFinished()) {
                InterTabletHelper.createInterTablet(record.getUuid(), record.getEndDate(), TabletSynchroData.EnumTabletSynchroType.RECORD);
            }
            return record;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during finish record", sqle);
        }
    }


    public static Record  updateRecord (final Record record) throws  PlatformException{

        final User user = SessionApplication.getInstance().getUserLocal();
        record.setVisa(user);
        record.setEndDate(new Date());

        try {
            TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<Record>() {
                public Record call() throws Exception {
                    RecordDAO.getInstance().cancelOrUpdate(record);
                    return record;
                }
            });
            return record;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during finish record", sqle);
        }
    }


    /**
     * Annuler un record.
     *
     *
     * @param record             (Record)
     * @return                   (Record)
     * @throws PlatformException
     */
    static public Record cancelRecord(final Record record) throws PlatformException {
        // A finished record cannot be cancelled. Otherwise it gets CANCELED state, the local user
        // as visa and the end date now; the tags are invalidated only after the write commits,
        // because a failure throws first.
        if (record.isFinished()) {
            throw new PlatformException(CodeException.STANDARD_EXCEPTION, "The record " + record.getIdOnTablet() + " is already finished.");
        }

        RecordState state = RecordStateDAO.getInstance().findById(EnumRecordState.CANCELED.getId());
        final User user = SessionApplication.getInstance().getUserLocal();
        record.setVisa(user);
        record.setState(state);
        record.setEndDate(new Date());
        try {
            TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<Record>() {
                public Record call() throws Exception {
                    RecordDAO.getInstance().cancelOrUpdate(record);
                    return record;
                }
            });
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during cancel record", sqle);
        }

        TodoService.invalidateTag(HashHelper.computeTag(record.getTypeRecord()));
        if (record.getZone() != null) {
            TodoService.invalidateTag(HashHelper.computeTag(record.getZone()));
        }
        if (record.getElement() != null) {
            TodoService.invalidateTag(HashHelper.computeTag(record.getElement()));
        }

        return record;
    }

    /**
     * Terminer un record enfant avec succès.
     *
     *
     * @param record             (Record)
     * @return                   (Record)
     * @throws PlatformException
     */
    static public Record finishChildRecord(final Record record) throws PlatformException {
        // Works like cancelRecord but sets SUCCESS. The controls are not checked, so the child
        // finishes as successful whatever its control results.
        if (record.isFinished()) {
            throw new PlatformException(CodeException.STANDARD_EXCEPTION, "The record " + record.getIdOnTablet() + " is already finished.");
        }

        RecordState state = RecordStateDAO.getInstance().findById(EnumRecordState.SUCCESS.getId());
        final User user = SessionApplication.getInstance().getUserLocal();
        record.setVisa(user);
        record.setState(state);
        record.setEndDate(new Date());
        try {
            TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<Record>() {
                public Record call() throws Exception {
                    RecordDAO.getInstance().cancelOrUpdate(record);
                    return record;
                }
            });
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during cancel record", sqle);
        }

        TodoService.invalidateTag(HashHelper.computeTag(record.getTypeRecord()));
        if (record.getZone() != null) {
            TodoService.invalidateTag(HashHelper.computeTag(record.getZone()));
        }
        if (record.getElement() != null) {
            TodoService.invalidateTag(HashHelper.computeTag(record.getElement()));
        }

        return record;
    }


    /**
     * Créer une fiche Anomalie pour le contrôle défaillant.
     *
     *
     * @param record                   (Record)
     * @param enumConformityLevel      (EnumConformityLevel)
     * @return                         (Record)
     * @throws DatabaseException
     */
    static public Record createAnomalySheetFailureRecord(Record record, EnumConformityLevel enumConformityLevel) throws DatabaseException {
        // NC_MINOR gives the minor ongoing incident-sheet state; any other level gives the major
        // one. changeStateRecord later closes these as FAILURE_MINOR or FAILURE.
        EnumRecordState enumRecordState;
        if (enumConformityLevel == EnumConformityLevel.NC_MINOR) {
            enumRecordState = EnumRecordState.ONGOING_MINOR_FAILURE_WITH_INCIDENT_SHEET;
        } else {
            enumRecordState = EnumRecordState.ONGOING_FAILURE_WITH_INCIDENT_SHEET;
        }
        final RecordState rState = RecordStateDAO.getInstance().findById(enumRecordState.getId());
        return createAnomalySheetRecord(record, rState);
    }


    /**
     * Créer une fiche Anomalie pour un record conforme.
     *
     *
     * @param record (RecordViewBean)
     * @return (Record)
     * @throws PlatformException
     */
    static public Record createAnomalySheetSuccessRecord(RecordViewBean record) throws PlatformException {
        // The bean is turned into a new entity with create(); the bean itself is not refilled and
        // does not see the new state.
        final RecordState rState = RecordStateDAO.getInstance().findById(EnumRecordState.ONGOING_SUCCESS_WITH_INCIDENT_SHEET.getId());
        return createAnomalySheetRecord(record.create(), rState);
    }

    /**
     * Sets the state and adds a new sheet with creation time now, linked both ways. In one
     * transaction the sheet is saved, then the record. The record's anomaly sheet collection must
     * not be null.
     */
    static private Record createAnomalySheetRecord(final Record record, RecordState state) throws DatabaseException {
        record.setState(state);

        final AnomalySheet sheet = new AnomalySheet();
        sheet.setCreationDate(new Date());
        sheet.setRecord(record);


        record.getAnomalySheets().add(sheet);

        try {
            TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<Record>() {
                public Record call() throws Exception {
                    AnomalySheetHelper.createOrUpdate(sheet);
                    RecordDAO.getInstance().createOrUpdate(record);
                    return record;
                }
            });
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during update record", sqle);
        }
        return record;
    }

    /**
     *
     * @param record (Record)
     * @param enumConformityLevel (EnumConformityLevel) can be Majeur or mineur)
     * @return
     * @throws PlatformException
     */
    static public Record createNCInterneRecord(Record record, EnumConformityLevel  enumConformityLevel) throws PlatformException {
        // The NC starts as A_TRAITER with creation time now; changeStateRecord chooses the
        // record's NC state and saves everything. The same record instance is returned, now
        // changed.
        final NCInterne ncInterne = new NCInterne(enumConformityLevel);
        ncInterne.setTreatmentState(EnumTreatmentState.A_TRAITER);
        ncInterne.setCreationDate(new Date());
        changeStateRecord(record, null, ncInterne);
        return record;
    }

    /**
     * Retourne un RECORD
     *
     * @param searchInDatabase (Si on veut rechercher un record en base or pas)
     *
     * @return RecordViewBean
     * @throws PlatformException
     */
    static public RecordViewBean getRecordWithSession(boolean searchInDatabase) throws PlatformException {
        // Returns the session record as it is, possibly null, unless searchInDatabase is set and
        // the bean has a tablet id. In that case the bean is refilled from the stored row and set
        // again in the session. A missing row throws UI_NOT_NULL.
        RecordViewBean recordbean = SessionApplication.getInstance().getRecord();

        // Si on veut rechercher un record en base
        if (searchInDatabase && recordbean != null) {

            Integer recId = recordbean.getIdOnTablet();

            if (recId != null) {
                Record record = RecordDAO.getInstance().findById(recId);
                if (record != null) {
                    recordbean.fill(record);
                    SessionApplication.getInstance().setRecord(recordbean);
                } else {
                    throw new PlatformException(CodeException.UI_NOT_NULL, "Record with id '" + recId + "' not found");
                }
            }
        }

        return recordbean;
    }


    /**
     * Return a record completed from last used ingredient
     * @param recordAlreadyCreated
     * @param ingredientUsed
     * @param ingredient
     * @param typeRecord
     * @return
     * @throws PlatformException
     */
    static public RecordViewBean createRecordFromLastIngredientUsed(RecordViewBean recordAlreadyCreated, IngredientUsed ingredientUsed, final Ingredient ingredient, final TypeRecord typeRecord) throws PlatformException{
        // Without a bean given, it creates one for the ingredient: the ingredient answers a single
        // pre-control, the reloaded session record becomes the parent if the type is controllable,
        // and the controls are added and saved. The record must contain an INGREDIENT_FORM
        // control, because that control is then filled from ingredientUsed.
        RecordViewBean recordViewBean;
        if (recordAlreadyCreated == null) {
            recordViewBean = RecordHelper.initRecord(typeRecord, ingredient, RecordHelper.getRecordWithSession(true));
            recordViewBean.setIngredient(ingredient);
            recordViewBean = RecordHelper.addControlsAndSaveRecord(recordViewBean, true);
        } else {
            recordViewBean = recordAlreadyCreated;
        }
        ControlViewBean ingredientControl = ControlHelper.getControlFormat(recordViewBean, EnumFormat.INGREDIENT_FORM);

        updateControlWithLastIngredientUsedData(ingredientUsed, ingredientControl);

        // The whole tree is saved again so the stored record reflects the ingredient control's new
        // responses and SUCCESS state.
        recordViewBean = RecordHelper.launchSaveRecords(recordViewBean);

        return recordViewBean;

    }

    /**
     * Update of the ingredient control with the last ingredientUsed data.
     *
     * @param ingredientUsed
     * @param ingredientControl
     * @throws PlatformException
     */
    private  static void updateControlWithLastIngredientUsedData(IngredientUsed ingredientUsed, ControlViewBean ingredientControl) throws PlatformException {
        // Loads the stored control by the bean's tablet id and writes responses on it: DATE with
        // the UTC expiry date, INGREDIENT as JSON, TEXT with the lot number when present, and one
        // PHOTO per file. It then marks the control SUCCESS with end date and user. The bean is
        // refilled after each step. One map is reused and cleared, so each response sees only its
        // own key.
        Map<String, Object> resp = new HashMap<>();
        Control control = ControlDAO.getInstance().findById(ingredientControl.getIdOnTablet());
        resp.put("ingredientDLC", FormaterHelper.getUTCDate(ingredientUsed.getDlc()));
        ControlHelper.createOrUpdateResponse(control, null, TypeResponse.EnumTypeResponse.DATE, resp);
        resp.clear();
        ingredientControl.fill(control);
        try {
            final IngredientUsedViewBean bean = new IngredientUsedViewBean(ingredientUsed);
            final ObjectMapper mapper = new ObjectMapper();
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            // The second call replaces the first, so NON_EMPTY is in effect; under Jackson it also
            // leaves out null fields.
            mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
            resp.put("ingredientUsed", mapper.writeValueAsString(bean));
            ControlHelper.createOrUpdateResponse(control, null, TypeResponse.EnumTypeResponse.INGREDIENT, resp);
            resp.clear();
            ingredientControl.fill(control);
        } catch (Exception e) {
            throw new PlatformException(CodeException.UI_OBJECT_UNMANAGED, "Error while serializing ingredient used object");
        }

        // The lot number is optional; when it is null, no TEXT response is written.
        if (ingredientUsed.getBatchNumber() != null) {
            resp.put("ingredientLotNumber", ingredientUsed.getBatchNumber());
            ControlHelper.createOrUpdateResponse(control, null, TypeResponse.EnumTypeResponse.TEXT, resp);
        }

        ingredientControl.fill(control);

        // The file value is passed straight through as the PHOTO response content, once per
        // attached file.
        if (ingredientUsed.getIngredientsUsedFiles() != null && !ingredientUsed.getIngredientsUsedFiles().isEmpty() ) {
            for (IngredientUsedFile file: ingredientUsed.getIngredientsUsedFiles()) {
                ControlHelper.createOrUpdateResponse(control, null, TypeResponse.EnumTypeResponse.PHOTO, file.getFile());
            }

            ingredientControl.fill(control);
        }

        // Marks the control SUCCESS with end time now and the local user, then stores it.
        control.setState(ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId()));
        control.setEndDate(new Date());
        control.setUser(SessionApplication.getInstance().getUserLocal());
        ControlDAO.getInstance().createOrUpdate(control);
        ingredientControl.fill(control);
    }

    /**
     * All three values are in milliseconds: timeDefined is the allowed duration, time the measured
     * one, and toleranceTime the extra allowance on top.
     */
    public static class DurationAuto {

        private long timeDefined;
        private long time;
        private long toleranceTime;
        public DurationAuto(long timeDefined, long time, long toleranceTime) {
            this.timeDefined    = timeDefined;
            this.time           = time;
            this.toleranceTime  = toleranceTime;
        }

        /**
         * Example: allowed 3,600,000, tolerance 600,000 and measured 4,000,000 gives true;
         * measured 4,300,000 gives false.
         */
        public boolean isTimeOk() {
            return time <= timeDefined + toleranceTime;
        }

        /**
         * Example: measured 4,000,000 against allowed 3,600,000 gives false, whatever the
         * tolerance.
         */
        public boolean isTimeOkWithoutTolerance() {
            return time <= timeDefined;
        }

        /**
         * Negative when the stop instant comes before the start instant.
         */
        public boolean isTimeNegative() {
            return time < 0;
        }

        public long getTime() {
            return time;
        }
        /**
         * Time ok and without tolerance
         *
         * @return
         */

        public boolean isConformWithTolerance () {
            // True only when time is within timeDefined itself. With a tolerance that is not
            // negative this matches isTimeOkWithoutTolerance; for example 4,000,000 against
            // 3,600,000 plus 600,000 gives false.
            return isTimeOk() && time <= timeDefined;
        }

    }

}
