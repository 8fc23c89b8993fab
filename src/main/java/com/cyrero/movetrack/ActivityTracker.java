/*
 * Tracks the app's activities through the platform lifecycle callbacks so other code can ask
 * whether the app is in the foreground, or shut every activity down. A created activity is pushed
 * onto a stack and a destroyed one is removed from it. Resume and pause set a shared foreground
 * flag. The first push onto an empty stack records the current process id, and isAppForeground
 * trusts the stack and flag only when it is called from that same process; otherwise it falls back
 * to looking up a running process by package name. The single instance must be registered as the
 * application's lifecycle callbacks for any of this state to be filled.
 */
package com.cyrero.movetrack;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.cyrero.movetrack.common.utils.Logger;

import java.util.List;
import java.util.Stack;

public class ActivityTracker implements  Application.ActivityLifecycleCallbacks {
    private static final String TAG = ActivityTracker.class.getSimpleName();

    /**
     * Stack of all activities created and not yet destroyed.
     */
    private Stack<Activity> activityStack = new Stack<Activity>();
    
    private static ActivityTracker instance;
    
    private int foregroundState = 0; // 0 = first activity created, 1 = resumed, -1 = paused

    private Context context;

    /**
     * Set when the stack goes from empty to non-empty. It stays 0 before that, so a process with
     * no tracked activity never matches myPid and isAppForeground takes the process-lookup path.
     */
    private int ownerPid = 0;

    /**
     * Returns the pid of the first running process whose name equals processName exactly, or 0
     * when none matches; callers treat a value above 0 as "running".
     */
    public static int getProcessPid(Context context, String processName)  {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo process : procList) {
            if (processName.equals(process.processName)) {
                return process.pid;
            }
        }
        return 0;
    }

    private void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // An activity that is already finishing is only dropped from the stack, so the destroy
            // callback does not call finish a second time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
    
    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }
    
    /**
     * Use getInstance() to obtain the shared tracker.
     */
    private ActivityTracker() {
        // The application instance must already be set when this runs; KidsWatchApp.onCreate
        // assigns it before it first calls getInstance.
        context = KidsWatchApp.getInstance();
    }   

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        pushActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foregroundState = 1;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        foregroundState = -1;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        finishActivity(activity);
    }

    public boolean isAppForeground(){
        Logger.verbose(TAG, "isActivityForeground mAppForeground=" + foregroundState);
        // Inside the owning process, the app counts as foreground only with at least one live
        // activity and a resume as the latest event. For example, state -1 after a pause gives
        // false even with three stacked activities.
        if (ownerPid == android.os.Process.myPid()){
            return (activityStack.size()>0) && (foregroundState > 0);
        }else {
            return getProcessPid(context, getPackageName(context)) > 0;
        }
    }

    private void pushActivity(Activity activity){
        if(activityStack.size() == 0) {
            // Resetting to 0 on the first activity means the app is not reported as foreground
            // until that activity actually resumes.
            foregroundState = 0;
            ownerPid = android.os.Process.myPid();
        }

        activityStack.add(activity);
    }

    /**
     * Finish all activities in the application and terminate the process.
     */
    public void finishAllActivities() {
        final int size = activityStack.size();
        // Walks from the oldest activity to the newest by index, using the size captured before
        // the loop, and skips activities that are already finishing.
        for (int i = 0; i < size; i++) {
            final Activity activity = activityStack.get(i);
            if (null != activity && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
        foregroundState = 0;
        Runtime.getRuntime().gc();
        // Once every activity has been asked to finish and the tracking state is reset, the whole
        // process is ended.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public String getPackageName(Context context ) {
        return context.getPackageName();
    }
}
