/*
 * Supplies the base widget settings screen with the app's parts: a new PreferenceHelper_App, a new
 * EntryManager_App, and WidgetProvider_App as the widget class.
 */
package com.quabevan.feastdecreaser;

import com.quabevan.codybones.CodyBonesPreferenceHelper;
import com.quabevan.codybones.CodyBonesWidgetPreferenceActivity;
import com.quabevan.codybones.EntryManager;

public class WidgetPreferenceActivity_App extends CodyBonesWidgetPreferenceActivity {

    @Override
    public CodyBonesPreferenceHelper makePreferenceHelper(){
        return new PreferenceHelper_App();
    }
    @Override
    public EntryManager makeEntryManager(){
        return new EntryManager_App();
    }

    @Override
    public Class get_WidgetClass(){
        return WidgetProvider_App.class;
    }

}
