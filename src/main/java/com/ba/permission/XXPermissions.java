/*
 * Checks and requests the overlay permission. with starts a request and permission adds names;
 * request needs at least one, since it reads the first. When the permission is present the
 * callback runs at once; otherwise request registers an activity lifecycle listener, opens the
 * app's overlay settings page, and reports the result on the next resume of any activity of the
 * app.
 */
package com.ba.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗权限(android.permission.SYSTEM_ALERT_WINDOW)的检查与申请
 */
public class XXPermissions {
    Context context;
    List<String> permissions = new ArrayList<>();

    XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    /**
     * 已有权限时立即回调，否则打开设置页，用户返回应用时回调结果
     */
    public void request(OnPermissionCallback callback) {
        if (isGranted(context, permissions.get(0))) {
            callback.onGranted(permissions, true);
            return;
        }
        Application application = (Application) context.getApplicationContext();
        // Registered before the settings page opens, so the resume on return cannot slip past.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Unregistering on the first resume means one answer per request; a later request
                // registers its own listener.
                application.unregisterActivityLifecycleCallbacks(this);
                if (isGranted(context, permissions.get(0))) {
                    callback.onGranted(permissions, true);
                } else {
                    // A user who comes back without granting lands here; never is false on this
                    // path.
                    callback.onDenied(permissions, false);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        startPermissionActivity(context, permissions.get(0));
    }

    public static boolean isGranted(Context context, String permission) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * 打开本应用的悬浮窗权限设置页
     */
    public static void startPermissionActivity(Context context, String permission) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // Starting an activity from a context other than an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
