package com.activenetwork.android.provider.swipelayout.util;

/**
 * Settings of the swipe rows.
 */
public class Attributes {

    /** Single: opening a row closes the others. Multiple: rows open independently. */
    public enum Mode {
        Single, Multiple
    }
}
