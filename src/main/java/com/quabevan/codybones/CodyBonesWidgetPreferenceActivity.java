package com.quabevan.codybones;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * A widget's configure screen: its options are stored for that widget alone. Leaving the screen
 * accepts the widget (RESULT_OK with its id) and redraws the widgets with the options.
 */
public abstract class CodyBonesWidgetPreferenceActivity extends CodyBonesPreferencesActivity {

    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public abstract EntryManager makeEntryManager();

    public abstract Class get_WidgetClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int get_appWidgetId() {
        return appWidgetId;
    }

    @Override
    public int get_preferencesResource() {
        return R.xml.widget_preferences;
    }

    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        makeEntryManager().notifyWidgetsToRefreshForceUpdate(this, get_WidgetClass().getCanonicalName(), get_WidgetClass());
        super.finish();
    }

}
