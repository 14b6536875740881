package com.quabevan.codybones;

import android.content.Context;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A colour option: typed as #AARRGGBB (or a colour name), stored as the int that
 * get_preferenceoption_int reads.
 */
public class CbColorPreference extends EditTextPreference {

    public CbColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static String colorToText(int color) {
        return String.format("#%08X", color);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        if (!shouldPersist() || !getSharedPreferences().contains(getKey()))
            return defaultReturnValue;
        return colorToText(getPersistedInt(0));
    }

    /**
     * Text that is no colour is not stored.
     */
    @Override
    protected boolean persistString(String value) {
        try {
            return persistInt(Color.parseColor(value.trim()));
        } catch (IllegalArgumentException ex) {
            EntryManager.logError("Not a colour: " + value);
            return false;
        }
    }

}
