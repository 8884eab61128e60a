package com.seltaren.eezytrace.app.fragment.utils;

import com.seltaren.eezytrace.common.enums.EnumControlState;

/**
 * Host callback of the validation screen, told the state of the record's controls once it is loaded.
 */
public interface IValidationListener {
    void onLoadValidation(EnumControlState enumControlState);
}
