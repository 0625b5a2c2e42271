/*
 * Drives the runtime permission flow for the two required permissions and the camera.
 * checkAndRequestPermissions asks the system for every missing required permission under one
 * request code, and onRequestPermissionsResult routes the answer by code. When something is still
 * denied, showRationaleForPermissions opens a non-cancelable dialog for the first missing
 * permission, whose positive button either re-requests that permission alone or opens the app
 * settings page with code 721. Returning from settings lands in onActivityResult, which passes the
 * still-missing items to target.showPermissionItems. The dialog's cancel button and the back key
 * call restartApplication.
 */
package com.melsavio.commonui.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.U17Loading.NewU17DialogBase;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17BaseApplication;
import com.melsavio.utils.SoundPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 权限工具类
 */
public class PermissionUtils {
    /**
     * Codes 10 to 12 are per-permission re-requests from the dialog and 13 is the camera;
     * onRequestPermissionsResult tells them apart by these values.
     */
    private static final int REQUEST_STORAGE = 9;
    private static final int REQUEST_READ_STORAGE = 10;
    private static final int REQUEST_PHONE_STATE = 11;
    private static final int REQUEST_WRITE_STORAGE = 12;
    private static final int REQUEST_CAMERA = 13;

    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;

    /**
     * Order matters: showRationaleForPermissions handles only the first missing entry, so storage
     * write is prompted before phone state.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * 根据 【权限】 获取请求Code
     *
     * @param permission 权限
     */
    public static int getRequestCode(String permission) {
        // Permissions without a mapping, such as CAMERA, yield -1.
        int requestCode = -1;
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                requestCode = REQUEST_READ_STORAGE;
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                requestCode = REQUEST_WRITE_STORAGE;
                break;
            case Manifest.permission.READ_PHONE_STATE:
                requestCode = REQUEST_PHONE_STATE;
                break;
            default:
                break;
        }

