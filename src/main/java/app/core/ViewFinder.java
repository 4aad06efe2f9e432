/*
 * Resolves a resource name and type to an id in the activity's own package, then returns that
 * activity's view as the caller's type.
 */
package app.core;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

/**
 * View lookup by resource name.
 */
public class ViewFinder {

    public static <T extends View> T findViewByName(Activity activity, Resources res, String name, String type) {
        return activity.findViewById(res.getIdentifier(name, type, activity.getPackageName()));
    }
}
