package com.seltaren.eezyandroidlib.service.processing;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.seltaren.eezyandroidlib.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A GS1 element is regulated by GS1 standard.
 * <br/>
 * It contains an identifier and a data value.
 * 
 */
public class Gs1Element implements Comparable<Gs1Element>, Serializable {
    /**
     * Serial Version UID. 
     */
    private static final long serialVersionUID = -8362410280423658438L;
    
    /**
     * Class name for log.
     */
    private static final String TAG = Gs1Element.class.getSimpleName();

    /**
     * The Group Separator which delimit Gs1 element (ASCII value 29) .
     */
    public static final char GROUP_SEP = (char) 29;

    /**
     * Prefix for AIM (Automated Identification and Mobility) Barcode
     * identifier.
     */
    public static final String AIM_ID_PREFIX = "]C";

    /**
     * Code indicating the type of barcode scanned and parsed.
     *
     */
    public enum BarCOdeType {
        EAN13, EAN128;
    }

    /**
     * The maximum length of the gs1 element identifier (2 or 4).
     */
    public static final int ID_LENGTH_MAX = 4;

    /**
     * The mininimum length of the gs1 element identifier (2 or 4).
     */
    public static final int ID_LENGTH_MIN = 2;
    
    /**
     * The minimum length of the data. A data cannot have only identifier.
     * There must be a value.
     */
    public static final int DATA_LENGTH_MIN = 2;
    
    /**
     * The minimum length of a barcode data. Used to validate that a barcode
     * is correct.
     */
    public static final int BARCODE_LENGTH_MIN = ID_LENGTH_MIN + DATA_LENGTH_MIN; 
    
    /**
     * GS1 Element length type. Can be either fix or variable length.
     *
     */
    public enum LengthType {
        UNKNOWN, FIX, VARIABLE;
    }
    
    /**
     * GS1 Element data type: numeric, alphanumeric or date.
     *
     */
    public enum DataType {
        UNKNOWN, NUMERIC, ALPHANUM, DATE;
    }
    
    /**
     * Type of the barcode this element was read from.
     */
    private BarCOdeType barCodeType;
    
    /**
     * String value of the GS1 element identifier. Null if unknown.
     */
    private final String identifier;
    
    /**
     * Name of the GS1 element. Null if unknow.
     */
    private final String name;
    
    /**
     * Long description of the GS1 element.
     * Description can be the same value than {@see Gs1Element.name}. Null if
     * unknown.
     */
    private final String description;
    
    /**
     * The {@link LengthType} of the gs1 element.
     */
    private final LengthType lengthType;
    
    /**
     * The data length. If length type {@link LengthType#FIX}. This length
     * should be strictly taking into account. All 0 and space characters
     * should be taken into account as it is if they are contained in element
     * value. If length type {@link LengthType#VARIABLE}, this length
     * is the maximum length of the element value.
     */
    private final int length;
    
    /** 
     * Data type of the element value.
     */
    private final DataType dataType;
    
    /**
     * String value of the GS1 element. Null if unknown or
     * value is not provided.
     */
    private String value;
    
    /**
     * Integer value of the implied decimal places. -1 if unknown.
     */
    private int decimalPlaces;
    
    /**
     * Creates an element definition with no value yet: value starts null and decimalPlaces -1,
     * meaning no implied decimals.
     */
    public Gs1Element(String identifier, String name,
                      String description,
                      LengthType lengthType,
                      int length,
                      DataType dataType) {
        this.identifier = identifier;
        this.name = name;
        this.description = description;
        this.lengthType = lengthType;
        this.length = length;
        this.dataType = dataType;

        this.value = null;
        this.decimalPlaces = -1;
    }

    /**
     * Copies the definition fields of basicGs1Elem and attaches a new value. decimalPlaces stays
     * -1 and barCodeType stays unset.
     */
    public Gs1Element(Gs1Element basicGs1Elem, String value) {
        this(basicGs1Elem.getIdentifier(),
                basicGs1Elem.getName(),
                basicGs1Elem.getDescription(),
                basicGs1Elem.getLengthType(),
                basicGs1Elem.getLength(),
                basicGs1Elem.getDataType());
        this.value = value;
    }

