package com.quabevan.codybones;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * What a widget's views factory needs of an entry manager: the saved data, read for one widget,
 * drawn into the widget's item.
 */
public interface EntryManagerL {

    void initialize(Context context, boolean isMainAppVsWidget, int appWidgetId);

    void updateView_widget(RemoteViews mainView);

}
