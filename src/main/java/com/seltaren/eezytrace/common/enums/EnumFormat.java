/*
 * Lists the input formats a control type can take and groups them through static predicates that
 * other code uses to classify a format. Each predicate calls compareTo on a constant with the
 * argument, so a null format throws a NullPointerException instead of returning false.
 * getControlFragmentClass chooses the Android Fragment class to open for a TypeControl from its
 * format. For the LIST format it also asks TypeControlHelper whether the control has a recipe
 * element.
 */
package com.seltaren.eezytrace.common.enums;

import android.app.Fragment;

import com.seltaren.eezytrace.app.fragment.control.preRecord.BarCodeInterpreterFragment;
import com.seltaren.eezytrace.app.fragment.control.preRecord.ElementListSingleFragment;
import com.seltaren.eezytrace.app.fragment.control.preRecord.ElementScannerKDCFragment;
import com.seltaren.eezytrace.app.fragment.control.preRecord.ElementSearchFragment;
import com.seltaren.eezytrace.app.fragment.control.preRecord.MealsCodeclient4Digits;
import com.seltaren.eezytrace.app.fragment.control.preRecord.MealsCodeclient5Digits;
import com.seltaren.eezytrace.app.fragment.control.preRecord.RecipeListFragment;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

public enum EnumFormat {
    TEMPERATURE,
    TEMPERATURE_BLUETOOTH,
    C_NC,
    ADD_DAY,
    HEURE_TEMP,
    PHOTO_AUDIO_TEXTE,
    LIST_SURFACE,
    C_NC_DATE,
    DO_IT,
    HOUR,
    REAL_DATE,
    REAL_DATE_CONSO,
    NUMERIC,
    NUMERIC_UNITE,
    NUMERIC_WITH_ELEMENT_PARAM,
    VALIDATION_SIGNATURE,
    DLC_SECONDAIRE,
    CONTROL_ELEMENT,
    CONTROL_ELEMENT_MULTIPLE,
    MINUS_DAY,
    ADD_MORE_DAY,
    DURATION,
    FORMULA,
    SECTION_LIST,
    THREE_THRESHOLDS,
    DURATION_C_NC,
    CALENDAR,
    CALENDAR_CONSO,
    CALENDAR_DLC_SECONDAIRE,
    CALENDAR_DLC_SUPPLIER,
    CALENDAR_DLV_RETAIL_SECONDAIRE,
    VALIDATION_DURATION_TEMPERATURE,
    VALIDATION_DURATION_TEMPERATURE_BOOLEAN,
    DLV_CALCULATE,
    DLV_RETAIL,
    CLOSE_PRODUCT_TRACKING,
    DECLA_NC,
    TEXT,
    TEMPERATURE_MAINTENANCE,
    NUMERIC_QUANTITY_RECIPE,
    RECIPE,
    INGREDIENT_FORM,
    INGREDIENT_VALIDATION,
    HEURE_TEMP_BLUETOOTH,
    CONVIVES,
    TEMPERATURE_BLUETOOTH_BLE,
    HEURE_TEMP_BLUETOOTH_BLE,
    BARCODE_INTERPRETER,
    LIST,
    SEARCHABLE,
    MEALS_CODECLIENT_4DIGITS,
    MEALS_CODECLIENT_5DIGITS,
    BARCODE_KDC;

    /**
     * True for the seven temperature formats: TEMPERATURE, TEMPERATURE_MAINTENANCE, HEURE_TEMP,
     * and the Bluetooth and Bluetooth BLE variants of TEMPERATURE and of HEURE_TEMP.
     */
    public static boolean isTemperatureFormat(EnumFormat format) {
        return (TEMPERATURE.compareTo(format) == 0) ||
                (HEURE_TEMP.compareTo(format) == 0) ||
                TEMPERATURE_BLUETOOTH.compareTo(format) == 0
                || (TEMPERATURE_MAINTENANCE.compareTo(format) == 0)
                || (HEURE_TEMP_BLUETOOTH).compareTo(format) == 0
                || (TEMPERATURE_BLUETOOTH_BLE).compareTo(format) == 0
                || (HEURE_TEMP_BLUETOOTH_BLE).compareTo(format) == 0;
    }

    /**
     * Adds NUMERIC_WITH_ELEMENT_PARAM to the temperature set, so that format returns true both
     * here and in isNumericFormat.
     */
    public static boolean isUseOfProductParametersFormat(EnumFormat format) {
        return EnumFormat.isTemperatureFormat(format)
                || (NUMERIC_WITH_ELEMENT_PARAM.compareTo(format) == 0);
    }

