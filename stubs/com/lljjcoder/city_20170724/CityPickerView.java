// Stand-in for CityPickerView (com.lljjcoder.city_20170724), a province/city/district picker that
// no registry serves. It carries a small built-in table instead of the full national data.
package com.lljjcoder.city_20170724;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.city_20170724.bean.CityBean;
import com.lljjcoder.city_20170724.bean.DistrictBean;
import com.lljjcoder.city_20170724.bean.ProvinceBean;

/**
 * Three linked columns (province, city, district) in a bottom panel over a full-screen backdrop
 * of backgroundPop. It opens on the named province/city/district when they are in the table.
 * Confirm calls onSelected; the cancel button, back and a tap on the backdrop call onCancel.
 * Text size/colour, visible item count and item padding are accepted but not applied.
 */
public class CityPickerView {

    public interface OnCityItemClickListener {
        void onSelected(ProvinceBean province, CityBean city, DistrictBean district);

        void onCancel();
    }

    /** {province, {city, district...}...} */
    private static final String[][][] DATA = {
            {{"北京"}, {"北京市", "东城区", "西城区", "朝阳区", "海淀区"}},
            {{"天津"}, {"天津市", "和平区", "河西区", "南开区"}},
            {{"上海"}, {"上海市", "黄浦区", "徐汇区", "闵行区", "浦东新区"}},
            {{"重庆"}, {"重庆市", "渝中区", "江北区", "南岸区"}},
            {{"广东省"}, {"广州市", "天河区", "越秀区", "海珠区"}, {"深圳市", "福田区", "南山区", "宝安区"}},
            {{"浙江省"}, {"杭州市", "上城区", "西湖区", "滨江区"}, {"宁波市", "海曙区", "江北区", "鄞州区"}},
            {{"江苏省"}, {"南京市", "玄武区", "秦淮区", "鼓楼区"}, {"苏州市", "姑苏区", "吴中区", "虎丘区"}},
            {{"四川省"}, {"成都市", "锦江区", "青羊区", "武侯区"}},
    };

    private final Builder config;
    private OnCityItemClickListener listener;

    private CityPickerView(Builder builder) {
        this.config = builder;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Context context = config.context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        // This stub shows plain NumberPicker columns in a Dialog, whereas the real picker draws
        // its own wheel views.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout backdrop = new FrameLayout(context);
        backdrop.setBackgroundColor(config.backgroundPop);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        panel.setClickable(true);
        backdrop.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = barText(context, "取消", 0xFF057DFF, pad);
        TextView title = barText(context, "选择地区", parseColor(config.titleTextColor), pad);
        TextView confirm = barText(context, "确定", 0xFF057DFF, pad);
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        bar.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panel.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));

        LinearLayout columns = new LinearLayout(context);
        columns.setPadding(pad, pad, pad, pad);
        panel.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final NumberPicker provinces = column(context, columns);
        final NumberPicker cities = column(context, columns);
        final NumberPicker districts = column(context, columns);

        String[] provinceNames = new String[DATA.length];
        for (int i = 0; i < DATA.length; i++) {
            provinceNames[i] = DATA[i][0][0];
        }
        fill(provinces, provinceNames, indexOf(provinceNames, config.province), config.provinceCyclic);
        fillCities(provinces.getValue(), cities, config.city);
        fillDistricts(provinces.getValue(), cities.getValue(), districts, config.district);

        provinces.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(newVal, cities, null);
                fillDistricts(newVal, cities.getValue(), districts, null);
            }
        });
        cities.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDistricts(provinces.getValue(), newVal, districts, null);
            }
        });

        dialog.setContentView(backdrop);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        View.OnClickListener cancelClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        };
        cancel.setOnClickListener(cancelClick);
        backdrop.setOnClickListener(cancelClick);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    String[][] province = DATA[provinces.getValue()];
                    String[] city = province[1 + cities.getValue()];
                    listener.onSelected(new ProvinceBean(province[0][0]), new CityBean(city[0]),
                            new DistrictBean(city[1 + districts.getValue()]));
                }
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
    }

    private void fillCities(int province, NumberPicker cities, String name) {
        String[][] entries = DATA[province];
        String[] names = new String[entries.length - 1];
        for (int i = 1; i < entries.length; i++) {
            names[i - 1] = entries[i][0];
        }
        fill(cities, names, indexOf(names, name), config.cityCyclic);
    }

    private void fillDistricts(int province, int city, NumberPicker districts, String name) {
        String[] entry = DATA[province][1 + city];
        String[] names = new String[entry.length - 1];
        System.arraycopy(entry, 1, names, 0, names.length);
        fill(districts, names, indexOf(names, name), config.districtCyclic);
    }

    private static void fill(NumberPicker picker, String[] names, int value, boolean cyclic) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(value);
        picker.setWrapSelectorWheel(cyclic);
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    private static NumberPicker column(Context context, LinearLayout columns) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        columns.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private static TextView barText(Context context, String text, int color, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    private static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return 0xFF000000;
        }
    }

    public static class Builder {
        private final Context context;
        private int backgroundPop = 0xa0000000;
        private String titleTextColor = "#000000";
        private String province;
        private String city;
        private String district;
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored in this stub, as are textColor, visibleItemsCount and itemPadding below, whereas
         * the real picker applies them to its wheels.
         */
        public Builder textSize(int textSize) {
            return this;
        }

        public Builder textColor(int textColor) {
            return this;
        }

        public Builder visibleItemsCount(int visibleItems) {
            return this;
        }

        public Builder itemPadding(int itemPadding) {
            return this;
        }

        public Builder titleTextColor(String titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder backgroundPop(int backgroundPop) {
            this.backgroundPop = backgroundPop;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            this.provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            this.cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            this.districtCyclic = cyclic;
            return this;
        }

        public CityPickerView build() {
            return new CityPickerView(this);
        }
    }
}
