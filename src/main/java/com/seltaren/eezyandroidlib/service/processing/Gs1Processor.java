/*
 * Splits a GS1 barcode string into its element values. process walks a working copy from the
 * front: it strips a leading ]C symbology prefix and one separator, then matches the start against
 * identifiers of two to four characters in a table that only the constructor fills. It cuts each
 * value by its fixed length or up to the next separator, checks numeric and date values, and
 * appends one result entry per element. The outcome is held in shared fields (result list, faulty
 * flag, error element and message). process resets these at its start and the getters read them
 * afterwards, so results must be read before the next process call.
 */
package com.seltaren.eezyandroidlib.service.processing;

import android.content.Context;
import android.util.Log;

import com.seltaren.eezyandroidlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Processes Gs1 Content and writes it to the Gs1Elements into 'resultList'.
 * Gs1Elements are constructed from the known elements (all available elements are provided by the "allAvailableElements"-map).
 * Gs1Processor supports being called with reference to an alternative GS.
 */
public class Gs1Processor {
    /**
     * Log tag for the Log.e messages in process, taken from the class's simple name.
     */
    private static final String TAG = Gs1Processor.class.getSimpleName();
    /**
     * contains all available GS1 Elements in a Map. Access by AI
     */
    private Map<String, Gs1Element> allAvailableElements = new HashMap<String, Gs1Element>();
    /**
     * Alternative separator character, treated like the GS character (29).
     */
    private char alternativeGS;
    /**
     * Source of every user-facing text: element names and descriptions in the table, and the error
     * messages set through setError. It must be non-null before fillAvailableElementsList runs.
     */
    private Context context;
    /**
     * Set to true by setError during the current process call. The outer parse loop tests it
     * through isFaulty and stops; process clears it at the start of each call.
     */
    private boolean faulty;
    /**
     * Holds the definition of the element whose value failed a check. It is null for input-level
     * errors, or a placeholder built from the first unmatched characters when no identifier
     * matches.
     */
    private Gs1Element errorElement;
    /**
     * Localized message of the most recent error; each setError call overwrites the previous one.
     */
    private String errorInfo;
    /**
     * Null until the first process call, then replaced by a new list on every call; elements
     * parsed before an error stay in it.
     */
    private ArrayList<Gs1Element> resultList = null;

    /**
     * Resets the error state and loads the identifier table; the context is assigned first because
     * the table reads its strings through it.
     */
    public Gs1Processor(Context context) {
        this.context = context;
        this.faulty = false;
        this.errorElement = null;
        this.errorInfo = null;

        // The table is filled only here, so its names and descriptions are resolved once per
        // instance.
        fillAvailableElementsList();
    }

    /**
     * initialize with alternative GS
     */
    public void setAlternativeGS(char alternativeGS) {
        // Stored without checks and read by every later process call, both when stripping a
        // leading separator and when looking for the end of a variable-length value.
        this.alternativeGS = alternativeGS;
    }

