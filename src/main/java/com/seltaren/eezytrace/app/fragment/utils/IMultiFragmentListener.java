package com.seltaren.eezytrace.app.fragment.utils;

import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Host callbacks for the element fragments of a multi-element record.
 */
public interface IMultiFragmentListener {
    void onReturnMap(LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> map);

    void onReturnList(List<?> results);
}
