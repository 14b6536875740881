/*
 * Tracks a feast/fast diet cycle for one weight value and shows it on an Android layout or a
 * home-screen widget. The mode is one of the strings normal, normalready, feast or fast; outside
 * feast, recalcModeBasedOnWeight picks it by comparing the weight with two preference targets.
 * Feast alone has an end time, after which checkTimeAndAdvance moves on. setCurrentModeStartTime
 * is the hub: it clamps the start, reapplies the weight rule, recomputes the end time and applies
 * any daily target decrement. Changes are flagged on the entry manager and saved through it. The
 * constructor leaves prefhelper and emanager null, so set both before calling view or label
 * methods.
 */
package com.quabevan.feastdecreaser;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.quabevan.codybones.CbUtils;
import com.quabevan.codybones.ETimerManager;
import com.quabevan.codybones.EntryManager;
import com.quabevan.codybones.JrFontSizer;

public class FeastFastHelper 
{
    /**
     * Holds one of "normal", "normalready", "feast" or "fast"; every branch below compares against
     * these exact strings, and any other value matches none of them.
     */
    String currentMode;

    /**
     * Durations in milliseconds, filled by preferencesChange; only duration_feast is read, to
     * build the feast end time.
     */
    long duration_normal;
    long duration_feast;
    long duration_fast;

    long modeStartTime;
    /**
     * Absolute end of the current mode, or -1 when the mode has no end; updateModeEndTime sets it,
     * and only feast gets a real value.
     */
    long modeEndTime;

    /**
     * 15 * 60 * 1000 = 900000 ms, i.e. fifteen minutes.
     */
    long DEF_MS_PER_POINT = 15*60*1000;

    /**
     * Anchor for the scaled clock in get_apparentTime; it must be set before any call that reads
     * the apparent time.
     */
    long apparentStartTime;
    long apparentSpeedupFactor = 1; // for debugging

    PreferenceHelper_App prefhelper = null;
    EntryManager_App emanager = null;

    /**
     * Whole-number weight, compared against double targets in recalcModeBasedOnWeight; it starts
     * at 160 until loaded or adjusted.
     */
    int currentWeight;

    long lastInteractionTime;
    /**
     * Real-clock time of the last daily target decrement; 0 means none has happened yet, and
     * checkAndUpdateAutoDecrement treats that as "start counting from now".
     */
    long lastAutoAdjustTime;

    /**
     * Order matters: apparentStartTime is set before initCurrentMode because that call reads the
     * apparent time. With prefhelper and emanager still null, the weight rule, dirty marking and
     * auto-decrement in that call all return early, so the mode stays "normal" with start time
     * now.
     */
    public FeastFastHelper() {
        currentWeight = 160;
        lastAutoAdjustTime = 0;
        lastInteractionTime = 0;
        apparentStartTime = get_nowtime();
        initFontsizers();
        initCurrentMode();
    }

    public void set_prefhelper(PreferenceHelper_App prefhelper) { this.prefhelper = prefhelper; }
    public void set_emanager(EntryManager_App emanager) { this.emanager = emanager; }
    public PreferenceHelper_App get_prefhelper() { return this.prefhelper; }

    /**
     * Each sizer gets a sample string and the fit-height flag once here;
     * updateView_main_autoSizeText then only supplies container sizes on every layout.
     */
    public void initFontsizers()
    {
        fontsizerPoints = new JrFontSizer();
        fontsizerPoints.set_testString("*999,999,999,999,999,999*");
        fontsizerPoints.set_flag_fitHeight(true);

        fontsizerWeight = new JrFontSizer();
        fontsizerWeight.set_testString("99*999*99");
        fontsizerWeight.set_flag_fitHeight(true);

        fontsizerCounter = new JrFontSizer();
        fontsizerCounter.set_testString("*+99h:99m:99s*");
        fontsizerCounter.set_flag_fitHeight(true);

        fontsizerModeLabel = new JrFontSizer();
        fontsizerModeLabel.set_testString("* TAP FOR FEAST MODE *");
        fontsizerModeLabel.set_flag_fitHeight(true);
    }

