/*
 * Holds the app's options in memory. loadFromPreferences_App fills every field from two preference
 * stores with built-in defaults, and the getters convert units and substitute default colors or
 * caller-supplied labels. Normal duration arrives in days and feast and fast durations in hours,
 * and all three leave as milliseconds. Target weights and the auto-adjust delta have setters that
 * change only memory, and save_targetweights writes those four values back. calcModeColor maps a
 * mode name to its background color.
 */
package com.quabevan.feastdecreaser;

import android.content.SharedPreferences;

import com.quabevan.codybones.CodyBonesPreferenceHelper;

public class PreferenceHelper_App extends CodyBonesPreferenceHelper {

    boolean option_showscore;
    int option_widget_fontscale;
    double option_autoadjust_delta;

    /**
     * Normal duration is kept in days and the feast and fast durations in hours; the _inms getters
     * convert them.
     */
    long option_mode_normal_duration;
    long option_mode_feast_duration;
    long option_mode_fast_duration;

    double option_targetweight_feast; // top of band
    double option_targetweight_feast_floor; // bottom of band, minimum
    double option_targetweight_restrict;

    /**
     * Each flag decides whether its colorval is used; when it is false, the getter returns a fixed
     * constant equal to the load default.
     */
    boolean option_mode_normal_custom_background;
    int option_mode_normal_custom_background_colorval;

    boolean option_mode_normalready_custom_background;
    int option_mode_normalready_custom_background_colorval;

    boolean option_mode_feast_custom_background;
    int option_mode_feast_custom_background_colorval;

    boolean option_mode_fast_custom_background;
    int option_mode_fast_custom_background_colorval;

    /**
     * MainActivity_App reads this to choose between a long press and a plain tap on the mode area.
     */
    public boolean get_option_use_longclick(){
        return option_use_longclick;
    }
    boolean option_use_longclick;

    String option_mode_normal_label;
    String option_mode_normalready_label;
    String option_mode_feast_label;
    String option_mode_fast_label;


    public PreferenceHelper_App(){
    }


    public boolean get_option_showscore(){
        return option_showscore ;
    }

    public int get_option_widget_fontscale(){
        return option_widget_fontscale;
    }

    /**
     * Days times 86,400,000; the default of 5 gives 432,000,000 ms. The field is long, so the
     * whole product is computed in long and does not overflow int.
     */
    public long get_option_mode_normal_duration_inms(){
        return option_mode_normal_duration*24*60*60*1000;
    }

    /**
     * Hours times 3,600,000; the default of 24 gives 86,400,000 ms, and the fast duration below
     * works the same way.
     */
    public long get_option_mode_feast_duration_inms(){

        return option_mode_feast_duration*60*60*1000;
    }

    public long get_option_mode_fast_duration_inms(){
        return option_mode_fast_duration*60*60*1000;
    }

    /**
     * Returns the user's color when the matching flag is on, and otherwise the default constant.
     */
    public int get_option_mode_normal_custom_background_colorval(){
        return option_mode_normal_custom_background?option_mode_normal_custom_background_colorval:0xAA00FF00;
    }
    public int get_option_mode_normalready_custom_background_colorval(){
        return option_mode_normalready_custom_background?option_mode_normalready_custom_background_colorval:0xAA0000FF;
    }
    public int get_option_mode_feast_custom_background_colorval(){
        return option_mode_feast_custom_background?option_mode_feast_custom_background_colorval:0xAAFFFF00;
    }

    public int get_option_mode_fast_custom_background_colorval(){
        return option_mode_fast_custom_background?option_mode_fast_custom_background_colorval:0xAAFF0000;
    }

    /**
     * An empty stored label returns the caller's ifEmpty. Labels must be loaded first, because the
     * field starts out null and equals on null throws NullPointerException.
     */
    public String get_option_mode_normal_label(String ifEmpty){
        return option_mode_normal_label.equals("")?ifEmpty:option_mode_normal_label;
    }

    public String get_option_mode_normalready_label(String ifEmpty){
        return option_mode_normalready_label.equals("")?ifEmpty:option_mode_normalready_label;
    }

    public String get_option_mode_feast_label(String ifEmpty){
        return option_mode_feast_label.equals("")?ifEmpty:option_mode_feast_label;
    }
    public String get_option_mode_fast_label(String ifEmpty){
        return option_mode_fast_label.equals("")?ifEmpty:option_mode_fast_label;
    }

    public double get_option_targetweight_feast(){
        return option_targetweight_feast ;
    }
    public double get_option_targetweight_feast_floor(){
        return option_targetweight_feast_floor ;
    }
    public double get_option_targetweight_restrict(){ return option_targetweight_restrict;}

    /**
     * The setters change memory only; nothing is stored until save_targetweights runs.
     */
    public void set_option_targetweight_feast(double newTarget){
        option_targetweight_feast = newTarget;
    }
    public void set_option_targetweight_restrict(double newRestrict){ option_targetweight_restrict = newRestrict; }


    public void set_option_targetweight_feast_floor(double newFloor){
        option_targetweight_feast_floor = newFloor;
    }

