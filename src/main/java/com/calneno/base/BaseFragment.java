package com.calneno.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.app.gcain.permissionhelper.PermissionChecker;
import com.calneno.MyApplication;
import com.calneno.preferences.AppPreferenceManager;
import com.calneno.webservice.ApiServiceInterface;

import javax.inject.Inject;

/**
 * Base of the app's fragments. Java, so that Kotlin subclasses may use both baseActivity and
 * getBaseActivity(), appPreferenceManager and getAppPreferenceManager().
 */
public abstract class BaseFragment extends Fragment {

    @Inject
    public ApiServiceInterface webApiService;

    @Inject
    public AppPreferenceManager appPreferenceManager;

    public BaseActivity baseActivity;

    public PermissionChecker permissionChecker;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
        ((MyApplication) context.getApplicationContext()).appComponent.inject(this);
        permissionChecker = new PermissionChecker(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    public AppPreferenceManager getAppPreferenceManager() {
        return appPreferenceManager;
    }

    public void showProgress() {
        baseActivity.showProgress();
    }

    public void dismissProgress() {
        baseActivity.dismissProgress();
    }
}
