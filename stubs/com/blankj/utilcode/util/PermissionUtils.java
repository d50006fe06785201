/*
 * Stand-in for PermissionUtils of the library Blankj AndroidUtilCode, which no registry serves in
 * a form this code compiles against. It asks the system through its own transparent
 * PermissionActivity, which the manifest declares.
 */
package com.blankj.utilcode.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permissions: isGranted checks, permission(...)...request() asks for the ones missing.
 * Only permissions the manifest declares are asked for.
 */
public final class PermissionUtils {

    /** The request whose PermissionActivity is showing. */
    private static PermissionUtils current;

    private final Set<String> permissions = new LinkedHashSet<String>();
    private OnRationaleListener onRationaleListener;
    private FullCallback fullCallback;
    private ThemeCallback themeCallback;
    private final List<String> toRequest = new ArrayList<String>();
    private final List<String> granted = new ArrayList<String>();
    private final List<String> denied = new ArrayList<String>();
    private final List<String> deniedForever = new ArrayList<String>();

    private PermissionUtils(String... names) {
        List<String> declared = declaredPermissions();
        for (String name : names) {
            for (String permission : expand(name)) {
                if (declared.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
    }

    /**
     * True when the app holds every one of the permissions.
     */
    public static boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(Utils.getApp(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts a request for permissions or permission group names.
     */
    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        onRationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        fullCallback = callback;
        return this;
    }

    public PermissionUtils theme(ThemeCallback callback) {
        themeCallback = callback;
        return this;
    }

    /**
     * Asks the system for the permissions not granted yet. When all are granted already, the
     * callback hears it at once.
     */
    public void request() {
        granted.clear();
        toRequest.clear();
        denied.clear();
        deniedForever.clear();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                granted.add(permission);
            } else {
                toRequest.add(permission);
            }
        }
        if (toRequest.isEmpty()) {
            report();
            return;
        }
        current = this;
        Application app = Utils.getApp();
        Intent intent = new Intent(app, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /**
     * Sorts the asked permissions into granted, denied and denied forever (denied with no
     * rationale to show, so the system will not ask again).
     */
    private void collect(Activity activity) {
        for (String permission : toRequest) {
            if (isGranted(permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    deniedForever.add(permission);
                }
            }
        }
    }

    private void report() {
        if (fullCallback == null) {
            return;
        }
        if (denied.isEmpty()) {
            fullCallback.onGranted(granted);
        } else {
            fullCallback.onDenied(deniedForever, denied);
        }
    }

    /**
     * The permissions a group name stands for; any other name stands for itself.
     */
    private static List<String> expand(String name) {
        if ("android.permission-group.STORAGE".equals(name)) {
            return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Collections.singletonList(name);
    }

    private static List<String> declaredPermissions() {
        Application app = Utils.getApp();
        try {
            String[] requested = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested == null ? Collections.<String>emptyList() : Arrays.asList(requested);
        } catch (PackageManager.NameNotFoundException e) {
            return Collections.<String>emptyList();
        }
    }

    public interface OnRationaleListener {
        /**
         * Called when the user denied before, instead of asking at once.
         */
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            /**
             * true asks the system now; false ends the request with the current state.
             */
            void again(boolean again);
        }
    }

    public interface FullCallback {
        /** Every permission asked for is granted. */
        void onGranted(List<String> permissionsGranted);

        /** deniedForever is the part of denied that the system will not ask for again. */
        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    public interface ThemeCallback {
        /** Called before the permission activity's super.onCreate, to style its window. */
        void onActivityCreate(Activity activity);
    }

    /**
     * Transparent activity that shows the system's permission dialog and reports the answer. It
     * is started only on API 23 and up: below that, declared permissions are granted at install.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static class PermissionActivity extends Activity {
        private static final int REQUEST_CODE = 1;
        private PermissionUtils request;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            request = current;
            if (request != null && request.themeCallback != null) {
                request.themeCallback.onActivityCreate(this);
            }
            super.onCreate(savedInstanceState);
            if (request == null) {
                finish();
                return;
            }
            // A recreated activity gets the answer to the dialog already asked for.
            if (savedInstanceState != null) {
                return;
            }
            if (request.onRationaleListener != null) {
                for (String permission : request.toRequest) {
                    if (shouldShowRequestPermissionRationale(permission)) {
                        request.onRationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                            @Override
                            public void again(boolean again) {
                                if (again) {
                                    ask();
                                } else {
                                    finishWithResult();
                                }
                            }
                        });
                        return;
                    }
                }
            }
            ask();
        }

        private void ask() {
            requestPermissions(request.toRequest.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_CODE) {
                finishWithResult();
            }
        }

        private void finishWithResult() {
            current = null;
            request.collect(this);
            request.report();
            finish();
        }
    }
}
