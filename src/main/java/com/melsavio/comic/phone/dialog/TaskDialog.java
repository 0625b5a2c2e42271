/*
 * Asks the server whether a task is complete and, if so, shows a dialog prompting the user to
 * claim the reward. The static isTaskComplete is the entry point: it loads a TaskCompleteRD and
 * either shows a TaskDialog or reports through CallBack with requestFailed or noShowDialog. Once
 * shown, the close icon and cancelDialog both call CallBack.close. The "don't ask" checkbox writes
 * the task_complete_reminder preference that isTaskComplete checks before showing the next dialog.
 */
package com.melsavio.comic.phone.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.dialog.U17BaseDialog;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.TaskCompleteRD;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;

public class TaskDialog extends U17BaseDialog {

    private String message;
    private Context context;
    private EditText contentEdit;
    private ImageView closeButton;
    private Button sureButton;
    private ImageView titleImage;
    private TextView infoText;
    private CallBack callBack;
    private CheckBox dontAsk;

    /**
     * callBack is invoked without a null check in both outcomes, so callers must pass one.
     */
    public static void isTaskComplete(final Context context, final String act, final CallBack callBack) {
        String url = U17NetCfg.isTaskComplete(context, "act", act);
        GsonVolleyLoaderForObject<TaskCompleteRD> loader = GsonVolleyLoaderFactory
                .createObjectLoader(context, url, TaskCompleteRD.class);
        loader.load(new GsonVolleyLoaderForObject.GsonLoaderCallback<TaskCompleteRD>() {
            @Override
            public void onError(int code, String message) {
                callBack.requestFailed(code, message);
            }

            @Override
            public void onSuccess(TaskCompleteRD object) {
                // Shows the dialog only when the task status is 1 and the reminder preference is
                // true; the preference defaults to true when it has never been saved.
                if (object.getTaskStatus() == 1 && SPHelper.get("com.melsavio.phone.SharedPreferences", "task_complete_reminder", true)) {
                    TaskDialog taskDialog = new TaskDialog(context, object.getTaskMessage(), callBack);
                    // Touches outside the dialog do not dismiss it.
                    taskDialog.setCanceledOnTouchOutside(false);
                    taskDialog.showDialog();
                } else {
                    callBack.noShowDialog();
                }
            }
        }, context);
    }

    public TaskDialog(Context context, String message, CallBack callBack) {
        super(context);
        this.context = context;
        this.message = message;
        this.callBack = callBack;
    }

    private void setContent() {
        contentEdit.setText(message + "\n快去我的任务领取奖励吧！");
        // Multiplying before dividing keeps 60/128 from truncating to zero. A 1920-pixel screen
        // gives 60 * 1920 / 128 = 900.
        int maxHeight = 60 * ContextUtil.getScreenHeight(getContext()) / 128;
        contentEdit.setMaxHeight(maxHeight);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                if (callBack != null) {
                    callBack.close();
                }
                dismiss();
            }
        });
        dontAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean value;
                // A checked box stores false, which turns off future task dialogs, and shows
                // infoText. Unchecking stores true again and hides it.
                if (dontAsk.isChecked()) {
                    value = false;
                    infoText.setVisibility(View.VISIBLE);
                } else {
                    value = true;
                    infoText.setVisibility(View.GONE);
                }
                SPHelper.put("com.melsavio.phone.SharedPreferences", "task_complete_reminder", value);
            }
        });
    }

    @Override
    public void cancelDialog() {
        // Reports close before the base class cancels, the same as the close icon's path.
        if (callBack != null) {
            callBack.close();
        }
        super.cancelDialog();
    }

    public void findViews() {
        dontAsk = (CheckBox) this.findViewById(R.id.task_dont_ask);
        contentEdit = (EditText) findViewById(R.id.et_update_content);
        closeButton = (ImageView) findViewById(R.id.iv_update_close);
        sureButton = (Button) findViewById(R.id.btn_update_sure);
        titleImage = (ImageView) findViewById(R.id.iv_update_title);
        infoText = (TextView) findViewById(R.id.tv_update_info);
        // Posted so it runs after layout, when getTop and getHeight hold measured values.
        titleImage.post(new Runnable() {
            @Override
            public void run() {
                int centerY = titleImage.getTop();
                int hegiht = titleImage.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleImage.getLayoutParams();
                // addRule with 0 drops the BELOW anchor, so topMargin now places the image from
                // the parent's top. For example, top 200 and height 120 give a margin of 140.
                params.addRule(RelativeLayout.BELOW, 0);
                params.topMargin = centerY - hegiht / 2;
                titleImage.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before setContent and bindListeners, which both use the views it
        // assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_task_complete);
        findViews();
        setContent();
        bindListeners();
    }

    /**
     * requestFailed reports a load error, noShowDialog means no dialog will appear, and close
     * means the shown dialog was closed or cancelled.
     */
    public interface CallBack {
        void close();

        void requestFailed(int code, String message);

        void noShowDialog();
    }
}
