/*
 * A notice dialog at full screen width for a promotional item set through setActivity. onCreate
 * builds the window and its content and wires the two buttons. The OK button turns the item's
 * key-value map list into navigation parameters and opens the target through GoToHelper, while the
 * close button only dismisses.
 */
package com.melsavio.comic.phone.custom_ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.melsavio.comic.phone.R;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.AD;
import com.melsavio.loader.entitys.U17Map;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.GoToHelper;
import com.melsavio.utils.SoundPoolManager;

import java.util.HashMap;
import java.util.List;

public class ChangeMainActivityStyleDialog extends Dialog {

    /**
     * This field is read only when OK is tapped, so setActivity has to be called before the user
     * can tap it.
     */
    private AD activity;

    public ChangeMainActivityStyleDialog(Context context) {
        super(context);
    }

    private void initWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is set to the screen width on the window's current attributes.
        lp.width = ContextUtil.getScreenWidth(getContext());
        getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_activity_notice, null));
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        bindListeners();
    }

    private void bindListeners() {
        findViewById(R.id.activity_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                String cover = activity.getCover();
                List<U17Map> maps = activity.getMapList();
                // With a null or empty map list, OK does nothing and the dialog stays open.
                if (!DataTypeUtils.isEmpty(maps)) {
                    HashMap<String, String> params = new HashMap<>();
                    int size = maps.size();
                    for (int i = 0; i < size; i++) {
                        U17Map map = maps.get(i);
                        // A repeated key keeps the value of its last entry.
                        params.put(map.getKey(), map.getVal());
                    }
                    // Link types 5 and 2 also receive the cover under the key "cover", which
                    // overwrites any map entry with that key.
                    if (activity.getLinkType() == 5 || activity.getLinkType() == 2) {
                        params.put("cover", cover);
                    }
                    GoToHelper.goTo(getContext(), activity.getLinkType(), params);
                    dismiss();
                }
            }
        });
        findViewById(R.id.activity_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                dismiss();
            }
        });
    }

    public void setActivity(AD activity) {
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle model) {
        super.onCreate(model);
        // Content is built here rather than in the constructor, so the views and listeners exist
        // only once the dialog is created.
        initWindow();
    }
}
