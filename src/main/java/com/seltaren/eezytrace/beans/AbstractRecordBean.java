/*
 * Flattens a persisted Record into display fields. fill copies ids, the date and status flags,
 * reloads the visa user and the processus through their DAOs, joins the labels of the record's
 * specific-location control responses, and logs the elapsed time. A PlatformException from any
 * step is caught and only logged. Fields assigned before the failure keep their new values, and
 * later ones keep whatever they held before. Equality and hashing use only the tablet id, so two
 * beans for the same tablet record are equal whatever their other fields hold.
 */
package com.seltaren.eezytrace.beans;

import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumControlElementList;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ProcessusDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.Record;

import java.util.Date;
import java.util.List;

public abstract class AbstractRecordBean extends AbstractBean<Record> {

    private static final Logger mLogger = Logger.getLogger(AbstractRecordBean.class);

    private Integer idOnTablet;

    private Long idOnServer;

    private Date creationDate;

    private Long typeRecordCategory;

    private String label;

    private String ctrlElementListLabel;

    private String processusColor;

    private String typeRecordIcon;

    private boolean isOnGoing;

    private String visaFirstName;

    private String visaLastName;

    private boolean isFinishedOnSuccess;

    /**
     * Set by fill only for records not finished on success. A fresh bean filled from a successful
     * record keeps null.
     */
    private EnumConformityLevel enumConformityLevel = null;

    private Long ingredient;

    private Long recordParent;

    private String recordParentUuid;

    @Override
    public void fill(Record record) {
        try {
            long startTime = System.currentTimeMillis();
            this.idOnTablet = record.getIdOnTablet();
            this.idOnServer = record.getIdOnServer();
            this.creationDate = record.getCreationDate();
            // The type record is dereferenced here and again for the label, icon, processus and
            // log message, so fill expects it to be present.
            this.typeRecordCategory = record.getTypeRecord().getCategory();
            // The joined element's label wins. The type record name is used only when no element
            // is joined.
            if (record.getJoinedElement() != null) {
                this.label = record.getJoinedElement().getLabel();
            } else {
                this.label = record.getTypeRecord().getName();
            }
            this.isOnGoing = record.isOnGoing();
            this.isFinishedOnSuccess = record.isFinishedOnSuccess();
            // Failure is split by the major-failure flag: true gives NC_MAJOR and false gives
            // NC_MINOR. A successful record leaves the level as it already was.
            if (!isFinishedOnSuccess) {
                if (record.isFinishedOnFailureMajor()) {
                    enumConformityLevel = EnumConformityLevel.NC_MAJOR;
                } else {
                    enumConformityLevel = EnumConformityLevel.NC_MINOR;
                }
            }
            if (record.getVisa() != null) {
                // The names come from the user reloaded by the visa's id, not from the visa object
                // on the record.
                User user = UserDAO.getInstance().findById(record.getVisa().getId());
                visaFirstName = user.getFirstName();
                visaLastName = user.getLastName();
            }
            // get location label
            List<ControlResponseViewBean> controlResponseViewBeans = RecordHelper
                    .getResponseWithCtrlElementList(record, EnumControlElementList.CTRL_ELT_LIST_SPECIFIC_LOCATION);

            // The label is reset to empty before joining, so it is never null once fill reaches
            // this point. With responses labelled "Kitchen" and "Cold room" the result is "Kitchen
            // - Cold room". The separator is added only when the text so far is non-empty, so an
            // empty first label produces no leading separator.
            ctrlElementListLabel = "";
            if (controlResponseViewBeans != null && !controlResponseViewBeans.isEmpty()) {
                for (ControlResponseViewBean controlResponseViewBean : controlResponseViewBeans) {
                    if (!ctrlElementListLabel.isEmpty()) {
                        ctrlElementListLabel += " - ";
                    }
                    ctrlElementListLabel += controlResponseViewBean.getControlElement().getLabel();
                }
            }

            // Defaults to an empty string when the type record has no icon, rather than null.
            this.typeRecordIcon = "";
            if (record.getTypeRecord().getIcon() != null) {
                this.typeRecordIcon = record.getTypeRecord().getIcon().getName();
            }

            // The colour comes from the processus reloaded by the type record's processus id, not
            // from the object already linked.
            Processus processus = ProcessusDAO.getInstance().findById(record.getTypeRecord().getProcessus().getId());
            this.processusColor = processus.getColor();

            // The ingredient, parent record and parent uuid are each copied only when present.
            // Otherwise the field keeps its previous value, which is null on a fresh bean.
            if (record.getIngredient() != null) {
                this.ingredient = record.getIngredient().getIdOnServer();
            }

            if (record.getRecordParent() != null) {
                this.recordParent = record.getRecordParent().getIdOnServer();
            }

            if (record.getRecordParentUuid() != null) {
                this.recordParentUuid = record.getRecordParentUuid();
            }

            // Elapsed time is the difference between the current time and startTime, taken at the
            // top of fill, in milliseconds.
            mLogger.info("AbstractRecordBean fill record " + record.getIdOnTablet() + " on category "
                    + record.getTypeRecord().getCategory() + " in " + (System.currentTimeMillis() - startTime)
                    + " milliseconds.");
        } catch (PlatformException ex) {
            // The error is logged and not rethrown, so callers get back a partially filled bean.
            mLogger.error("Error during treate record", ex);
        }
    }

