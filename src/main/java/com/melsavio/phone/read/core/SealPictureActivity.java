/*
 * Downloads a comic chapter's full-size seal picture to external storage, shows it in a zoomable
 * view, and lets the user like or dislike it, share a link to it or save it. onCreate reads the
 * entity from the intent, builds the file paths and a FileRequest, and calls loadImage. loadImage
 * either shows a cached file or runs DownLoadPicTask, whose onPostExecute checks the result code
 * and compares the file length with the size reported by onProgress. A successful vote is stored
 * in the result intent returned to the caller, which started this screen with request code 4099.
 * The fields imageDownloaded, pendingSave and downloadTask are shared by the loading, saving and
 * destroy paths.
 */
package com.melsavio.phone.read.core;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.ShareHelper;
import com.melsavio.commonui.UmengShareAgent;
import com.melsavio.commonui.UmengShareShell;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.downloader.http.AbstractFileRequest;
import com.melsavio.downloader.http.FileRequest;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.UpdateInfo;
import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.melsavio.loader.entitys.comic.SealPictureLikeEntity;
import com.melsavio.phone.read.core.ui.SealPopWindow;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.FileUtils;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.ULog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class SealPictureActivity extends BaseActivity {

    private ImageView backButton;
    private ImageView likeIcon;
    private ImageView hateIcon;
    private ImageView retryIcon;
    private ImageView menuIcon;
    private TextView likeCountText;
    private TextView hateText;
    private TextView progressText;
    private TextView retryText;

    private LinearLayout likeLayout;
    private LinearLayout hateLayout;
    private LinearLayout bottomLayout;

    private SubsamplingScaleImageView sealImageView;
    private ProgressBar progressBar;

    private File shareDir;
    private File sealDir;
    private File sealFile;

    private int chapterId;
    private int imageId;
    private int totalPraise;


    private DownLoadPicTask downloadTask;
    private FileRequest fileRequest;
    private SealPictureEntity entity;
    /**
     * Holds the total size from the latest onProgress callback, not the completed byte count.
     * onPostExecute compares it with the file length to detect a short download. If no progress
     * was reported it stays 0, so any non-empty file then fails the check.
     */
    private Long downloadedSize = 0L;
    /**
     * Set when a cached file is found or the task returns 1. saveImage depends on it, and
     * onDestroy uses it to decide whether the file on disk is partial.
     */
    boolean imageDownloaded = false;

    /**
     * Set by saveImage when the file is not yet in place, so that the next successful download
     * reports a save instead of showing the image.
     */
    private boolean pendingSave;

    // 1代表点赞 2代表吐槽
    private int optPraise = 0;

    // 启动封印图看看
    public static void start(BaseActivity activity, SealPictureEntity entity, int chapterId) {
        // Both start overloads put the entity and chapterId under the same extra keys that
        // onCreate reads. They use request code 4099 so the caller can match the result set by
        // setResultIntent.
        Intent intent = new Intent(activity, SealPictureActivity.class);
        intent.putExtra("entity", entity);
        intent.putExtra("chapterId", chapterId);
        activity.startActivityForResult(intent, 4099);
    }

    public static void start(BaseFragment fragment, SealPictureEntity entity, int chapterId) {
        Intent intent = new Intent(fragment.getActivity(), SealPictureActivity.class);
        intent.putExtra("entity", entity);
        intent.putExtra("chapterId", chapterId);
        fragment.startActivityForResult(intent, 4099);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_picture);

        entity = getIntent().getParcelableExtra("entity");
        // Without an entity the screen finishes before any view is bound. chapterId defaults to -1
        // and is passed unchanged into the praise URL.
        chapterId = getIntent().getIntExtra("chapterId", -1);
        if (entity == null) {
            showToast("封印图读取失败");
            finish();
            return;
        }
        totalPraise = entity.getTotal_praise();
        imageId = entity.getImage_id();

        bindViews();

        // Must run before setupView, because loadImage reads sealDir and sealFile and the task's
        // doInBackground uses the fileRequest built here.
        prepareFiles();

        setupView();

        hideBottomIfPraised();

        bindListeners();

        // Also assigns shareDir, which createShareTempFile needs, and empties the share folder of
        // files left from earlier visits.
        clearShareCache();
    }

    private void hideBottomIfPraised() {
        // Any non-zero opt_praise means the user already voted, so the vote buttons are hidden
        // from the start.
        if (entity.getOpt_praise() != 0) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void setupView() {
        sealImageView.setDoubleTapZoomDuration(500);
        sealImageView.setDoubleTapZoomScale(2);
        sealImageView.setMaxScale(5);
        // For example, a totalPraise of 12 shows "赞 12".
        likeCountText.setText("赞 " + totalPraise);
        loadImage();
    }

    private void loadImage() {
        // 隐藏失败显示控件
        setRetryVisible(false);
        setProgressVisible(true);
        // An AsyncTask instance runs only once, so a cancelled task is replaced with a fresh
        // instance before it can be executed again.
        if (downloadTask == null || downloadTask.isCancelled()) {
            downloadTask = new DownLoadPicTask();
        }
        // A task that is still running gets a toast instead of a second concurrent download.
        if (downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            showToast("正在玩命加载...");
        } else {
            if (ContextUtil.isExternalStorageAvailable()) {
                if (sealDir != null && !sealDir.exists()) {
                    // If the folder cannot be created, loading stops with only a toast; the retry
                    // controls stay hidden.
                    if (!sealDir.mkdirs()) {
                        Toast toast = Toast.makeText(this, "系统文件处理器繁忙，请在任务管理器中关闭应用后重新启动或重启手机！", Toast.LENGTH_LONG);
                        toast.show();
                        setProgressVisible(false);
                        return;
                    }
                }
                // Any existing file at sealFile counts as a complete image and is shown without
                // network access. This is why failed or partial downloads must delete the file.
                if (sealFile.exists()) {
                    imageDownloaded = true;
                    showImage(sealFile);
                } else {
                    downloadTask.execute();
                }
            } else {
                showToast("内存卡不可用");
                setProgressVisible(false);
                setRetryVisible(true);
            }
        }
    }

    private void setProgressVisible(boolean b) {
        progressBar.setVisibility(b ? View.VISIBLE : View.GONE);
        progressText.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void setRetryVisible(boolean b) {
        retryIcon.setVisibility(b ? View.VISIBLE : View.GONE);
        retryText.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void clearShareCache() {
        // Although the child path begins with "/", File(parent, child) still resolves it under the
        // external storage root.
        shareDir = new File(Environment.getExternalStorageDirectory(), "/manjiepicture/seal/share");
        if (shareDir.exists()) {
            File[] fileList = shareDir.listFiles();
            // listFiles returns null if the path is not a directory or an I/O error occurs.
            if (fileList == null) {
                return;
            }
            for (File file : fileList) {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private void prepareFiles() {
        sealDir = new File(Environment.getExternalStorageDirectory(), "/manjiepicture/seal");
        // For example, image id 42 gives <external storage>/manjiepicture/seal/42.jpg. saveImage
        // checks the same folder and name.
        sealFile = new File(sealDir, "/" + entity.getImage_id() + ".jpg");
        startDownload();
    }

    private void startDownload() {
        // Only configures the request to write to sealFile's URI; the download begins when
        // DownLoadPicTask.doInBackground calls download().
        fileRequest = new FileRequest(this, entity.getHigh_quality_url(), sealFile.toURI(), 1, new AbstractFileRequest.RequestListener() {
            @Override
            public void onError(int code, String errorMsg) {
            }

            @Override
            public void onProgress(final int totalSize, final int completeSize) {
                // Progress may be reported off the main thread, so the view update is posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadedSize = (long) totalSize;
                        // For example, a totalSize of 2000 with a completeSize of 500 gives 25.0,
                        // shown as "25%".
                        float percent = 100.0F * completeSize / totalSize;
                        progressText.setText(((int) percent) + "%");
                    }
                });
            }

            @Override
            public void onComplete() {
            }
        }, true);
    }

    private void showImage(File imageFile) {
        // The view decodes the file itself. A decoding failure arrives at onImageLoadError, which
        // deletes the file and shows the retry controls.
        Uri uri = Uri.fromFile(imageFile);
        sealImageView.setImage(ImageSource.uri(uri));
        setProgressVisible(false);
    }

    private void showShareDialog(String imageUrl) {
        // A null or empty URL stops before the waiting dialog is shown.
        if (TextUtils.isEmpty(imageUrl)) {
            showToast("图片加载失败");
            return;
        }
        ShareHelper.showWaitingDialog(this);
        // The share callbacks only show toasts and log an event. The title text and imageId are
        // passed along with the link.
        ShareHelper.shareComicLink(this, imageUrl, new UmengShareShell.ShareListener() {
            @Override
            public void onSuccess(String s) {
                MobclickAgent.onEvent(U17AppCfg.getAppContext(), "sealImage_share_V3");
                showToast("分享成功");

            }

            @Override
            public void onError2(String s) {
                showToast(R.string.share_failure);
            }

            @Override
            public void onCancel2(String s) {

            }
        }, "动漫界漫画封印图", imageId);
    }


    /**
     * Resets the screen to the retry state and deletes the file so the next loadImage downloads
     * again instead of reusing it. Cancelling also marks the task so loadImage creates a new one.
     * downloadTask is non-null on every path that reaches here, because loadImage creates it
     * before any download or display.
     */
    private void cancelDownload() {
        // 显示失败View
        setRetryVisible(true);
        setProgressVisible(false);
        if (sealFile != null && sealFile.exists()) {
            sealFile.delete();
        }
        downloadTask.cancel(true);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(SealPictureActivity.this);
                finish();
            }
        });

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(SealPictureActivity.this);
                // 点赞请求
                submitPraise(imageId, 1);
                MobclickAgent.onEvent(getBaseContext(), "read_page_like_seal_pic_click_V3");
            }
        });

        hateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(SealPictureActivity.this);
                // 吐槽
                submitPraise(imageId, 0);
                MobclickAgent.onEvent(getBaseContext(), "read_page_hate_seal_pic_click_V3");

            }
        });

        retryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(SealPictureActivity.this);
                // Retry runs the whole loadImage again, which still reuses an existing file.
                loadImage();
            }
        });

        sealImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onImageLoaded() {
            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {
                // Deleting the file here matters: otherwise a retry would find the undecodable
                // file and try to show it again.
                cancelDownload();
                showToast("图片解析失败,请重试");
            }

            @Override
            public void onTileLoadError(Exception e) {

            }

            @Override
            public void onPreviewReleased() {

            }
        });

        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SoundPoolManager.getInstance().play(SealPictureActivity.this);
                SealPopWindow sealPopwindow = new SealPopWindow(SealPictureActivity.this);
                sealPopwindow.show(menuIcon);
            }
        });

    }

    // 创建分享用的临时文件
    private File createShareTempFile() throws IOException {
        // An existing file is returned unchanged. Failures to create the folder or the file are
        // only logged, and the File object is returned either way.
        File shareFile = new File(shareDir, "/" + imageId + ".jpg");
        if (!shareFile.exists()) {
            if (!shareFile.getParentFile().exists() && !shareFile.getParentFile().mkdirs()) {
                ULog.error("封印图分享，临时文件所在目录创建失败");
            }
            if (!shareFile.createNewFile()) {
                ULog.error("封印图分享，临时文件创建失败");
            }
        }
        return shareFile;
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_reader_seal_picture_back);

        hateIcon = (ImageView) findViewById(R.id.iv_reader_seal_picture_hate);
        likeIcon = (ImageView) findViewById(R.id.iv_reader_seal_picture_like);
        retryIcon = (ImageView) findViewById(R.id.seal_pic_error_retry_image);

        likeCountText = (TextView) findViewById(R.id.tv_reader_seal_picture_likeCount);
        hateText = (TextView) findViewById(R.id.tv_reader_seal_picture_hate);
        progressText = (TextView) findViewById(R.id.id_seal_pic_progress_text);
        retryText = (TextView) findViewById(R.id.seal_pic_error_retry_text);

        likeLayout = (LinearLayout) findViewById(R.id.ll_reader_seal_picture_like);
        hateLayout = (LinearLayout) findViewById(R.id.ll_reader_seal_picture_hate);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_reader_seal_picture_bottom);


        sealImageView = (SubsamplingScaleImageView) findViewById(R.id.iv_reader_seal_picture_image);

        progressBar = (ProgressBar) findViewById(R.id.id_seal_pic_progress_bar);

        menuIcon = (ImageView) findViewById(R.id.id_reader_seal_pic_menu);
    }

    private void hideBottomDelayed() {
        // The Handler is created on the main thread, so after 3 seconds the bar is hidden there,
        // unless the screen is already finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bottomLayout != null && !isFinishing()) {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        }, 3000);
    }

    private void setResultIntent() {
        // Returns the new total, the image id and optPraise (1 like, 2 dislike, 0 none) with
        // RESULT_OK. It is only called after a successful vote, so otherwise the caller gets the
        // default result.
        Intent intent = new Intent();
        intent.putExtra("praise", totalPraise);
        intent.putExtra("imageId", imageId);
        intent.putExtra("optPraise", optPraise);
        setResult(RESULT_OK, intent);
    }

    public void submitPraise(final int imageId, final int praiseFlag) {
        // The vote flag, image, chapter and user token all go into the request URL. A flag of 1 is
        // a like and 0 a dislike, while optPraise records a dislike as 2.
        final String URL = U17NetCfg.getComicPraiseUrl(
                U17AppCfg.getAppContext(),
                praiseFlag,
                imageId,
                chapterId,
                U17UserCfg.getUserToken());

        GsonVolleyLoaderFactory.createObjectLoader(U17AppCfg.getAppContext(),
                URL, SealPictureLikeEntity.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback() {
            @Override
            public void onError(int errorNo, String errorMsg) {
                // Error number -1 shows the loader's message as is; any other error shows a
                // generic message.
                if (errorNo == -1) {
                    showToast(errorMsg);
                } else {
                    showToast("请求发送失败，请稍后再试！");
                }
            }

            @Override
            public void onSuccess(Object object) {
                SealPictureLikeEntity data = (SealPictureLikeEntity) object;
                // The isFinishing check keeps the views from being updated after the user has left
                // the screen.
                if (data != null && !isFinishing()) {
                    totalPraise = data.getTotalPraise();
                    if (praiseFlag == 1) { // 赞
                        showToast("你的支持，会成为我们前进的动力！");
                        likeIcon.setSelected(true);
                        likeCountText.setTextColor(getResources().getColor(R.color.color_ff6000));
                        likeCountText.setText("赞 " + totalPraise);
                        optPraise = 1;
                    } if (praiseFlag == 0) { // 吐槽
                        showToast("呜呜，人家会继续努力的~");
                        hateText.setTextColor(getResources().getColor(R.color.color_ff6000));
                        hateIcon.setSelected(true);
                        likeCountText.setText("赞 " + totalPraise);
                        optPraise = 2;
                    }

                    // After either vote, both buttons are disabled, so one vote is sent per visit,
                    // and the bar hides 3 seconds later.
                    hideBottomDelayed();
                    setResultIntent();
                    hateLayout.setEnabled(false);
                    likeLayout.setEnabled(false);
                }
            }
        }, this);
    }

    public void shareImage() {
        // The file must be on disk, but what is shared is the preview image URL, not the file.
        if (!sealFile.exists()) {
            showToast("图片尚未加载完成，请稍后再试！");
        } else {
            try {
                showShareDialog(entity.getPreview_image_url());
            } catch (OutOfMemoryError error) {
                showToast("对不起，您手机分配的内存无法支持此图片的分享！");
            } catch (Exception e) {
                showToast("图片加载失败");
            }
        }
    }

    public void saveImage() {
        if (!imageDownloaded) {
            showToast("图片保存失败");
            return;
        } else {
            showProgressDialog("保存图片", "正在保存中,请稍后……");
            // Checks the same folder and file name as sealFile. When it is true, the file already
            // in place is announced to the media scanner, so it shows up in galleries; nothing is
            // copied here.
            boolean saveResult = FileUtils.hasJpgFile("/manjiepicture/seal",
                    entity.getImage_id() + ".jpg");
            if (saveResult) {
                dismissProgressDialog();
                if (sealFile != null) {
                    Intent intentR = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(sealFile);
                    intentR.setData(uri);
                    sendBroadcast(intentR);
                    showToast("封印图已经成功拷贝到本地咯~");
                    MobclickAgent.onEvent(getBaseContext(), "read_page_save_seal_pic_click_V3");
                } else {
                    showToast("图片保存失败");
                }
            } else {
                // When the file is missing, any running task is cancelled and loading restarts.
                // The success toast then comes from onPostExecute via pendingSave, and the dialog
                // closes at once without waiting.
                pendingSave = true;
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                }
                loadImage();
                dismissProgressDialog();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share agent so that share flows started from this
        // screen can complete.
        UmengShareAgent.getInstance(this).onActivityResult2(requestCode, resultCode, data, this);
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs only for a task not yet cancelled. A partial file is deleted so that a
        // later visit does not show it as a cached image.
        if (downloadTask != null && !downloadTask.isCancelled()) {
            if (!imageDownloaded && sealFile != null && sealFile.exists()) {
                sealFile.delete();
            }
            downloadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * 异步下载图片
     */
    class DownLoadPicTask extends AsyncTask<UpdateInfo, Integer, Integer> {

        @Override
        protected Integer doInBackground(UpdateInfo... params) {
            // The params are ignored; the result is the status code returned by
            // FileRequest.download().
            return fileRequest.download();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // -101 means a network failure, -100 another failure, and 1 success. Any other value
            // leaves the screen unchanged, with the progress still showing.
            if (result == -101) {
                cancelDownload();
                showToast("网络连接异常");
                return;
            } else if (result == -100) {
                cancelDownload();
                showToast("阿欧~失败了，请重试");
                return;
            } else if (result == 1) {
                imageDownloaded = true;
                Long latestSize = 0L;
                // If the file is missing or is not a regular file, latestSize stays 0 and the
                // comparison fails unless no size was ever reported.
                if (sealFile.exists() && sealFile.isFile()) { //判断下载后的文件是否完整
                    latestSize = sealFile.length();
                }
                // Long.equals compares values. For example, a reported 2048 with a file of 2048
                // bytes passes, while a 1500-byte file is deleted and the retry controls are
                // shown.
                if (!downloadedSize.equals(latestSize)) {
                    cancelDownload();
                    showToast("下载错误,请重试");
                } else if (pendingSave) {
                    showToast("封印图已经成功拷贝到本地咯~");
                    pendingSave = false;
                    setProgressVisible(false);
                    MobclickAgent.onEvent(getBaseContext(), "read_page_save_seal_pic_click_V3");
                } else {
                    showImage(sealFile);
                }
            }
        }
    }
}
