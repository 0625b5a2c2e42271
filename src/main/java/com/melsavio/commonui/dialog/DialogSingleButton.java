/*
 * Base for dialogs with one bottom button beneath a body supplied by the subclass. onCreate
 * inflates the shared layout and inserts the createButtonView result at the top of the button
 * container with a white rounded background. It then sets the button text from getButtonText and
 * routes clicks to onButtonClick with getClickArgs. refresh re-reads the button text for
 * subclasses whose text changes after creation.
 */
package com.melsavio.commonui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.callback.U17ClickListener;
import com.melsavio.utils.SoundPoolManager;

import java.util.Objects;

public abstract class DialogSingleButton extends U17BaseDialog implements U17ClickListener {

    private TextView buttonText;
    private LinearLayout buttonContainer;

    public DialogSingleButton(Context context) {
        super(context);
    }

    private void findViews() {
        buttonText = (TextView) findViewById(R.id.tv_dialog_single_button);
        buttonContainer = (LinearLayout) findViewById(R.id.ll_dialog_single_button_parent);
    }

    private void updateButtonText() {
        if (buttonText != null) {
            buttonText.setText(getButtonText());
        }
    }

    /**
     * Called once from onCreate; the returned view goes above the button, at index 0 of the
     * container.
     */
    protected abstract View createButtonView();

    private void addButtonView() {
        View buttonView = createButtonView();
        buttonView.setBackgroundResource(R.drawable.bg_dialog_white_circle_rect);
        buttonContainer.addView(buttonView, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single_button_bottom);
        findViews();
        addButtonView();
        updateButtonText();

        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolManager.getInstance().play(context);
                onButtonClick(getClickArgs());
            }
        });
    }


    protected abstract String getButtonText();

    protected abstract Objects getClickArgs();

    /**
     * Does nothing until onCreate has found the button view.
     */
    void refresh() {
        updateButtonText();
    }
}
