/*
 * Screen for creating or editing one delivery address. onCreate reads the address list, title and
 * position from the intent; position -1 means a new address, otherwise initData fills the fields
 * from that entry. The area row opens a city picker whose selection is stored in the province,
 * city and district beans and shown as one joined string. Save validates the inputs, updates or
 * appends an entry and sends it through saveAddressInfo, which posts an AddressManagementEvent and
 * finishes on success. Back compares the fields with the stored entry and asks for confirmation
 * before discarding changes.
 */
package com.melsavio.comic.phone.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lljjcoder.city_20170724.CityPickerView;
import com.lljjcoder.city_20170724.bean.CityBean;
import com.lljjcoder.city_20170724.bean.DistrictBean;
import com.lljjcoder.city_20170724.bean.ProvinceBean;
import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.entitys.AddressManagment;
import com.melsavio.loader.entitys.AreaSelection;
import com.melsavio.utils.StringUtil;
import com.melsavio.utils.event.AddressManagementEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class NewAddressActivity extends BaseActivity {


    /**
     * Raw list from the intent extra; null when the caller sent none, in which case the empty
     * addressManagmentList is kept.
     */
    private List<AddressManagment> addressManagments;
    /**
     * These three beans stay null until the picker reports a selection. Save reads names from them
     * for new addresses, and for edits only when all three are set.
     */
    private ProvinceBean province;
    private CityBean city;
    private DistrictBean district;
    private String title;
    /**
     * Index of the entry being edited, or -1 when the intent carried no position, which selects
     * the new-address path everywhere below.
     */
    private int position;
    /**
     * These four fields are trimmed snapshots of the inputs, refreshed by getAddressInfo before
     * every back or save check.
     */
    private String mConsignee;
    private String mContactWay;
    private String mDistrictAddress;
    private String mDetailAddress;
    private List<AreaSelection> areaSelections = new ArrayList<>();
    private List<AddressManagment> addressManagmentList = new ArrayList<>();
    /**
     * These are the starting wheel positions for the picker. initData replaces them with the
     * edited entry's area, and each picker selection overwrites them.
     */
    private String sProvice = "上海";
    private String sCity = "上海市";
    private String sDistrict = "闵行区";

    @Bind(R.id.tvTitleName)
    TextView tvTitleName;
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.et_consignee)
    EditText etConsignee;
    @Bind(R.id.et_contact_way)
    EditText etContactWay;
    @Bind(R.id.tv_district_address)
    TextView tvDistrictAddress;
    @Bind(R.id.ll_area)
    LinearLayout llArea;
    @Bind(R.id.et_detail_address)
    EditText etDetailAddress;
    @Bind(R.id.save_new_address)
    LinearLayout saveAddress;
    @Bind(R.id.tv_save)
    TextView tvSave;


    /**
     * This value and the next are sent as the "action" parameter. Only actEditSave also adds the
     * entry's "id" to the request.
     */
    final String actNewSave = "newSave";
    final String actEditSave = "editeSave";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        // Binding must come after setContentView so the views exist, and before initData writes
        // into them.
        ButterKnife.bind(this);

        addressManagments = (List<AddressManagment>) getIntent().getSerializableExtra("addressManagments");
        if (addressManagments != null) addressManagmentList = addressManagments;
        title = getIntent().getStringExtra("title");
        tvTitleName.setText(title);
        position = getIntent().getIntExtra("position", -1);

        initData();
    }

    /**
     * Runs only in edit mode. The area text joins province, city and district with no separator,
     * the same format the picker writes, so the back-button comparison can match it exactly.
     */
    private void initData() {
        if (position != -1 && addressManagmentList != null) {
            etConsignee.setText(addressManagmentList.get(position).username);
            etContactWay.setText(addressManagmentList.get(position).phoneNumber);
            tvDistrictAddress.setText(addressManagmentList.get(position).areaSelection.province +
                    addressManagmentList.get(position).areaSelection.city +
                    addressManagmentList.get(position).areaSelection.district);
            etDetailAddress.setText(addressManagmentList.get(position).detailAddress);

            // Seeds the picker with the saved area so it opens on the current choice rather than
            // the defaults.
            sProvice = addressManagmentList.get(position).areaSelection.province;
            sCity = addressManagmentList.get(position).areaSelection.city;
            sDistrict = addressManagmentList.get(position).areaSelection.district;

        }
    }

    /**
     * Both the back and save branches call this first, so they always see current,
     * whitespace-trimmed input.
     */
    private void getAddressInfo() {
        mConsignee = etConsignee.getText().toString().trim();
        mContactWay = etContactWay.getText().toString().trim();
        mDistrictAddress = tvDistrictAddress.getText().toString().trim();
        mDetailAddress = etDetailAddress.getText().toString().trim();
    }

    @OnClick({R.id.iv_back, R.id.ll_area, R.id.save_new_address})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                getAddressInfo();
                // With every field empty there is nothing to lose, so the screen closes without
                // asking.
                if (TextUtils.isEmpty(mConsignee) && TextUtils.isEmpty(mContactWay) &&
                        TextUtils.isEmpty(mDistrictAddress) && TextUtils.isEmpty(mDetailAddress)) {
                    finish();
                    break;
                }
                // In edit mode, if all four values still equal the stored entry, for example an
                // untouched form, it closes silently. Any difference falls through to the dialog.
                // In new mode any non-empty field reaches the dialog.
                if (position != -1) {
                    if (mConsignee.equals(addressManagmentList.get(position).username) &&
                            mContactWay.equals(addressManagmentList.get(position).phoneNumber) &&
                            mDistrictAddress.equals(addressManagmentList.get(position).areaSelection.province +
                                    addressManagmentList.get(position).areaSelection.city +
                                    addressManagmentList.get(position).areaSelection.district) &&
                            mDetailAddress.equals(addressManagmentList.get(position).detailAddress)) {
                        finish();
                        break;
                    }
                }
                // The dialog has only a confirm button, so dismissing it leaves the user on the
                // screen with the input intact.
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("修改的信息还未保存，确认现在返回么？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
                break;
            case R.id.ll_area:
                // Hides the soft keyboard so it does not cover the picker.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                showCitySelection();
                break;
            case R.id.save_new_address:
                getAddressInfo();
                // The checks run in order and stop at the first failure. Each break skips the
                // disable step below, so the save button stays usable after a validation toast.
                if (TextUtils.isEmpty(mConsignee)) {
                    Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(mContactWay)) {
                    Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(mDistrictAddress)) {
                    Toast.makeText(this, "所在地区不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(mDetailAddress)) {
                    Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!StringUtil.isPhoneNumber(mContactWay)) {
                    Toast.makeText(this, "请输入有效的电话号码格式", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    if (position != -1) {
                        addressManagmentList.get(position).username = mConsignee;
                        addressManagmentList.get(position).phoneNumber = mContactWay;
                        // The area is overwritten only when the picker was used on this screen;
                        // otherwise the entry keeps its existing area.
                        if (province != null && city != null && district != null) {
                            addressManagmentList.get(position).areaSelection.province = province.getName();
                            addressManagmentList.get(position).areaSelection.city = city.getName();
                            addressManagmentList.get(position).areaSelection.district = district.getName();
                        }
                        addressManagmentList.get(position).detailAddress = mDetailAddress;
                        saveAddressInfo(addressManagmentList, position, actEditSave);
                    } else {
                        // The new entry's area names come from the beans set by the picker. The
                        // district-text check above passes once the picker has written that text.
                        AddressManagment addressManagment = new AddressManagment();
                        addressManagment.username = mConsignee;
                        addressManagment.phoneNumber = mContactWay;
                        AreaSelection areaSelection = new AreaSelection();
                        areaSelection.province = province.getName();
                        areaSelection.city = city.getName();
                        areaSelection.district = district.getName();
                        addressManagment.areaSelection = areaSelection;
                        addressManagment.detailAddress = mDetailAddress;
                        addressManagmentList.add(addressManagment);
                        // The appended entry is last, so its index is size - 1. For example, a
                        // list of 3 becomes 4 and index 3 is sent.
                        saveAddressInfo(addressManagmentList, addressManagmentList.size() - 1, actNewSave);
                    }
                }

                // 保存期间禁止再次点击保存
                saveAddress.setEnabled(false);
                tvSave.setText("保存中，请稍等");

                break;
        }
    }

    /**
     * Flattens the entry at position into form fields and posts them to the address-management
     * URL. Edits include "id" so the server can target the existing record.
     */
    public void saveAddressInfo(List<AddressManagment> addressManagments, int position, String action) {
        Map<String, String> addressMap = new HashMap<>();

        if (actEditSave.equals(action))
            addressMap.put("id", String.valueOf(addressManagments.get(position).id));
        addressMap.put("username", addressManagments.get(position).username);
        addressMap.put("phoneNumber", addressManagments.get(position).phoneNumber);
        addressMap.put("province", addressManagments.get(position).areaSelection.province);
        addressMap.put("city", addressManagments.get(position).areaSelection.city);
        addressMap.put("district", addressManagments.get(position).areaSelection.district);
        addressMap.put("detailAddress", addressManagments.get(position).detailAddress);
        addressMap.put("action", action);
        GsonVolleyLoaderFactory.createListLoader(this, U17NetCfg.addressManagament(this), AddressManagment.class)
                .loadWithParams(new GsonVolleyLoaderForList.GsonListLoaderCallback<AddressManagment>() {
                    @Override
                    public void onError(int errorCode, String message) {
                        Toast.makeText(NewAddressActivity.this, "网络问题，新建地址失败", Toast.LENGTH_LONG).show();
                        saveAddress.setEnabled(true);
                        tvSave.setText("保存");
                    }

                    @Override
                    public void onSuccess(List<AddressManagment> addresses) {
                        Toast.makeText(NewAddressActivity.this, "恭喜了，新建地址成功", Toast.LENGTH_LONG).show();
                        // Notifies subscribers of AddressManagementEvent that the address data
                        // changed, then clears the working list and closes.
                        EventBus.getDefault().post(new AddressManagementEvent());
                        addressManagmentList.clear();
                        finish();
                    }
                }, this, null, addressMap, true);
    }

    /**
     * Builds the picker starting at sProvice/sCity/sDistrict. Only the province wheel wraps
     * around; city and district stop at their ends, and seven rows are visible.
     */
    private void showCitySelection() {
        CityPickerView cityPicker = new CityPickerView.Builder(this)
                .textSize(20)
                .titleTextColor("#000000")
                .backgroundPop(0xa0000000)
                .province(sProvice)
                .city(sCity)
                .district(sDistrict)
                .textColor(Color.parseColor("#000000"))
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .build();
        cityPicker.show();

        // A selection updates the beans read by save, moves the start values so reopening shows
        // the last choice, and writes the joined text that validation and back comparison read.
        // Cancel changes nothing.
        cityPicker.setOnCityItemClickListener(new CityPickerView.OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean provinceBean, CityBean cityBean, DistrictBean districtBean) {
                NewAddressActivity.this.setProvinceBean(provinceBean);
                NewAddressActivity.this.setCity(cityBean);
                NewAddressActivity.this.setDistrict(districtBean);

                sProvice = provinceBean.getName();
                sCity = cityBean.getName();
                sDistrict = districtBean.getName();

                tvDistrictAddress.setText(provinceBean.getName() + cityBean.getName() + districtBean.getName());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * These getters and setters return or store the picker's last city and district, which are
     * null before any selection.
     */
    public CityBean getCity() {
        return city;
    }

    public void setCity(CityBean city) {
        this.city = city;
    }

    public DistrictBean getDistrict() {
        return district;
    }

    public void setDistrict(DistrictBean district) {
        this.district = district;
    }

    private ProvinceBean getProvinceBean() {
        return province;
    }

    private void setProvinceBean(ProvinceBean provinceBean) {
        this.province = provinceBean;
    }
}
