package com.quabevan.codybones;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

/**
 * Holds an app's data and its preference helper, and saves the data as JSON to the app's default
 * data file. The app adds its own values through the JSON hooks.
 */
public abstract class EntryManager {

    public static final String DEF_DataFileName = "codybones_data.json";
    /**
     * A queued save waits this long, so that quick changes in a row are written once.
     */
    public static final long DEF_DelayedSaveMs = 2000;

    Context context;
    boolean isMainAppVsWidget = true;
    CodyBonesPreferenceHelper prefhelper;
    final HashSet<String> dirtyStructures = new HashSet<String>();

    final Handler saveHandler = new Handler(Looper.getMainLooper());
    final Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            saveDataToDefaultFile_ifDirty();
        }
    };

    public abstract EntryManager makeEntryManager();

    public abstract CodyBonesPreferenceHelper makePreferenceHelper();

    public abstract Class get_WidgetProviderClass();

    /**
     * Each app sends the refresh to its own widget provider.
     */
    public abstract void sendNotifyWidgetsToRefresh();

    /**
     * Loads the preferences (with the widget's own options for a widget id), runs postInit() and
     * then reads the default data file, if there is one.
     */
    public void initialize(Context context, boolean isMainAppVsWidget, int appWidgetId) {
        this.context = context;
        this.isMainAppVsWidget = isMainAppVsWidget;
        prefhelper = makePreferenceHelper();
        prefhelper.loadFromPreferences(context, appWidgetId);
        postInit();
        loadDataFromDefaultFile();
    }

    /**
     * Hook: runs once the preference helper is loaded, before the saved data is read.
     */
    public void postInit() {
    }

    public Context get_context() { return context; }
    public CodyBonesPreferenceHelper get_prefhelper() { return prefhelper; }
    public boolean get_isMainAppVsWidget() { return isMainAppVsWidget; }

    public String get_rstring(int resid) {
        return context.getResources().getString(resid);
    }

    public String[] get_rstringarray(int resid) {
        return context.getResources().getStringArray(resid);
    }

    public static void logError(String message) {
        Log.e("codybones", message);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //// saving and loading

    public void set_dirty_structure(String structureName, boolean isDirty) {
        if (isDirty) dirtyStructures.add(structureName);
        else dirtyStructures.remove(structureName);
    }

    /**
     * Writes the data file only when something is marked dirty; after a save the widgets are
     * told to refresh. Returns true when the file was written.
     */
    public boolean saveDataToDefaultFile_ifDirty() {
        saveHandler.removeCallbacks(saveRunnable);
        if (dirtyStructures.isEmpty())
            return false;
        try {
            JsonObject jthing = new JsonObject();
            saveDataToStream_syncd_AppAddToJson(jthing);
            Writer writer = new OutputStreamWriter(context.openFileOutput(DEF_DataFileName, Context.MODE_PRIVATE), StandardCharsets.UTF_8);
            writer.write(jthing.toString());
            writer.close();
        } catch (Exception ex) {
            logError("Could not save data file: " + ex);
            return false;
        }
        dirtyStructures.clear();
        sendNotifyWidgetsToRefresh();
        return true;
    }

    /**
     * Saves a short while later (DEF_DelayedSaveMs); a newer call moves the save on.
     */
    public void queueDelayedSaveAndPushIfDirty() {
        saveHandler.removeCallbacks(saveRunnable);
        saveHandler.postDelayed(saveRunnable, DEF_DelayedSaveMs);
    }

    /**
     * Reads the default data file into this manager; what it reads counts as saved. Returns false
     * when there is no file or it can't be read.
     */
    public boolean loadDataFromDefaultFile() {
        File datafile = new File(context.getFilesDir(), DEF_DataFileName);
        if (!datafile.exists())
            return false;
        try {
            Reader reader = new InputStreamReader(new FileInputStream(datafile), StandardCharsets.UTF_8);
            JsonObject jthing = JsonParser.parseReader(reader).getAsJsonObject();
            reader.close();
            loadDataFromStream_syncd_AppGetFromJson(jthing, false);
        } catch (Exception ex) {
            logError("Could not load data file: " + ex);
            return false;
        }
        dirtyStructures.clear();
        return true;
    }

    /**
     * Hook: the app adds its values to the JSON object being saved. The base keeps none of its own.
     */
    public boolean saveDataToStream_syncd_AppAddToJson(JsonObject jthing) throws Exception {
        return true;
    }

    /**
     * Hook: the app reads its values back; syncd is true when the data comes from a synchronized
     * source rather than this device's own file.
     */
    public boolean loadDataFromStream_syncd_AppGetFromJson(JsonObject jthing, Boolean syncd) throws Exception {
        return true;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //// widgets and dialogs

    /**
     * Sends an update to every widget of the provider, which then redraws it.
     */
    public void notifyWidgetsToRefreshForceUpdate(Context ctx, String providerClassName, Class providerClass) {
        int[] ids = AppWidgetManager.getInstance(ctx).getAppWidgetIds(new ComponentName(ctx.getPackageName(), providerClassName));
        Intent intent = new Intent(ctx, providerClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        ctx.sendBroadcast(intent);
    }

    /**
     * Asks the question in a dialog; yesListener runs on yes, noListener (may be null) on no.
     */
    public void confirmThenAct(String title, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", yesListener)
                .setNegativeButton("No", noListener)
                .show();
    }

}
