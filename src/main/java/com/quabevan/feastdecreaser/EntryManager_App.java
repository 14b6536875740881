/*
 * Extends the library entry manager with a FeastFastHelper that carries the app's mode, weight and
 * timing state. The constructor creates the helper, and postInit links it to the app preference
 * helper and to this manager; the widget hooks then hand drawing to it. On save, the helper's
 * state and the target-weight options are added to the JSON object after the superclass's fields.
 * On load, each value is read if present, with -1 or an empty string marking absence. Values are
 * applied on a non-synced load, or on a synced one only when the incoming interaction time is
 * newer, and any preference change is then saved in one call.
 */
package com.quabevan.feastdecreaser;

import com.quabevan.codybones.CodyBonesPreferenceHelper;
import com.quabevan.codybones.EntryManager;
import com.quabevan.codybones.EntryManagerL;
import android.widget.RemoteViews;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class EntryManager_App extends  EntryManager implements EntryManagerL {

    /**
     * Created in the constructor, but its links to the preference helper and to this manager are
     * set only in postInit.
     */
    FeastFastHelper feastfasthelper;

    public EntryManager_App() {
        super();
        feastfasthelper = new FeastFastHelper();
    }

    @Override
    public EntryManager makeEntryManager() {
        return new EntryManager_App();
    }

    @Override
    public CodyBonesPreferenceHelper makePreferenceHelper() {
        // Returning the app subclass here is what the cast in get_fprefhelper depends on.
        return new PreferenceHelper_App();
    }

    @Override
    public void postInit() {
        // The superclass setup runs first, and the helper is linked to the preference helper and
        // this manager before preferencesChange is called.
        super.postInit();
        get_feastfasthelper().set_prefhelper(get_fprefhelper());
        get_feastfasthelper().set_emanager(this);
        // The helper takes the real durations before any data is read, advanced or drawn.
        get_feastfasthelper().preferencesChange();
    }

    public FeastFastHelper get_feastfasthelper() {
        return feastfasthelper;
    }

    public PreferenceHelper_App get_fprefhelper() {
        // Throws ClassCastException if the stored preference helper is not a PreferenceHelper_App.
        return (PreferenceHelper_App)get_prefhelper();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //// serialization

    /**
     * add this app's vars to the json object we're building for serialize
     * always returns true
     */
    @Override
    public boolean saveDataToStream_syncd_AppAddToJson( JsonObject jthing ) throws Exception {

        // Superclass fields go in first, and the keys below are added to the same object, so an
        // app key equal to a superclass key would replace that value.
        super.saveDataToStream_syncd_AppAddToJson(jthing);
        jthing.addProperty(get_rstring(R.string.serializeVarName_currentMode), feastfasthelper.get_currentMode());
        jthing.addProperty(get_rstring(R.string.serializeVarName_modeStartTime), feastfasthelper.get_modeStartTime());
        jthing.addProperty(get_rstring(R.string.serializeVarName_currentWeight), feastfasthelper.get_weight());
        jthing.addProperty(get_rstring(R.string.serializeVarName_apparentStartTime), feastfasthelper.get_apparentStartTime());

        // These option keys and lastAutoAdjustTime are literal strings rather than resources, so
        // the load method must read exactly the same literals.
        jthing.addProperty("option_targetweight_feast",get_fprefhelper().get_option_targetweight_feast());
        jthing.addProperty("option_targetweight_restrict",get_fprefhelper().get_option_targetweight_restrict());
        jthing.addProperty("option_targetweight_feast_floor",get_fprefhelper().get_option_targetweight_feast_floor());
        jthing.addProperty("option_autoadjust_delta",get_fprefhelper().get_option_autoadjust_delta());
        jthing.addProperty("lastAutoAdjustTime", get_feastfasthelper().get_lastAutoAdjustTime());

        // This time is what a synced load compares against when it decides whether to take the
        // incoming values.
        jthing.addProperty(get_rstring(R.string.serializeVarName_lastInteractionTime), feastfasthelper.get_lastInteractionTime());

        return true;
    }

    /**
     * using the json object we've got from deserialize, extract this app's
     * vars from it.
     */
    @Override
    public boolean loadDataFromStream_syncd_AppGetFromJson(JsonObject jthing, Boolean syncd ) throws Exception {

        super.loadDataFromStream_syncd_AppGetFromJson(jthing,syncd);

        // -1 and the empty string mark a field missing from the JSON, so a stored value of exactly
        // -1 or an empty mode is treated as absent and not applied.
        long apparentStartTime = -1;
        String currentmode = "";
        long currentmodestarttime = -1;
        int currentweight = -1;
        double targetweightFeast = -1;
        double targetweightRestrict = -1;
        double targetweightFeastFloor = -1;
        double optiondelta = -1;
        long lastAutoAdjustTime = -1;
        long lastInteractionTime = -1;

        JsonElement jp = null;

        // getAsJsonPrimitive returns null for an absent key; a present value that is not a
        // primitive throws ClassCastException, which leaves this method as the declared Exception.
        jp = jthing.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_apparentStartTime));
        if (jp != null)
            apparentStartTime = jp.getAsLong();

        jp = jthing.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_currentMode));
        if (jp != null)
            currentmode = jp.getAsString();

        jp = jthing.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_modeStartTime));
        if (jp != null)
            currentmodestarttime = jp.getAsLong();

        jp = jthing.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_currentWeight));
        if (jp != null)
            currentweight = jp.getAsInt();

        jp = jthing.getAsJsonPrimitive("option_targetweight_feast");
        if (jp != null)
            targetweightFeast = jp.getAsDouble();
        jp = jthing.getAsJsonPrimitive("option_targetweight_restrict");
        if (jp != null)
            targetweightRestrict = jp.getAsDouble();
        jp = jthing.getAsJsonPrimitive("option_targetweight_feast_floor");
        if (jp != null)
            targetweightFeastFloor = jp.getAsDouble();

        jp = jthing.getAsJsonPrimitive("option_autoadjust_delta");
        if (jp != null)
            optiondelta = jp.getAsDouble();

        jp = jthing.getAsJsonPrimitive("lastAutoAdjustTime");
        if (jp != null)
            lastAutoAdjustTime = jp.getAsLong();

        jp = jthing.getAsJsonPrimitive(get_rstring(R.string.serializeVarName_lastInteractionTime));
        if (jp != null)
            lastInteractionTime = jp.getAsLong();


        // if we're doing a syncd load (because data source synchronized), only take settings
        // if they're newer than what we have
        if ( !syncd || feastfasthelper.get_lastInteractionTime() < lastInteractionTime ) {

            if ( apparentStartTime != -1 )
                feastfasthelper.set_apparentStartTime(apparentStartTime);

            if (!currentmode.equals(""))
                feastfasthelper.setCurrentMode(currentmode);

            if ( currentmodestarttime != -1 )
                feastfasthelper.setCurrentModeStartTime(currentmodestarttime);

            if ( currentweight != -1 )
                feastfasthelper.setWeight(currentweight);

            // Records whether any stored option changed, so that save_targetweights runs once at
            // the end rather than after each setter; lastAutoAdjustTime also sets the flag even
            // though it is stored in the helper.
            boolean updatedPrefsFeast = false;
            if ( targetweightFeast != -1 ) {
                get_fprefhelper().set_option_targetweight_feast(targetweightFeast);
                updatedPrefsFeast = true;
            }
            if ( targetweightRestrict != -1 ) {
                get_fprefhelper().set_option_targetweight_restrict(targetweightRestrict);
                updatedPrefsFeast = true;
            }
            if ( targetweightFeastFloor != -1 ) {
                get_fprefhelper().set_option_targetweight_feast_floor(targetweightFeastFloor);
                updatedPrefsFeast = true;
            }

            if ( optiondelta != -1 ) {
                get_fprefhelper().set_option_autoadjust_delta(optiondelta);
                updatedPrefsFeast = true;
            }

            if ( lastAutoAdjustTime != -1 ) {
                get_feastfasthelper().set_lastAutoAdjustTime(lastAutoAdjustTime);
                updatedPrefsFeast = true;
            }

            // The interaction time is updated last, after the values it accompanies, so later
            // synced loads compare against the newest accepted time.
            if ( lastInteractionTime != -1) {
                feastfasthelper.set_lastInteractionTime(lastInteractionTime);
            }

            if ( updatedPrefsFeast ) {
                // Runs only when at least one option or auto-adjust value arrived, which avoids a
                // save when the JSON carried none of them.
                get_fprefhelper().save_targetweights();
            }
        }

        return true;
    }




    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    /////////
    ////////// FeastFast-specific


    @Override
    public Class get_WidgetProviderClass() {
        // sendNotifyWidgetsToRefresh uses this class both for its canonical name and as the target
        // class.
        return WidgetProvider_App.class;
    }

    @Override
    public void updateView_widget(RemoteViews mainView) {
        // Drawing the widget views is left entirely to the helper, which receives the RemoteViews
        // passed in.
        feastfasthelper.updateView_widget(mainView, false);
    }

    @Override
    public void sendNotifyWidgetsToRefresh() {

        // the subclass has to implement this so the widget(s) for the subclass's
        // package get the refresh intents

        notifyWidgetsToRefreshForceUpdate(get_context(),
                get_WidgetProviderClass().getCanonicalName(),
                get_WidgetProviderClass()
        );

    }


}
