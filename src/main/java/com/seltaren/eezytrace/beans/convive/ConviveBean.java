/*
 * Carries the data of one convive row: an integer id, a name and variant code, several Element
 * links (convive, reservation, variant, institution, prestation, attendance), an attendance date
 * and Attendance object, and a checked flag. Getters and setters only hold state, with no logic
 * between them. Equality and hashing depend on the id alone, so beans are matched or deduplicated
 * in collections by id and never by their other fields.
 */
package com.seltaren.eezytrace.beans.convive;

import com.seltaren.eezytrace.models.attendance.Attendance;
import com.seltaren.eezytrace.models.element.Element;

import java.util.Date;

public class ConviveBean {
    private Integer mIdConvive;
    private Element mConvive;
    private Element mReservation;
    private String mVariantCode;
    private Element mVariant;
    private String mName;
    private Element mInstitution;
    private Element mPrestation;
    private Element mAttendance;
    private Date mAttendanceDate;
    private Attendance mAttendanceObject;
    /**
     * A primitive field, so a new bean starts unchecked (false) until setChecked is called.
     */
    private boolean mChecked;

    public Integer getIdConvive() {
        return mIdConvive;
    }

    public void setIdConvive(Integer idConvive) {
        mIdConvive = idConvive;
    }

    public Element getConvive() {
        return mConvive;
    }

    public void setConvive(Element convive) {
        mConvive = convive;
    }

    public Element getReservation() {
        return mReservation;
    }

    public void setReservation(Element reservation) {
        mReservation = reservation;
    }

    public String getVariantCode() {
        return mVariantCode;
    }

    public void setVariantCode(String variantCode) {
        mVariantCode = variantCode;
    }

    public Element getVariant() {
        return mVariant;
    }

    public void setVariant(Element variant) {
        mVariant = variant;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Element getInstitution() {
        return mInstitution;
    }

    public void setInstitution(Element institution) {
        mInstitution = institution;
    }

    public Element getPrestation() {
        return mPrestation;
    }

    public void setPrestation(Element prestation) {
        mPrestation = prestation;
    }

    public Element getAttendance() {
        return mAttendance;
    }

    public void setAttendance(Element attendance) {
        mAttendance = attendance;
    }

    public Date getAttendanceDate() {
        return mAttendanceDate;
    }

    public void setAttendanceDate(Date attendanceDate) {
        mAttendanceDate = attendanceDate;
    }

    public Attendance getAttendanceObject() {
        return mAttendanceObject;
    }

    public void setAttendanceObject(Attendance attendanceObject) {
        mAttendanceObject = attendanceObject;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    /**
     * Compares only mIdConvive. Ids 7 and 7 are equal even when names or elements differ, and ids
     * 7 and null are not. Two beans whose ids are both null are equal, so in a HashSet all id-less
     * beans collapse into a single entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConviveBean that = (ConviveBean) o;

        if (mIdConvive != null && that.mIdConvive != null) {
            return mIdConvive.equals(that.mIdConvive);
        }
        return mIdConvive == null && that.mIdConvive == null;
    }

    /**
     * Hashes the id alone and uses 0 when it is null, which stays consistent with equals because
     * every null-id bean compares equal to every other null-id bean.
     */
    @Override
    public int hashCode() {
        return mIdConvive != null ? mIdConvive.hashCode() : 0;
    }
}
