/*
 * Gives every screen the same life cycle wiring and shared helpers. onCreate sets the fragment
 * manager, builds the presenter and registers a package receiver. onResume and onStop forward to
 * the presenter, and onDestroy closes dialogs and unregisters the receiver. Toasts and the
 * progress dialog each keep one instance, so a new one replaces the old. Permission results for
 * this class's own request code end in onPermissionsGranted, and other codes go to
 * PermissionUtils.
 */
package com.melsavio.commonui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melsavio.commonui.dialog.LoadingDefaultDialog;
import com.melsavio.commonui.permission.FirstPermissionDialog;
import com.melsavio.commonui.permission.PermissionItem;
import com.melsavio.commonui.permission.PermissionUIHandler;
import com.melsavio.commonui.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities: toasts, a progress dialog, fragment helpers that tag each fragment
 * with its class name, the presenter life cycle, permission handling and package install events.
 */
public class BaseActivity extends AppCompatActivity implements IUIToastHandler, PermissionUIHandler {

    /**
     * Request code of requestPermissions(String[]); must differ from PermissionUtils' codes.
     */
    private static final int REQUEST_PERMISSIONS = 8;

    /**
     * Statistics path of the page, extended by each screen (for example "detail,read").
     */
    public String from;

    /**
     * Set in onCreate and null before it, so the fragment helpers must not run earlier.
     */
    protected FragmentManager fragmentManager;
    /** The same manager, under the name PayActivity uses. */
    protected FragmentManager baseFragmentManager;

    /**
     * Result of createPresenter. It is null unless a subclass overrides that method, and every
     * life cycle forward checks for null.
     */
    protected BasePresenter presenter;

    /**
     * The one progress dialog in use; null after dismissProgressDialog.
     */
    private LoadingDefaultDialog progressDialog;
    private U17DialogBase tipDialog;
    private boolean tipShown;
    /**
     * The last toast shown, kept only so the next one can cancel it.
     */
    private Toast toast;

    /**
     * One receiver per activity instance, registered in onCreate and removed in onDestroy.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Package broadcasts carry a "package:" URI; without data there is no name to report.
            if (intent == null || intent.getData() == null) {
                return;
            }
            // The scheme-specific part of that URI is the package name.
            String pkg = intent.getData().getSchemeSpecificPart();
            // A removal that is part of an update carries EXTRA_REPLACING true and is skipped, so
            // only real uninstalls reach onAppUninstalled. The add that follows an update still
            // calls onAppInstalled.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                onAppInstalled(pkg);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                onAppUninstalled(pkg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        baseFragmentManager = fragmentManager;
        // Runs after both managers are set, so createPresenter may use them. A subclass that calls
        // super.onCreate first gets its presenter before the rest of its own onCreate.
        presenter = createPresenter();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts match a filter only when it names the "package" data scheme; without
        // it this receiver would receive nothing.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        PermissionUtils.requestMissingPermissions(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are closed before the activity goes, so no dialog window is left attached
        // to it.
        dismissProgressDialog();
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when onCreate failed before registering. That case is
            // ignored.
            unregisterReceiver(packageReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Runs on each explicit finish() call, before the activity starts finishing. An activity
        // destroyed by the system without finish() skips it.
        beforeFinish();
        super.finish();
    }

    /**
     * Called right before the activity finishes.
     */
    protected void beforeFinish() {
    }

    /**
     * Presenter of this screen, created in onCreate; null when the screen has none.
     */
    public BasePresenter createPresenter() {
        return null;
    }

    // ---------------------------------------------------------------- messages

    @Override
    public void showToast(String msg) {
        // Null or empty text is ignored, as is any call once the activity is finishing.
        if (TextUtils.isEmpty(msg) || isFinishing()) {
            return;
        }
        // Cancelling the last toast makes a fast series of messages replace each other instead of
        // queueing.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showToast(int resId) {
        // getString throws Resources.NotFoundException for an unknown id.
        showToast(getString(resId));
    }

    /**
     * showMessage and showTip are plain aliases of showToast.
     */
    public void showMessage(String msg) {
        showToast(msg);
    }

    public void showTip(String msg) {
        showToast(msg);
    }

    public boolean isTipShown() {
        return tipShown;
    }

    /**
     * Shows a dialog with one confirm button. isTipShown is true from then on.
     */
    public void showTipDialog(String title, String msg) {
        if (isFinishing()) {
            return;
        }
        // Set before the dialog is built and left true after it closes; nothing in this class
        // resets it.
        tipShown = true;
        // Only one tip dialog exists at a time; a second call closes the first.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        // The single button uses a fixed label rather than a string resource.
        tipDialog = new U17DialogBase.DialogBuilder(this).setTitle(title).setContent(msg).setOkText("知道了").build();
        tipDialog.show();
    }

    // ---------------------------------------------------------------- progress dialog

