/*
 * Builds and shows a themed dialog whose title, message, button labels, click listener and
 * optional custom view come from a SparseArray keyed by the TYPE_ constants. DialogBuilder fills
 * that array and build passes it to the constructor. onCreate inflates the layout before
 * populateContents writes each entry into its view, so entries only take effect once the dialog is
 * first created. Clicking ok or cancel dismisses the dialog and then reports the clicked view's id
 * to the listener. show does nothing unless the host context is a BaseActivity that is not
 * finishing.
 */
package com.melsavio.commonui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.configs.StrictModeManager;
import com.melsavio.utils.SoundPoolManager;

/**
 * 默认样式的Dialog
 */
public class U17DialogBase extends Dialog implements View.OnClickListener {
    /**
     * Keys into contents; populateContents maps each key to a target view or to a role such as the
     * listener or the custom view.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_OK = 2;
    public static final int TYPE_CANCEL = 3;
    public static final int TYPE_LISTENER = 4;
    public static final int TYPE_VIEW = 5;

    /**
     * Null when the one-argument constructor is used, in which case populateContents changes
     * nothing.
     */
    private SparseArray contents;
    protected DialogInterface.OnClickListener clickListener;
    private Context context;

    public U17DialogBase(Context context) {
        super(context, R.style.u17comic_dialog_theme);
        this.context = context;
    }

    public U17DialogBase(Context context, SparseArray contents) {
        super(context, R.style.u17comic_dialog_theme);
        this.context = context;
        this.contents = contents;
    }

    private void populateContents() {
        // Entries are read with keyAt, so they are handled in ascending key order; keys outside
        // the TYPE_ range fall to default and are ignored.
        if (contents != null && contents.size() != 0) {
            for (int i = 0; i < contents.size(); i++) {
                int index = contents.keyAt(i);
                Object content = contents.get(index);
                TextView target = null;
                switch (index) {
                    case TYPE_TITLE:
                        target = (TextView) findViewById(R.id.id_dialog_title);
                        break;
                    case TYPE_CONTENT:
                        target = (TextView) findViewById(R.id.id_dialog_content_txt);
                        break;
                    // Only buttons that have an entry get this dialog as their click handler, so a
                    // button without an entry keeps its layout state and never reaches the
                    // listener.
                    case TYPE_OK:
                        target = (TextView) findViewById(R.id.id_bt_dialog_ok);
                        target.setOnClickListener(this);
                        break;
                    case TYPE_CANCEL:
                        target = (TextView) findViewById(R.id.id_bt_dialog_cancel);
                        target.setOnClickListener(this);
                        break;
                    case TYPE_LISTENER:
                        if (content instanceof DialogInterface.OnClickListener) {
                            clickListener = (DialogInterface.OnClickListener) content;
                        }
                        break;
                    case TYPE_VIEW:
                        // Values that are not a View are ignored; a View replaces every child of
                        // the content root.
                        if (content instanceof View) {
                            FrameLayout contentRoot = (FrameLayout) findViewById(R.id.id_dialog_content_root);
                            contentRoot.removeAllViews();
                            contentRoot.addView((View) content);
                        }
                        break;
                    default:
                        target = null;
                        break;
                }
                // The target is made visible even when its value is not a String, but only String
                // values set its text.
                if (target != null) {
                    target.setVisibility(View.VISIBLE);
                    if (content instanceof String) {
                        target.setText((String) content);
                    }
                }
            }
        }
    }

    public Context getHostContext() {
        return context;
    }

    public void showToast(String text) {
        // With no context the toast is dropped, except in strict mode, where a RuntimeException is
        // thrown instead.
        Context ctx = getContext();
        if (null != ctx) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
        } else {
            if (StrictModeManager.isStrictModeEnabled()) {
                throw new RuntimeException("null ctx");
            }
        }
    }


    @Override
    public void onClick(View v) {
        SoundPoolManager.getInstance().play(context);
        int id = v.getId();
        // dismiss runs before the callback, and the which argument passed is the button's view id,
        // not a DialogInterface.BUTTON_ constant.
        if (id == R.id.id_bt_dialog_ok) {
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(this, R.id.id_bt_dialog_ok);
            }
        } else if (id == R.id.id_bt_dialog_cancel) {
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(this, R.id.id_bt_dialog_cancel);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before populateContents, because its findViewById lookups would
        // return null otherwise.
        setContentView(R.layout.u17_dialog_base);

        populateContents();

    }

    @Override
    public void show() {
        // Any other host context, including a plain Context that is not a BaseActivity, makes show
        // a no-op.
        if (context != null && context instanceof BaseActivity && !((BaseActivity) context).isFinishing()) {
            super.show();
        }
    }

    public static class DialogBuilder {
        private Context context;
        private SparseArray contents;

        public DialogBuilder(Context context) {
            this.context = context;
            contents = new SparseArray();
        }

        public DialogBuilder setClickListener(DialogInterface.OnClickListener clickListener) {
            contents.put(TYPE_LISTENER, clickListener);
            return this;
        }

        public DialogBuilder setCustomView(View contentView) {
            contents.put(TYPE_VIEW, contentView);
            return this;
        }

        public DialogBuilder setTitle(String title) {
            // A null or empty title stores a fixed placeholder string instead; the other text
            // setters below follow the same rule with their own placeholders.
            contents.put(TYPE_TITLE, TextUtils.isEmpty(title) ? "标题" : title);
            return this;
        }

        public DialogBuilder setContent(String content) {
            contents.put(TYPE_CONTENT, TextUtils.isEmpty(content) ? "内容很丰富哦" : content);
            return this;
        }

        public DialogBuilder setOkText(String okText) {
            contents.put(TYPE_OK, TextUtils.isEmpty(okText) ? "确定" : okText);
            return this;
        }

        public DialogBuilder setCancelText(String cancelText) {
            contents.put(TYPE_CANCEL, TextUtils.isEmpty(cancelText) ? "取消" : cancelText);
            return this;
        }

        /**
         * The builder's array is handed over by reference, so setter calls made after build still
         * reach a dialog that has not yet been created.
         */
        public U17DialogBase build() {
            return new U17DialogBase(context, contents);
        }
    }

}
