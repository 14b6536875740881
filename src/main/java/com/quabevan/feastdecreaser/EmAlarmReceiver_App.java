/*
 * Plugs this app's main activity class and its own entry manager type into the shared alarm
 * receiver from the codybones library.
 */
package com.quabevan.feastdecreaser;

import com.quabevan.codybones.EmAlarmReceiver;
import com.quabevan.codybones.EntryManager;

public class EmAlarmReceiver_App extends EmAlarmReceiver {

    @Override
    public Class get_MainActivityClass() {
        return MainActivity_App.class;
    }

    @Override
    public EntryManager makeEntryManager() {
        return new EntryManager_App();
    }

}
