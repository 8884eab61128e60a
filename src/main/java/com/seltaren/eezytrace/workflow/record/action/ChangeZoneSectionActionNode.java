/*
 * Workflow action node that copies the section chosen in a record's SECTION-type control response
 * onto the record's zone, saves the zone, and then leaves. Finished records skip the update and
 * leave at once. When the record has no zone or no section response, an error is logged instead of
 * saving.
 */
package com.seltaren.eezytrace.workflow.record.action;

import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.models.zone.Zone;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import java.util.List;

public class ChangeZoneSectionActionNode extends AbstractActionNode {

    private static Logger mLogger = Logger.getLogger(ChangeZoneSectionActionNode.class);

    public ChangeZoneSectionActionNode(TypeAction typeAction) {
        super(typeAction);
    }

    @Override
    protected void init(ExecutionContext context) {
    }

    @Override
    protected void execute(ExecutionContext context) throws PlatformException {
        RecordViewBean record = context.getRecordViewBean();

        if (record.isFinished()) {
            leave(context);
        } else {
            changeZoneSection(context, record);
        }
    }


    /**
     * Only the first SECTION response is used when there are several. The zone is reloaded by id
     * from the database instead of being taken from the record.
     */
    private void changeZoneSection(ExecutionContext context, RecordViewBean record) throws PlatformException {
        Zone zone = null;
        if (record.getZone() != null) {
            // find section response
            List<ControlResponse> responses = ControlResponseDAO.getInstance().findByRecordAndType(record.getIdOnTablet(), TypeResponse.EnumTypeResponse.SECTION);
            if (responses != null && !responses.isEmpty()) {
                // find zone
                zone = ZoneDAO.getInstance().findById(record.getZone().getId());
                Section section = responses.get(0).getSection();
                zone.setSection(section);
                zone.setUpdated(true);
            }
        }

        if (zone != null) {
            ZoneDAO.getInstance().createOrUpdate(zone);
        } else {
            // The exception is created only so it can be logged; nothing is thrown.
            mLogger.error(context.getActivity(), "Change zone section not working", new PlatformException(CodeException.STANDARD_EXCEPTION, "Error during Change zone section."));
        }

        // leave runs whether or not the zone was saved, so a missing section never blocks the
        // workflow.
        leave(context);
    }

}