    /**
     * Passing the unchanged start time skips the clamp and the dirty flag, but still reapplies the
     * weight rule, recomputes the feast end from the new duration and runs the daily decrement.
     */
    public void preferencesChange()
    {
        setDurations(
                prefhelper.get_option_mode_normal_duration_inms(),
                prefhelper.get_option_mode_feast_duration_inms(),
                prefhelper.get_option_mode_fast_duration_inms()
        );
        setCurrentModeStartTime(modeStartTime);
    }

    public String get_currentMode() { return currentMode; }
    public long get_modeStartTime() { return modeStartTime; }
    public long get_weight() { return currentWeight; }
    public long get_apparentStartTime() { return apparentStartTime; }
    public void set_apparentStartTime(long apparentStartTime) { this.apparentStartTime = apparentStartTime; }

    public long get_lastInteractionTime() {
        return lastInteractionTime;
    }

    public void set_lastInteractionTime(long lastInteractionTime) {
        this.lastInteractionTime = lastInteractionTime;
    }

    /**
     * Uses the real clock, not the apparent clock.
     */
    public void updatelastInteractionTime()
    {
        set_lastInteractionTime( ETimerManager.get_nowtime() );
    }

    public long get_lastAutoAdjustTime() {
        return this.lastAutoAdjustTime;
    }

    public void set_lastAutoAdjustTime(long lastAutoAdjustTime) { this.lastAutoAdjustTime = lastAutoAdjustTime; }



    public void setDurations(long nor, long fea, long fas) { this.duration_normal = nor; this.duration_feast = fea; this.duration_fast = fas; }

    /**
     * Marks data dirty only on a real change; the null test lets the first call from the
     * constructor succeed.
     */
    public void setCurrentMode(String mymode)
    {
        if ((currentMode == null) || ( ! currentMode.equals(mymode))) {
            currentMode = mymode;
            setDirty();
        }
    }

    /**
     * A negative start or one later than the apparent now is replaced by the apparent now, so a
     * mode never starts in the future. The three follow-up calls run even when the time is
     * unchanged, and their order counts: the mode must be settled before updateModeEndTime reads
     * it.
     */
    public void setCurrentModeStartTime(long myStartTime)
    {
        if (myStartTime != modeStartTime)
        {
            modeStartTime = myStartTime;
            if (modeStartTime < 0) modeStartTime = get_apparentTime();
            if (modeStartTime > get_apparentTime()) modeStartTime = get_apparentTime();
            setDirty();
        }
        // This can overwrite a mode set just before by advanceMode or enterFastNow, unless that
        // mode is feast.
        recalcModeBasedOnWeight();
        updateModeEndTime();
        checkAndUpdateAutoDecrement();
    }

    public void setWeight(int myweight)
    {
        if (currentWeight != myweight) {
            currentWeight = myweight;
            setDirty();
        }
    }



    public void initCurrentMode()
    {
        // start in normal mode
        setCurrentMode("normal");
        setCurrentModeStartTime(get_apparentTime());
    }

    /**
     * The cycle is normal → normalready → feast → fast → normal, but the mode is assigned directly
     * without setDirty. The later setCurrentModeStartTime reapplies the weight rule, so only the
     * step into feast is guaranteed to stick. Entering feast first lowers the targets. A finished
     * feast restarts the next mode at the old end time rather than now, so the timeline has no
     * gap.
     */
    public void advanceMode(boolean saveAndSync)
    {
        if (currentMode.equals("normal")) currentMode = "normalready";
        else if (currentMode.equals("normalready")) {
             currentMode = "feast";
             autoAdjustTargetsAfterFeast();
        }
        else if (currentMode.equals("feast")) {
            currentMode = "fast";
        }
        else if (currentMode.equals("fast")) currentMode = "normal";
        if (modeEndTime > -1) {
            setCurrentModeStartTime(modeEndTime);
        } else {
            setCurrentModeStartTime(get_apparentTime());
        }
        if (saveAndSync)
        {
            saveIfDirtyAndPushSync();
        }
    }

    /**
     * The weight rule inside setCurrentModeStartTime may replace "fast" with normal or normalready
     * when the weight is under the restrict target.
     */
    public void enterFastNow()
    {
        currentMode = "fast";
        setCurrentModeStartTime(get_apparentTime());
        saveIfDirtyAndPushSync();
    }

    public void updateModeEndTime()
    {
        if (currentMode.equals("normal")) modeEndTime = -1;
        else if (currentMode.equals("normalready")) modeEndTime = -1;
        else if (currentMode.equals("feast")) modeEndTime = modeStartTime + duration_feast;
        else if (currentMode.equals("fast")) modeEndTime = -1;
    }

