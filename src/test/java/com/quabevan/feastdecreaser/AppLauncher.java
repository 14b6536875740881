package com.quabevan.feastdecreaser;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (Robolectric) and prints what the main screen shows. Not a test:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        MainActivity_App activity = Robolectric.buildActivity(MainActivity_App.class).setup().get();
        View page = activity.get_pagefragment().getView();
        System.out.println("== " + activity.getTitle() + ": main screen ==");
        System.out.println("mode:    " + text(page, R.id.textview_modelabel));
        System.out.println("panel:   " + String.format("#%08X", ((ColorDrawable) page.findViewById(R.id.layout_mode).getBackground()).getColor()));
        System.out.println("weight:  " + text(page, R.id.textview_currentWeight) + "  [-] [+]");
        if (page.findViewById(R.id.layout_points).getVisibility() == View.VISIBLE)
            System.out.println("targets: " + text(page, R.id.textview_pointsvalue) + " (feast / restrict)");
        if (page.findViewById(R.id.textview_modecounter).getVisibility() == View.VISIBLE)
            System.out.println("counter: " + text(page, R.id.textview_modecounter));
        activity.feastTimer.cancel();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

}
