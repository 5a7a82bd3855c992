/*
 * Base for the app's activities. Its onCreate copies the PTT service and the analytics tracker
 * from App into protected fields. Subclasses must call super.onCreate before they use mPttService
 * or mTracker.
 */
package com.quavera.hgssorgu.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.quavera.hgssorgu.App;
import com.quavera.hgssorgu.service.PttService;
import com.google.android.gms.analytics.Tracker;

public class BaseActivity extends AppCompatActivity {
    protected PttService mPttService;

    protected Tracker mTracker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPttService = ((App) getApplication()).getPttService();
        mTracker = ((App) getApplication()).getDefaultTracker();
    }
}
