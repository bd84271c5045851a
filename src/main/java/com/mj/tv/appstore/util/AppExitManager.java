/*
 * One process-wide instance keeps the list of activities that BaseActivity adds in onCreate and
 * removes in onDestroy.
 */
package com.mj.tv.appstore.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities; exit() finishes every one of them.
 */
public class AppExitManager {

    private static final AppExitManager instance = new AppExitManager();
    /**
     * A plain list: an activity added twice needs two removals, since remove takes out only the
     * first match.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static AppExitManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void exit() {
        // Loops over a copy because finishing can lead to onDestroy calling removeActivity. The
        // clear that follows drops entries whose onDestroy has not run yet.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
