package com.zalvono.sylibx.passcode;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.zalvono.sylibx.passcode.ui.PassCodeActivity;
import com.zalvono.sylibx.passcode.utils.PassCodeSettings;

/**
 * Watches the activities of the app. When the app comes back to the foreground with the passcode
 * on and the expiration time has passed since it went to the background (or at the first start),
 * the app is locked, and the lock screen is shown over each activity that resumes until the right
 * code is entered. Written in Java so that callers can use both skipPassCode and setSkipPassCode.
 */
public class PassCodeObserver implements Application.ActivityLifecycleCallbacks {
    public interface AppCallback {
        void onForeground();

        void onBackground();
    }

    public interface ActivityCallback {
        void onResumed(Activity activity);

        void onPaused(Activity activity);
    }

    private static final int REQUEST_PASSCODE = 0x5043;

    private static PassCodeObserver instance;

    private AppCallback appCallback;
    private ActivityCallback activityCallback;
    private int startedCount = 0;
    private boolean changingConfigurations = false;
    // elapsedRealtime when the app last went to the background; -1 until then.
    private long backgroundAt = -1;
    private boolean locked = false;
    private boolean skipPassCode = false;
    private boolean startPassCodeForResult = false;

    public static void register(Application app, AppCallback appCallback, ActivityCallback activityCallback) {
        PassCodeSettings.INSTANCE.init(app);
        instance = new PassCodeObserver();
        instance.appCallback = appCallback;
        instance.activityCallback = activityCallback;
        app.registerActivityLifecycleCallbacks(instance);
    }

    /** The registered observer; before register, an idle one that never asks. */
    public static synchronized PassCodeObserver getInstance() {
        if (instance == null) {
            instance = new PassCodeObserver();
        }
        return instance;
    }

    /** Whether the passcode is still to be entered before the app may be used. */
    public boolean getShouldShowPassCode() {
        return locked && PassCodeSettings.getPassCodeEnable();
    }

    public boolean getSkipPassCode() {
        return skipPassCode;
    }

    /** When set, the next return to the foreground does not ask (for an outside login page). */
    public void setSkipPassCode(boolean skipPassCode) {
        this.skipPassCode = skipPassCode;
    }

    /**
     * When set, the next activity to resume asks for the passcode at once, whatever the expiration,
     * and starts the lock screen for result: leaving the lock screen then closes that activity's task.
     */
    public void setStartPassCodeForResult(boolean startPassCodeForResult) {
        this.startPassCodeForResult = startPassCodeForResult;
        if (startPassCodeForResult && PassCodeSettings.getPassCodeEnable()) {
            locked = true;
        }
    }

    /** Called by the lock screen once the right code was entered. */
    public void unlock() {
        locked = false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ > 0) return;
        if (changingConfigurations) {
            // The same activity again after a rotation: not a return to the foreground.
            changingConfigurations = false;
            return;
        }
        if (skipPassCode) {
            skipPassCode = false;
        } else if (PassCodeSettings.getPassCodeEnable() && (backgroundAt < 0
                || SystemClock.elapsedRealtime() - backgroundAt >= PassCodeSettings.INSTANCE.getExpirationMillis())) {
            locked = true;
        }
        if (appCallback != null) appCallback.onForeground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount > 0) return;
        if (activity.isChangingConfigurations()) {
            changingConfigurations = true;
            return;
        }
        backgroundAt = SystemClock.elapsedRealtime();
        if (appCallback != null) appCallback.onBackground();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activityCallback != null) activityCallback.onResumed(activity);
        if (activity instanceof PassCodeActivity || !getShouldShowPassCode()) return;
        if (startPassCodeForResult) {
            startPassCodeForResult = false;
            activity.startActivityForResult(PassCodeActivity.lockIntent(activity), REQUEST_PASSCODE);
        } else {
            activity.startActivity(PassCodeActivity.lockIntent(activity));
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activityCallback != null) activityCallback.onPaused(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
