package com.heytap.epona.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * A utility class for tracking activities in the application.
 * <p>
 * {@link ActivityTracker} maintains a stack of weak references to the
 * activities that have been created and not yet destroyed.
 * </p>
 */
public class ActivityTracker {

    /**
     * Stack to hold weak references to activities, allowing for memory management.
     */
    private final Stack<WeakReference<Activity>> activityStack = new Stack<>();

    /**
     * Lifecycle callbacks to track activity lifecycle events.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Push on create and pop on destroy. The stack holds activities created and not yet
        // destroyed, newest on top.
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            pushActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // No action needed here
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // No action needed here
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // No action needed here
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // No action needed here
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // No action needed here
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            popActivity(activity);
        }
    };

    /**
     * Registers the lifecycle callbacks with the application.
     *
     * @param app The Application instance to register with.
     */
    public void register(Application app) {
        if (app != null) {
            // A null application is silently ignored, and no activity is tracked then.
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Pushes a new activity onto the stack.
     *
     * @param activity The activity to be added to the stack.
     */
    private synchronized void pushActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // A weak reference keeps this stack from holding an activity in memory after it is gone.
        activityStack.push(new WeakReference<>(activity));
    }

    /**
     * Removes the most recently pushed entry whose activity has the same
     * simple class name as the given activity.
     *
     * @param activity The activity to be removed from the stack.
     */
    private synchronized void popActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // The scan runs from the top, so the newest matching entry goes. Matching is by simple
        // class name, not identity. With two live instances of one class, the newer entry is
        // removed whichever one is destroyed.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            try {
                WeakReference<Activity> curActivity = activityStack.get(i);
                if (curActivity == null) {
                    continue;
                }
                Activity tracked = curActivity.get();
                // Cleared references are skipped but not removed here, so they stay in the stack.
                if (tracked == null) {
                    continue;
                }
                if (tracked.getClass().getSimpleName()
                        .equals(activity.getClass().getSimpleName())) {
                    // Removing during the scan is sound only because of the break right after. At
                    // most one entry is removed per destroy.
                    activityStack.remove(i);
                    break;
                }
            } catch (Exception e) {
                // Ignored
            }
        }
    }
}