        return requestCode;
    }

    /**
     * 根据权限获取提示语
     */
    public static String getRationale(Context context, String permission, boolean shouldShowSetting) {
        // Example: READ_PHONE_STATE with shouldShowSetting true gives
        // phone_permission_tip_setting; an unlisted permission leaves the message empty.
        String rationale = "";
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                rationale = shouldShowSetting ? context.getResources().getString(R.string.phone_permission_tip_setting) : context.getResources().getString(R.string.phone_permission_tip_native);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                rationale = shouldShowSetting ? context.getResources().getString(R.string.sd_permission_tip_setting) : context.getResources().getString(R.string.sd_permission_tip_native);
                break;
            default:
                break;
        }
        return rationale;
    }

    public static void showPermissionDialog(final Activity activity, String title, final String permission, final boolean shouldShowSetting) {

        // A finishing activity gets no dialog, so nothing is shown over a closing screen.
        if (activity.isFinishing())
            return;

        NewU17DialogBase.DialogBuilder builder = new NewU17DialogBase.DialogBuilder(activity);
        NewU17DialogBase dialog = builder.setTitle(title)
                .setMessage(getRationale(activity, permission, shouldShowSetting))
                .setPositiveText(shouldShowSetting ? "去设置" : "去开启")
                .setNegativeText("")
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoundPoolManager.getInstance().play(MelsavioApp.getApp().getApplicationContext());
                        // The positive button either re-requests the single permission natively
                        // or, when native prompting is not expected to appear, opens this app's
                        // system settings page.
                        if (which == R.id.id_bt_dialog_ok) { // positive button click.
                            if (!shouldShowSetting) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{permission}, getRequestCode(permission));
                            } else {
                                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        packageURI);
                                // 721 is the code onActivityResult checks to resume the flow after
                                // the user returns from settings.
                                activity.startActivityForResult(intent, 721);
                            }
                        } else if (which == R.id.id_bt_dialog_cancel) {
                            restartApplication();
                        }
                    }
                }).create();

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    restartApplication();
                }
                // Only the first back press (repeat count 0) is consumed; restartApplication is
                // called for every back key event regardless.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // Neither touches outside nor cancel via back can close the dialog, so the user must pick
        // a button.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void requestMissingPermissions(BaseActivity target) {
        if (isMarshmallowOrAbove()) {
            // Below Android 6.0 nothing is shown, since permissions there are granted at install.
            ArrayList<PermissionItem> missingList = new ArrayList<>();
            for (String permission : REQUIRED_PERMISSIONS) {
                if (!hasPermission(target, permission)) {
                    missingList.add(createPermissionItem(permission));
                }
            }

            // showPermissionItems is called only when at least one required permission is missing.
            if (missingList.size() > 0) {
                target.showPermissionItems(missingList);
            }
        }
    }

    /**
     * 从应用设置页返回时回调
     */
    public static void onActivityResult(BaseActivity target, int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored; the result code is not checked, so the missing list is
        // rebuilt whether or not the user changed anything.
        if (requestCode == 721) {
            requestMissingPermissions(target);
        }
    }

    /**
     * 权限申请回调
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(
            BaseActivity target,
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_STORAGE:
                if (grantResults.length > 0) {
                    boolean granted = true;
                    for (int grantResult : grantResults) {
                        // Example: results [GRANTED, DENIED] leave granted false, so the rationale
                        // dialog is shown; all granted shows nothing.
                        granted &= grantResult == PackageManager.PERMISSION_GRANTED;
                    }
                    if (!granted) {
                        showRationaleForPermissions(target);
                    }
                } else {
                    // An empty result array shows a toast and falls back to listing the missing
                    // permissions.
                    target.showToast("权限检测异常！");
                    requestMissingPermissions(target);
                }
                break;
            case REQUEST_READ_STORAGE:
            case REQUEST_PHONE_STATE:
            case REQUEST_WRITE_STORAGE:
                // 对第一个未授权的权限显示提示
                showRationaleForPermissions(target);
                break;
            case REQUEST_CAMERA:
                // A denied camera shows a toast; a granted one is passed on to
                // target.requestPermissions.
                if (!hasPermission(target, CAMERA_PERMISSION)) {
                    target.showToast("摄像头权限被关闭，请开启后重试！");
                } else {
                    target.requestPermissions(new String[]{CAMERA_PERMISSION});
                }
                break;
            default:
                break;
        }
    }

    /**
     * 是否为 Android 6.0 及以上
     */
    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 检查在启动时是否具备应用程序所需的所有权限
     *
     * @param activity {@link Activity}
     */
    public static boolean hasAllPermissions(Activity activity) {
        // Below Android 6.0 this always reports true without checking.
        if (isMarshmallowOrAbove()) {
            for (String permission : REQUIRED_PERMISSIONS) {
                if (!hasPermission(activity, permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 检查应用程序是否具有指定的权限
     *
     * @param activity   {@link Activity}
     * @param permission permission
     */
    public static boolean hasPermission(Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static PermissionItem createPermissionItem(String permission) {
        PermissionItem item = new PermissionItem();
        item.permission = permission;
        // Only the two required permissions get a title and icon; any other permission keeps just
        // its name.
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            item.title = "存储空间";
            item.iconRes = R.mipmap.ic_permission_external_storage;
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            item.title = "设备信息";
            item.iconRes = R.mipmap.ic_permission_read_phone_state;
        }

        return item;
    }

    public static void restartApplication() {
        U17AppCfg.getInstance();
        U17BaseApplication u17BaseApplication = U17AppCfg.getApplication();
        // When U17AppCfg has no application, restarting does nothing.
        if (u17BaseApplication != null) {
            u17BaseApplication.start();
        }
    }


    /**
     * 一次性检测所有权限信息
     */
    public static boolean checkAndRequestPermissions(BaseActivity target) {
        // Returns true when nothing needs asking (or below Android 6.0); false means a system
        // request under REQUEST_STORAGE is now pending and its answer arrives in
        // onRequestPermissionsResult.
        if (isMarshmallowOrAbove()) {
            List<String> permissions = new ArrayList();
            for (String permission : REQUIRED_PERMISSIONS) {
                if (!hasPermission(target, permission)) {
                    permissions.add(permission);
                }
            }

            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(target,
                        permissions.toArray(new String[0]), REQUEST_STORAGE);
                return false;
            }
        }

        return true;
    }

    public static boolean requestCameraPermission(BaseActivity target) {
        if (isMarshmallowOrAbove()) {
            // Returns false while a camera request is pending; the answer arrives under
            // REQUEST_CAMERA.
            if (!hasPermission(target, CAMERA_PERMISSION)) {
                ActivityCompat.requestPermissions(target,
                        new String[]{CAMERA_PERMISSION}, REQUEST_CAMERA);
                return false;
            }
        }
        return true;
    }

    /**
     * 遍历所有权限，当权限未被授予时，判断是否显示权限
     */
    public static void showRationaleForPermissions(BaseActivity target) {

        ArrayList<String> missingList = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (!hasPermission(target, permission)) {
                missingList.add(permission);
            }
        }

        if (missingList.size() > 0) {
            // 每次仅对一个未授权权限进行处理
            for (String missingPermission : missingList) {
                // When the system would not show its own rationale,
                // shouldShowRequestPermissionRationale returns false and the dialog sends the user
                // to settings; otherwise it re-requests natively.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(target,
                        missingPermission)) {
                    showPermissionDialog(target, "权限申请", missingPermission, true);
                } else {
                    showPermissionDialog(target, "权限申请", missingPermission, false);
                }
                // The break limits handling to the first missing permission, so with both missing
                // only storage write gets a dialog this round.
                break;
            }
        }
    }
}
