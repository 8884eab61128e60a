package com.seltaren.eezyprinter.epson;

import java.util.HashMap;

/**
 * The label's contents: the text of each named object of the layout (e.g. "Column1").
 */
public class ContentsData {

    private HashMap<String, String> mElementMap = new HashMap<>();

    public void setElementMap(HashMap<String, String> elementMap) {
        mElementMap = elementMap;
    }

    /**
     * Returns the text of the named object, or null when the label has none.
     */
    public String get(String name) {
        return mElementMap.get(name);
    }
}