    /**
     * True for twelve formats, including the whole CALENDAR family, DLV_RETAIL and DLV_CALCULATE.
     * C_NC_DATE and REAL_DATE_CONSO return false here.
     */
    public static boolean isDateFormat(EnumFormat format) {
        return (ADD_DAY.compareTo(format) == 0) ||
                (REAL_DATE.compareTo(format) == 0) ||
                (DLC_SECONDAIRE.compareTo(format) == 0) ||
                (MINUS_DAY.compareTo(format) == 0) ||
                (ADD_MORE_DAY.compareTo(format) == 0) ||
                (CALENDAR.compareTo(format) == 0) ||
                (CALENDAR_CONSO.compareTo(format) == 0) ||
                (CALENDAR_DLC_SECONDAIRE.compareTo(format) == 0) ||
                (CALENDAR_DLC_SUPPLIER.compareTo(format) == 0) ||
                (CALENDAR_DLV_RETAIL_SECONDAIRE.compareTo(format) == 0) ||
                DLV_RETAIL.compareTo(format) == 0 ||
                DLV_CALCULATE.compareTo(format) == 0;
    }

    /**
     * Groups HOUR, DURATION and DURATION_C_NC. The VALIDATION_DURATION_TEMPERATURE formats return
     * false.
     */
    public static boolean isTimeHoursMinutesFormat(EnumFormat format) {
        return (HOUR.compareTo(format) == 0) ||
                (DURATION.compareTo(format) == 0) ||
                (DURATION_C_NC.compareTo(format) == 0);
    }

    public static boolean isYesOrNoFormat(EnumFormat format) {
        return DO_IT.compareTo(format) == 0;
    }

    /**
     * NUMERIC_QUANTITY_RECIPE is not part of this group.
     */
    public static boolean isNumericFormat(EnumFormat format) {
        return (NUMERIC.compareTo(format) == 0)
                || (NUMERIC_UNITE.compareTo(format) == 0)
                || (NUMERIC_WITH_ELEMENT_PARAM.compareTo(format) == 0);
    }

    public static boolean isSectionListFormat(EnumFormat format) {
        return SECTION_LIST.compareTo(format) == 0;
    }

    /**
     * Builds a new array holding the two CONTROL_ELEMENT formats on each call.
     */
    public static EnumFormat[] getControlElementFormat() {
        return new EnumFormat[]{CONTROL_ELEMENT, CONTROL_ELEMENT_MULTIPLE};
    }

    /**
     * A subset of isTemperatureFormat that holds only the three HEURE_TEMP constants.
     */
    public static boolean isControlHeureTempFormat(EnumFormat format) {
        return (HEURE_TEMP.compareTo(format) == 0 ||
                (HEURE_TEMP_BLUETOOTH.compareTo(format) == 0) ||
                (HEURE_TEMP_BLUETOOTH_BLE.compareTo(format) == 0));
    }

    public static boolean isTemperatureMaintenance(EnumFormat format) {
        return TEMPERATURE_MAINTENANCE.compareTo(format) == 0;
    }

    public static Class<? extends Fragment> getControlFragmentClass(TypeControl typeControl) throws PlatformException {
        // typeControl itself must be non-null. Only a null format is reported, as a
        // PlatformException with OBJECT_NULL.
        EnumFormat format = typeControl.getFormat();
        if (format == null) {
            throw new PlatformException(CodeException.OBJECT_NULL, "TypeControl can not have format null.");
        }

        Class<? extends Fragment> fragmentClass;
        // Six formats get their own branch. Every other format, including the temperature and date
        // formats, falls to the default ElementListSingleFragment.
        switch (format) {
            case LIST:
                // controls on recipe elements use the recipe list
                boolean hasRecipeElement = TypeControlHelper.hasRecipeElement(typeControl);
                if (hasRecipeElement) {
                    fragmentClass = RecipeListFragment.class;
                } else {
                    // A LIST control without a recipe element ends up with the same class as the
                    // default branch.
                    fragmentClass = ElementListSingleFragment.class;
                }
                break;

            case SEARCHABLE:
                fragmentClass = ElementSearchFragment.class;
                break;

            case MEALS_CODECLIENT_4DIGITS:
                fragmentClass = MealsCodeclient4Digits.class;
                break;

            case MEALS_CODECLIENT_5DIGITS:
                fragmentClass = MealsCodeclient5Digits.class;
                break;

            case BARCODE_KDC:
                fragmentClass = ElementScannerKDCFragment.class;
                break;

            case BARCODE_INTERPRETER:
                fragmentClass = BarCodeInterpreterFragment.class;
                break;

            default:
                fragmentClass = ElementListSingleFragment.class;
        }

        return fragmentClass;
    }

    /**
     * Only RECIPE returns true. INGREDIENT_FORM is tested separately by isIngredient.
     */
    public static boolean hasChildrenRecords(EnumFormat format) {
        return (RECIPE.compareTo(format) == 0);
    }

    public static boolean isIngredient(EnumFormat format) {
        return (INGREDIENT_FORM.compareTo(format) == 0);
    }
}
