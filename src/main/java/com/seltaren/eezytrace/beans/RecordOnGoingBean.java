/*
 * Fills the view data for a record in progress. For RT/RR categories it also derives timing data
 * from the validation-duration-temperature control into an RRorRT holder. The path is: base fill,
 * build a RecordViewBean from the same record, find the control in one of two formats, load its
 * responses through ControlResponseDAO, then read start temperature, start hour and date, stop
 * hour and result. A finished control gets a duration in minutes and a remaining counter in
 * milliseconds, while an unfinished one gets a warning time instead. A PlatformException is logged
 * and swallowed.
 */
package com.seltaren.eezytrace.beans;

import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumTypeRecordCategory;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.helper.BeanHelper;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RecordOnGoingBean extends AbstractRecordBean {
    private final static Logger mLogger = Logger.getLogger(RecordOnGoingBean.class);
    /**
     * Stays null unless the category is RT/RR and a control in either validation format is found.
     */
    private RRorRT rRorRT;
    /**
     * Becomes true for every RT/RR record even when no control is found, so rRorRT can be null
     * while this flag is true.
     */
    private boolean isRRorRT = false;

    @Override
    public void fill(Record pRecord) {
        try {
            long begin = System.currentTimeMillis();
            super.fill(pRecord);
            if (pRecord.getTypeRecord().getCategory() != null && EnumTypeRecordCategory.isRTorRR(pRecord.getTypeRecord().getCategory())) {
                isRRorRT = true;
                // A separate RecordViewBean is filled because ControlHelper.getControlFormat
                // searches that view type rather than the raw Record.
                RecordViewBean recordViewBean = new RecordViewBean();
                recordViewBean.fill(pRecord);
                treatmentRRandRT(recordViewBean);
            }

            mLogger.info("RecordOnGoingBean fill record " + pRecord.getIdOnTablet() + " on category " + pRecord.getTypeRecord().getCategory() + " in " + (System.currentTimeMillis() - begin) + " milliseconds.");
        } catch (PlatformException e) {
            mLogger.error("Error during treate record", e);
        }
    }

    private void treatmentRRandRT(RecordViewBean pRecord) throws PlatformException {
        //RR or RT
        ControlViewBean control = ControlHelper.getControlFormat(pRecord, EnumFormat.VALIDATION_DURATION_TEMPERATURE);
        if (control == null) {
            // The boolean variant is looked up only when no plain VALIDATION_DURATION_TEMPERATURE
            // control exists.
            control = ControlHelper.getControlFormat(pRecord, EnumFormat.VALIDATION_DURATION_TEMPERATURE_BOOLEAN);

        }
        if (control != null) {
            rRorRT = new RRorRT();
            // Responses are loaded from the DAO by the control's tablet id and then passed
            // explicitly to every getResponse call below.
            List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControl(control.getIdOnTablet());
            List<ControlResponseViewBean> controlResponseViewBeen = BeanHelper.toBeanList(responses, ControlResponseViewBean.class);
            Map<String, Object> startTempMap = (Map<String, Object>) ControlHelper.getResponse(control, controlResponseViewBeen, EnumTypeResponse.VALIDATION_START_TEMPERATURE);
            if (startTempMap != null) {
                rRorRT.setStartTemp((Float) startTempMap.get("temperature"));
                rRorRT.setStartTempUnit((String) startTempMap.get("temperatureUnit"));
            }
            Map<String, Object> resp = ((Map<String, Object>) ControlHelper.getResponse(control, controlResponseViewBeen, EnumTypeResponse.VALIDATION_START_HOUR));
            // All timing work depends on the start-hour response. Without it only the start
            // temperature is set, isFinished stays false and no warning time is stored.
            if (resp != null) {
                Float startHour = (Float) resp.get("validationHour");
                if (startHour != null) {
                    // The Float is truncated toward zero when stored, so 90.7 becomes 90.
                    rRorRT.setStartHour(startHour.longValue());
                }
                Date sDate = (Date) resp.get("validationDate");
                if (sDate != null) {
                    rRorRT.setStartDate(sDate);
                }

                if (control.getControlTime() != null) {
                    // The control time is held in seconds and converted to milliseconds, so 1800
                    // becomes 1800000.
                    rRorRT.setCtrlTime(TimeUnit.SECONDS.toMillis(control.getControlTime()));
                }
                Map<String, Object> respStop = ((Map<String, Object>) ControlHelper.getResponse(control, controlResponseViewBeen, EnumTypeResponse.VALIDATION_STOP_HOUR));
                Float stopHour = null;
                if (respStop != null) {
                    stopHour = (Float) respStop.get("validationHour");
                }
                // The control counts as finished only when a stop hour exists and its state id
                // equals SUCCESS or FAILURE. Any other state falls through to the warning-time
                // branch.
                if (stopHour != null
                        && (control.getState().getId() == EnumControlState.SUCCESS.getId() || control.getState().getId() == EnumControlState.FAILURE.getId())) {
                    rRorRT.setFinished(true);
                    // A stored VALIDATION_RESULT_HOUR value takes precedence. The calculation
                    // below runs only when that value is absent.
                    rRorRT.setResultHour((Float) ControlHelper.getResponse(control, controlResponseViewBeen, EnumTypeResponse.VALIDATION_RESULT_HOUR));
                    //no stored result: compute the duration in minutes from start and stop
                    if(rRorRT.getResultHour() == null && startHour != null) {
                        Date startDate = (Date) resp.get("validationDate");
                        Date stopDate = (Date) respStop.get("validationDate");
                        // If the helper returns calendars 90 minutes apart, toMinutes gives 90 and
                        // resultHour becomes 90.0. Partial minutes are dropped by the truncation.
                        Calendar calendarStop = FormaterHelper.getCalendarFromDateAndMinutes(stopDate, stopHour.intValue());
                        Calendar calendarStart = FormaterHelper.getCalendarFromDateAndMinutes(startDate, startHour.intValue());
                        // Despite its name, the value held here is a count of minutes, not
                        // milliseconds.
                        long millis = TimeUnit.MILLISECONDS.toMinutes(calendarStop.getTimeInMillis() - calendarStart.getTimeInMillis());
                        rRorRT.setResultHour(Long.valueOf(millis).floatValue());
                    }
                    if(rRorRT.getResultHour() != null && rRorRT.getCtrlTime() != null) {
                        // The remaining counter in milliseconds is the control time minus the
                        // result duration. With ctrlTime 1800000 (30 minutes) and resultHour 20,
                        // this gives 1800000 - 1200000 = 600000. It goes negative when the result
                        // exceeds the control time.
                        rRorRT.setCounterFinish(rRorRT.getCtrlTime() - TimeUnit.MINUTES.toMillis(rRorRT.getResultHour().longValue()));
                    }
                } else {
                    if (control.getWarningTime() != null) {
                        // The warning time is held in seconds and is converted to milliseconds
                        // only for controls that are not finished.
                        rRorRT.setWarningTimeMillis(TimeUnit.SECONDS.toMillis(control.getWarningTime()));
                    }
                }
            }
        }
    }

    public boolean isRRorRT() {
        return isRRorRT;
    }

    public void setRRorRT(boolean RRorRT) {
        isRRorRT = RRorRT;
    }


    /**
     * Units are as follows: ctrlTime, warningTimeMillis and counterFinish are in milliseconds,
     * resultHour is in minutes, and startHour is the truncated start-hour response.
     */
    public class RRorRT {
        private Float startTemp;
        private String startTempUnit;
        private Long ctrlTime;
        private boolean isFinished = false;
        private Long warningTimeMillis;
        private Long counterFinish;
        private Long startHour;
        private Date startDate;
        private Float resultHour;

        public Float getStartTemp() {
            return startTemp;
        }

        public void setStartTemp(Float startTemp) {
            this.startTemp = startTemp;
        }

        public String getStartTempUnit() {
            return startTempUnit;
        }

        public void setStartTempUnit(String startTempUnit) {
            this.startTempUnit = startTempUnit;
        }

        public Long getStartHour() {
            return startHour;
        }

        public void setStartHour(Long startHour) {
            this.startHour = startHour;
        }

        public Long getCtrlTime() {
            return ctrlTime;
        }

        public void setCtrlTime(Long ctrlTime) {
            this.ctrlTime = ctrlTime;
        }

        public boolean isFinished() {
            return isFinished;
        }

        public void setFinished(boolean finished) {
            isFinished = finished;
        }

        public Long getWarningTimeMillis() {
            return warningTimeMillis;
        }

        public void setWarningTimeMillis(Long warningTimeMillis) {
            this.warningTimeMillis = warningTimeMillis;
        }

        public Long getCounterFinish() {
            return counterFinish;
        }

        public void setCounterFinish(Long counterFinish) {
            this.counterFinish = counterFinish;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public Float getResultHour() {
            return resultHour;
        }

        public void setResultHour(Float resultHour) {
            this.resultHour = resultHour;
        }
    }


    public RRorRT getrRorRT() {
        return rRorRT;
    }

    public void setrRorRT(RRorRT rRorRT) {
        this.rRorRT = rRorRT;
    }
}
