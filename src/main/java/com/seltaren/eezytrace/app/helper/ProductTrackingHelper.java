/*
 * Closes a product tracking. When asked, it first records a closing record whose
 * CLOSE_PRODUCT_TRACKING control holds the tracking's state name as a text response. It then
 * stamps the closing user and date, marks the tracking as updated, saves it and passes it to
 * InterTabletHelper for the other tablets. The record type is taken from the session's current
 * type record.
 */
package com.seltaren.eezytrace.app.helper;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.common.TypeResponseDAO;
import com.seltaren.eezytrace.database.dao.productTracking.ProductTrackingDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.service.intertabletsynchroservice.InterTabletHelper;

import java.util.Date;

public class ProductTrackingHelper {

    /**
     * With createRecordEnd false, no record is built and only the close fields are set, saved and
     * synchronised.
     */
    public static ProductTracking closeProductTracking(ProductTracking productTracking, User user, boolean createRecordEnd) throws PlatformException {

        if (createRecordEnd) {
            //Init enregistrement
            RecordViewBean recordViewBean = RecordHelper.initRecord(SessionApplication.getInstance()
                    .getTypeRecord(), productTracking.getMeals(), null);

            // Adds the type's controls to the bean before a control with the
            // CLOSE_PRODUCT_TRACKING format is looked up among them.
            recordViewBean = RecordHelper.addControlsAndSaveRecord(recordViewBean, true);

            //Init Control
            ControlViewBean controlViewBean = ControlHelper.getControlFormat(recordViewBean,
                    EnumFormat.CLOSE_PRODUCT_TRACKING);

            // Thrown when the record type has no closing control, before any field of the tracking
            // is changed.
            if (null == controlViewBean) {
                throw new PlatformException(CodeException.UI_NOT_NULL, "No Control : Bad param");
            }

            TypeResponse typeResponse = TypeResponseDAO.getInstance().findById(TypeResponse.EnumTypeResponse.TEXT.getId());

            ControlResponseViewBean ctrlResponseBean = new ControlResponseViewBean();
            ctrlResponseBean.setTypeResponse(typeResponse);
            ctrlResponseBean.setControl(controlViewBean);
            // The response text is the enum constant name of the tracking's state.
            ctrlResponseBean.setTextResponse(productTracking.getState().name());

            // The closing control is marked SUCCESS with the current date as its end date.
            ControlState controlState = ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId());
            controlViewBean.setState(controlState);
            controlViewBean.setEndDate(new Date());
            controlViewBean.getResponses().add(ctrlResponseBean);
            controlViewBean.setUser(user);

            Record record = recordViewBean.create();
            // The record is created from the bean and then goes through changeStateRecord with
            // null arguments; the control below is attached to the record that this returns.
            record = RecordHelper.changeStateRecord(record, null, null);

            //Save Record and Control && CtrlResponse
            Control control = controlViewBean.create();
            // The control is linked to the record and saved before the response, because the
            // response is linked to the saved control.
            control.setRecord(record);
            ControlDAO.getInstance().createOrUpdate(control);

            ControlResponse controlResponse = ctrlResponseBean.create();
            controlResponse.setControl(control);
            ControlResponseDAO.getInstance().createOrUpdate(controlResponse);

            // The tracking keeps a link to its closing record only when one was created.
            productTracking.setRecordClose(record);
        }

        productTracking.setUserClose(user);
        productTracking.setDateClose(new Date());
        productTracking.setUpdated(true);
        // The tracking is saved before the inter-tablet call, so that call sees the close user,
        // close date and updated flag.
        ProductTrackingDAO.getInstance().createOrUpdate(productTracking);
        InterTabletHelper.closeProductTrackingInterTablet(productTracking);
        return productTracking;

    }
}
