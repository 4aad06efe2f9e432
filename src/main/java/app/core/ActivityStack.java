package app.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The SDK's own open pages (the game's pages are not tracked).
 */
public class ActivityStack {

    private static ActivityStack instance;

    /**
     * Pages are only added here, and remove finishes a page without taking it off this stack.
     */
    public Stack<Activity> activities = new Stack<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes the page; the list is left as is, so callers may iterate it meanwhile. The page
     * drops out of the list when it is destroyed.
     */
    public void remove(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes every tracked page that is not an instance of cls. */
    public void finishActivity(Class<?> cls) {
        // Iterates a copy, so the stack may change while pages are finished.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!cls.isInstance(activity)) {
                remove(activity);
            }
        }
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            remove(activity);
        }
    }

    public void clear() {
        // Pages are finished before the stack is emptied, so every tracked page gets finish().
        finishAll();
        activities.clear();
    }
}
