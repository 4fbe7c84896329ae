/*
 * Shows and hides a single full-screen, non-cancelable splash dialog held in static fields for the
 * whole process. showSplash keeps a weak reference to its activity, so a later hideSplash without
 * an activity can still find it. Both methods post their work to that activity's UI thread.
 */
package br.newm.afvconsorcio3;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import br.newm.afvconsorcio3.yamaha.R;

import java.lang.ref.WeakReference;

public class SplashScreenHelper {
    /**
     * Holds the dialog last shown; each showDialog overwrites it, and dismissDialog resets it to
     * null.
     */
    private static Dialog dialog = null;
    /**
     * Weak, so the helper does not keep a finished activity alive; get returns null once that
     * activity is collected.
     */
    private static WeakReference<Activity> activityRef = null;

    static void hideSplash(Activity activity) {
        if (activity == null) {
            if (activityRef == null) return;
            activity = activityRef.get();
        }
        // Null here means no activity was given and the weak reference was cleared, so hiding is
        // skipped.
        if (activity == null) return;
        Activity finalActivity = activity;
        activity.runOnUiThread(() -> dismissDialog(finalActivity));
    }

    private static void dismissDialog(Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            boolean isDestroyed = activity.isDestroyed();
            // dismiss is called only while the activity is alive. The reference is still cleared
            // either way, so a later show starts fresh.
            if (!activity.isFinishing() && !isDestroyed) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    private static void showDialog(Activity activity) {
        // A finishing activity gets no dialog, and the field keeps its previous value.
        if (!activity.isFinishing()) {
            dialog = new Dialog(activity, R.style.SplashScreen_Fullscreen);
            final View dialogView = activity.getLayoutInflater().inflate(R.layout.activity_splash, null);
            dialog.setContentView(dialogView);
            dialog.setCancelable(false);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    static void showSplash(Activity activity) {
        if (activity == null) { return; }
        activityRef = new WeakReference<>(activity);
        activity.runOnUiThread(() -> showDialog(activity));
    }
}
