/*
 * Plugs the app's widget provider class and a new EntryManager_App into the base remote-views
 * factory that fills widgets; the constructor only passes its arguments on.
 */
package com.quabevan.feastdecreaser;

import android.content.Context;
import android.content.Intent;

import com.quabevan.codybones.CodyBonesRemoteViewsFactory;
import com.quabevan.codybones.EntryManagerL;

public class RemoteViewsFactory_App extends CodyBonesRemoteViewsFactory {

    public RemoteViewsFactory_App(Context applicationContext, Intent intent, int appWidgetId){
        super(applicationContext, intent, appWidgetId);
    }

    @Override
    public Class get_WidgetProviderClass(){
        return WidgetProvider_App.class;
    }

    @Override
    public EntryManagerL makeEntryManagerL(){
        return new EntryManager_App();
    }

}
