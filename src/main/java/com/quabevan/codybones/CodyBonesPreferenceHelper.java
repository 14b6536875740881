package com.quabevan.codybones;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's options. The main settings live in the default preferences file; a widget's own
 * options live in a file of that widget and override the main settings for it (sp over
 * sp_nooverride).
 */
public abstract class CodyBonesPreferenceHelper {

    Context context;
    float userFontScaleSize = 1.0f;

    public abstract void loadFromPreferences_App(SharedPreferences sp, SharedPreferences sp_nooverride);

    /**
     * The file that holds the main settings, or those of one widget.
     */
    public String get_preferencesFileName(Context ctx, int appWidgetId) {
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            return ctx.getPackageName() + "_preferences";
        return ctx.getPackageName() + "_widget_" + appWidgetId;
    }

    public void loadFromPreferences(Context ctx, int appWidgetId) {
        context = ctx;
        SharedPreferences sp_nooverride = ctx.getSharedPreferences(get_preferencesFileName(ctx, AppWidgetManager.INVALID_APPWIDGET_ID), Context.MODE_PRIVATE);
        SharedPreferences sp = ctx.getSharedPreferences(get_preferencesFileName(ctx, appWidgetId), Context.MODE_PRIVATE);
        // a percentage, like the app's own font scale
        userFontScaleSize = get_preferenceoption_int_fromstring(sp, sp_nooverride, "option_user_fontscale", 100) / 100.0f;
        loadFromPreferences_App(sp, sp_nooverride);
    }

    public float get_userFontScaleSize() {
        return userFontScaleSize;
    }

    /**
     * An editor of the main settings.
     */
    public SharedPreferences.Editor makePreferencesEditor() {
        return context.getSharedPreferences(get_preferencesFileName(context, AppWidgetManager.INVALID_APPWIDGET_ID), Context.MODE_PRIVATE).edit();
    }

    // the overriding file when it holds the key, else the main one
    SharedPreferences pick(SharedPreferences sp, SharedPreferences sp_nooverride, String key) {
        return sp.contains(key) ? sp : sp_nooverride;
    }

    public boolean get_preferenceoption_boolean(SharedPreferences sp, SharedPreferences sp_nooverride, String key, boolean defaultValue) {
        return pick(sp, sp_nooverride, key).getBoolean(key, defaultValue);
    }

    public int get_preferenceoption_int(SharedPreferences sp, SharedPreferences sp_nooverride, String key, int defaultValue) {
        return pick(sp, sp_nooverride, key).getInt(key, defaultValue);
    }

    public String get_preferenceoption_string(SharedPreferences sp, SharedPreferences sp_nooverride, String key, String defaultValue) {
        return pick(sp, sp_nooverride, key).getString(key, defaultValue);
    }

    /**
     * The _fromstring reads take a number stored as text; text that is not a number gives the
     * default.
     */
    public long get_preferenceoption_long_fromstring(SharedPreferences sp, SharedPreferences sp_nooverride, String key, long defaultValue) {
        return CbUtils.convertStringValToLong(get_preferenceoption_string(sp, sp_nooverride, key, ""), defaultValue);
    }

    public int get_preferenceoption_int_fromstring(SharedPreferences sp, SharedPreferences sp_nooverride, String key, int defaultValue) {
        return (int) get_preferenceoption_long_fromstring(sp, sp_nooverride, key, defaultValue);
    }

    public double get_preferenceoption_double_fromstring(SharedPreferences sp, SharedPreferences sp_nooverride, String key, double defaultValue) {
        try {
            return Double.parseDouble(get_preferenceoption_string(sp, sp_nooverride, key, "").trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public void set_preferenceoption_stringFromDouble(SharedPreferences.Editor ed, String key, double value) {
        ed.putString(key, CbUtils.NiceDoubleToString(value));
    }

}
