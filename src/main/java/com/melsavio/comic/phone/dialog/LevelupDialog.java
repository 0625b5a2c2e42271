/*
 * Shows a message passed in by the caller and closes, after a click sound, when its OK view is
 * tapped.
 */
package com.melsavio.comic.phone.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.dialog.U17BaseDialog;
import com.melsavio.utils.SoundPoolManager;

/**
 * Congratulation shown after a medal level-up; one dialog per level reached.
 */
public class LevelupDialog extends U17BaseDialog {

    private String message;

    public LevelupDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_levelup);
        ((TextView) findViewById(R.id.tv_levelup_message)).setText(message);
        findViewById(R.id.tv_levelup_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(getContext());
                dismissDialog();
            }
        });
    }
}