    public double get_option_autoadjust_delta(){ return option_autoadjust_delta;}

    public void set_option_autoadjust_delta(double new_delta){
        option_autoadjust_delta = new_delta;
    }

    /**
     * Each option goes to the base helper's reader together with both stores and a default.
     * Numbers other than colors use the _fromstring readers, so they are stored as strings, while
     * colors are read as ints.
     */
    @Override
    public void loadFromPreferences_App(SharedPreferences sp, SharedPreferences sp_nooverride) {
        // STARTUP APP VALUES
        option_showscore = get_preferenceoption_boolean(sp, sp_nooverride, "option_showscore", true);

        option_use_longclick = get_preferenceoption_boolean(sp, sp_nooverride, "option_use_longclick", true);
        option_widget_fontscale = get_preferenceoption_int_fromstring(sp, sp_nooverride, "option_widget_fontscale", 100);

        option_mode_normal_duration = get_preferenceoption_long_fromstring(sp, sp_nooverride, "option_mode_normal_duration", 5);
        option_mode_feast_duration = get_preferenceoption_long_fromstring(sp, sp_nooverride, "option_mode_feast_duration", 24);
        option_mode_fast_duration = get_preferenceoption_long_fromstring(sp, sp_nooverride, "option_mode_fast_duration", 24);

        option_mode_normal_custom_background = get_preferenceoption_boolean(sp, sp_nooverride, "option_mode_normal_custom_background", false);
        option_mode_normal_custom_background_colorval = get_preferenceoption_int(sp, sp_nooverride, "option_mode_normal_custom_background_colorval", 0xAA00FF00);

        option_mode_normalready_custom_background = get_preferenceoption_boolean(sp, sp_nooverride, "option_mode_normalready_custom_background", false);
        option_mode_normalready_custom_background_colorval = get_preferenceoption_int(sp, sp_nooverride, "option_mode_normalready_custom_background_colorval", 0xAA0000FF);


        option_mode_feast_custom_background = get_preferenceoption_boolean(sp, sp_nooverride, "option_mode_feast_custom_background", false);
        option_mode_feast_custom_background_colorval = get_preferenceoption_int(sp, sp_nooverride, "option_mode_feast_custom_background_colorval", 0xAAFFFF00);

        option_mode_fast_custom_background = get_preferenceoption_boolean(sp, sp_nooverride, "option_mode_fast_custom_background", false);
        option_mode_fast_custom_background_colorval = get_preferenceoption_int(sp, sp_nooverride, "option_mode_fast_custom_background_colorval", 0xAAFF0000);

        option_mode_normal_label = get_preferenceoption_string(sp, sp_nooverride, "option_mode_normal_label", "");
        option_mode_normalready_label = get_preferenceoption_string(sp, sp_nooverride, "option_mode_normalready_label", "");
        option_mode_feast_label = get_preferenceoption_string(sp, sp_nooverride, "option_mode_feast_label", "");
        option_mode_fast_label = get_preferenceoption_string(sp, sp_nooverride, "option_mode_fast_label", "");


        // The defaults put the floor at 145, below the feast top of 160, with the restrict value
        // at 178 above both and a delta of 0.
        option_targetweight_feast = get_preferenceoption_double_fromstring(sp, sp_nooverride, "option_targetweight_feast", 160);
        option_targetweight_feast_floor = get_preferenceoption_double_fromstring(sp, sp_nooverride, "option_targetweight_feast_floor", 145);
        option_targetweight_restrict = get_preferenceoption_double_fromstring(sp, sp_nooverride, "option_targetweight_restrict", 178);
        option_autoadjust_delta = get_preferenceoption_double_fromstring(sp, sp_nooverride, "option_autoadjust_delta", 0);

    }

    /**
     * Returns -1 for any other name, including a differently cased one, because equals is
     * case-sensitive.
     */
    int calcModeColor(String usevar_mode){
        if (usevar_mode.equals("normal")){
            return get_option_mode_normal_custom_background_colorval();
        }else if (usevar_mode.equals("normalready")){
            return get_option_mode_normalready_custom_background_colorval();
        }else if (usevar_mode.equals("feast")){
            return get_option_mode_feast_custom_background_colorval();
        }else if (usevar_mode.equals("fast")){
            return get_option_mode_fast_custom_background_colorval();
        }
        return -1;
    }

    /**
     * Writes only the four values that have setters, as strings, and apply updates memory at once
     * and the disk later. Any exception is printed and rethrown unchecked, so the caller sees the
     * failure.
     */
    void save_targetweights(){
        try {
            SharedPreferences.Editor ed = makePreferencesEditor();


            set_preferenceoption_stringFromDouble(ed, "option_targetweight_feast", get_option_targetweight_feast());
            set_preferenceoption_stringFromDouble(ed, "option_targetweight_restrict", get_option_targetweight_restrict());
            set_preferenceoption_stringFromDouble(ed, "option_targetweight_feast_floor", get_option_targetweight_feast_floor());
            set_preferenceoption_stringFromDouble(ed, "option_autoadjust_delta", get_option_autoadjust_delta());

            ed.apply();
        }catch(Exception ex){
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

}