    /**
     * Only feast has a non-negative end, and every mode it can lead to gets -1, so the loop runs
     * at most once per call. It returns true when a mode change happened.
     */
    public boolean checkTimeAndAdvance(boolean saveAndSync)
    {
        boolean b = false;

        long nt = get_apparentTime();
        while ((nt > modeEndTime) && (modeEndTime > -1)) {
            advanceMode(saveAndSync);
            b = true;
        }

        return b;
    }


    // ----------
    // -- gets --
    // ----------
    public String getTargetWeightString()
    {
        return CbUtils.NiceDoubleToString(get_prefhelper().get_option_targetweight_feast())
            + " / "
            + CbUtils.NiceDoubleToString(get_prefhelper().get_option_targetweight_restrict());
    }
    public String getWeightString()
    {
        return Integer.toString(currentWeight);
    }

    // ---------------------------------------
    // -- for use with periodic timer update --
    // ---------------------------------------
    public String calcTimerString()
    {
        return ETimerManager.calcNiceTimeLeftClockStyle(calcTimeLeft());
    }
    /**
     * For a feast ending at 10:00 with apparent time 9:30, this gives 30 minutes. For modes with
     * no end it gives modeStartTime minus now, a negative value that grows in size as time passes
     * since the mode began. For a feast end already passed but not yet advanced, it gives 0.
     */
    public long calcTimeLeft()
    {
        long nt = get_apparentTime();
        long tleft = 0;
        if (modeEndTime > nt) tleft = modeEndTime - nt;
        else if (modeEndTime > nt) tleft = nt - modeEndTime;
        else if (modeEndTime == -1) tleft = modeStartTime - nt;
        return tleft;
    }

    // ----------------------------
    // -- for use on userinteract --
    // ----------------------------
    public boolean userClicksModeAdvanceButton(boolean saveAndSync)
    {
        // returns true if the click is meaningful in any way
        if (currentMode.equals("normalready")) {
            advanceMode(saveAndSync);
            return true;
        }
        else {
            return false;
        }
    }


    // -----------------------------------------------
    // -- for use on startup or when settings change --
    // -----------------------------------------------
    String calcModeLabel()
    {
        String btnString = "unknown mode";

        if (currentMode.equals("normal")) btnString = get_prefhelper().get_option_mode_normal_label("EAT NORMALLY");
        else if (currentMode.equals("normalready")) {
            if ( ! get_emanager().get_isMainAppVsWidget()) {
                btnString = get_prefhelper().get_option_mode_normalready_label("READY FOR FEAST");
            }
            else {
                if ((get_prefhelper().get_option_use_longclick()) && (get_emanager().get_isMainAppVsWidget())) {
                    btnString = get_prefhelper().get_option_mode_normalready_label("NORMAL: HOLD FOR FEAST");
                }
                else {
                    btnString = get_prefhelper().get_option_mode_normalready_label("READY FOR FEAST");
                }
            }
        }
        else if (currentMode.equals("feast")) btnString = get_prefhelper().get_option_mode_feast_label("FEAST! EAT FREELY");
        else if (currentMode.equals("fast")) btnString = get_prefhelper().get_option_mode_fast_label("RESTRICTIVE DIET");
        return btnString;
    }


    // ---------------------------------
    // -- for use on datafile updates --
    // ---------------------------------
    EntryManager_App get_emanager() { return this.emanager; }

    /**
     * Flags the "feastfastdata" structure; with no entry manager attached this does nothing, which
     * is what happens during construction.
     */
    public void setDirty()
    {
        if (get_emanager() != null) get_emanager().set_dirty_structure("feastfastdata", true);
    }
    public void saveIfDirtyAndPushSync()
    {
        if (get_emanager() != null) get_emanager().saveDataToDefaultFile_ifDirty();
    }


