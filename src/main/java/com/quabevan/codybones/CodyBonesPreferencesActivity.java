package com.quabevan.codybones;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. It writes the file that the app's preference helper reads.
 */
public abstract class CodyBonesPreferencesActivity extends PreferenceActivity {

    public abstract CodyBonesPreferenceHelper makePreferenceHelper();

    /**
     * The main settings belong to no widget.
     */
    public int get_appWidgetId() {
        return AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    public int get_preferencesResource() {
        return R.xml.preferences;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(makePreferenceHelper().get_preferencesFileName(this, get_appWidgetId()));
        addPreferencesFromResource(get_preferencesResource());
    }

}
