package com.example.property_integrated_project;

import androidx.multidex.MultiDex;

import com.baidu.mapapi.base.BmfMapApplication;

/**
 * Installs MultiDex only after the parent onCreate has run.
 */
public class MyApplication extends BmfMapApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);
    }
}
