/*
 * Collects dialog settings for U17DialogBase through a chained builder. Each setter stores one
 * entry in a SparseArray keyed by the parent's TYPE_* constants, and build() passes that array to
 * the parent constructor. Text setters store a default wording when given null or empty text, so a
 * set key always has a value. Calls may come in any order, and for each key the last call wins.
 */
package com.melsavio.commonui.U17Loading;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melsavio.commonui.U17DialogBase;

/**
 * U17DialogBase built through a builder with message and positive/negative wording. The click
 * listener gets R.id.id_bt_dialog_ok or R.id.id_bt_dialog_cancel as which.
 */
public class NewU17DialogBase extends U17DialogBase {

    public NewU17DialogBase(Context context, SparseArray contents) {
        super(context, contents);
    }

    public static class DialogBuilder {
        private Context context;
        /**
         * The same array instance is handed to every build(), so further setter calls on this
         * builder act on the array of dialogs already built from it.
         */
        private SparseArray contents = new SparseArray();

        public DialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Empty text falls back to a default, as in U17DialogBase.
         */
        public DialogBuilder setTitle(String title) {
            contents.put(TYPE_TITLE, TextUtils.isEmpty(title) ? "标题" : title);
            return this;
        }

        /**
         * The dialog shows no title.
         */
        public DialogBuilder noTitle() {
            // A later setTitle() puts the key back, so whichever of the two runs last decides
            // whether a title shows.
            contents.remove(TYPE_TITLE);
            return this;
        }

        public DialogBuilder setMessage(String message) {
            // Null or empty text stores the default message, so this key is always filled once the
            // method is called.
            contents.put(TYPE_CONTENT, TextUtils.isEmpty(message) ? "内容很丰富哦" : message);
            return this;
        }

        public DialogBuilder setPositiveText(String text) {
            contents.put(TYPE_OK, TextUtils.isEmpty(text) ? "确定" : text);
            return this;
        }

        public DialogBuilder setNegativeText(String text) {
            contents.put(TYPE_CANCEL, TextUtils.isEmpty(text) ? "取消" : text);
            return this;
        }

        public DialogBuilder setConfirmText(String text) {
            return setPositiveText(text);
        }

        public DialogBuilder setCancelText(String text) {
            return setNegativeText(text);
        }

        public DialogBuilder setOnClickListener(DialogInterface.OnClickListener listener) {
            // Stored in the same array as the texts, under TYPE_LISTENER; a second call replaces
            // the first listener.
            contents.put(TYPE_LISTENER, listener);
            return this;
        }

        public DialogBuilder setOnButtonClickListener(DialogInterface.OnClickListener listener) {
            return setOnClickListener(listener);
        }

        public NewU17DialogBase build() {
            // Can be called more than once; each dialog gets this builder's current contents.
            return new NewU17DialogBase(context, contents);
        }

        public NewU17DialogBase create() {
            return build();
        }
    }
}