    /**
     * processes the raw gs1 input
     */
    public void process(String barcode) {
        // -----------------------
        // PROCESSING:
        resultList = new ArrayList<>();
        // Together with the new result list above, this clears the previous call's state, so the
        // getters reflect only this call.
        faulty = false;
        errorElement = null;
        errorInfo = null;

        // LOOP until the content has been checked (all elements have been separated)
        // ----------------------------------------------------------------------------
        if (barcode != null && barcode.length() >= Gs1Element.BARCODE_LENGTH_MIN) {
            // Working copy that is shortened from the front as elements are consumed; the argument
            // itself is only used for the length checks.
            String barcodeProcess = barcode;

            // Each pass strips the prefix and one separator, then lets the inner loop consume as
            // many elements as it can. The loop ends when the copy is empty, when an error was
            // set, or through the break or return below.
            while (barcodeProcess.length() > 0 && !isFaulty()) { // separate barcode content into elements
                // Reset on every pass, so the not-found error below fires only when a pass
                // consumes nothing, even if an earlier pass succeeded.
                boolean elementFound = false;

                // remove possible prefix from the barcode (by it's symbology identifier)
                //  like in "]C1-0113013347016329452005101531160766044-41450", the "]C1" had to be removed
                if(barcodeProcess.startsWith("]C")) {
                    // Drops three characters: the bracket, the C and one more character. This is
                    // checked on every pass, so any remainder that begins with ]C is also cut.
                    // Example: ]C1011234 becomes 011234.
                    barcodeProcess = barcodeProcess.substring(3);
                }

                // remove possible separators
                if(barcodeProcess.charAt(0) == Gs1Element.GROUP_SEP) {
                    // At most one leading separator is removed per pass. A separator ending a
                    // variable value is consumed through gsLen, while a separator after a
                    // fixed-length value is left in place and removed here on the next pass.
                    barcodeProcess = barcodeProcess.substring(1);
                }
                else if(barcodeProcess.charAt(0) == alternativeGS){ // if GS is the first character (when not interpreted)
                    // Treats the character from setAlternativeGS like GS at the start of a pass;
                    // it is tested only when the first character is not GS.
                    barcodeProcess = barcodeProcess.substring(1);
                }

                // Stripping can leave nothing, e.g. for a barcode ending with a separator; the
                // pass is then skipped and the outer loop ends on the empty copy.
                if (barcodeProcess.length() > 0) {
                    // ----------------------------------------------------------------------------
                    // loop: look for identifiers with a length of 2 to 4 characters;
                    // after a match the same length is tried again on the rest of the barcode
                    int len = Gs1Element.ID_LENGTH_MIN;
                    // Tries identifier lengths from ID_LENGTH_MIN upward, and len is not reset
                    // after a match. Following elements are therefore first tried at the length
                    // that last matched. Example: after 310 matched with len 3, a following
                    // two-character identifier is passed over here. len runs past the maximum, and
                    // the next outer pass restarts at the minimum and finds it.
                    while (len <= Gs1Element.ID_LENGTH_MAX) {
                        // The length guard keeps substring in range; a shorter remainder or an
                        // unknown prefix moves on to the next length.
                        if (barcodeProcess.length() >= len && allAvailableElements.containsKey(barcodeProcess.substring(0, len))) {
                            elementFound = true;

                            // Definition looked up by the matched prefix; its length type, length,
                            // data type and flags drive the slicing below.
                            Gs1Element gs1EleId = allAvailableElements.get(barcodeProcess.substring(0, len));
                            // When present, the decimal-places digit sits at this index and the
                            // value follows it.
                            int start = gs1EleId.getIdentifier().length(); // the index the element information has to start
                            // Exclusive end of the value within the working copy. 0 or a negative
                            // index means no separator limit, which the length step below handles.
                            int end = 0;
                            // Stays 0 unless a decimal digit is read; it is handed to the result
                            // element.
                            int decimalPlaces = 0;
                            // Stays 0 for fixed-length elements, so a separator after them is not
                            // consumed with the value.
                            int gsLen = 0;// the number of separator characters following the value
                            // A value of 1 shifts both the value start and the computed fixed end
                            // by one character.
                            int decimalParLen = 0; // the length of the parameter used is a decimal indicating information


                            // FINDING THE DATA WITHIN THE BARCODE STRING
                            // ---------------------------------------------
                            // IF we use variable length and if the rest of the barcode is longer...
                            // we have to find a reference as to where this string has to end...
                            // one of them is indeed a GS character...
                            if(gs1EleId.getLengthType() == Gs1Element.LengthType.VARIABLE) {
                                // The first GS anywhere in the working copy ends the value.
                                // Example: for 10ABC, then GS, then 21XYZ, end is 5 and the value
                                // becomes ABC.
                                end = barcodeProcess.indexOf(Gs1Element.GROUP_SEP);// look for the end be looking for the GS character
                                if(end<0) { // alternative GS might have been set and the code could be interpreted...
                                    // Consulted only when the remainder holds no GS, so a real GS
                                    // takes precedence even if the alternative character appears
                                    // earlier.
                                    end = barcodeProcess.indexOf(alternativeGS);
                                }
                                // With end at 0 or -1, gsLen stays 0 and the length rule below
                                // sets the end instead.
                                if(end>0) gsLen = 1; // a separator ends the value
                            }

                            // HANDLE ADDITIONAL PARAMETERS
                            // ---------------------------------------------
                            // the digit following the identifier gives the number of decimal places

                            if (gs1EleId.isDecimalInfoAvailable()) { // get the value that tells us classifies the length-field
                                // The flag comes from the element definition; the digit occupies
                                // one character, so the value begins at start + 1.
                                decimalParLen = 1; // there is additional information about the length, using a separate field
                                try {
                                    // Reads the single character at start as the number of decimal
                                    // places. Example: for 3102000150 with decimal info available,
                                    // 2 is the decimal places and 000150 the six-character value,
                                    // ending at 3 + 1 + 6 = 10.
                                    decimalPlaces = Integer.parseInt(barcodeProcess.substring(start, start + 1));
                                } catch (Exception ex) {
                                    // A non-digit, or a remainder ending right after the
                                    // identifier, yields 0 here instead of failing; the value is
                                    // still read one character later.
                                    decimalPlaces = 0;
                                    Log.e(TAG, "could not parse decimalPlaces /barcode: " + barcodeProcess + " /start: " + start);
                                }
                            }


                            // GET THE INFORMATION STRING OUT OF THE SEPARATED ELEMENT
                            // --------------------------------------------------------
                            // the gs1EleId now contains all the information about the GS1 element, we have just filled
                            // so, let's check how long this elements content will be...
                            try {
                                // Fixed-length elements ignore any separator position; variable
                                // ones fall back to their maximum length when no separator was
                                // found.
                                if ( gs1EleId.getLengthType() == Gs1Element.LengthType.FIX || end <= 0) {// no GS has been found to limit the scope/or it is a non-variable element report
                                    // Example with neither flag set: element 01 with length 14
                                    // gives 2 + 0 + 14 = 16, so the value is characters 2 to 15.
                                    // Variable 21 with maximum 20 and no separator gives 22 before
                                    // the clamp below.
                                    end = gs1EleId.getIdentifier().length() + decimalParLen + gs1EleId.getLength();
                                    // Adds one value character for elements flagged by
                                    // isAdditionalLengthAI that have no decimal digit. With a
                                    // decimal digit, decimalParLen already adds that one
                                    // character, so both cases end one past identifier length plus
                                    // length.
                                    if(gs1EleId.isAdditionalLengthAI() && !gs1EleId.isDecimalInfoAvailable()) end++;
                                }

                                // could happen that the the barcodeProcess string is too short?...
                                if (end > barcodeProcess.length()) {
                                    // A remainder shorter than the computed end is read to its
                                    // last character. For a variable element this is the normal
                                    // last-element case. Example: 21XYZ computes 22, clamps to 5
                                    // and yields XYZ.
                                    end = barcodeProcess.length(); // limit it to the available string size
                                    if( gs1EleId.getLengthType() == Gs1Element.LengthType.FIX) {
                                        // The truncated value is still added below and the
                                        // remainder is then emptied, so parsing ends after this
                                        // element with the error kept.
                                        setError(gs1EleId, R.string.err_element_too_short);
                                    }
                                }

                                // extract the value of the element
                                String elementVal = barcodeProcess.substring(start + decimalParLen, end);

                                // VALIDATE CONTENT TYPE
                                // --------------------------------------------------------
                                if (gs1EleId.getDataType() == Gs1Element.DataType.NUMERIC) {
                                    try {
                                        // Only checks that Float.valueOf accepts the text; an
                                        // empty value throws and is reported. The value is still
                                        // added to the result list afterwards.
                                        Float.valueOf(elementVal);
                                    } catch (Exception ex) {
                                        setError(gs1EleId, R.string.err_not_numeric);
                                    }
                                } else if (gs1EleId.getDataType() == Gs1Element.DataType.DATE) {
                                    try {
                                        // A new formatter is created per element. SimpleDateFormat
                                        // is lenient by default and parse reads from the start of
                                        // the text, so only text it cannot read as the pattern
                                        // fails.
                                        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
                                        format.parse(elementVal);
                                    } catch (Exception e) {
                                        // As with the other checks, the element is still added and
                                        // the inner loop keeps consuming. The outer loop stops at
                                        // its next isFaulty test, and a later error in the same
                                        // pass overwrites this one.
                                        setError(gs1EleId, R.string.err_not_a_date);
                                    }
                                }

                                // COMPLETE PARSING OF CURRENT ELEMENT
                                // --------------------------------------------------------

                                // finally create a detailed element entry into the list
                                Gs1Element gs1Ele = new Gs1Element(gs1EleId, elementVal, decimalPlaces);
                                // One entry per consumed element, in barcode order;
                                // getSortedResultList reorders this same list.
                                resultList.add(gs1Ele);

                                // reduce the string by the part we just have separated and parsed
                                if (barcodeProcess.length() > end) {
                                    // Skips the value and, for a separator-ended variable value,
                                    // the separator itself via gsLen. Example: 10ABC, GS, 21XYZ
                                    // with end 5 and gsLen 1 leaves 21XYZ.
                                    barcodeProcess = barcodeProcess.substring(end + gsLen);
                                } else {
                                    // Remainder fully used: the inner loop's length guard then
                                    // fails for every length, and the outer loop ends on the empty
                                    // copy.
                                    barcodeProcess = "";
                                }
                            }catch (Exception ex){
                                // Catches any exception thrown while slicing or validating,
                                // reported with the matched definition. Example: an identifier at
                                // the very end of the copy with a decimal digit makes start + 1
                                // exceed the clamped end, so substring throws.
                                setError(gs1EleId, R.string.err_unknown);
                                Log.e(TAG, "unknown error /barcode: " + barcodeProcess, ex);
                                // the barcode was not reduced, so parsing cannot go on
                                return;
                            }

                            if (!elementFound) { // GS1 Element not found
                                setError(null, R.string.err_element_not_found);
                                String gs1Id = "";

                                if (barcodeProcess.length() > 0) {
                                    gs1Id = barcodeProcess.substring(0, Math.min(2, barcodeProcess.length()));
                                }

                                errorElement = new Gs1Element(gs1Id, context.getString(R.string.err_unknown), context.getString(R.string.err_unknown), Gs1Element.LengthType.UNKNOWN, 0, Gs1Element.DataType.UNKNOWN);
                                return;
                            }
                        } else {
                            // No match at this length; once len passes ID_LENGTH_MAX the loop ends
                            // and the check below decides the pass.
                            len++;
                        }
                    }
                    // ---------------------------------------------
                    // We could not find an existing element with 2,3 or 4 digits... -> so the barcode could not be parsed
                    if(!elementFound) {
                            // setError first records the message with a null element; the
                            // placeholder assigned below then replaces errorElement.
                            setError(null, R.string.err_element_not_found);
                            String gs1Id = "";

                        if(barcodeProcess.length() > 0) {
                            // Up to two leading characters of the unmatched remainder become the
                            // placeholder's identifier, showing where parsing stopped; a
                            // one-character remainder gives a one-character identifier.
                            gs1Id = barcodeProcess.substring(0, Math.min(2,barcodeProcess.length()));
                        }
                        // Placeholder of unknown length type and data type, with the unknown-error
                        // text as name and description; it is not added to resultList.
                        errorElement = new Gs1Element(gs1Id, context.getString(R.string.err_unknown), context.getString(R.string.err_unknown), Gs1Element.LengthType.UNKNOWN, 0, Gs1Element.DataType.UNKNOWN);
                        // Leaves the outer loop at once; faulty is already set, so the loop would
                        // also end on its next check.
                        break;
                    }
                }
            }
        } else { // barcode content too short! (1ST barcode content test)
            // Reached when barcode is null or shorter than BARCODE_LENGTH_MIN; resultList stays
            // the empty list created above.
            if( barcode == null || barcode.length() == 0 ) {
                setError(null, R.string.err_no_barcode);
            }
            else if(barcode.length() < Gs1Element.BARCODE_LENGTH_MIN) {
                // Non-empty but too short input; errorElement stays null in both input-level
                // cases.
                setError(null, R.string.err_barcode_too_short);
            }
        }
    }

