// Stand-in for Android-PickerView (com.bigkoo.pickerview, 3.2-era builder API), which no
// registry serves.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/** Date picker shown as a bottom dialog with year, month and day columns. */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Context context;
    private OnTimeSelectListener timeSelectListener;
    private final int startYear;
    private final int endYear;
    private final String title;
    private final Calendar date;
    private PickerDialog dialog;

    private TimePickerView(Builder builder) {
        this.context = builder.context;
        this.timeSelectListener = builder.timeSelectListener;
        this.startYear = builder.startYear;
        this.endYear = Math.max(builder.startYear, builder.endYear);
        this.title = builder.title;
        this.date = builder.date != null ? (Calendar) builder.date.clone() : Calendar.getInstance();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    private boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Opens on the last chosen date (at first the builder's date). */
    public void show() {
        if (isShowing()) {
            return;
        }
        dialog = new PickerDialog(context, title, "取消", "确定");
        final NumberPicker year = column(startYear, endYear, clamp(date.get(Calendar.YEAR), startYear, endYear));
        dialog.addLabel("年");
        final NumberPicker month = column(1, 12, date.get(Calendar.MONTH) + 1);
        dialog.addLabel("月");
        final NumberPicker day = column(1, daysIn(year.getValue(), month.getValue()), date.get(Calendar.DAY_OF_MONTH));
        dialog.addLabel("日");
        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int max = daysIn(year.getValue(), month.getValue());
                int current = Math.min(day.getValue(), max);
                day.setMaxValue(max);
                day.setValue(current);
            }
        };
        year.setOnValueChangedListener(fixDays);
        month.setOnValueChangedListener(fixDays);
        dialog.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date changes only on confirm, so after a cancel the next show() reopens on
                // the last confirmed date, not where the wheels were left. Clearing first also
                // makes the reported time 00:00:00.000, whatever time the builder's Calendar held.
                date.clear();
                date.set(year.getValue(), month.getValue() - 1, day.getValue());
                dialog.dismiss();
                if (timeSelectListener != null) {
                    timeSelectListener.onTimeSelect(date.getTime(), v);
                }
            }
        });
        dialog.show();
    }

    private NumberPicker column(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(clamp(value, min, max));
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dialog.pickers.addView(picker);
        return picker;
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener timeSelectListener;
        private int startYear = 1900;
        private int endYear = 2100;
        private String title = "";
        private Calendar date;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.timeSelectListener = listener;
        }

        public Builder setRange(int startYear, int endYear) {
            this.startYear = startYear;
            this.endYear = endYear;
            return this;
        }

        /** Always shown as a bottom dialog. */
        public Builder isDialog(boolean isDialog) {
            return this;
        }

        /** Labels are always shown once, after each column. */
        public Builder isCenterLabel(boolean isCenterLabel) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        /** Only YEAR_MONTH_DAY exists here. */
        public Builder setType(Type type) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
