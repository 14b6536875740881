/*
 * Lets the base widget service create a RemoteViewsFactory_App on each call, passing the context,
 * intent and widget id straight through.
 */
package com.quabevan.feastdecreaser;

import android.content.Context;
import android.content.Intent;

import com.quabevan.codybones.CodyBonesRemoteViewService;
import com.quabevan.codybones.CodyBonesRemoteViewsFactory;

public class RemoteViewsService_App extends CodyBonesRemoteViewService {
    @Override
    public CodyBonesRemoteViewsFactory makeNewFactoryInstance(Context applicationContext, Intent intent, int useWidgetId) {
        return new RemoteViewsFactory_App(applicationContext, intent, useWidgetId);
    }
}