    // --------------------------
    // -- view update functions --
    // --------------------------
    public void updateView_main(View v,boolean isForThreadLoop)
    {
        checkAndUpdateAutoDecrement();

        if (isForThreadLoop == false)
        {
            int mycolor = prefhelper.calcModeColor(currentMode);

            boolean bResult = false;

            LinearLayout modeLayout = v.findViewById(R.id.layout_mode);
            if (modeLayout != null)
            {
                Drawable bkgd = modeLayout.getBackground();
                if (bkgd != null)
                {
                    bResult = CbUtils.SetDrawableBackgroundColor(bkgd,mycolor);
                }
            }
            if ( ! bResult) EntryManager.logError("Could not set color of background in updateView_main.");

            bResult = false;
            TextView tv = v.findViewById(R.id.textview_modelabel);
            if ( tv != null) {
                tv.setText(calcModeLabel());
                bResult = true;
            }
            if ( ! bResult) EntryManager.logError("Could not set textview_modelabel updateView_main.");


            bResult = false;
            LinearLayout layoutpts = v.findViewById(R.id.layout_points);
            if (layoutpts != null)
            {
                layoutpts.setVisibility(prefhelper.get_option_showscore() ? View.VISIBLE : View.GONE);
                bResult = true;
            }
            if ( ! bResult) EntryManager.logError("Could not set layout_points text updateView_main.");

            bResult = false;
            tv = v.findViewById(R.id.textview_modecounter);
            if ( tv != null)  {
                tv.setVisibility(get_showCounter() ? View.VISIBLE : View.GONE);
            }

            // Posting defers sizing to a later turn of the UI message queue, so measured heights
            // from the pending layout pass can be read.
            v.post(new Runnable(){
                @Override
                public void run() {
                    updateView_main_autoSizeText(v);
                }
            });
        }

        boolean bResult = false;
        TextView tv = v.findViewById(R.id.textview_currentWeight);
        if ( tv != null)  {
            tv.setText(getWeightString());
            bResult = true;
        }
        if ( ! bResult) EntryManager.logError("Could not set weight text updateView_main.");

        bResult = false;
        tv = v.findViewById(R.id.textview_modecounter);
        if ( tv != null)  {
            tv.setText(calcTimerString());
            bResult = true;
        }
        if ( ! bResult) EntryManager.logError("Could not set coutner text updateView_main.");

        // The points text is written only when shown, unlike the widget path, which always writes
        // it.
        if (prefhelper.get_option_showscore())
        {
            bResult = false;
            tv = v.findViewById(R.id.textview_pointsvalue);
            tv.setText(getTargetWeightString());
        }

    }

    JrFontSizer fontsizerPoints;
    JrFontSizer fontsizerWeight;
    JrFontSizer fontsizerCounter;
    JrFontSizer fontsizerModeLabel;

    /**
     * Font sizes are fitted to slices of the mode layout's measured height: 1/15 for points,
     * counter and label, and 1/4 for weight. For a 1200 px layout, points get an 80 px box and
     * weight a 300 px box. Each fitted size is then multiplied by the user's font scale.
     */
    public void updateView_main_autoSizeText(View v)
    {
        LinearLayout modeLayout = v.findViewById(R.id.layout_mode);
        Button buttonUp;
        Button buttonDown;

        float mainDisplayHeight = modeLayout.getMeasuredHeight();
        float userFontScaleSize = get_prefhelper().get_userFontScaleSize();

        if (prefhelper.get_option_showscore())
        {
            {
                // -- calc textview_pointslabel font size
                TextView tv1 = v.findViewById(R.id.textview_pointslabel);
                TextView tv = v.findViewById(R.id.textview_pointsvalue);
                if (tv != null) {
                    JrFontSizer fontsizer = fontsizerPoints;
                    fontsizer.set_containerDimensionsFromView(tv,false);
                    fontsizer.set_containerHeight((int)( mainDisplayHeight / 15.0f ));
                    float ptsize = fontsizer.calcFontsizeForTextView(tv);
                    float newsize = ptsize * userFontScaleSize;
                    tv.setTextSize(newsize);
                    // The points label takes the same size as the value, so both read as one line.
                    tv1.setTextSize(newsize);
                }
            }
        }

        buttonUp = v.findViewById(R.id.buttonUp);
        buttonDown = v.findViewById(R.id.buttonDown);

        {
            TextView tv = v.findViewById(R.id.textview_currentWeight);
            if (tv != null) {
                LinearLayout ll = v.findViewById(R.id.layout_weight);
                JrFontSizer fontsizer = fontsizerWeight;
                fontsizer.set_containerDimensionsFromView(ll,false);
                fontsizer.set_containerHeight((int)( mainDisplayHeight / 4.0f ));
                float ptsize = fontsizer.calcFontsizeForTextView(tv);
                tv.setTextSize(ptsize * userFontScaleSize);
            }
        }


        {
            TextView tv = v.findViewById(R.id.textview_modecounter);
            if (tv != null) {
                JrFontSizer fontsizer = fontsizerCounter;
                fontsizer.set_containerDimensionsFromView(tv,false);
                fontsizer.set_containerHeight((int)( mainDisplayHeight / 15.0f ));
                float ptsize = fontsizer.calcFontsizeForTextView(tv);
                tv.setTextSize(ptsize * userFontScaleSize);
            }
        }

        {
            // mode label
            TextView tv = v.findViewById(R.id.textview_modelabel);
            JrFontSizer fontsizer = fontsizerModeLabel;
            fontsizer.set_containerDimensionsFromView(tv,false);
            fontsizer.set_containerHeight((int)( mainDisplayHeight / 15.0f ));
            float ptsize = fontsizer.calcFontsizeForTextView(tv);
            tv.setTextSize(ptsize * userFontScaleSize);
        }


    }

