/*
 * Keeps open activities as one process-wide stack, so the page bridge and web view can reach the
 * newest one without holding a reference. All three instance methods lock that single shared
 * instance.
 */
package com.garvanex.live;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities; the last one added is the current one.
 */
public class ActivityManager {

    private static final ActivityManager manager = new ActivityManager();
    private final Stack<Activity> activities = new Stack<>();

    public static ActivityManager getManager() {
        return manager;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity currentActivity() {
        // Stack.peek throws on an empty stack, so null is returned instead when no activity is
        // open.
        return activities.isEmpty() ? null : activities.peek();
    }
}
