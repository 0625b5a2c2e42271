/*
 * Checks the server for a newer release and, when there is one, shows a download prompt.
 * checkVersion loads the version record asynchronously. Its success callback first copies the
 * game-centre flags into U17AppCfg, then asks isNewer whether showUpdatePrompt should run. The
 * auto flag only controls the toasts: with auto true, an up-to-date or failed check stays silent.
 * The confirm button hands the APK URL, APK name and force flag to UpdateDownloadingDialog.
 */
package com.melsavio.comic.phone.other;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsavio.comic.phone.dialog.UpdateDownloadingDialog;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.UpdateInfo;
import com.melsavio.loader.entitys.UpdateRD;

/**
 * Asks the server for the newest version and offers to download it. An automatic check (at
 * start-up) stays silent when there is nothing new; a manual check (About us) always answers.
 */
public class UpdateVersion {
    /**
     * Used for the request, the package lookup, the dialog and the toasts; showUpdatePrompt checks
     * whether it is a finishing Activity.
     */
    private final Context context;

    public UpdateVersion(Context context) {
        this.context = context;
    }

    public void checkVersion(final boolean auto) {
        String url = U17NetCfg.getNewVersionUrl(context);
        GsonVolleyLoaderFactory.createObjectLoader(context, url, UpdateRD.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<UpdateRD>() {
                    @Override
                    public void onSuccess(UpdateRD rd) {
                        // A null record and a record without update info both end in the else
                        // branch, which toasts "up to date" only on a manual check.
                        UpdateInfo info = rd == null ? null : rd.getUpdateInfo();
                        // The game flags are written on every successful response that carries
                        // info, even when no update prompt follows.
                        if (info != null) {
                            // how the game centre is offered (Mine menu entry, web or native page)
                            U17AppCfg.getInstance().setShowGame(info.getGameChannelVisible() == 1);
                            U17AppCfg.getInstance().setGameH5Enabled(info.isGameShowH5());
                        }
                        // All three conditions must hold: server code 120 against installed 118
                        // with an APK URL prompts, while the same codes without an APK URL fall
                        // through to the toast branch.
                        if (info != null && isNewer(info) && !TextUtils.isEmpty(info.getApkUrl())) {
                            showUpdatePrompt(info);
                        } else if (!auto) {
                            toast("已是最新版本");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Network or parse failures reach the user only on a manual check.
                        if (!auto) {
                            toast("检查更新失败，请稍后再试");
                        }
                    }
                }, this);
    }

    /** Compares version codes; without a code on the server side, a different version name counts. */
    private boolean isNewer(UpdateInfo info) {
        // A positive server code decides alone: 120 against installed 118 is newer, 118 against
        // 118 is not. With a code of 0 or less, name "5.2.0" against installed "5.1.0" counts as
        // newer.
        if (info.getCode() > 0) {
            return info.getCode() > getInstalledVersionCode();
        }
        return !TextUtils.isEmpty(info.getName()) && !info.getName().equals(U17AppCfg.getVersionName(context));
    }

    private int getInstalledVersionCode() {
        try {
            // If the package lookup fails, the installed code is 0, so any positive server code
            // counts as newer.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showUpdatePrompt(final UpdateInfo info) {
        // A dialog cannot attach to a finishing Activity's window, so the prompt is dropped.
        // Non-Activity contexts go on to build the dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // A null name leaves only the title prefix, and an empty update text falls back to a
        // generic question. A forced update makes the dialog non-cancelable and, below, gets no
        // "later" button, so confirming is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + (info.getName() == null ? "" : info.getName()))
                .setMessage(TextUtils.isEmpty(info.getUpdateContent()) ? "是否现在更新？" : info.getUpdateContent())
                .setCancelable(!info.isForceUpdate())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download dialog is built from the same context and from the info's
                        // APK URL, name and force flag.
                        new UpdateDownloadingDialog(context, info.getApkUrl(), info.getApkName(), info.isForceUpdate()).show();
                    }
                });
        if (!info.isForceUpdate()) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
