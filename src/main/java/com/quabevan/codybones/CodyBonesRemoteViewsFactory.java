package com.quabevan.codybones;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

/**
 * A widget's one item: the saved data, read again on each data change with the widget's options,
 * drawn by the app's entry manager. Tapping the item sends the mode advance action to the
 * activity that the widget's click template opens.
 */
public abstract class CodyBonesRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    Context context;
    int appWidgetId;
    EntryManagerL emanagerL;

    public CodyBonesRemoteViewsFactory(Context applicationContext, Intent intent, int appWidgetId) {
        this.context = applicationContext;
        this.appWidgetId = appWidgetId;
    }

    public abstract Class get_WidgetProviderClass();

    public abstract EntryManagerL makeEntryManagerL();

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        emanagerL = makeEntryManagerL();
        emanagerL.initialize(context, false, appWidgetId);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews mainView = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        emanagerL.updateView_widget(mainView);
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra(context.getString(R.string.bundleVarname_cbAction), "com.quabevan.codybones.MODEADVANCECLICK");
        mainView.setOnClickFillInIntent(R.id.layout_mode, fillInIntent);
        return mainView;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
