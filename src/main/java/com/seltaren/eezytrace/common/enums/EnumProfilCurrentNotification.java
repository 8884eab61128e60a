package com.seltaren.eezytrace.common.enums;

/**
 * How a notification matches the profile of the current session.
 */
public enum EnumProfilCurrentNotification {
    GOOD_PROFIL,
    OTHER_PROFIL,
    NONE_PROFIL
}
