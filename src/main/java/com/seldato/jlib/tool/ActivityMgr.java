/*
 * Keeps one process-wide stack of live activities behind a lazily created singleton, so code
 * without an activity reference can finish screens. It reflects reality only while each activity
 * pushes itself on creation and pops itself on destruction.
 */
package com.seldato.jlib.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity栈管理:每个Activity创建时入栈、销毁时出栈
 */
public class ActivityMgr {

    private static ActivityMgr instance;

    private final Stack<Activity> activities = new Stack<Activity>();

    private ActivityMgr() {
    }

    public static synchronized ActivityMgr getInstance() {
        // getInstance is synchronized, so two threads cannot create two instances.
        if (instance == null) {
            instance = new ActivityMgr();
        }
        return instance;
    }

    /**
     * 入栈(在onCreate中调用)
     */
    public void pushActivity(Activity activity) {
        // Removing first keeps each activity on the stack once and moves one pushed again to the
        // top.
        activities.remove(activity);
        activities.push(activity);
    }

    /**
     * 出栈(在onDestroy中调用)
     */
    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 结束除cls类之外的所有Activity
     */
    public void popAllExceptOne(Class<?> cls) {
        // Loops over a copy because the stack changes inside the loop. The class test is exact, so
        // subclasses of cls are finished too.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass() != cls) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }
}
