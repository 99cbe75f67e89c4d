package com.example.property_integrated_project;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.baidu.mapapi.base.BmfMapApplication;

/**
 * Installs MultiDex as soon as the base context is attached, before any class from a secondary dex
 * is needed.
 */
public class MyApplication extends BmfMapApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
    }
}
