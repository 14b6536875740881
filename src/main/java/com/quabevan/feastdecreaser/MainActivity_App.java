/*
 * Runs the main screen of a feast, fast and normal mode tracker on top of a base activity, and
 * supplies the app's own receiver, preference, widget and entry-manager classes. All mode logic
 * lives in the FeastFastHelper reached through the entry manager, and this activity only feeds it
 * events and repaints the page. A one-second Timer posts checks to the UI thread, where each check
 * may advance the mode and then refreshes the view. Taps on the mode area, a broadcast and an
 * intent extra all end in the same advance call. onResume and preference changes rebuild the
 * listeners and the timer, and onDestroy unregisters the receiver and stops the timer.
 */
package com.quabevan.feastdecreaser;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevan.codybones.CbUtils;
import com.quabevan.codybones.CodyBonesMainActivity;
import com.quabevan.codybones.EPageFragment;
import com.quabevan.codybones.EntryManager;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity_App extends CodyBonesMainActivity {
    /**
     * Timer whose background thread fires the periodic mode check; it is replaced on every setup
     * call and cancelled in onDestroy.
     */
    Timer feastTimer = null;
    /**
     * Period in milliseconds between mode checks, so the page is rechecked once per second.
     */
    int DEF_FeastCheckTimerSpeedMs = 1000 ;

    /**
     * Handler and runnable pair that hands the timer's check to the thread that ran
     * setupFeastFastUIAndTimers, so views are only touched there.
     */
    Handler feastCheckHandler;
    Runnable feastCheckRunnable;
    /**
     * Same pattern for mode-advance taps, so taps also go through the message queue instead of
     * running inline.
     */
    Handler feastClickHandler;
    Runnable feastClickRunnable;
    /**
     * Registered in onCreate for the mode-advance broadcast and unregistered in onDestroy; it is
     * null whenever nothing is registered.
     */
    private AppBroadcastReceiver MyReceiver = null;


    /**
     * These overrides give the base activity the app's classes; the cast in get_feastfasthelper
     * holds when emanager was built by makeEntryManager below.
     */
    @Override
    public Class get_AlarmReceiverClass() {
        return EmAlarmReceiver_App.class;
    }

    @Override
    public Class get_PreferencesActivityClass() {
        return PreferenceActivity_App.class;
    }
    @Override
    public Class get_WidgetProviderClass() {
        return WidgetProvider_App.class;
    }
    @Override
    public EntryManager makeEntryManager() {
        return new EntryManager_App();
    }
    @Override
    public EPageFragment makeEPageFragment() {return new EPageFragment();}

    /**
     * Returns the helper's own preference object, so the activity and the helper read the same
     * option values.
     */
    @Override
    public PreferenceHelper_App get_prefhelper(){
        return get_feastfasthelper().get_prefhelper();
    }





    @Override
    public void hideShowMenuItems(Menu menu) {
        super.hideShowMenuItems(menu);
    }

    @Override
    public boolean buildMainMenu(Menu menu) {
        // The base entries are built first, and then the app's menu is inflated into the same
        // Menu.
        super.buildMainMenu(menu);

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Reported as consumed, so super never sees this item.
        if (id == R.id.action_supercharge) {
                   showToast("SUPERCHARGE!");
            return true;
        }

        // Only the yes button of the confirmation opens the override dialog; after the
        // confirmation is shown, handling still continues into super.
        if (id == R.id.action_manuallyChangeMode) {
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presentManualAdjustDialog();
                }
            };

            emanager.confirmThenAct("ARE YOU SURE?",
                    "Are you sure you wish to manually override/change the current mode?\n\nPlease remember that this program only helps you if you stick to the diet plan.  You should only use this feature to actually correct mistakes not to allow yourself to cheat the system.",
                    yesListener, null);
        }

         return super.onOptionsItemSelected(item);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////
    // // ********** MAIN PAGE UI MANAGEMENT ********** //
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The helper reloads preferences before the first paint so the initial view uses them.
        get_feastfasthelper().preferencesChange();
        refreshFeastFast(true);

        // An intent with this action advances the mode while the activity is alive, through the
        // same clickFeastFastButton path as a tap.
        IntentFilter filterToBroadcast = new IntentFilter("com.quabevan.codybones.MODEADVANCECLICK");
        MyReceiver = new AppBroadcastReceiver();
        registerReceiver(MyReceiver, filterToBroadcast );

    }

    @Override
    protected void onDestroy() {
        // Unregistering an already unregistered receiver throws IllegalArgumentException, so the
        // null check and reset keep this step from running twice.
        if (MyReceiver != null) {
            unregisterReceiver(MyReceiver);
            MyReceiver = null;
        }
        // The check timer started in onResume must not outlive the activity.
        if (feastTimer != null) {
            feastTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void refreshAfterPreferenceChange(){
        // Listeners and the timer are rebuilt so a changed long-click option takes effect, and the
        // helper reloads preferences before the full repaint.
        super.refreshAfterPreferenceChange();
        setupFeastFastUIAndTimers();
        get_feastfasthelper().preferencesChange();
        refreshFeastFast(true);
    }

    @Override
    public void rebuildAfterOptionChanges(){
        refreshFeastFast(true);
    }


    @Override
    public void onResume(){
        super.onResume();
        // Setup runs on every resume; because it cancels any earlier timer, repeated resumes leave
        // only one timer running.
        setupFeastFastUIAndTimers();
        refreshFeastFast(true);
    }

    @Override
    public void processOnCreateIntentExtras(Intent intent, boolean fromOnCreate){
        super.processOnCreateIntentExtras(intent, fromOnCreate);

        // The extra is removed once it has been read, so a later pass over the same intent does
        // not advance the mode a second time.
        if (intent.hasExtra( getResources().getString(R.string.bundleVarname_cbAction) )){
            String actionval = intent.getStringExtra(getResources().getString(R.string.bundleVarname_cbAction));
            intent.removeExtra(getResources().getString(R.string.bundleVarname_cbAction));
            if (actionval.equals("com.quabevan.codybones.MODEADVANCECLICK")){
                clickFeastFastButton();
            }
        }

    }

    /**
     * The Handlers are created with no Looper argument, so they bind to the calling thread, which
     * must be the UI thread, as it is from onResume. Listeners go onto the page fragment's
     * inflated view, so that view must exist when this runs.
     */
    public void setupFeastFastUIAndTimers(){

        // setup mode handlers and use timer
        feastCheckHandler = new Handler();
        feastCheckRunnable = new Runnable() {
            @Override
            public void run() {
                timerCheckFeastFast();
            }
        };
        // Cancelling the previous timer first keeps a second call from stacking a second
        // one-second check.
        if (feastTimer != null){
            feastTimer.cancel();
        }
            feastTimer = new Timer();
            // The task starts with no delay and repeats every DEF_FeastCheckTimerSpeedMs; it runs
            // on the Timer's thread, so it only posts.
            feastTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    safeTimerCheckFeastFast();
                }
            }, 0, DEF_FeastCheckTimerSpeedMs);


        feastClickHandler = new Handler();
        feastClickRunnable = new Runnable() {
            @Override
            public void run() {
                clickFeastFastButton();
            }
        };


        View main_page_layout = get_pagefragment().getView();

        final LinearLayout modebutton = main_page_layout.findViewById(R.id.layout_mode);
        TextView modetext = main_page_layout.findViewById(R.id.textview_modelabel);

        // Both branches set every listener explicitly, null included, because this method reruns
        // after preference changes and must clear what the other branch installed. With long-click
        // on, the mode layout needs a long press, while the label still reacts to a plain tap.
        if (get_prefhelper().get_option_use_longclick()) {
            modebutton.setOnClickListener(null);
            modebutton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    safeClickFeastFast();
                    return true; // Important! Otherwise long clicks are fired twice, one as click and one as long click.
                }
            });



            modetext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    safeClickFeastFast();
                }
            });




        }else {
            modetext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    safeClickFeastFast();
                }
            });
            modebutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    safeClickFeastFast();
                }
            });
            // Clears the long-click listener left over from an earlier run with the option
            // enabled.
            modebutton.setOnLongClickListener(null);

        }


        // The down and up buttons pass -1 and +1 to weightAdjust.
        Button downWeightButton = main_page_layout.findViewById(R.id.buttonDown);
        downWeightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                weightAdjust(-1);
            }
        });

        Button upWeightButton = main_page_layout.findViewById(R.id.buttonUp);
        upWeightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                weightAdjust(+1);
            }
        });

    }

    // called from the timer thread; posts the check over to the UI thread
    public void safeTimerCheckFeastFast(){
        feastCheckHandler.post(feastCheckRunnable);
    }
    /**
     * Posts instead of calling directly, so the advance runs from the UI thread's queue after the
     * current touch event returns.
     */
    public void safeClickFeastFast(){
        feastClickHandler.post(feastClickRunnable);
    }

    /**
     * The mode advances only when the helper accepts it by returning true; a refused advance is
     * only logged and triggers no repaint.
     */
    public void clickFeastFastButton() {
        if (get_feastfasthelper().userClicksModeAdvanceButton(true) == true) {
            get_feastfasthelper().updatelastInteractionTime();
            refreshFeastFast(true);
        }else{
            EntryManager.logError("On advance click - not enough time has passed to change modes.");
        }
    }

    /**
     * Does nothing until the page fragment and its view exist, so early callers are harmless. The
     * flag reaches updateView_main inverted: doAllText true passes false.
     */
    public void refreshFeastFast(boolean doAllText){
        if (get_pagefragment() ==null)
            return;
        View main_page_layout = get_pagefragment().getView();

        if (main_page_layout == null)
            return; // our page fragment not yet inflated/initialized


        get_feastfasthelper().updateView_main(main_page_layout, !doAllText);
     }


    /**
     * Runs once per tick on the UI thread; a mode change gets a full repaint, and otherwise
     * refreshFeastFast(false) asks for the lighter update.
     */
    public void timerCheckFeastFast(){

        if (get_feastfasthelper().checkTimeAndAdvance( true) == true)    {
            refreshFeastFast(true);
        }else {
            refreshFeastFast(false);
        }
    }

    public FeastFastHelper get_feastfasthelper(){
        return ((EntryManager_App)emanager).get_feastfasthelper();
    }



    /**
     * Builds a dialog that the back key cannot dismiss, holding a mode spinner and an hours-offset
     * field. Save applies the choices, records the interaction, repaints and saves, and Cancel
     * discards everything.
     */
    public void presentManualAdjustDialog(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View mainLayout = inflater.inflate(R.layout.feast_manual_adjust, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(mainLayout);
        final Spinner spinner_mode = mainLayout.findViewById(R.id.spinner_mode);

        final EditText editText_offsetValue = mainLayout.findViewById(R.id.editText_offsetValue);
        alertDialogBuilder.setCancelable(false).setPositiveButton("Save",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // get offset value (in hours):
                        long offsetValue = CbUtils.convertStringValToLong(editText_offsetValue.getText().toString(), -1);
                        // The spinner position is mapped into the mode value array; the ""
                        // fallback leaves the current mode unchanged.
                        String selectedmodevalue = CbUtils.convert_ArrayPositionToValue(spinner_mode.getSelectedItemPosition(),
                                emanager.get_rstringarray(R.array.feastmode_choicevalues), "");

                        if (!selectedmodevalue.equals("")) {
                            get_feastfasthelper().setCurrentMode(selectedmodevalue);
                        }
                        // With a number entered (-1 is the parse fallback), the mode start is set
                        // that many hours before apparent time, less 10 seconds; for example, 2
                        // gives 7,200,000 - 10,000 = 7,190,000 ms back. Without a number, the
                        // start time only moves 1000 ms later.
                        if (offsetValue != -1) {
                            get_feastfasthelper().setCurrentModeStartTime(get_feastfasthelper().get_apparentTime() -
                                    (offsetValue * 1000L * 60L * 60L - 10000));
                        }else {
                            // to show the smallest possible change, just nudge the start time forward
                            get_feastfasthelper().setCurrentModeStartTime(get_feastfasthelper().get_modeStartTime() + 1000);
                        }
                        // The view is repainted before saveIfDirtyAndPushSync persists the
                        // override.
                        get_feastfasthelper().updatelastInteractionTime();
                        refreshFeastFast(true);
                        get_feastfasthelper().saveIfDirtyAndPushSync();
                    }
                })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // cancel the alert box
                                dialog.cancel();
                            }
                        });


        // create an alert dialog
        AlertDialog alertD = alertDialogBuilder.create();

        alertD.setTitle("MANUAL OVERRIDE");
        alertD.show();

    }

    /**
     * Non-static, so onReceive can call the activity's clickFeastFastButton directly; registered
     * without a Handler, it runs on the main thread.
     */
    public class AppBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            EntryManager.logError("In main app RECEIVED broadcast");

            if (action.equals("com.quabevan.codybones.MODEADVANCECLICK")){
                EntryManager.logError("In main app received broadcast for handleAdvanceMode");
                clickFeastFastButton();
            }

         }
    }

    /**
     * Data changes get the same full repaint as option changes.
     */
    @Override
    public void RebuildAfterDataChanges() {
        rebuildAfterOptionChanges();
    }



    /**
     * Each user action records the interaction time, then changes state through the helper, then
     * repaints fully.
     */
    public void enterFastNow(){
        get_feastfasthelper().updatelastInteractionTime();
        get_feastfasthelper().enterFastNow();
        refreshFeastFast(true);
    }


    /**
     * plusorminus_1 is -1 or +1, as sent by the weight buttons.
     */
    public void weightAdjust(int plusorminus_1){
        get_feastfasthelper().updatelastInteractionTime();
        get_feastfasthelper().weightAdjust(plusorminus_1);
        refreshFeastFast(true);
    }

}
