/*
 * Shows a comic's large cover full-screen and lets the user save it to external storage or share
 * it, from toolbar icons or a long-press dialog. onCreate takes the ComicStatic argument and its
 * original-image URL, and onCreateView then starts a thread that shows a previously saved JPG if
 * one exists, or otherwise asks the handler to load the URL through a Drawee controller.
 * Background threads talk to the UI only by sending message codes to the handler, so toasts and
 * view changes happen on the main thread. Saving fetches the bitmap from the image cache in an
 * AsyncTask, then writes it on another thread while holding a lock on the fragment that onDestroy
 * also takes before recycling the bitmap.
 */
package com.melsavio.comic.phone.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.melsavio.comic.phone.MelsavioApp;
import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.DownloadDetailAdapter;
import com.melsavio.comic.phone.dialog.CoverLongClickDialog;
import com.melsavio.comic.phone.other.OnCoverLongClickItemClickListener;
import com.melsavio.commonui.BaseFragment;
import com.melsavio.commonui.ShareHelper;
import com.melsavio.commonui.UmengShareShell;
import com.melsavio.commonui.drawee.U17DraweeView;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.imageloader.ImageFetcher;
import com.melsavio.loader.imageloader.ImageRequest;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.FileUtils;
import com.melsavio.utils.SDCardHelper;
import com.melsavio.utils.SoundPoolManager;
import com.melsavio.utils.VolleyImageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class CoverFragment extends BaseFragment implements OnCoverLongClickItemClickListener,UmengShareShell.ShareListener {
    /**
     * Set only when a ComicStatic argument is present; the save task reads its image cache.
     */
    protected ImageFetcher imageFetcher;
    private U17DraweeView coverImageView;
    private ComicStatic comicStatic;

    private CoverLongClickDialog longClickDialog;
    /**
     * Written by the loading thread and the save task, drawn by the handler and recycled in
     * onDestroy.
     */
    private Bitmap coverBitmap;
    /**
     * Last path segment of coverUrl, e.g. a/b/c123.jpg becomes c123.jpg; used as the file name in
     * the manjiepicture/cover folder.
     */
    private String coverFileName;

    /**
     * Handler message codes; every background branch sends exactly one of them.
     */
    private final int msgExists = 0;
    private final int msgSaved = 1;
    private final int msgLoadImage = 2;
    private final int msgSetBitmap = 3;
    private final int msgError = 4;
    /**
     * Stays empty when no ComicStatic arrived, which makes the msgLoadImage branch show a toast
     * instead of loading.
     */
    private String coverUrl = "";
    /**
     * Still -1 when initCoverView starts its thread, but the handler runs msgLoadImage on the main
     * thread only after onCreateView has returned and set the real width.
     */
    private int imageWidth = -1;
    /**
     * Needs comicStatic to be non-null; passing this as listener routes share results to
     * onSuccess, onError2 and onCancel2.
     */
    private void shareCover(){
        ShareHelper.showWaitingDialog(getActivity());
        ShareHelper.shareCachedImage(getActivity(),getFragmentManager(),comicStatic.getName(),comicStatic.getCover(),comicStatic.getDescription(), U17NetCfg.getComicWebUrl(""+comicStatic.getComicId()),this);
        MobclickAgent.onEvent(getActivity(), "comicdetail_share_click_V3"); //友盟分享事件
    }

    private void initCoverView(View view){
        coverImageView = (U17DraweeView) view.findViewById(R.id.comic_detail_cover_image);
            coverFileName  = coverUrl;
            coverFileName = coverFileName.substring(coverFileName.lastIndexOf("/") + 1);
            new Thread() {
                public void run() {
                    // The thread may start after the activity has gone, so it stops before
                    // touching storage.
                    if(getActivity()==null || getActivity().isFinishing()){
                        return;
                    }
                    if (FileUtils.hasJpgFile("/manjiepicture/cover", coverFileName)) {
                        // 设置大图
                        File file = new File(Environment.getExternalStorageDirectory(), "/manjiepicture/cover/"
                                + coverFileName);
                        // Decodes the saved file scaled to the screen width and lets the handler
                        // put it on the view.
                        coverBitmap = VolleyImageUtils.decodeBitmapFromFile(file.getPath(),
                                ContextUtil.getScreenWidth(getActivity()), 0);
                        handler.sendEmptyMessage(msgSetBitmap);
                    }else {
                        handler.sendEmptyMessage(msgLoadImage);
                    }
                    super.run();
                }

            }.start();

        coverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                // A plain tap on the cover closes the page.
                closePage();
            }
        });
        coverImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog is created once and reports choices back through onShareOptionClick.
                if (longClickDialog == null) {
                    longClickDialog = new CoverLongClickDialog(getActivity());
                    longClickDialog.setItemClickListener(CoverFragment.this);
                }
                longClickDialog.show();
                return true;
            }
        });
    }
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Messages can arrive after the activity is finishing, when toasts and views must not
            // be touched.
            if(getActivity()== null || getActivity().isFinishing()){
                return;
            }

            if(msg.what == msgError){
                Toast.makeText(getActivity(), "系统文件处理器繁忙，请在任务管理器中关闭应用后重新启动或重启手机！" , Toast.LENGTH_LONG).show();
            }

            if (msg.what == msgExists) {
                Toast.makeText(getActivity(), "该封面已在本地了，快去查看吧~\n保存在：manjiepicture/cover/ 文件夹" , Toast.LENGTH_SHORT).show();
            } else if (msg.what == msgSaved) {
                Toast.makeText(getActivity(), "封面已经成功拷贝到本地咯~\n保存在：manjiepicture/cover/ 文件夹" , Toast.LENGTH_SHORT).show();

                // 利用系统的媒体扫描器扫描这个文件以更新媒体库的数据
                File imgFile = new File(Environment
                        .getExternalStorageDirectory(), "/manjiepicture/cover/"
                        + coverFileName);
                // Broadcasts a media scan so the gallery lists the new file.
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(imgFile);
                mediaScanIntent.setData(contentUri);

                getActivity().sendBroadcast(mediaScanIntent);

                if (longClickDialog != null && longClickDialog.isShowing()) {
                    longClickDialog.dismiss();
                }
            }else if (msg.what == msgLoadImage){
                  if(!TextUtils.isEmpty(coverUrl)) {
                      // Loads with the computed width through the app-wide Drawee builder, with
                      // tap-to-retry off and animations auto-playing.
                      ImageRequest imageRequest = new ImageRequest(coverUrl, imageWidth, "/melsavio/cache/lrucache");
                      com.facebook.drawee.controller.AbstractDraweeController controller = MelsavioApp.getImageLoaderBuilder()
                              .setImageRequest(imageRequest).setTapToRetryEnabled(false).setAutoPlayAnimations(true).build();
                      coverImageView.setController(controller);
                  }else {
                      Toast.makeText(getActivity(), "该漫画封面没有大图！",
                              Toast.LENGTH_SHORT).show();
                  }
            }else if (msg.what == msgSetBitmap) {
                coverImageView.setImageBitmap(coverBitmap);
            }

        }
    };

    private void saveImage(){
        new SaveImageTask().execute();
    }

    private void initToolbar(View view){
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.include_toolbar);
        if (toolbar!=null){
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar!=null){
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationIcon(R.mipmap.icon_back);
            }

            View toolShare = view.findViewById(R.id.toolbar_share);
            View toolSave = view.findViewById(R.id.toolbar_save);
            toolShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //cover share icon
                    SoundPoolManager.getInstance().play(getContext());
                    shareCover();
                }
            });
            toolSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //cover save icon
                    SoundPoolManager.getInstance().play(getContext());
                    saveImage();
                }
            });
        }
    }

    @Override
    public void onShareOptionClick(int position) {
        // Option 1 saves and option 2 shares; other positions are ignored.
        if (position == 1){
            saveImage();
        }else if (position == 2){
            shareCover();
        }
    }

    private class SaveImageTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... arg0) {
            // Reads the cover through the shared image cache with the same cache folder and width
            // as the on-screen request.
            coverBitmap = imageFetcher.getImageCache().loadBitmap(coverUrl,
                    "/melsavio/cache/lrucache",false,false,imageWidth);
            return coverBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed cache load ends here, with a toast if the activity still exists.
            if (coverBitmap == null) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "图片保存失败！", Toast.LENGTH_SHORT)
                            .show();
                }
                return;
            }
            if (SDCardHelper.isSDCardAvailable()) {
                //判断SD卡是否存在并且是可用的

                new Thread() {
                    public void run() {
                        // An existing file with the same name is reported as already saved and not
                        // written again.
                        if (FileUtils.hasJpgFile("/manjiepicture/cover",
                                coverFileName)) {
                            handler.sendEmptyMessage(msgExists);
                        } else {
                            // Locking on the fragment stops onDestroy from recycling the bitmap
                            // during the write, and the isRecycled check skips a bitmap that was
                            // already freed.
                            synchronized (CoverFragment.this) {
                                if (coverBitmap != null && !coverBitmap.isRecycled()
                                        && FileUtils.saveBitmap(coverBitmap,
                                        "/manjiepicture/cover", coverFileName)) {
                                    // 已经成功保存到本地
                                    handler.sendEmptyMessage(msgSaved);
                                }else {
                                    handler.sendEmptyMessage(msgError);
                                }
                            }
                        }
                        super.run();
                    }

                }.start();

            } else {
                // The toast is shown only while the fragment is attached to a live activity.
                if(CoverFragment.this!=null && !isDetached() && getActivity() != null) {
                    Toast.makeText(getActivity(), "请先插入SD卡！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments carrying a comicStatic parcelable; a null bundle throws here.
        comicStatic = getArguments().getParcelable("comicStatic");
        if(comicStatic== null){
            showToast("图片读取失败");
        }else{
            imageFetcher = ImageFetcher.getInstance();
            coverUrl = comicStatic.getOri();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comic_detail_cover,container,false);
        initToolbar(view);
        initCoverView(view);
        int screenHeight = ContextUtil.getScreenHeight(getContext());
        // E.g. a 1920px-tall screen at density 3 gives 1920-168=1752.
        imageWidth = screenHeight- ContextUtil.dpToPx(getActivity(),56);
        return view;
    }

    @Override
    public void onSuccess(String platform) {
        // After a successful share, reports a share for this comic id.
        DownloadDetailAdapter.updateInfo(getContext(), ""+comicStatic.getComicId(), "share");
    }

    @Override
    public void onError2(String platform) {

    }

    @Override
    public void onCancel2(String platform) {

    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog and drops the reference so it does not outlive the fragment.
        if(longClickDialog!=null){
            longClickDialog.dismiss();
            longClickDialog.populateContents();
            longClickDialog = null;
        }

        // Uses the same lock as the save thread, so the bitmap is not freed while it is being
        // written.
        synchronized (this) {
            if(coverBitmap!=null){
                coverBitmap.recycle();
                coverBitmap = null;
            }
        }
        super.onDestroy();
    }
}
