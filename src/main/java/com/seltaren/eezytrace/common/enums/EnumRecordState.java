/*
 * Gives each record state a fixed id and a label, lets getState restore a state from a stored id,
 * and provides the groups of states that callers filter on. The groups are built from one another.
 * The finished states are the success set joined with the failure set, the failure set is the
 * major states followed by the minor ones, and the ongoing set is ONGOING followed by the
 * being-finalized set. Every method builds a new array, so a change to a base group affects each
 * group built from it.
 */
package com.seltaren.eezytrace.common.enums;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.google.common.collect.Lists;
import com.google.common.collect.ObjectArrays;

import java.util.List;

public enum EnumRecordState {
    ONGOING(1, "En cours"),
    ONGOING_SUCCESS_WITH_INCIDENT_SHEET(2, "Succes avec Fiche d'anomalie en cours"),
    ONGOING_FAILURE_WITH_INCIDENT_SHEET(3, "Echec avec Fiche d'anomalie en cours"),
    SUCCESS(4, "Succes"),
    SUCCESS_WITH_INCIDENT_SHEET(5, "Succes avec Fiche d'anomalie terminee"),
    FAILURE(6, "Erreur"),
    CANCELED(7, "Annule"),
    FAILURE_TO_VALIDATE(8, "Non Conformité à valider"),
    FAILURE_VALIDATED(9, "Non Conformité validée"),
    ONGOING_FAILURE_WITH_NC_INTERNE(10, "Non Conformité avec ncInterne"),
    FAILURE_MINOR(11, "Non Conformité mineure"),
    FAILURE_MINOR_TO_VALIDATE(12, "Non Conformité mineure à valider"),
    FAILURE_MINOR_VALIDATED(13, "Non Conformité mineure validée"),
    ONGOING_MINOR_FAILURE_WITH_NC_INTERNE(14, "Non Conformité mineure avec nc interne"),
    ONGOING_MINOR_FAILURE_WITH_INCIDENT_SHEET(15, "Echec mineur avec Fiche d'incident en cours");

    private int id;
    private String label;

    /**
     * The labelMAJOR argument becomes the label returned by getLabel.
     */
    EnumRecordState(int id, String labelMAJOR) {
        this.id = id;
        label = labelMAJOR;
    }

    public int getId() {
        return id;
    }

    /**
     * The ids 1 to 15 each match exactly one constant. Any other id throws a PlatformException.
     */
    public static EnumRecordState getState(int id) throws PlatformException {
        EnumRecordState[] states = EnumRecordState.values();
        EnumRecordState result = null;
        for (int i = 0; i < states.length; i++) {
            if (states[i].getId() == id) {
                result = states[i];
                break;
            }
        }
        if (result == null) {
            throw new PlatformException(CodeException.STANDARD_EXCEPTION, "No state with this id : " + id);
        }
        return result;
    }

    public String getLabel() {
        return label;
    }

    /**
     * @return States which represent a finished record.
     */
    public static EnumRecordState[] getFinishedStates() {
        // The result is SUCCESS and SUCCESS_WITH_INCIDENT_SHEET, then the three major and three
        // minor failures, eight states in all.
        return ObjectArrays.concat(getFinishedOnSuccessStates(), getFinishedOnFailureStates(), EnumRecordState.class);
    }

    /**
     * @return States which represent a finished record or failure not to validate.
     */
    public static EnumRecordState[] getFinishedWithoutToValidateStates() {
        // Starts from the same eight finished states and removes the two TO_VALIDATE states,
        // leaving six.
        EnumRecordState[] newenum = ObjectArrays.concat(getFinishedOnSuccessStates(), getFinishedOnFailureStates(), EnumRecordState.class);
        List<EnumRecordState> enums = Lists.newArrayList(newenum);
        // remove(Object) deletes the first occurrence. Each state appears only once here, so one
        // call per state is enough.
        enums.remove(EnumRecordState.FAILURE_TO_VALIDATE);
        enums.remove(EnumRecordState.FAILURE_MINOR_TO_VALIDATE);
        return enums.toArray(new EnumRecordState[enums.size()]);
    }

    /**
     * @return States which represent a finished or canceled record.
     */
    public static EnumRecordState[] getFinishedAndCanceledStates() {
        // Appends CANCELED after the eight finished states, giving nine.
        return ObjectArrays.concat(getFinishedStates(), EnumRecordState.CANCELED);
    }

    /**
     * @return States on finished success
     */
    public static EnumRecordState[] getFinishedOnSuccessStates() {
        return new EnumRecordState[]{SUCCESS, SUCCESS_WITH_INCIDENT_SHEET};
    }

    /**
     * @return States on finished failure
     */
    public static EnumRecordState[] getFinishedOnFailureStates() {
        // Major failures come first, then minor failures, six states in total.
        return ObjectArrays.concat(getFinishedOnFailureMajorStates(), getFinishedOnFailureMinorStates(), EnumRecordState.class);
    }

    public static EnumRecordState[] getFinishedOnFailureMajorStates() {
        return new EnumRecordState[]{FAILURE, FAILURE_TO_VALIDATE, FAILURE_VALIDATED};
    }

    public static EnumRecordState[] getFinishedOnFailureMinorStates() {
        return new EnumRecordState[]{FAILURE_MINOR, FAILURE_MINOR_TO_VALIDATE, FAILURE_MINOR_VALIDATED};
    }

    public static EnumRecordState[] getOnGoingStates() {
        // ONGOING followed by the five being-finalized states, six in total. Together with the
        // nine finished-and-canceled states, these cover all fifteen constants with no overlap.
        return ObjectArrays.concat(new EnumRecordState[]{ONGOING}, getBeingFinalizedStates(), EnumRecordState.class);
    }

    /**
     * These states carry an incident sheet or an NC_INTERNE and are counted as ongoing, not
     * finished.
     */
    public static EnumRecordState[] getBeingFinalizedStates() {
        return new EnumRecordState[]{ONGOING_FAILURE_WITH_INCIDENT_SHEET,
                ONGOING_MINOR_FAILURE_WITH_INCIDENT_SHEET,
                ONGOING_SUCCESS_WITH_INCIDENT_SHEET,
                ONGOING_FAILURE_WITH_NC_INTERNE,
                ONGOING_MINOR_FAILURE_WITH_NC_INTERNE};
    }

    /**
     * Equals the contents of getFailureMajorToValidateStates and getFailureMinorToValidateStates
     * combined.
     */
    public static EnumRecordState[] getFailureToValidateStates() {
        return new EnumRecordState[]{FAILURE_TO_VALIDATE, FAILURE_MINOR_TO_VALIDATE};
    }

    public static EnumRecordState[] getFailureMajorToValidateStates() {
        return new EnumRecordState[]{FAILURE_TO_VALIDATE};
    }

    public static EnumRecordState[] getFailureMinorToValidateStates() {
        return new EnumRecordState[]{FAILURE_MINOR_TO_VALIDATE};
    }

    /**
     * Does the same removal as getFinishedWithoutToValidateStates but on failures only, leaving
     * FAILURE, FAILURE_VALIDATED, FAILURE_MINOR and FAILURE_MINOR_VALIDATED.
     */
    public static EnumRecordState[] getFinishedOnFailureWithoutToValidateStates() {
        List<EnumRecordState> enums = Lists.newArrayList(getFinishedOnFailureStates());
        enums.remove(EnumRecordState.FAILURE_TO_VALIDATE);
        enums.remove(EnumRecordState.FAILURE_MINOR_TO_VALIDATE);
        return enums.toArray(new EnumRecordState[enums.size()]);
    }
}