    /**
     * As above, then sets decimalPlaces. For example, identifier "310" with 3 places makes
     * getAdditionalAI return "3".
     */
    public Gs1Element(Gs1Element basicGs1Elem, String value, int decimalPlaces) {
        this(basicGs1Elem, value);
        this.decimalPlaces = decimalPlaces;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    
    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public LengthType getLengthType() {
        return lengthType;
    }

    public int getLength() {
        return length;
    }

    public DataType getDataType() {
        return dataType;
    }
    
    /**
     * Identifier must be non-null and at least 2 characters long, because isDecimalInfoAvailable
     * cuts its first two characters.
     */
    public boolean isAdditionalLengthAI() {
        return (this.identifier.equals("23") ||  
                this.identifier.equals("703") || isDecimalInfoAvailable());
    }
    
    /**
     * Does this element carry implied decimal information. This is the case
     * for identifiers starting with 31, 32, 33, 34, 35, 36 or 39.
     * @return True if the identifier belongs to one of these groups.
     */
    public boolean isDecimalInfoAvailable() {
        // Throws StringIndexOutOfBoundsException for identifiers shorter than 2 characters. For
        // example, "3103" gives "31".
        String ai = this.identifier.substring(0, 2);
        return (ai.equals("31") || ai.equals("32") || ai.equals("33") ||
                ai.equals("34") || ai.equals("35") || ai.equals("36")
                || ai.equals("39"));
    }
    
    /**
     * Returns the additional application identifier of the element.
     * It the information contained after the main identifier with fix
     * value or elmeent value sign 'd'.
     * @return Additional application identifier, empty if none.
     */
    public String getAdditionalAI() {
        // Known decimal places take priority and are written as a digit. Otherwise a letter
        // placeholder appears only while the value is null or empty, so a valued element with
        // decimalPlaces -1 gets "".
        String addId = "";
        if (this.isDecimalInfoAvailable() && this.decimalPlaces > -1) {
            addId = Integer.toString(this.decimalPlaces);
        } else if ((this.value == null || this.value.equals("")) &&
                (this.isAdditionalLengthAI() || this.isDecimalInfoAvailable())) {
            if (this.identifier.equals("23")) {
                addId = "n";
            } else if (this.identifier.equals("703")) {
                addId = "s";
            } else {
                addId = "d";
            }
        }
        return addId;
    }
    
    /**
     * Returns the formated value according to its element meaning.
     * @return Formated value, null if the value is null.
     */
    public String getFormatedValue() {
        // A null context makes dates use the fixed dd/MM/yyyy pattern instead of the device
        // format.
        return getFormatedValue(null);
    }

    /**
     * Returns the formated value according to its element meaning.
     * @param context Context used for the date format, may be null.
     * @return Formated value, null if the value is null.
     */
    public String getFormatedValue(Context context) {
        String formatedValue = value;
        if (formatedValue != null) {
            try {
                if (!formatedValue.equals("")) {
                    if (dataType == DataType.NUMERIC) {
                        // Leading zeros are dropped before the decimal point is inserted. An
                        // all-zero value becomes "0".
                        formatedValue = Ean128Processing.ltrim(formatedValue, '0');
                        if (formatedValue.equals("")) {
                            formatedValue = "0";
                        }

                        if (decimalPlaces > 0) {
                            // Pads short values so at least one digit stays before the point. For
                            // example, "5" with 2 places becomes "005", which gives 0.05.
                            if (decimalPlaces >= formatedValue.length()) {
                                formatedValue = String.format("%0"+(decimalPlaces+1)+"d", Integer.parseInt(formatedValue));
                            }

                            try {
                                // Inserts the point decimalPlaces digits from the right. For
                                // example, "000123" with 2 places trims to "123", splits into "1"
                                // and "23", and gives "1.23".
                                BigDecimal dv = new BigDecimal(formatedValue.substring(0, formatedValue.length()-decimalPlaces) + "." +
                                        formatedValue.substring(formatedValue.length()-decimalPlaces));
                                // String.format uses the default locale, so the decimal separator
                                // can be a comma.
                                formatedValue = String.format("%." + decimalPlaces + "f", dv);
                            } catch (Exception e) {
                                Log.e(TAG, "could not format value to float: " + formatedValue);
                            }
                        }
                    } else if (dataType == DataType.DATE) {
                        try {
                            // Values must be six digits yyMMdd. SimpleDateFormat places a
                            // two-digit year within 80 years before and 20 years after the current
                            // date.
                            SimpleDateFormat yearMonthDayDateFormat = new SimpleDateFormat("yyMMdd");
                            boolean endOfMonth = formatedValue.length() == 6 && formatedValue.endsWith("00");
                            Date gd = yearMonthDayDateFormat.parse(endOfMonth ? formatedValue.substring(0, 4) + "01" : formatedValue);
                            if (endOfMonth) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(gd);
                                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                                gd = cal.getTime();
                            }
                            if(context!=null) {
                                // With a context, the date follows the device's locale date
                                // format.
                                formatedValue = DateFormat.getDateFormat(context).format(gd);
                            } else {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                formatedValue = sdf.format(gd);
                            }
                            
                        } catch (Exception e) {
                            // On a parse failure, the raw value is returned unchanged.
                            Log.e(TAG, "could not format value to date: " + formatedValue);
                        }
                    }
                }
            } catch (Exception e) {
                // Any other failure returns whatever formatting was done so far, for example the
                // zero-trimmed number.
                Log.e(TAG, "error during format method: " + formatedValue);
            }
        }
        return formatedValue;
    }
    
