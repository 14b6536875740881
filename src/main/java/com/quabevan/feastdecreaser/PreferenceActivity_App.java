/*
 * Gives the base preferences screen a new PreferenceHelper_App each time it asks for one.
 */
package com.quabevan.feastdecreaser;

import com.quabevan.codybones.CodyBonesPreferenceHelper;
import com.quabevan.codybones.CodyBonesPreferencesActivity;

public class PreferenceActivity_App extends CodyBonesPreferencesActivity {
    @Override
    public CodyBonesPreferenceHelper makePreferenceHelper() {
        return new PreferenceHelper_App();
    }
}
