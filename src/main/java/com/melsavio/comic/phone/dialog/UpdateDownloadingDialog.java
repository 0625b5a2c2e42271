/*
 * Downloads an update APK into melsavio/update on external storage while showing progress, then
 * hands the file to the package installer. The constructor calls addButtonView, which clears any
 * old update directory with DeleteFileTask and starts UpdateApkTask. That task runs a FileRequest
 * in the background, pushes byte counts to the progress bar, text and marker image on the UI
 * thread, and in onPostExecute checks the result code and file length before findViews sends the
 * install intent. The single button either cancels the task and closes the dialog or, with
 * forceUpdate, calls MelsavioApp start; dismiss cancels any task not yet cancelled.
 */
package com.melsavio.comic.phone.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.dialog.DialogSingleButton;
import com.melsavio.downloader.http.AbstractFileRequest;
import com.melsavio.downloader.http.FileRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SdkVersionUtils;
import com.melsavio.utils.ULog;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.Objects;

public class UpdateDownloadingDialog extends DialogSingleButton {


    private ProgressBar progressBar;
    private TextView progressText;
    private ImageView progressImage;
    private UpdateApkTask updateTask;

    /**
     * File URI string of the update directory; doInBackground appends "/" and apkName to it, so it
     * has to be set before the task runs.
     */
    private String updateDirUri;
    private File updateDirectory;
    private String apkUrl;
    private String apkName;
    /**
     * Set in doInBackground and read later by onPostExecute and findViews to check the size and to
     * build the install URI.
     */
    private File apkFile;
    private boolean forceUpdate;
    private Context context;

    public UpdateDownloadingDialog(Context context, String apkUrl, String apkName, boolean forceUpdate) {
        super(context);
        this.context = context;
        this.apkUrl = apkUrl;
        this.apkName = apkName;
        this.forceUpdate = forceUpdate;


        addButtonView();
    }