    /**
     * Mirrors updateView_main for a RemoteViews widget; the background colour is applied by naming
     * the View setter "setBackgroundColor" through setInt.
     */
    public void updateView_widget(RemoteViews mainView,boolean isForThreadLoop)
    {
        checkAndUpdateAutoDecrement();

        if (isForThreadLoop == false)
        {
            updateView_widget_autoSizeText(mainView);

            mainView.setInt(R.id.layout_mode, "setBackgroundColor", prefhelper.calcModeColor(currentMode));

            mainView.setTextViewText(R.id.textview_modelabel, calcModeLabel());

            mainView.setViewVisibility(R.id.layout_points, prefhelper.get_option_showscore() ? View.VISIBLE : View.GONE);

            mainView.setViewVisibility(R.id.textview_modecounter, get_showCounter() ? View.VISIBLE : View.GONE);
        }

        mainView.setTextViewText(R.id.textview_modecounter, calcTimerString());
        mainView.setTextViewText(R.id.textview_currentWeight, getWeightString());
        mainView.setTextViewText(R.id.textview_pointsvalue, getTargetWeightString());
    }

    /**
     * Only feast has a running countdown, so the counter is visible in that mode alone.
     */
    public boolean get_showCounter()
    {
        return currentMode.equals("feast");
    }

    /**
     * Widget base sizes in dp, scaled by the widget font-scale preference.
     */
    float widgetfontsizedp_default_points = 12;
    float widgetfontsizedp_default_modecounter = 18;
    float widgetfontsizedp_default_modelabel = 18;
    float widgetfontsizedp_default_weight = 60;