    public void showProgressDialog(String title, String msg) {
        if (isFinishing()) {
            return;
        }
        // Any dialog still open is closed first, so repeated calls never stack dialogs.
        dismissProgressDialog();
        progressDialog = new LoadingDefaultDialog(this, msg, title);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismissDirectly();
            }
            // Cleared even when already hidden, so isProgressDialogShowing reads false and the
            // next show builds a fresh dialog.
            progressDialog = null;
        }
    }

    public boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * This and each helper down to isDialogShowing route to the same single progress dialog, so
     * showing under one name and closing under another works.
     */
    public void showLoadingDialog(String title, String msg) {
        showProgressDialog(title, msg);
    }

    public void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    public boolean isLoadingDialogShowing() {
        return isProgressDialogShowing();
    }

    public boolean isLoadingShowing() {
        return isLoadingDialogShowing();
    }

    public void showProgress(String title, String msg) {
        showProgressDialog(title, msg);
    }

    public void dismissProgress() {
        dismissProgressDialog();
    }

    public void hideProgress() {
        dismissProgress();
    }

    public void showLoading(String title, String msg) {
        showProgressDialog(title, msg);
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    public void showDialog(String title, String msg) {
        showProgressDialog(title, msg);
    }

    public void dismissDialog() {
        dismissProgressDialog();
    }

    public boolean isDialogShowing() {
        return isProgressDialogShowing();
    }

    // ---------------------------------------------------------------- fragments

    /**
     * Adds the fragment class under its name as tag, unless one is already there; the existing one
     * is returned as is.
     */
    protected Fragment addFragment(Context context, int idContainer, String name, Bundle arg, boolean addToBackStack) {
        // The lookup is by tag across the whole manager, not just this container. A class already
        // present anywhere is returned rather than added again, and the args of that call are
        // ignored.
        Fragment f = fragmentManager.findFragmentByTag(name);
        if (f == null) {
            f = Fragment.instantiate(context, name, arg);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(idContainer, f, name);
            if (addToBackStack) {
                ft.addToBackStack(name);
            }
            // The commit is queued, so the returned fragment is not yet attached when this
            // returns. Allowing state loss avoids an exception after onSaveInstanceState, but the
            // change may then be lost on restore.
            ft.commitAllowingStateLoss();
        }
        return f;
    }

    /**
     * The shorter overloads and addFragmentWithArgs all skip the back stack.
     */
    protected Fragment addFragment(Context context, int idContainer, String name, Bundle arg) {
        return addFragment(context, idContainer, name, arg, false);
    }

    protected Fragment addFragment(Context context, int idContainer, String name) {
        return addFragment(context, idContainer, name, null, false);
    }

    protected Fragment addFragmentWithArgs(Context context, int idContainer, String name, Bundle arg) {
        return addFragment(context, idContainer, name, arg, false);
    }

    /**
     * Replaces the container's content with a new instance of the fragment class.
     */
    protected Fragment loadFragment(Context context, int idContainer, String name, Bundle arg, boolean addToBackStack) {
        // Always a new instance, even when one with this tag exists; replace removes every
        // fragment in the container first.
        Fragment f = Fragment.instantiate(context, name, arg);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(idContainer, f, name);
        if (addToBackStack) {
            ft.addToBackStack(name);
        }
        ft.commitAllowingStateLoss();
        return f;
    }

    protected Fragment loadFragment(Context context, int idContainer, String name, Bundle arg) {
        return loadFragment(context, idContainer, name, arg, false);
    }

    /**
     * Hides the fragment now shown in the container and shows the one tagged with the class name,
     * adding it first when it does not exist. New arguments are applied only to a new fragment.
     */
    public Fragment showFragment(Context context, int idContainer, String name, Bundle arg, boolean addToBackStack) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment current = fragmentManager.findFragmentById(idContainer);
        Fragment f = fragmentManager.findFragmentByTag(name);
        // Example: with A shown, switching to B hides A and adds B. Switching back hides B and
        // shows A with its state kept. Nothing is hidden when the target is already current.
        if (current != null && current != f) {
            ft.hide(current);
        }
        if (f == null) {
            f = Fragment.instantiate(context, name, arg);
            ft.add(idContainer, f, name);
        } else {
            ft.show(f);
        }
        if (addToBackStack) {
            ft.addToBackStack(name);
        }
        ft.commitAllowingStateLoss();
        return f;
    }

    public Fragment showFragment(Context context, int idContainer, String name, Bundle arg) {
        // Unlike addFragment and loadFragment, the short form puts the switch on the back stack,
        // so Back undoes it.
        return showFragment(context, idContainer, name, arg, true);
    }

    // ---------------------------------------------------------------- system ui

    /**
     * Hides the status and navigation bars while the window keeps its full size.
     */
    protected void updateSystemUi() {
        // IMMERSIVE_STICKY needs KitKat, so older versions leave the bars untouched. With the
        // sticky flag, a swipe shows the bars briefly and they hide again on their own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    // ---------------------------------------------------------------- permissions

    @Override
    public void showPermissionItems(List<PermissionItem> items) {
        // Null or empty lists, and any call once the activity is finishing, show nothing.
        if (isFinishing() || items == null || items.isEmpty()) {
            return;
        }
        new FirstPermissionDialog(this, items).show();
    }

    /**
     * Calls onPermissionsGranted at once when all are held, else asks for the missing ones.
     */
    @Override
    public void requestPermissions(String[] permissions) {
        // Only the missing permissions are asked for: if CAMERA is held and STORAGE is not, the
        // request holds STORAGE alone.
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // With none missing, the callback receives the full array as passed in.
            onPermissionsGranted(permissions);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    /**
     * The permissions asked through requestPermissions(String[]) are held.
     */
    public void onPermissionsGranted(String[] permissions) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            List<String> granted = new ArrayList<String>();
            // The loop stops at the shorter array. A cancelled request arrives with empty arrays,
            // so nothing counts as granted.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                }
            }
            // Only the granted subset is reported: two asked and one granted gives a one-element
            // array. If all are denied, no callback runs.
            if (!granted.isEmpty()) {
                onPermissionsGranted(granted.toArray(new String[0]));
            }
        } else {
            PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to PermissionUtils after the default handling.
        PermissionUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    // ---------------------------------------------------------------- package events

    public void onAppInstalled(String pkg) {
    }

    /**
     * onAppInstalled and onAppUninstalled do nothing here. The package receiver calls them on the
     * main thread, and a subclass may override them.
     */
    public void onAppUninstalled(String pkg) {
    }
}
