/*
 * Gives each control state a fixed numeric id and a label, so that getState can turn a stored id
 * back into a state. getFinishedStates treats the three states other than ONGOING as finished.
 */
package com.seltaren.eezytrace.common.enums;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;

public enum EnumControlState {

    ONGOING(1, "En cours"),
    SUCCESS(2, "Succes"),
    FAILURE(3, "Erreur"),
    FAILURE_MINOR(4, "Non conforme mineur");

    private int id;
    private String label;

    EnumControlState(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Scans values() one by one. An id with no match, such as 0 or 5, raises a PlatformException
     * instead of returning null.
     */
    public static EnumControlState getState(int id) throws PlatformException {
        EnumControlState[] states = EnumControlState.values();
        EnumControlState result = null;
        for (int i = 0; i < states.length; i++) {
            if (states[i].getId() == id) {
                result = states[i];
                break;
            }
        }
        if (result == null) {
            throw new PlatformException(CodeException.STANDARD_EXCEPTION, "No stat with this id : " + id);
        }
        return result;
    }

    public static final EnumControlState[] getFinishedStates() {
        // A new array is built on each call, so a caller can change it without affecting other
        // callers.
        return new EnumControlState[]{ FAILURE, FAILURE_MINOR, SUCCESS };
    }
}