    public void setBarCodeType(Gs1Element.BarCOdeType barCodeType) {
        this.barCodeType = barCodeType;
    }
    
    /**
     * Returns a short description of gs1 element.
     * @return String description of gs1 element.
     */
    public String getCompactString(Context context) {
        // With a value, the result looks like "(3103) 1.234 -> name". Without one, it lists the
        // definition, so context is used only in that branch. Dates here always use dd/MM/yyyy.
        String value = "(" + this.identifier + getAdditionalAI() + ") ";
        if(this.value != null && (!this.value.equals(""))) {
            value += getFormatedValue() + " -> " + name;
        } else {
            value += name + "\r\n";
            if(this.name == null ? this.description != null : !this.name.equals(this.description)) {
                value += this.description + "\r\n";
            }
            value += getLengthTypeTranslation(context) + " (" + this.length + ")";
        }
        value += "\r\n";
        return value;
    }

    /**
     * context must be non-null for FIX and VARIABLE. UNKNOWN returns the enum name without
     * touching it.
     */
    public String getLengthTypeTranslation(Context context) {
        String lt = lengthType.toString();
        if (lengthType == LengthType.FIX) {
            lt = context.getString(R.string.length_type_fix);
        } else if (lengthType == LengthType.VARIABLE) {
            lt = context.getString(R.string.length_type_variable);
        }
        return lt;
    }

    /**
     * Uses exactly the fields equals compares. barCodeType is left out of both, so the two stay
     * consistent.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dataType == null) ? 0 : dataType.hashCode());
        result = prime * result + decimalPlaces;
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((identifier == null) ? 0 : identifier.hashCode());
        result = prime * result + length;
        result = prime * result + ((lengthType == null) ? 0 : lengthType.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = true;
        if (this == obj) {
            ret = true;
        } else if (obj == null) {
            ret = false;
        } else if (getClass() != obj.getClass()) {
            ret = false;
        } else {
            Gs1Element other = (Gs1Element) obj;
            if (dataType != other.dataType) {
                ret = false;
            } else if (decimalPlaces != other.decimalPlaces) {
                ret = false;
            } else if (description == null ? other.description != null : !description.equals(other.description)) {
                ret = false;
            } else if (identifier == null ? other.identifier != null : !identifier.equals(other.identifier)) {
                ret = false;
            } else if (length != other.length) {
                ret = false;
            } else if (lengthType != other.lengthType) {
                ret = false;
            } else if (name == null ? other.name != null : !name.equals(other.name)) {
                ret = false;
            } else if (value == null ? other.value != null : !value.equals(other.value)) {
                ret = false;
            } 
        }
        return ret;
    }

    @Override
    public String toString() {
        return "Gs1Element [identifier=" + identifier + ", name=" + name + ", description=" + description + 
                ", lengthType=" + lengthType + ", length=" + length + ", dataType=" + dataType + ", value="
                + value + ", decimalPlaces=" + decimalPlaces + "]";
    }

    /**
     * Orders by identifier, then by formatted value compared as text, so "10.00" sorts before
     * "9.00". Both elements need a non-null identifier and value.
     */
    @Override
    public int compareTo(Gs1Element another) {
        int ret = 0;
        if (ret == 0) {
            ret = this.identifier.compareTo(another.identifier);
        }
        if (ret == 0) {
            ret = this.getFormatedValue().compareTo(another.getFormatedValue());
        }
        return ret;
    }
}
