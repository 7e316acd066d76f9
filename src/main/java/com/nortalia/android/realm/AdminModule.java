/*
 * Realm module whose schema holds only LivestreamSettings, apart from the main model module.
 */
package com.nortalia.android.realm;

import io.realm.annotations.RealmModule;

import app.data.model.LivestreamSettings;

@RealmModule(classes = {LivestreamSettings.class})
public class AdminModule {
}