    /**
     * Slides the marker image along the bar in proportion to progress: with a 600px wide bar and
     * percent 50, leftMargin becomes 600 * 50 / 100 = 300.
     */
    private void moveProgressImage(float percent) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressImage
                .getLayoutParams();
        lp.leftMargin = (int) (progressBar.getWidth() * percent / 100);
        progressImage.setLayoutParams(lp);
    }

    /**
     * 执行下载命令,若下载任务未在运行,开始下载
     */
    private void addButtonView() {

        // Only the constructor calls this method, so updateTask is null here and a fresh task is
        // always made, which matters because an AsyncTask can be executed only once.
        if (updateTask == null || updateTask.isCancelled()) {
            updateTask = new UpdateApkTask();
        }
        // 若任务已经在运行,取消操作,防止重复下载
        if (updateTask.getStatus() == AsyncTask.Status.RUNNING) {
            Toast.makeText(getContext(), "正在玩命下载...", Toast.LENGTH_SHORT)
                    .show();

        } else {

            // Without mounted external storage nothing is started and only a toast is shown.
            if (ContextUtil.isSdCardMounted()) {
                updateDirUri = Environment.getExternalStorageDirectory()
                        .toURI().toString() + "/melsavio/update";
                updateDirectory = new File(
                        Environment.getExternalStorageDirectory(),
                        "melsavio/update");
                // 如果目录已经存在,先递归删除
                if (updateDirectory.exists()) {
                    // Both tasks use AsyncTask.execute, whose default executor runs tasks one at a
                    // time, so the old directory is removed before the download task starts.
                    new DeleteFileTask().execute(updateDirectory);
                }
                updateTask.execute();

            } else {
                Toast.makeText(getContext(), "内存卡不可用", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Sends the downloaded apkFile to the package installer rather than looking up views; it is
     * called only after the size check in onPostExecute passes.
     */
    private void findViews() {

        Intent i = new Intent(Intent.ACTION_VIEW);
        // 新系统版本通过FileProvider共享apk文件
        if (SdkVersionUtils.isAtLeastNougat()) {
            // From Nougat on, a FileProvider content URI with a read grant is used because a file
            // URI cannot be shared with the installer there.
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(getContext(), "com.melsavio.comic.phone.fileProvider", apkFile);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Before Nougat, a plain file URI is used, and FLAG_ACTIVITY_NEW_TASK lets the intent
            // start even if the context is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        }

        try {
            getContext().startActivity(i);
        } catch (ActivityNotFoundException e) {
            ULog.print("app updating throw ActivityNotFoundException");
        }
    }

    @Override
    protected Objects getClickArgs() {
        return null;
    }

    @Override
    public void onButtonClick(Objects args) {
        // In a forced update the task is not cancelled here and the dialog stays open while the
        // app is started.
        if (forceUpdate) {
            // 强制跟新关闭进入应用
            MelsavioApp.getApp().start();
        } else {
            if (updateTask != null && !updateTask.isCancelled()) {
                updateTask.cancel(true);
            }
            closeDialog();
        }
    }

    @Override
    protected View createButtonView() {

        View contentView = View.inflate(getContext(), R.layout.dialog_update_downloading, null);
        progressBar = (ProgressBar) contentView
                .findViewById(R.id.pb_update_downloading_progress);
        progressText = (TextView) contentView
                .findViewById(R.id.tv_update_downloading_progress);
        progressImage = (ImageView) contentView
                .findViewById(R.id.iv_update_downloading_progress);


        return contentView;
    }

    @Override
    protected String getButtonText() {
        return "取消下载";
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling with interruption stops a download still in progress whenever the dialog goes
        // away, including after the button closes it.
        if (updateTask != null && !updateTask.isCancelled()) {
            updateTask.cancel(true);
        }

    }

    /**
     * Runs the download off the UI thread; its Integer result is the return code of
     * FileRequest.download, checked in onPostExecute.
     */
    private class UpdateApkTask extends AsyncTask<Void, Integer, Integer> {

        private Long totalLength = 0L;
        private String totalSizeText;
        private String downloadedSizeText;

        /**
         * Formats megabyte values to one decimal place, e.g. 1572864 bytes becomes "1.5".
         */
        DecimalFormat sizeFormat = new DecimalFormat("0.0");

        @Override
        protected Integer doInBackground(Void... voids) {
            // Cleared at the start so that the total size text is computed again from the first
            // progress callback.
            totalSizeText = "";
            downloadedSizeText = "";

            if (updateDirectory != null) {
                if (!updateDirectory.exists()) {
                    if (!updateDirectory.mkdirs()) {
                        LogUtil.e("update downloading", updateDirectory + " mkdirs() failed");
                    }
                }
            }

            // URI.create throws IllegalArgumentException if apkName holds characters not allowed
            // in a URI, and the File(URI) constructor needs an absolute file URI.
            final URI apkFileName = URI.create(updateDirUri + "/" + apkName);


            apkFile = new File(apkFileName);
            FileRequest apkRequest = new FileRequest(getContext(), apkUrl, apkFileName, 1, new AbstractFileRequest.RequestListener() {
                @Override
                public void onProgress(final int totalLen, final int downloadedLen) {
                    totalLength = (long) totalLen;
                    // Example: 1572864 of 5242880 bytes gives 30.0 percent, shown as "1.5M/5.0M".
                    final float percent = (float) downloadedLen * 100 / totalLen;

                    downloadedSizeText = sizeFormat.format((float) downloadedLen / 1024 / 1024);


                    // The total size does not change during a download, so its text is formatted
                    // only on the first callback.
                    if (TextUtils.isEmpty(totalSizeText)) {
                        totalSizeText = sizeFormat.format((float) totalLen / 1024 / 1024);
                    }

                    // Views are changed only through runOnUiThread or the application's handler,
                    // never directly inside the callback.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressText.setText(downloadedSizeText + "M/"
                                        + totalSizeText + "M");
                                progressBar.setProgress((int) percent);
                                moveProgressImage(percent);
                            }
                        });
                    } else {
                        MelsavioApp.getApp().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                progressText.setText(downloadedSizeText + "M/"
                                        + totalSizeText + "M");
                                progressBar.setProgress((int) percent);
                                moveProgressImage(percent);
                            }
                        });
                    }
                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onComplete() {

                }
            }, true);

            return apkRequest.download();
        }


        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);
            // -101 means a network failure and -100 a download error; 1 is success, and any other
            // code goes straight to starting the app.
            if (result == -101) {
                Toast.makeText(getContext(), "网络连接异常...",
                        Toast.LENGTH_SHORT).show();
            } else if (result == -100) {
                Toast.makeText(getContext(), "下载出错...",
                        Toast.LENGTH_SHORT).show();
            } else if (result == 1) {
                Long fileSize = 0L;

                if (apkFile.exists() && apkFile.isFile()) {
                    fileSize = apkFile.length();
                }
                // The install intent is sent only if the file on disk has exactly the length last
                // reported by onProgress, e.g. 5242880 equal to 5242880.
                if (totalLength.equals(fileSize)) {
                    findViews();
                } else {
                    Toast.makeText(getContext(),
                            "下载升级错误,请重试....", Toast.LENGTH_SHORT)
                            .show();
                    // Returning here skips the app start below, so on a size mismatch the user
                    // stays in the dialog and sees the retry message.
                    return;
                }

            }

            // Reached for every result except a size mismatch, including after the error toasts
            // and after the installer has been launched.
            MelsavioApp.getApp().start();

        }

    }

    /**
     * Deletes a file or directory tree in the background; its result is true when the target still
     * exists, and onPostExecute ignores it.
     */
    private class DeleteFileTask extends AsyncTask<File, Integer, Boolean> {
        private boolean deleteRecursively(File desFile) {
            // A null or already missing target counts as deleted.
            if (desFile == null || !desFile.exists()) {
                return true;
            }


            if (desFile.isFile()) {
                return desFile.delete();
            } else if (desFile.isDirectory()) {
                File[] files = desFile.listFiles();
                if (files != null && files.length > 0) {
                    int length = files.length;
                    for (int i = 0; i < length; i++) {
                        // Child results are ignored; if any child stays, the delete of the
                        // directory below fails and returns false.
                        deleteRecursively(files[i]);
                    }
                }
                return desFile.delete();
            }

            return true;
        }

        @Override
        protected Boolean doInBackground(File... params) {
            File desFile = params[0];
            deleteRecursively(desFile);
            return desFile.exists();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
        }
    }
}