    public void updateView_widget_autoSizeText(RemoteViews mainView)
    {
        // The preference is a percentage: 150 gives a factor of 1.5, so weight becomes 90 dp and
        // the counter 27 dp. Anything under 2 percent, including 0, is raised to 0.02 so text
        // never collapses to zero size.
        float fontscale = get_prefhelper().get_option_widget_fontscale() / 100.0f;
        if (fontscale < 0.02) fontscale = 0.02f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // setTextViewTextSize is only available from Jelly Bean on
            mainView.setTextViewTextSize(R.id.textview_modecounter,TypedValue.COMPLEX_UNIT_DIP,widgetfontsizedp_default_modecounter * fontscale);
            mainView.setTextViewTextSize(R.id.textview_currentWeight,TypedValue.COMPLEX_UNIT_DIP,widgetfontsizedp_default_weight * fontscale);
            mainView.setTextViewTextSize(R.id.textview_modelabel,TypedValue.COMPLEX_UNIT_DIP,widgetfontsizedp_default_modelabel * fontscale);

            mainView.setTextViewTextSize(R.id.textview_pointslabel,TypedValue.COMPLEX_UNIT_DIP,widgetfontsizedp_default_points * fontscale);
            mainView.setTextViewTextSize(R.id.textview_pointsvalue,TypedValue.COMPLEX_UNIT_DIP,widgetfontsizedp_default_points * fontscale);
        }
    }


    // --------------------------------------
    public long get_nowtime()
    {
        return ETimerManager.get_nowtime();
    }

    /**
     * Scales elapsed time since apparentStartTime by apparentSpeedupFactor. With factor 60, one
     * real minute after the anchor reads as one hour later; with factor 1 it equals the real now.
     */
    public long get_apparentTime()
    {
        long nt = get_nowtime();
        long timedif = nt - apparentStartTime;
        long timedifAdjusted = timedif * apparentSpeedupFactor;
        return apparentStartTime + timedifAdjusted;
    }



    // ------------------------------------------------------------------
    // -- weight stuff --

    public void weightAdjust(int difAmount)
    {
        currentWeight += difAmount;
        recalcModeBasedOnWeight();
        saveWeight();
    }

    public void saveWeight()
    {
        setDirty();
        if (get_emanager() != null) {
            get_emanager().queueDelayedSaveAndPushIfDirty();
        }
    }


    /**
     * Feast is left alone so a weight change cannot end it early. With targets 155 and 165: weight
     * 155 gives normalready, 160 gives normal and 165 gives fast. A missing prefhelper leaves the
     * mode as is.
     */
    public void recalcModeBasedOnWeight()
    {
        if (currentMode.equals("feast")) return;
        if (get_prefhelper() == null) return;
        if (currentWeight <= get_prefhelper().get_option_targetweight_feast()) currentMode = "normalready";
        else if (currentWeight < get_prefhelper().get_option_targetweight_restrict()) currentMode = "normal";
        else currentMode = "fast";
    }

    /**
     * Lowers both targets by how far the weight is under the feast target, with a minimum of 1.
     * Feast target 158 and weight 156 give 2; a weight of 158 or more gives 1. The new targets are
     * saved at once.
     */
    public void autoAdjustTargetsAfterFeast()
    {
        double decrementAmount = (get_prefhelper().get_option_targetweight_feast() - currentWeight);
        if (decrementAmount <= 0.0) {
            decrementAmount = 1.0;
        }
        decrementTargets(decrementAmount);
        get_prefhelper().save_targetweights();
    }
    /**
     * Both targets drop by the same amount so their gap is kept, but the feast target stops at the
     * floor. Feast 158, restrict 168, floor 150 and amount 10 give feast 150 and restrict 160
     * (amount cut to 8). If the feast target is already below the floor, the amount becomes 0 and
     * only the feast target is raised to the floor.
     */
    public void decrementTargets(double decrementAmount)
    {
        double newFeast = get_prefhelper().get_option_targetweight_feast() - decrementAmount;
        if (newFeast < get_prefhelper().get_option_targetweight_feast_floor()) {
            // adjust base amount so we hit the floor
            newFeast = get_prefhelper().get_option_targetweight_feast_floor();
            decrementAmount = get_prefhelper().get_option_targetweight_feast() - newFeast;
            if (decrementAmount < 0) decrementAmount = 0;
        }
        double newFast = get_prefhelper().get_option_targetweight_restrict() - decrementAmount;
        get_prefhelper().set_option_targetweight_feast(newFeast);
        get_prefhelper().set_option_targetweight_restrict(newFast);
    }

    /**
     * Uses the real clock, not the apparent one. A delta of 0 turns the feature off. The first
     * call only records the time, so no decrement is applied for the period before it.
     */
    public void checkAndUpdateAutoDecrement()
    {
        if (get_prefhelper() == null) return;

        long oldLastAutoAdjustTime = get_lastAutoAdjustTime();
        long nowTime = ETimerManager.get_nowtime();
        double delta = get_prefhelper().get_option_autoadjust_delta();

        if (delta == 0) return;
        if (oldLastAutoAdjustTime == 0) {
            set_lastAutoAdjustTime(nowTime);
            return;
        }

        long daysNeedingUpdate = 0;
        long daytime = 86400000L;

        // should be between only (each day after last auto adjust, but before now)
        for (long dayDateTimeMs = oldLastAutoAdjustTime + daytime;
             dayDateTimeMs < nowTime;
             dayDateTimeMs += daytime
        ) {
            daysNeedingUpdate++;
            oldLastAutoAdjustTime = dayDateTimeMs;
        }

        if (daysNeedingUpdate == 0) {
            return;
        }

        // Applies all missed days in one step, e.g. 2 days × 0.5 = 1 unit, subject to the feast
        // floor in decrementTargets.
        decrementTargets(daysNeedingUpdate * delta);
        set_lastAutoAdjustTime(oldLastAutoAdjustTime);
        get_prefhelper().save_targetweights();
    }

}
