/*
 * Shows a screenshot whose file path arrives in the launching intent's "path" extra and lets the
 * user share it or go back. onCreate has to read that path before showScreenshot runs and before
 * the share button can use it, and views are bound before listeners are attached. Sharing decodes
 * the file into a Bitmap and passes it to ShareHelper, which reports success or failure through a
 * toast. When the activity comes back to the foreground after being stopped, it closes itself half
 * a second later.
 */
package com.melsavio.phone.read.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.ShareHelper;
import com.melsavio.commonui.UmengShareShell;
import com.melsavio.utils.SoundPoolManager;

public class ScreenshotShareActivity extends BaseActivity {
    /**
     * The same string is parsed as a URI for display and read as a file path for decoding, so it
     * must work both ways.
     */
    private String screenshotPath;
    private TextView backButton;
    private TextView shareButton;
    private ImageView screenshotView;

    private void showScreenshot() {
        screenshotView.setImageURI(Uri.parse(screenshotPath));
    }

    private void bindClickListeners() {
        //返回按钮的点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(ScreenshotShareActivity.this);
                finish();
            }
        });
        //分享按钮的点击事件
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(ScreenshotShareActivity.this);
                ShareHelper.showWaitingDialog(ScreenshotShareActivity.this);
                // The file is decoded again on every share tap, not reused from the displayed
                // image.
                Bitmap bitmap = BitmapFactory.decodeFile(screenshotPath);
                ShareHelper.shareBitmap(ScreenshotShareActivity.this, bitmap, new UmengShareShell.ShareListener() {
                    @Override
                    public void onSuccess(String result) {
                        showToast("分享成功");
                    }

                    @Override
                    public void onError2(String error) {
                        showToast(R.string.share_failure);
                    }

                    @Override
                    public void onCancel2(String error) {

                    }
                });
            }
        });
    }

    private void bindViews() {
        backButton = (TextView) findViewById(R.id.tv_reader_screenshot_back);
        shareButton = (TextView) findViewById(R.id.tv_reader_screenshot_share);
        screenshotView = (ImageView) findViewById(R.id.iv_reader_screenshot_pic);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot);
        screenshotPath = getIntent().getStringExtra("path");
        // Views must be found before showScreenshot and bindClickListeners use them.
        bindViews();
        showScreenshot();
        bindClickListeners();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Close the activity shortly after it is restarted
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }
}
