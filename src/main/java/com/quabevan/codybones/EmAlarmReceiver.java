package com.quabevan.codybones;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the main activity's repeating alarm and refreshes the widgets, so they stay current
 * while the app is closed.
 */
public abstract class EmAlarmReceiver extends BroadcastReceiver {

    public abstract Class get_MainActivityClass();

    public abstract EntryManager makeEntryManager();

    @Override
    public void onReceive(Context context, Intent intent) {
        EntryManager em = makeEntryManager();
        em.initialize(context, false, AppWidgetManager.INVALID_APPWIDGET_ID);
        em.sendNotifyWidgetsToRefresh();
    }

}