    /**
     * Shared by all error paths. Each call overwrites the previous element and message, and the
     * message text is resolved from the resource id right away through context.
     */
    private void setError(Gs1Element errorElement, int resIdErrorInfo) {
        this.faulty = true;
        this.errorElement = errorElement;
        this.errorInfo = context.getString(resIdErrorInfo);
    }

    /**
     * Contains all found elements with information from the available elements and information from their element information
     */
    public ArrayList<Gs1Element> getResultList() {
        // Returns the internal list itself: null before the first process call and replaced by the
        // next one.
        return resultList;
    }

    /**
     * Contains all found elements with information from the available elements and information from their element information,
     * sorted by the natural order of the elements.
     */
    public ArrayList<Gs1Element> getSortedResultList() {
        // Sorts the internal list in place, so getResultList afterwards returns the sorted order
        // too. process must have run first, since the list is null before that.
        Collections.sort(resultList);
        return resultList;
    }

    /**
     * Indicator if an error occurred during barcode parsing.
     * In case of an error occurred, getErrorElement and getErrorInfo could be used to retrieve more information.
     */
    public boolean isFaulty() {
        // Reflects the latest process call only, as process clears the flag first.
        return faulty;
    }

    /**
     * Element of which's data some problem occurred during parsing.
     * Only available in case of an error.
     */
    public Gs1Element getErrorElement() {
        // May be null even when faulty, for errors about the whole input such as an empty or too
        // short barcode.
        return errorElement;
    }

