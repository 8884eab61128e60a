package com.seltaren.eezyandroidlib.enumeration;

/**
 * The buttons of the footer bar of an EezyDialog.
 */
public enum EnumDialogFooterBar {
    NEGATIVE_BUTTON, NEUTRAL_BUTTON, POSITIVE_BUTTON
}
