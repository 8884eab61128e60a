/*
 * Builds the view data for a finished record. It first runs the on-going record fill, which
 * handles RT/RR categories. For any other category it takes the control that ControlHelper returns
 * as the first format control visible in history and copies that control's typed response into a
 * FirstControlVisibleInHistory holder. The holder stays null when no such control is found. Inside
 * the holder, only the format and the fields for that format are set. A PlatformException is
 * logged and swallowed, so a fill that fails partway leaves the bean partly filled.
 */
package com.seltaren.eezytrace.beans;

import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumTypeRecordCategory;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.record.Record;

import java.util.Date;
import java.util.Map;

public class RecordFinishedBean extends RecordOnGoingBean {

    private final static Logger mLogger = Logger.getLogger(RecordFinishedBean.class);
    /**
     * Set only by treatmentControlResultVisible, so it stays as it was for RT/RR records and when
     * no qualifying control exists.
     */
    private FirstControlVisibleInHistory firstControlVisibleInHistory;

    @Override
    public void fill(Record pRecord) {
        try {
            long begin = System.currentTimeMillis();
            // The parent fill catches its own PlatformException, so a failure in the RT/RR
            // handling does not stop the code below from running.
            super.fill(pRecord);
            // This test is the exact complement of the one in RecordOnGoingBean.fill (category
            // non-null and RT/RR). Each record therefore goes through exactly one of the two
            // treatments.
            if(pRecord.getTypeRecord().getCategory() == null || (!EnumTypeRecordCategory.isRTorRR(pRecord.getTypeRecord().getCategory()))) {
               treatmentControlResultVisible(pRecord);
            }
            // The elapsed time also covers the parent fill, because begin is taken before
            // super.fill.
            mLogger.info("RecordFinishedBean fill record " + pRecord.getIdOnTablet() + " on category " + pRecord.getTypeRecord().getCategory() + " in " + (System.currentTimeMillis() - begin) + " milliseconds.");
        } catch (PlatformException e) {
            mLogger.error("Error during treate record",e);
        }
    }

    private void treatmentControlResultVisible(Record pRecord) throws PlatformException {
        // A null result means no control qualifies, and firstControlVisibleInHistory keeps its
        // previous value.
        ControlViewBean control = ControlHelper.getFirstFormatControlWithCheckVisibleInHistory(pRecord);
        if (control != null) {
            firstControlVisibleInHistory = new FirstControlVisibleInHistory();
            // When the format is null, the holder is still created, but every field, the format
            // included, stays null.
            EnumFormat enumFormat = control.getTypeControl().getFormat();
            if (enumFormat != null) {
                firstControlVisibleInHistory.setFormat(enumFormat);
                // The format checks run in this order and only the first matching branch executes,
                // so one response type at most is read.
                if (EnumFormat.isTemperatureFormat(enumFormat)) {
                    // The TEMPERATURE response is read as a map with "temperature" (Float) and
                    // "temperatureUnit" (String). A value of another type throws
                    // ClassCastException, which the PlatformException handler in fill does not
                    // catch.
                    Map<String, Object> tempMap = (Map<String, Object>) ControlHelper.getResponse(control, EnumTypeResponse.TEMPERATURE);
                    if(tempMap != null) {
                        firstControlVisibleInHistory.setTemperature((Float) tempMap.get("temperature"));
                        firstControlVisibleInHistory.setTemperatureUnit((String) tempMap.get("temperatureUnit"));
                    } else if(EnumFormat.isTemperatureMaintenance(enumFormat)) {
                        tempMap = (Map<String, Object>) ControlHelper.getResponse(control, EnumTypeResponse.MAINTENANCE);
                        if(tempMap != null) {
                            firstControlVisibleInHistory.setBool((Boolean) tempMap.get("temperatureMaintenance"));
                        }
                    }
                } else if (EnumFormat.isDateFormat(enumFormat)) {
                    Date date = (Date) ControlHelper.getResponse(control, EnumTypeResponse.DATE);
                    if(date != null) {
                        firstControlVisibleInHistory.setDate(date);
                    }
                } else if (EnumFormat.isTimeHoursMinutesFormat(enumFormat)) {
                    // The HOUR response is stored as-is in timeMinutes, with no unit conversion.
                    Float hour = (Float) ControlHelper.getResponse(control, EnumTypeResponse.HOUR);
                    if(hour != null) {
                        firstControlVisibleInHistory.setTimeMinutes(hour);
                    }
                } else if (EnumFormat.isYesOrNoFormat(enumFormat)) {
                    Boolean bool = (Boolean) ControlHelper.getResponse(control, EnumTypeResponse.BOOLEAN);
                    if(bool != null) {
                        firstControlVisibleInHistory.setBool(bool);
                    }
                } else if (EnumFormat.isNumericFormat(enumFormat)) {
                    Float num = (Float) ControlHelper.getResponse(control, EnumTypeResponse.NUMERIC);
                    if(num != null) {
                        firstControlVisibleInHistory.setNumeric(num);
                    }
                } else if (EnumFormat.isSectionListFormat(enumFormat)) {
                    // Only the section's label is kept, not the Section itself.
                    Section section = (Section) ControlHelper.getResponse(control, EnumTypeResponse.SECTION);
                    if(section != null) {
                        firstControlVisibleInHistory.setSection(section.getLabel());
                    }
                }
            }

        }
    }

    /**
     * A non-static inner class, so each instance is tied to the enclosing bean. The UI can tell
     * which value field applies by reading format.
     */
    public class FirstControlVisibleInHistory {
        private Float temperature;
        private String temperatureUnit;
        private Date date;
        private Float timeMinutes;
        private Boolean bool;
        private Float numeric;
        private String section;
        private EnumFormat format;

        public Float getTemperature() {
            return temperature;
        }

        public void setTemperature(Float temperature) {
            this.temperature = temperature;
        }

        public String getTemperatureUnit() {
            return temperatureUnit;
        }

        public void setTemperatureUnit(String temperatureUnit) {
            this.temperatureUnit = temperatureUnit;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public Float getTimeMinutes() {
            return timeMinutes;
        }

        public void setTimeMinutes(Float timeMinutes) {
            this.timeMinutes = timeMinutes;
        }

        public Boolean getBool() {
            return bool;
        }

        public void setBool(Boolean bool) {
            this.bool = bool;
        }

        public Float getNumeric() {
            return numeric;
        }

        public void setNumeric(Float numeric) {
            this.numeric = numeric;
        }

        public String getSection() {
            return section;
        }

        public void setSection(String section) {
            this.section = section;
        }

        public EnumFormat getFormat() {
            return format;
        }

        public void setFormat(EnumFormat format) {
            this.format = format;
        }
    }

    /**
     * Returns null for RT/RR records and for records with no control visible in history.
     */
    public FirstControlVisibleInHistory getFirstControlVisibleInHistory() {
        return firstControlVisibleInHistory;
    }

    public void setFirstControlVisibleInHistory(FirstControlVisibleInHistory firstControlVisibleInHistory) {
        this.firstControlVisibleInHistory = firstControlVisibleInHistory;
    }
}