    public Integer getIdOnTablet() {
        return idOnTablet;
    }

    public void setIdOnTablet(Integer id) {
        this.idOnTablet = id;
    }

    public Long getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(Long idOnServer) {
        this.idOnServer = idOnServer;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Long getTypeRecordCategory() {
        return typeRecordCategory;
    }

    public void setTypeRecordCategory(Long typeRecordCategory) {
        this.typeRecordCategory = typeRecordCategory;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCtrlElementListLabel() {
        return ctrlElementListLabel;
    }

    public void setCtrlElementListLabel(String ctrlElementListLabel) {
        this.ctrlElementListLabel = ctrlElementListLabel;
    }

    public String getProcessusColor() {
        return processusColor;
    }

    public void setProcessusColor(String processusColor) {
        this.processusColor = processusColor;
    }

    public String getTypeRecordIcon() {
        return typeRecordIcon;
    }

    public void setTypeRecordIcon(String typeRecordIcon) {
        this.typeRecordIcon = typeRecordIcon;
    }

    public boolean isOnGoing() {
        return isOnGoing;
    }

    public void setOnGoing(boolean isOnGoing) {
        this.isOnGoing = isOnGoing;
    }

    public String getVisaFirstName() {
        return visaFirstName;
    }

    public void setVisaFirstName(String visaFirstName) {
        this.visaFirstName = visaFirstName;
    }

    public String getVisaLastName() {
        return visaLastName;
    }

    public void setVisaLastName(String visaLastName) {
        this.visaLastName = visaLastName;
    }

    public boolean isFinishedOnSuccess() {
        return isFinishedOnSuccess;
    }

    public void setFinishedOnSuccess(boolean isFinishedOnSuccess) {
        this.isFinishedOnSuccess = isFinishedOnSuccess;
    }

    public EnumConformityLevel getEnumConformityLevel() {
        return enumConformityLevel;
    }

    public void setEnumConformityLevel(EnumConformityLevel enumConformityLevel) {
        this.enumConformityLevel = enumConformityLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The runtime classes must match exactly, so beans of two different subclasses never
        // compare equal, even with the same tablet id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AbstractRecordBean that = (AbstractRecordBean) o;

        // Two beans whose tablet ids are both null count as equal.
        return idOnTablet != null ? idOnTablet.equals(that.idOnTablet) : that.idOnTablet == null;

    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, which agrees with equals treating null ids as equal.
        return idOnTablet != null ? idOnTablet.hashCode() : 0;
    }

    public Long getIngredient() {
        return ingredient;
    }

    public void setIngredient(Long ingredient) {
        this.ingredient = ingredient;
    }

    public Long getRecordParent() {
        return recordParent;
    }

    public void setRecordParent(Long recordParent) {
        this.recordParent = recordParent;
    }

    public String getRecordParentUuid() {
        return recordParentUuid;
    }

    public void setRecordParentUuid(String recordParentUuid) {
        this.recordParentUuid = recordParentUuid;
    }
}
