/*
 * Holds three fixed-length numeric GS1 elements whose identifier, name and description come from
 * string resources. The constructor assigns the manufacturer value to gtin, the product value to
 * sscc and the country value to origin. getGs1Elements returns them in that order.
 */
package com.seltaren.eezyandroidlib.service.processing;

import android.content.Context;

import com.seltaren.eezyandroidlib.R;

import java.util.ArrayList;
import java.util.List;

public class EAN13Element {
	private final Gs1Element gtin;	
	private final Gs1Element sscc;
	private final Gs1Element origin;
	private List<Gs1Element> gs1Elements;

	public EAN13Element(String country, String product, String manufacturer, Context context) {
		// Length 5 with FIX type. This element holds the manufacturer argument, and sscc below
		// holds the product argument.
		gtin = new Gs1Element(context.getString(R.string.gs1id_01_id), context.getString(R.string.gs1id_01_name), context.getString(R.string.gs1id_01_descr), Gs1Element.LengthType.FIX, 5, Gs1Element.DataType.NUMERIC);
		gtin.setValue(manufacturer);
		sscc = new Gs1Element(context.getString(R.string.gs1id_00_id), context.getString(R.string.gs1id_00_name), context.getString(R.string.gs1id_00_descr), Gs1Element.LengthType.FIX, 5, Gs1Element.DataType.NUMERIC);
		sscc.setValue(product);
		// Only three digits are declared for the country value, compared with five for the other
		// two.
		origin = new Gs1Element(context.getString(R.string.gs1id_422_id), context.getString(R.string.gs1id_422_name), context.getString(R.string.gs1id_422_descr), Gs1Element.LengthType.FIX, 3, Gs1Element.DataType.NUMERIC);
		origin.setValue(country);
	}
	
	public List<Gs1Element> getGs1Elements() {
		// Each call builds a new list, so a list returned earlier is not changed by later calls,
		// though both hold the same three element objects.
		gs1Elements = new ArrayList<Gs1Element>();
		gs1Elements.add(gtin);
		gs1Elements.add(sscc);
		gs1Elements.add(origin);
		
		return gs1Elements;
		
	}
}
