package com.quabevan.codybones;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Serves a widget's collection: one factory for the widget id that the intent names.
 */
public abstract class CodyBonesRemoteViewService extends RemoteViewsService {

    public abstract CodyBonesRemoteViewsFactory makeNewFactoryInstance(Context applicationContext, Intent intent, int useWidgetId);

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        return makeNewFactoryInstance(getApplicationContext(), intent, appWidgetId);
    }

}
