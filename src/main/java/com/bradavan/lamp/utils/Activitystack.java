/*
 * Static registry of live activities, used to finish all of them, all but one class, or one class
 * by simple name. Each loop walks a copy of the list, so removals made while it runs cannot break
 * the iteration.
 */
package com.bradavan.lamp.utils;

import android.app.Activity;
import android.content.Intent;

import com.bradavan.lamp.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities alive now, added and removed by BaseActivity; screens use it to close others.
 */
public class Activitystack {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * Finishes every activity but those whose simple name is the given one.
     */
    public static void finishOther(String simpleName) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Compares simple names only, so same-named classes in different packages are all
            // kept.
            if (!activity.getClass().getSimpleName().equals(simpleName)) {
                activity.finish();
            }
        }
    }

    public static void finishActvtity(String simpleName) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                activity.finish();
            }
        }
    }

    /**
     * finish only schedules the closing, so the passed activity, though finished too, can still
     * start the login screen.
     */
    public static void returnLoginActivity(Activity activity) {
        finishAll();
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
