package com.quabevan.feastdecreaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quabevan.codybones.EntryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the app does (main screen, menu, saved state, widget, alarm), each from the app's own start. Time moves through Robolectric's clock,
 * which the app reads through ETimerManager (robolectric.properties instruments codybones).
 */
@RunWith(RobolectricTestRunner.class)
public class FeastDecreaserAppTest {

    static final String ADVANCE = "com.quabevan.codybones.MODEADVANCECLICK";
    static final int BLUE = 0xAA0000FF, GREEN = 0xAA00FF00, YELLOW = 0xAAFFFF00, RED = 0xAAFF0000;

    final Context context = RuntimeEnvironment.getApplication();
    final List<MainActivity_App> started = new ArrayList<>();
    ActivityController<MainActivity_App> controller;
    MainActivity_App activity;

    MainActivity_App start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity_App.class, intent).setup();
        activity = controller.get();
        started.add(activity);
        idle();
        return activity;
    }

    MainActivity_App start() {
        return start(new Intent(context, MainActivity_App.class));
    }

    @Before
    public void setTheClockToADate() {
        SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
    }

    @After
    public void stopTimers() {
        for (MainActivity_App a : started) a.feastTimer.cancel();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the one-second check timer (a real thread) to post its check, then runs it. */
    static void waitForTimerTick() throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(50);
        idle();
    }

    View view(int id) {
        return activity.get_pagefragment().getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    int panelColor() {
        return ((ColorDrawable) view(R.id.layout_mode).getBackground()).getColor();
    }

    /** The counter shows hh:mm:ss left; the clock moves on a few ms while frames are drawn. */
    void assertCounterNear(int hours, int minutes, int seconds) {
        assertCounterNear(text(R.id.textview_modecounter), hours, minutes, seconds);
    }

    static void assertCounterNear(String counter, int hours, int minutes, int seconds) {
        String[] parts = counter.replaceAll("[hms]", "").split(":");
        long shown = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
        assertEquals(hours * 3600 + minutes * 60 + seconds, shown, 1);
    }

    void press(int id, int times) {
        for (int i = 0; i < times; i++) view(id).performClick();
        idle();
    }

    static void setOption(String key, Object value) {
        android.content.SharedPreferences.Editor ed = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.quabevan.feastdecreaser_preferences", Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) ed.putBoolean(key, (Boolean) value);
        else ed.putString(key, (String) value);
        ed.commit();
    }

    File dataFile() {
        return new File(context.getFilesDir(), EntryManager.DEF_DataFileName);
    }

    @Test
    public void firstStartShowsDefaults() {
        start();
        assertFalse(dataFile().exists());
        assertEquals("NORMAL: HOLD FOR FEAST", text(R.id.textview_modelabel));
        assertEquals(BLUE, panelColor());
        assertEquals("160", text(R.id.textview_currentWeight));
        assertEquals("160 / 178", text(R.id.textview_pointsvalue));
        assertEquals(View.VISIBLE, view(R.id.layout_points).getVisibility());
        assertEquals(View.GONE, view(R.id.textview_modecounter).getVisibility());
    }

    @Test
    public void weightButtonsMoveTheModeAndQueueASave() throws Exception {
        start();
        press(R.id.buttonUp, 1);
        assertEquals("161", text(R.id.textview_currentWeight));
        assertEquals("EAT NORMALLY", text(R.id.textview_modelabel));
        assertEquals(GREEN, panelColor());
        assertFalse(dataFile().exists());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(new String(Files.readAllBytes(dataFile().toPath())).contains("\"currentWeight\":161"));

        press(R.id.buttonUp, 17);
        assertEquals("RESTRICTIVE DIET", text(R.id.textview_modelabel));
        assertEquals(RED, panelColor());
        press(R.id.buttonDown, 18);
        assertEquals("NORMAL: HOLD FOR FEAST", text(R.id.textview_modelabel));
    }

    @Test
    public void longPressStartsTheFeastOnlyWhenReady() {
        start();
        press(R.id.buttonUp, 1);
        view(R.id.layout_mode).performLongClick();
        idle();
        assertEquals("EAT NORMALLY", text(R.id.textview_modelabel));

        press(R.id.buttonDown, 1);
        view(R.id.layout_mode).performClick(); // long-click is on: a tap on the panel does nothing
        idle();
        assertEquals("NORMAL: HOLD FOR FEAST", text(R.id.textview_modelabel));

        view(R.id.layout_mode).performLongClick();
        idle();
        assertEquals("FEAST! EAT FREELY", text(R.id.textview_modelabel));
        assertEquals(YELLOW, panelColor());
        assertEquals(View.VISIBLE, view(R.id.textview_modecounter).getVisibility());
        assertCounterNear(24, 0, 0);
        assertEquals("159 / 177", text(R.id.textview_pointsvalue));

        view(R.id.textview_modelabel).performClick(); // in feast, nothing changes
        idle();
        assertEquals("159 / 177", text(R.id.textview_pointsvalue));
    }

    @Test
    public void feastTargetStopsAtItsFloorAndRestrictKeepsTheSameDrop() {
        setOption("option_targetweight_feast", "147");
        start();
        press(R.id.buttonDown, 20);
        view(R.id.textview_modelabel).performClick();
        idle();
        assertEquals("145 / 176", text(R.id.textview_pointsvalue));
    }

    @Test
    public void withLongClickOffATapOnThePanelStartsTheFeast() {
        setOption("option_use_longclick", false);
        start();
        assertEquals("READY FOR FEAST", text(R.id.textview_modelabel));
        view(R.id.layout_mode).performClick();
        idle();
        assertEquals("FEAST! EAT FREELY", text(R.id.textview_modelabel));
    }

    @Test
    public void feastEndsAfterItsDurationAndIsSaved() throws Exception {
        start();
        view(R.id.textview_modelabel).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23));
        waitForTimerTick();
        assertEquals("FEAST! EAT FREELY", text(R.id.textview_modelabel));
        assertCounterNear(1, 0, 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        waitForTimerTick();
        // weight 160 is above the lowered feast target 159
        assertEquals("EAT NORMALLY", text(R.id.textview_modelabel));
        assertEquals(View.GONE, view(R.id.textview_modecounter).getVisibility());
        assertTrue(new String(Files.readAllBytes(dataFile().toPath())).contains("\"currentMode\":\"normal\""));
    }

    @Test
    public void targetsDropByDeltaForEachFullDay() throws Exception {
        setOption("option_autoadjust_delta", "1");
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(60));
        waitForTimerTick();
        assertEquals("158 / 176", text(R.id.textview_pointsvalue));
    }

    @Test
    public void superchargeShowsAToast() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_supercharge);
        assertEquals("SUPERCHARGE!", ShadowToast.getTextOfLatestToast());
    }

    AlertDialog chooseManualOverride() {
        shadowOf(activity).clickMenuItem(R.id.action_manuallyChangeMode);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ARE YOU SURE?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog override = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("MANUAL OVERRIDE", shadowOf(override).getTitle().toString());
        return override;
    }

    @Test
    public void manualOverrideSetsModeAndStartTime() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_manuallyChangeMode);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());

        chooseManualOverride().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("NORMAL: HOLD FOR FEAST", text(R.id.textview_modelabel));

        // empty choice and no number: the mode stays and the start time moves on by a second
        long before = activity.get_feastfasthelper().get_modeStartTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        chooseManualOverride().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("NORMAL: HOLD FOR FEAST", text(R.id.textview_modelabel));
        assertEquals(before + 1000, activity.get_feastfasthelper().get_modeStartTime());

        AlertDialog override = chooseManualOverride();
        ((Spinner) override.findViewById(R.id.spinner_mode)).setSelection(3);
        ((EditText) override.findViewById(R.id.editText_offsetValue)).setText("2");
        override.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("FEAST! EAT FREELY", text(R.id.textview_modelabel));
        assertCounterNear(22, 0, 10);
    }

    @Test
    public void settingsChangesShowOnReturn() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PreferenceActivity_App.class.getName(), opened.intent.getComponent().getClassName());

        PreferenceActivity_App settings = Robolectric.buildActivity(PreferenceActivity_App.class, opened.intent).setup().get();
        ((EditTextPreference) settings.findPreference("option_targetweight_feast")).setText("150");
        ((EditTextPreference) settings.findPreference("option_mode_normal_label")).setText("STEADY");
        ((CheckBoxPreference) settings.findPreference("option_mode_normal_custom_background")).setChecked(true);
        ((EditTextPreference) settings.findPreference("option_mode_normal_custom_background_colorval")).setText("#FF123456");
        ((EditTextPreference) settings.findPreference("option_mode_feast_duration")).setText("abc");
        settings.finish();
        shadowOf(activity).receiveResult(opened.intent, android.app.Activity.RESULT_CANCELED, null);
        idle();

        assertEquals("150 / 178", text(R.id.textview_pointsvalue));
        assertEquals("STEADY", text(R.id.textview_modelabel));
        assertEquals(0xFF123456, panelColor());

        // a duration that is not a number falls back to the default of 24 hours
        press(R.id.buttonDown, 10);
        view(R.id.textview_modelabel).performClick();
        idle();
        assertCounterNear(24, 0, 0);
    }

    @Test
    public void savedStateComesBackOnTheNextStart() throws Exception {
        start();
        press(R.id.buttonDown, 10);
        view(R.id.textview_modelabel).performClick();
        idle();
        controller.pause().stop().destroy();
        idle();
        Thread.sleep(1500);
        assertTrue("the check timer stops with the activity", shadowOf(Looper.getMainLooper()).isIdle());

        start();
        assertEquals("150", text(R.id.textview_currentWeight));
        assertEquals("FEAST! EAT FREELY", text(R.id.textview_modelabel));
        assertEquals("150 / 168", text(R.id.textview_pointsvalue));
    }

    @Test
    public void advanceBroadcastStartsTheFeast() {
        start();
        context.sendBroadcast(new Intent(ADVANCE));
        idle();
        assertEquals("FEAST! EAT FREELY", text(R.id.textview_modelabel));
    }

    Intent advanceIntent() {
        return new Intent(context, MainActivity_App.class).putExtra(context.getString(R.string.bundleVarname_cbAction), ADVANCE);
    }

    @Test
    public void advanceExtraOnStartStartsTheFeastOnce() {
        start(advanceIntent());
        assertEquals("FEAST! EAT FREELY", text(R.id.textview_modelabel));
        assertEquals("159 / 177", text(R.id.textview_pointsvalue));
        assertCounterNear(24, 0, 0);
    }

    @Test
    public void advanceExtraOnNewIntentStartsTheFeast() {
        start();
        controller.newIntent(advanceIntent());
        idle();
        assertEquals("FEAST! EAT FREELY", text(R.id.textview_modelabel));
    }

    // ---------------------------------------------------------------------------------------
    // widget: reached as a launcher does, through the service's factory

    int createWidget() {
        return shadowOf(AppWidgetManager.getInstance(context)).createWidget(WidgetProvider_App.class, R.layout.widget_layout);
    }

    View widgetItem(int appWidgetId) {
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(RemoteViewsService_App.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        factory.onCreate();
        factory.onDataSetChanged();
        return factory.getViewAt(0).apply(context, new FrameLayout(context));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    void assertWidgetUpdateSent(int appWidgetId) {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())
                    && WidgetProvider_App.class.getName().equals(sent.getComponent().getClassName())
                    && sent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0] == appWidgetId)
                return;
        }
        throw new AssertionError("no update sent to widget " + appWidgetId);
    }

    @Test
    public void widgetShowsTheSavedData() {
        start();
        int appWidgetId = createWidget();
        assertNotNull(shadowOf(AppWidgetManager.getInstance(context)).getViewFor(appWidgetId));
        assertEquals("READY FOR FEAST", text(widgetItem(appWidgetId), R.id.textview_modelabel));

        press(R.id.buttonDown, 10);
        view(R.id.textview_modelabel).performClick();
        idle();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));

        View item = widgetItem(appWidgetId);
        assertEquals("FEAST! EAT FREELY", text(item, R.id.textview_modelabel));
        assertEquals(YELLOW, ((ColorDrawable) item.findViewById(R.id.layout_mode).getBackground()).getColor());
        assertEquals("150", text(item, R.id.textview_currentWeight));
        assertEquals("150 / 168", text(item, R.id.textview_pointsvalue));
        assertCounterNear(text(item, R.id.textview_modecounter), 23, 0, 0);
    }

    @Test
    public void eachSaveRefreshesTheWidgets() {
        start();
        int appWidgetId = createWidget();
        press(R.id.buttonUp, 1);
        controller.pause();
        assertWidgetUpdateSent(appWidgetId);
    }

    @Test
    public void widgetSettingsApplyToTheWidget() {
        start();
        int appWidgetId = createWidget();
        Intent configure = new Intent(context, WidgetPreferenceActivity_App.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        WidgetPreferenceActivity_App settings = Robolectric.buildActivity(WidgetPreferenceActivity_App.class, configure).setup().get();
        ((EditTextPreference) settings.findPreference("option_widget_fontscale")).setText("200");
        settings.finish();
        idle();

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(appWidgetId, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertWidgetUpdateSent(appWidgetId);
        float density = context.getResources().getDisplayMetrics().density;
        assertEquals(120 * density, ((TextView) widgetItem(appWidgetId).findViewById(R.id.textview_currentWeight)).getTextSize(), 0.5);
    }

    @Test
    public void alarmRefreshesTheWidgets() {
        start();
        int appWidgetId = createWidget();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        alarms.fireAlarm(alarm);
        idle();
        assertWidgetUpdateSent(appWidgetId);
    }

}
