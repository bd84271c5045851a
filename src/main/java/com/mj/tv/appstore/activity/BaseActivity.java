/*
 * Registers each activity with the exit manager in onCreate and removes it in onDestroy, so the
 * list holds the activities that are alive.
 */
package com.mj.tv.appstore.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mj.tv.appstore.util.AppExitManager;

/**
 * Registers every open activity with AppExitManager, so that exit() can finish them all.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that skips super.onCreate is never registered, so exit() cannot finish it.
        AppExitManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppExitManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
