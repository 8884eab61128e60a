/*
 * Tells whether a type record's main element list is one of the zone-type lists, and offers a
 * plain supplier lookup by id. Both zone methods walk EnumElementList.getEnumTypeZone() in order
 * and call hasElement for each value. hasElement gets the main list from TypeControlHelper,
 * reloads it from the DAO when its code is blank, and compares the code to the enum name ignoring
 * case.
 */
package com.seltaren.eezytrace.app.helper;

import android.util.Pair;

import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.enums.EnumZoneType;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.element.ElementListDAO;
import com.seltaren.eezytrace.database.dao.supplier.SupplierDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

public final class TypeRecordHelper { 
	
	private static final Logger mLogger = Logger.getLogger(TypeRecordHelper.class);
	
	public static Supplier getSupplier(Integer supId) throws PlatformException {
		return SupplierDAO.getInstance().findById(supId);
	}
	
	public static boolean hasElementListTypeZone(TypeRecord typeRecord) throws DatabaseException {
		boolean result=false;
		// hasElement fetches the main list again on each pass, so the lookups repeat once per enum
		// value until one matches.
		for (EnumElementList enumZone : EnumElementList.getEnumTypeZone()) {
			result = hasElement(typeRecord, enumZone);
			if(result)
				break;
		}
		return result;
	}
	
	/**
	 * Returns (true, zone type mapped from the first matching enum) or (false, null) when nothing
	 * matches.
	 */
	public static Pair<Boolean,EnumZoneType> getElementListTypeZone(TypeRecord typeRecord) throws DatabaseException {
		Pair<Boolean,EnumZoneType> res;
		for (EnumElementList enumZone : EnumElementList.getEnumTypeZone()) {
			boolean result=false;
			result = hasElement(typeRecord, enumZone);
			if(result) {
				EnumZoneType enumZoneType = EnumZoneType.findByEnumElementList(enumZone);
				res =  new Pair<Boolean,EnumZoneType>(true,enumZoneType);
				return res;
			}
		}
		res =  new Pair<Boolean,EnumZoneType>(false,null);
		return res;
	}
	
	private static boolean hasElement(TypeRecord typeRecord, EnumElementList enumElementList) throws DatabaseException {
		boolean result = false;
		
		ElementList eltList = TypeControlHelper.getMainElementList(typeRecord);
		// A blank code triggers a reload by id. If the DAO throws, the error is logged and the old
		// list is kept, so the check below yields false.
		if (eltList != null && (eltList.getCode() == null || eltList.getCode().isEmpty())) {
			try {
				eltList = ElementListDAO.getInstance().findById(eltList.getId());
			} catch (DatabaseException e) {
				mLogger.error("Element not found in database.", e);
			}
		}
		// The match ignores case, so a code "abc" matches an enum constant named ABC. A null list
		// or a null code gives false.
		if (eltList != null && eltList.getCode()!=null && eltList.getCode().equalsIgnoreCase(enumElementList.name())) {
			result = true;

		}
		return result;
	}
}
