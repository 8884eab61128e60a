package com.seltaren.eezytrace.common.enums;

/**
 * What a stored file is attached to.
 */
public enum EnumTypeFile {
    CONTROL_RESPONSE_PHOTO,
    CONTROL_RESPONSE_AUDIO,
    CONTROL_RESPONSE_SIGNATURE,
    NC_INTERNE_PHOTO
}