    /**
     * Message explaining the error which occurred.
     * Only available in case of an error.
     */
    public String getErrorInfo() {
        // Null until an error occurs in the current call; it then holds the text of the last
        // setError.
        return errorInfo;
    }

    /**
     * Map of all available Elements to use in the processor.
     * Used to gain reference for Identifiers found from the Gs1-Barcode.
     */
    public Map<String, Gs1Element> getAllAvailableElementsMap() {
        // Returns the live map, so entries a caller adds or removes change which identifiers later
        // process calls recognize.
        return allAvailableElements;
    }
    /**
     * All-available Elements to use in the processor (as a list).
     * Used to gain reference for Identifiers found from the Gs1-Barcode.
     */
    public ArrayList<Gs1Element> getAllAvailableElements() {
        // A new list on each call, so sorting or editing it leaves the map untouched.
        ArrayList<Gs1Element> allElementsList = new ArrayList<>();

        // HashMap iteration order is unspecified, so the list gets its order only from the sort
        // below.
        for (String ai : allAvailableElements.keySet()) {
            allElementsList.add( allAvailableElements.get(ai));
        }

        // Uses Gs1Element's natural ordering, the same one getSortedResultList relies on.
        Collections.sort(allElementsList);

        return allElementsList;
    }

    // ---------------------
    // FILL ALL KNOWN GS1 ELEMENTS
    // ---------------------
    private void fillAvailableElementsList() {
        //                    GS1 ID-Element, name, description, length type, length, data type
        allAvailableElements.put("00", new Gs1Element("00", context.getString(R.string.gs1id_00_name), context.getString(R.string.gs1id_00_descr), Gs1Element.LengthType.FIX, 18, Gs1Element.DataType.NUMERIC));
        // Each key matches the identifier given to its element, because process looks entries up
        // by barcode prefix and uses the identifier length as the value start. No key here is a
        // prefix of another, so the shortest-first search finds at most one candidate at each
        // position.
        allAvailableElements.put("01", new Gs1Element("01", context.getString(R.string.gs1id_01_name), context.getString(R.string.gs1id_01_descr), Gs1Element.LengthType.FIX, 14, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("02", new Gs1Element("02", context.getString(R.string.gs1id_02_name), context.getString(R.string.gs1id_02_descr), Gs1Element.LengthType.FIX, 14, Gs1Element.DataType.NUMERIC));

        // VARIABLE entries give their maximum value length, used only when no separator ends the
        // value; this one allows up to 20 characters.
        allAvailableElements.put("10", new Gs1Element("10", context.getString(R.string.gs1id_10_name), context.getString(R.string.gs1id_10_descr), Gs1Element.LengthType.VARIABLE, 20, Gs1Element.DataType.ALPHANUM));
        // DATE entries are six-character values checked against the yyMMdd pattern in process.
        allAvailableElements.put("11", new Gs1Element("11", context.getString(R.string.gs1id_11_name), context.getString(R.string.gs1id_11_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.DATE));
        allAvailableElements.put("12", new Gs1Element("12", context.getString(R.string.gs1id_12_name), context.getString(R.string.gs1id_12_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.DATE));
        allAvailableElements.put("13", new Gs1Element("13", context.getString(R.string.gs1id_13_name), context.getString(R.string.gs1id_13_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.DATE));
        allAvailableElements.put("15", new Gs1Element("15", context.getString(R.string.gs1id_15_name), context.getString(R.string.gs1id_15_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.DATE));
        allAvailableElements.put("17", new Gs1Element("17", context.getString(R.string.gs1id_17_name), context.getString(R.string.gs1id_17_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.DATE));
        allAvailableElements.put("20", new Gs1Element("20", context.getString(R.string.gs1id_20_name), context.getString(R.string.gs1id_20_descr), Gs1Element.LengthType.FIX, 2, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("21", new Gs1Element("21", context.getString(R.string.gs1id_21_name), context.getString(R.string.gs1id_21_descr), Gs1Element.LengthType.VARIABLE, 20, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("22", new Gs1Element("22", context.getString(R.string.gs1id_22_name), context.getString(R.string.gs1id_22_descr), Gs1Element.LengthType.VARIABLE, 29, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("23", new Gs1Element("23", context.getString(R.string.gs1id_23_name), context.getString(R.string.gs1id_23_descr), Gs1Element.LengthType.VARIABLE, 19, Gs1Element.DataType.ALPHANUM));
        // Three-character identifiers begin here. None starts with a two-character key; if one
        // did, the two-character key would match first and hide it.
        allAvailableElements.put("240", new Gs1Element("240", context.getString(R.string.gs1id_240_name), context.getString(R.string.gs1id_240_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("241", new Gs1Element("241", context.getString(R.string.gs1id_241_name), context.getString(R.string.gs1id_241_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        // A VARIABLE entry with NUMERIC type: its value, cut at a separator or after at most 6
        // characters, must still pass the Float.valueOf check.
        allAvailableElements.put("242", new Gs1Element("242", context.getString(R.string.gs1id_242_name), context.getString(R.string.gs1id_242_descr), Gs1Element.LengthType.VARIABLE, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("250", new Gs1Element("250", context.getString(R.string.gs1id_250_name), context.getString(R.string.gs1id_250_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("251", new Gs1Element("251", context.getString(R.string.gs1id_251_name), context.getString(R.string.gs1id_251_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("252", new Gs1Element("252", context.getString(R.string.gs1id_252_name), context.getString(R.string.gs1id_252_descr), Gs1Element.LengthType.FIX, 2, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("253", new Gs1Element("253", context.getString(R.string.gs1id_253_name), context.getString(R.string.gs1id_253_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("254", new Gs1Element("254", context.getString(R.string.gs1id_254_name), context.getString(R.string.gs1id_254_descr), Gs1Element.LengthType.VARIABLE, 20, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("30", new Gs1Element("30", context.getString(R.string.gs1id_30_name), context.getString(R.string.gs1id_30_descr), Gs1Element.LengthType.VARIABLE, 8, Gs1Element.DataType.NUMERIC));
        // Fixed six-character numeric values. Whether a decimal digit precedes them comes from
        // Gs1Element itself, since the arguments here carry no such flag.
        allAvailableElements.put("310", new Gs1Element("310", context.getString(R.string.gs1id_310_name), context.getString(R.string.gs1id_310_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("311", new Gs1Element("311", context.getString(R.string.gs1id_311_name), context.getString(R.string.gs1id_311_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("312", new Gs1Element("312", context.getString(R.string.gs1id_312_name), context.getString(R.string.gs1id_312_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("313", new Gs1Element("313", context.getString(R.string.gs1id_313_name), context.getString(R.string.gs1id_313_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("314", new Gs1Element("314", context.getString(R.string.gs1id_314_name), context.getString(R.string.gs1id_314_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("315", new Gs1Element("315", context.getString(R.string.gs1id_315_name), context.getString(R.string.gs1id_315_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("316", new Gs1Element("316", context.getString(R.string.gs1id_316_name), context.getString(R.string.gs1id_316_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("320", new Gs1Element("320", context.getString(R.string.gs1id_320_name), context.getString(R.string.gs1id_320_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("321", new Gs1Element("321", context.getString(R.string.gs1id_321_name), context.getString(R.string.gs1id_321_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("322", new Gs1Element("322", context.getString(R.string.gs1id_322_name), context.getString(R.string.gs1id_322_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("323", new Gs1Element("323", context.getString(R.string.gs1id_323_name), context.getString(R.string.gs1id_323_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("324", new Gs1Element("324", context.getString(R.string.gs1id_324_name), context.getString(R.string.gs1id_324_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("325", new Gs1Element("325", context.getString(R.string.gs1id_325_name), context.getString(R.string.gs1id_325_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("326", new Gs1Element("326", context.getString(R.string.gs1id_326_name), context.getString(R.string.gs1id_326_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("327", new Gs1Element("327", context.getString(R.string.gs1id_327_name), context.getString(R.string.gs1id_327_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("328", new Gs1Element("328", context.getString(R.string.gs1id_328_name), context.getString(R.string.gs1id_328_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("329", new Gs1Element("329", context.getString(R.string.gs1id_329_name), context.getString(R.string.gs1id_329_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("330", new Gs1Element("330", context.getString(R.string.gs1id_330_name), context.getString(R.string.gs1id_330_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("331", new Gs1Element("331", context.getString(R.string.gs1id_331_name), context.getString(R.string.gs1id_331_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("332", new Gs1Element("332", context.getString(R.string.gs1id_332_name), context.getString(R.string.gs1id_332_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("333", new Gs1Element("333", context.getString(R.string.gs1id_333_name), context.getString(R.string.gs1id_333_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("334", new Gs1Element("334", context.getString(R.string.gs1id_334_name), context.getString(R.string.gs1id_334_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("335", new Gs1Element("335", context.getString(R.string.gs1id_335_name), context.getString(R.string.gs1id_335_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("336", new Gs1Element("336", context.getString(R.string.gs1id_336_name), context.getString(R.string.gs1id_336_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("340", new Gs1Element("340", context.getString(R.string.gs1id_340_name), context.getString(R.string.gs1id_340_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("341", new Gs1Element("341", context.getString(R.string.gs1id_341_name), context.getString(R.string.gs1id_341_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("342", new Gs1Element("342", context.getString(R.string.gs1id_342_name), context.getString(R.string.gs1id_342_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("343", new Gs1Element("343", context.getString(R.string.gs1id_343_name), context.getString(R.string.gs1id_343_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("344", new Gs1Element("344", context.getString(R.string.gs1id_344_name), context.getString(R.string.gs1id_344_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("345", new Gs1Element("345", context.getString(R.string.gs1id_345_name), context.getString(R.string.gs1id_345_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("346", new Gs1Element("346", context.getString(R.string.gs1id_346_name), context.getString(R.string.gs1id_346_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("347", new Gs1Element("347", context.getString(R.string.gs1id_347_name), context.getString(R.string.gs1id_347_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("348", new Gs1Element("348", context.getString(R.string.gs1id_348_name), context.getString(R.string.gs1id_348_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("349", new Gs1Element("349", context.getString(R.string.gs1id_349_name), context.getString(R.string.gs1id_349_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("350", new Gs1Element("350", context.getString(R.string.gs1id_350_name), context.getString(R.string.gs1id_350_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("351", new Gs1Element("351", context.getString(R.string.gs1id_351_name), context.getString(R.string.gs1id_351_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("352", new Gs1Element("352", context.getString(R.string.gs1id_352_name), context.getString(R.string.gs1id_352_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("353", new Gs1Element("353", context.getString(R.string.gs1id_353_name), context.getString(R.string.gs1id_353_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("354", new Gs1Element("354", context.getString(R.string.gs1id_354_name), context.getString(R.string.gs1id_354_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("355", new Gs1Element("355", context.getString(R.string.gs1id_355_name), context.getString(R.string.gs1id_355_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("356", new Gs1Element("356", context.getString(R.string.gs1id_356_name), context.getString(R.string.gs1id_356_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("357", new Gs1Element("357", context.getString(R.string.gs1id_357_name), context.getString(R.string.gs1id_357_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("360", new Gs1Element("360", context.getString(R.string.gs1id_360_name), context.getString(R.string.gs1id_360_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("361", new Gs1Element("361", context.getString(R.string.gs1id_361_name), context.getString(R.string.gs1id_361_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("362", new Gs1Element("362", context.getString(R.string.gs1id_362_name), context.getString(R.string.gs1id_362_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("363", new Gs1Element("363", context.getString(R.string.gs1id_363_name), context.getString(R.string.gs1id_363_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("364", new Gs1Element("364", context.getString(R.string.gs1id_364_name), context.getString(R.string.gs1id_364_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("365", new Gs1Element("365", context.getString(R.string.gs1id_365_name), context.getString(R.string.gs1id_365_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("366", new Gs1Element("366", context.getString(R.string.gs1id_366_name), context.getString(R.string.gs1id_366_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("367", new Gs1Element("367", context.getString(R.string.gs1id_367_name), context.getString(R.string.gs1id_367_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("368", new Gs1Element("368", context.getString(R.string.gs1id_368_name), context.getString(R.string.gs1id_368_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("369", new Gs1Element("369", context.getString(R.string.gs1id_369_name), context.getString(R.string.gs1id_369_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        // Two-character 37 does not hide any 3xx key, because none of them begins with 37.
        allAvailableElements.put("37", new Gs1Element("37", context.getString(R.string.gs1id_37_name), context.getString(R.string.gs1id_37_descr), Gs1Element.LengthType.VARIABLE, 8, Gs1Element.DataType.NUMERIC));
        // Like the other numeric variable entries, 390 to 393 are validated by Float.valueOf on
        // whatever text reaches the separator or maximum length.
        allAvailableElements.put("390", new Gs1Element("390", context.getString(R.string.gs1id_390_name), context.getString(R.string.gs1id_390_descr), Gs1Element.LengthType.VARIABLE, 15, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("391", new Gs1Element("391", context.getString(R.string.gs1id_391_name), context.getString(R.string.gs1id_391_descr), Gs1Element.LengthType.VARIABLE, 18, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("392", new Gs1Element("392", context.getString(R.string.gs1id_392_name), context.getString(R.string.gs1id_392_descr), Gs1Element.LengthType.VARIABLE, 15, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("393", new Gs1Element("393", context.getString(R.string.gs1id_393_name), context.getString(R.string.gs1id_393_descr), Gs1Element.LengthType.VARIABLE, 18, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("400", new Gs1Element("400", context.getString(R.string.gs1id_400_name), context.getString(R.string.gs1id_400_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("401", new Gs1Element("401", context.getString(R.string.gs1id_401_name), context.getString(R.string.gs1id_401_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("402", new Gs1Element("402", context.getString(R.string.gs1id_402_name), context.getString(R.string.gs1id_402_descr), Gs1Element.LengthType.FIX, 17, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("403", new Gs1Element("403", context.getString(R.string.gs1id_403_name), context.getString(R.string.gs1id_403_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("410", new Gs1Element("410", context.getString(R.string.gs1id_410_name), context.getString(R.string.gs1id_410_descr), Gs1Element.LengthType.FIX, 13, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("411", new Gs1Element("411", context.getString(R.string.gs1id_411_name), context.getString(R.string.gs1id_411_descr), Gs1Element.LengthType.FIX, 13, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("412", new Gs1Element("412", context.getString(R.string.gs1id_412_name), context.getString(R.string.gs1id_412_descr), Gs1Element.LengthType.FIX, 13, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("413", new Gs1Element("413", context.getString(R.string.gs1id_413_name), context.getString(R.string.gs1id_413_descr), Gs1Element.LengthType.FIX, 13, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("414", new Gs1Element("414", context.getString(R.string.gs1id_414_name), context.getString(R.string.gs1id_414_descr), Gs1Element.LengthType.FIX, 13, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("415", new Gs1Element("415", context.getString(R.string.gs1id_415_name), context.getString(R.string.gs1id_415_descr), Gs1Element.LengthType.FIX, 13, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("420", new Gs1Element("420", context.getString(R.string.gs1id_420_name), context.getString(R.string.gs1id_420_descr), Gs1Element.LengthType.VARIABLE, 20, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("421", new Gs1Element("421", context.getString(R.string.gs1id_421_name), context.getString(R.string.gs1id_421_descr), Gs1Element.LengthType.VARIABLE, 12, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("422", new Gs1Element("422", context.getString(R.string.gs1id_422_name), context.getString(R.string.gs1id_422_descr), Gs1Element.LengthType.FIX, 3, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("423", new Gs1Element("423", context.getString(R.string.gs1id_423_name), context.getString(R.string.gs1id_423_descr), Gs1Element.LengthType.VARIABLE, 15, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("424", new Gs1Element("424", context.getString(R.string.gs1id_424_name), context.getString(R.string.gs1id_424_descr), Gs1Element.LengthType.FIX, 3, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("425", new Gs1Element("425", context.getString(R.string.gs1id_425_name), context.getString(R.string.gs1id_425_descr), Gs1Element.LengthType.FIX, 3, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("426", new Gs1Element("426", context.getString(R.string.gs1id_426_name), context.getString(R.string.gs1id_426_descr), Gs1Element.LengthType.FIX, 3, Gs1Element.DataType.NUMERIC));
        // Four-character keys are reachable only if ID_LENGTH_MAX is at least four, and only after
        // shorter lengths missed.
        allAvailableElements.put("7001", new Gs1Element("7001", context.getString(R.string.gs1id_7001_name), context.getString(R.string.gs1id_7001_descr), Gs1Element.LengthType.FIX, 13, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("7002", new Gs1Element("7002", context.getString(R.string.gs1id_7002_name), context.getString(R.string.gs1id_7002_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("7003", new Gs1Element("7003", context.getString(R.string.gs1id_7003_name), context.getString(R.string.gs1id_7003_descr), Gs1Element.LengthType.FIX, 10, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("7004", new Gs1Element("7004", context.getString(R.string.gs1id_7004_name), context.getString(R.string.gs1id_7004_descr), Gs1Element.LengthType.VARIABLE, 4, Gs1Element.DataType.ALPHANUM));
        // 703 and the 7001 to 7004 keys stay distinct, since those begin with 700, not 703.
        allAvailableElements.put("703", new Gs1Element("703", context.getString(R.string.gs1id_703_name), context.getString(R.string.gs1id_703_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        // Fixed at 14 characters, so a separator after this value is not consumed with it and is
        // stripped at the start of the next outer pass.
        allAvailableElements.put("8001", new Gs1Element("8001", context.getString(R.string.gs1id_8001_name), context.getString(R.string.gs1id_8001_descr), Gs1Element.LengthType.FIX, 14, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("8002", new Gs1Element("8002", context.getString(R.string.gs1id_8002_name), context.getString(R.string.gs1id_8002_descr), Gs1Element.LengthType.VARIABLE, 20, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("8003", new Gs1Element("8003", context.getString(R.string.gs1id_8003_name), context.getString(R.string.gs1id_8003_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("8004", new Gs1Element("8004", context.getString(R.string.gs1id_8004_name), context.getString(R.string.gs1id_8004_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("8005", new Gs1Element("8005", context.getString(R.string.gs1id_8005_name), context.getString(R.string.gs1id_8005_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("8006", new Gs1Element("8006", context.getString(R.string.gs1id_8006_name), context.getString(R.string.gs1id_8006_descr), Gs1Element.LengthType.FIX, 18, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("8007", new Gs1Element("8007", context.getString(R.string.gs1id_8007_name), context.getString(R.string.gs1id_8007_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("8008", new Gs1Element("8008", context.getString(R.string.gs1id_8008_name), context.getString(R.string.gs1id_8008_descr), Gs1Element.LengthType.VARIABLE, 12, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("8018", new Gs1Element("8018", context.getString(R.string.gs1id_8018_name), context.getString(R.string.gs1id_8018_descr), Gs1Element.LengthType.FIX, 18, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("8020", new Gs1Element("8020", context.getString(R.string.gs1id_8020_name), context.getString(R.string.gs1id_8020_descr), Gs1Element.LengthType.VARIABLE, 25, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("8100", new Gs1Element("8100", context.getString(R.string.gs1id_8100_name), context.getString(R.string.gs1id_8100_descr), Gs1Element.LengthType.FIX, 6, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("8101", new Gs1Element("8101", context.getString(R.string.gs1id_8101_name), context.getString(R.string.gs1id_8101_descr), Gs1Element.LengthType.FIX, 10, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("8102", new Gs1Element("8102", context.getString(R.string.gs1id_8102_name), context.getString(R.string.gs1id_8102_descr), Gs1Element.LengthType.FIX, 2, Gs1Element.DataType.NUMERIC));
        allAvailableElements.put("8110", new Gs1Element("8110", context.getString(R.string.gs1id_8110_name), context.getString(R.string.gs1id_8110_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        // The 90 to 99 entries accept up to 30 characters with no content check, as process
        // validates only NUMERIC and DATE types.
        allAvailableElements.put("90", new Gs1Element("90", context.getString(R.string.gs1id_90_name), context.getString(R.string.gs1id_90_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("91", new Gs1Element("91", context.getString(R.string.gs1id_91_name), context.getString(R.string.gs1id_91_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("92", new Gs1Element("92", context.getString(R.string.gs1id_92_name), context.getString(R.string.gs1id_92_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("93", new Gs1Element("93", context.getString(R.string.gs1id_93_name), context.getString(R.string.gs1id_93_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("94", new Gs1Element("94", context.getString(R.string.gs1id_94_name), context.getString(R.string.gs1id_94_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("95", new Gs1Element("95", context.getString(R.string.gs1id_95_name), context.getString(R.string.gs1id_95_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("96", new Gs1Element("96", context.getString(R.string.gs1id_96_name), context.getString(R.string.gs1id_96_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("97", new Gs1Element("97", context.getString(R.string.gs1id_97_name), context.getString(R.string.gs1id_97_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        allAvailableElements.put("98", new Gs1Element("98", context.getString(R.string.gs1id_98_name), context.getString(R.string.gs1id_98_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
        // Adding an entry here is enough for process to recognize it, provided its identifier
        // length lies within ID_LENGTH_MIN and ID_LENGTH_MAX and it is not a prefix of an existing
        // key.
        allAvailableElements.put("99", new Gs1Element("99", context.getString(R.string.gs1id_99_name), context.getString(R.string.gs1id_99_descr), Gs1Element.LengthType.VARIABLE, 30, Gs1Element.DataType.ALPHANUM));
    }
}
