// Stand-in for the permissionhelper library's PermissionChecker (com.app.gcain): checks runtime permissions,
// requests the missing ones and reports through the given runnables once the result is forwarded back.
package com.app.gcain.permissionhelper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {
    private static final int REQUEST_CODE = 4711;

    private final Activity activity;
    private final Fragment fragment;
    private Request pending;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PermissionChecker(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public Request check(List<String> permissions) {
        return new Request(new ArrayList<>(permissions));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) return;
        Request request = pending;
        pending = null;
        boolean denied = grantResults.length == 0;
        boolean neverAskAgain = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                if (i < permissions.length && !shouldShowRationale(permissions[i])) neverAskAgain = true;
            }
        }
        if (!denied) {
            call(request.onSuccess);
        } else if (neverAskAgain) {
            call(request.onNeverAskAgain);
        } else {
            call(request.onDenied);
        }
    }

    private boolean shouldShowRationale(String permission) {
        return fragment != null
                ? fragment.shouldShowRequestPermissionRationale(permission)
                : ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    private static void call(Runnable runnable) {
        if (runnable != null) runnable.run();
    }

    public class Request {
        private final List<String> permissions;
        private Runnable onSuccess;
        private Runnable onDenied;
        private Runnable onNeverAskAgain;

        Request(List<String> permissions) {
            this.permissions = permissions;
        }

        public Request onSuccess(Runnable onSuccess) {
            this.onSuccess = onSuccess;
            return this;
        }

        public Request onDenied(Runnable onDenied) {
            this.onDenied = onDenied;
            return this;
        }

        public Request onNeverAskAgain(Runnable onNeverAskAgain) {
            this.onNeverAskAgain = onNeverAskAgain;
            return this;
        }

        public void run() {
            Context context = fragment != null ? fragment.requireContext() : activity;
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                call(onSuccess);
                return;
            }
            pending = this;
            String[] request = missing.toArray(new String[0]);
            if (fragment != null) {
                fragment.requestPermissions(request, REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(activity, request, REQUEST_CODE);
            }
        }
    }
}
