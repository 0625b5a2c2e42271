// Stand-in for Android-PickerView (com.bigkoo.pickerview, 3.2-era builder API), which no
// registry serves.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * One-column option picker shown as a bottom dialog. The list given to setPicker is read at each
 * show(), so items added to it later appear. Confirm reports the chosen index as options1.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Context context;
    private OnOptionsSelectListener optionsSelectListener;
    private final String title;
    private final String cancelText;
    private int selected;
    private List<T> items;
    private PickerDialog dialog;

    private OptionsPickerView(Builder builder) {
        this.context = builder.context;
        this.optionsSelectListener = builder.optionsSelectListener;
        this.title = builder.title;
        this.cancelText = builder.cancelText;
        this.selected = builder.option1;
    }

    public void setPicker(List<T> optionsItems) {
        this.items = optionsItems;
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.optionsSelectListener = listener;
    }

    private boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Opens on the last chosen option (at first the builder's setSelectOptions). No items: no dialog. */
    public void show() {
        if (isShowing() || items == null || items.isEmpty()) {
            return;
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            // Labels always come from toString() via String.valueOf. The library first asks an
            // item that implements its IPickerViewData for getPickerViewText(), so such items can
            // read differently here.
            labels[i] = String.valueOf(items.get(i));
        }
        dialog = new PickerDialog(context, title, cancelText, "确定");
        final NumberPicker picker = new NumberPicker(context);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(Math.max(0, Math.min(labels.length - 1, selected)));
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dialog.pickers.addView(picker);
        dialog.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is saved only on confirm. After a cancel, the next show() builds a
                // fresh wheel on the last confirmed index, not where the user left the wheel as a
                // reused library picker would.
                selected = picker.getValue();
                dialog.dismiss();
                if (optionsSelectListener != null) {
                    optionsSelectListener.onOptionsSelect(selected, 0, 0, v);
                }
            }
        });
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener optionsSelectListener;
        private String title = "";
        private String cancelText = "取消";
        private int option1;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.optionsSelectListener = listener;
        }

        /** Always shown as a bottom dialog. */
        public Builder isDialog(boolean isDialog) {
            return this;
        }

        /** There are no labels in a one-column option picker. */
        public Builder isCenterLabel(boolean isCenterLabel) {
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSelectOptions(int option1) {
            this.option1 = option1;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(this);
        }
    }
}
