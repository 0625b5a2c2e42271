/*
 * Manages the shipping address list: it queries the address endpoint, shows the list or an empty
 * placeholder, and sends set-default and delete requests to that same endpoint, each told apart by
 * the "action" parameter. A successful query or delete replaces the shared addressManagments list
 * with the server's reply and calls displayData, which rebinds the adapter and re-attaches the
 * delete listener. Setting a default goes through the adapter callback built in displayData. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy, so an
 * AddressManagementEvent posted in between triggers a fresh query on the main thread.
 */
package com.melsavio.comic.phone.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.adapters.AddressManagmentAdapter;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.entitys.AddressManagment;
import com.melsavio.utils.event.AddressManagementEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *    收货地址管理
 */

public class AddressManagementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Placeholder shown only when the current list has zero entries; displayData toggles it.
     */
    private LinearLayout emptyContainer;
    private ImageView ivBack;
    private ListView addressListView;
    private LinearLayout addNewAddress;
    private AddressManagmentAdapter adapter;
    /**
     * Current address list shared by every callback; query, delete and set-default replies replace
     * the reference, so callbacks read whichever list arrived last.
     */
    private List<AddressManagment> addressManagments = new ArrayList<>();
    /**
     * Values sent as the "action" parameter; the one endpoint queries, sets the default or deletes
     * depending on which value it gets.
     */
    final String actDefaultAddress = "defaultAddress";
    final String actDeleteAddress = "deleteAddress";
    final String actQueryAddress = "query";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_management);
        initView();
        initData();
        EventBus.getDefault().register(this);//只需要注册就可以了（声明一下自己的事件）

    }

    /**
     * 初始化view
     */
    private void initView() {
        emptyContainer = (LinearLayout) findViewById(R.id.address_managment_empty_container);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        addressListView = (ListView) findViewById(R.id.address_managment_list);
        addNewAddress = (LinearLayout) findViewById(R.id.add_new_address_btn);
        ivBack.setOnClickListener(this);
        addNewAddress.setOnClickListener(this);
    }

    /**
     * 访问网络加载数据
     */
    private void initData() {

        // The query sends only action=query; on error a toast is shown and the current list and
        // views stay as they are.
        Map<String, String> addressMap = new HashMap<>();
        addressMap.put("action", actQueryAddress);
        GsonVolleyLoaderFactory
                .createListLoader(this, U17NetCfg.addressManagament(this), AddressManagment.class)
                .loadWithParams(new GsonVolleyLoaderForList.GsonListLoaderCallback<AddressManagment>() {
                    @Override
                    public void onError(int serverCode, String httpBrief) {
                        Toast.makeText(AddressManagementActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(List<AddressManagment> data) {
                        // A null reply changes nothing; an empty list still reaches displayData,
                        // which then shows the placeholder.
                        if (data != null) {
                            addressManagments.clear();
                            addressManagments = data;
                            displayData();

                        }
                    }
                }, this, null, addressMap, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示数据
     */
    private void displayData() {
        // Example: zero entries shows the placeholder; three entries hide it and the list shows
        // them.
        if (addressManagments.size() == 0) {
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.GONE);
        }
        // The adapter and its set-default callback are built only once; later calls just hand it
        // the new list. The callback reads addressManagments when a row is toggled, so position
        // indexes the list bound at that moment.
        if (adapter == null) {
            adapter = new AddressManagmentAdapter(this);
          adapter.setOnAddressSeleted(new AddressManagmentAdapter.OnAddressSeleted() {
                @Override
                public void onAddressSeleted(final int position, boolean isChecked) {
                    //设置默认地址
                    Map<String, String> addressMap = new HashMap<>();
                    // The request carries the row's id plus the new toggle state as the string
                    // "true" or "false".
                    addressMap.put("id", String.valueOf(addressManagments.get(position).id));
                    addressMap.put("action", actDefaultAddress);
                    addressMap.put("isChecked", isChecked ? "true" : "false");
                    GsonVolleyLoaderFactory.createListLoader(AddressManagementActivity.this, U17NetCfg.addressManagament(AddressManagementActivity.this), AddressManagment.class)
                            .loadWithParams(new GsonVolleyLoaderForList.GsonListLoaderCallback<AddressManagment>() {
                                @Override
                                public void onError(int serverCode, String httpBrief) {
                                    Toast.makeText(AddressManagementActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(List<AddressManagment> data) {
                                    // On success the server's list replaces the shared list and is
                                    // rebound; the empty placeholder is not recomputed on this
                                    // path.
                                    if (adapter != null && data != null) {
                                        addressManagments = data;
                                        adapter.setAddressManagments(data);
                                        addressListView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();

                                    }
                                }
                            }, this, null, addressMap, true);

                }
            });
        }
        adapter.setAddressManagments(addressManagments);
        addressListView.setAdapter(adapter);


        // Re-attached on every display, so the delete listener is set whenever the adapter exists.
        showDeleteAddressRecomind();

    }

    // 删除收货地址
    private void showDeleteAddressRecomind() {
        // Only the dialog's positive button sends the delete; closing the dialog any other way
        // sends nothing.
        if (adapter != null) {
            adapter.setOnShowDeleteAddressInfoListener(new AddressManagmentAdapter.OnShowDeleteAddressInfoListener() {
                @Override
                public void showDeleteAddressInfo(final int position) {
                    new android.app.AlertDialog.Builder(AddressManagementActivity.this)
                            .setTitle("您将要删除此地址信息")
                            .setMessage("确定要删除吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateAddressInfo(addressManagments, position, actDeleteAddress);
                                    // This refresh runs at once, before the delete reply arrives;
                                    // the reply later rebuilds the views through displayData.
                                    adapter.notifyDataSetChanged();
                                }
                            }).show();

                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;


            case R.id.add_new_address_btn:// 点击新增地址按钮， 指向新增地址页面。
                // Opens the editor with only a title extra and no existing address data.
                Intent intent = new Intent(this, NewAddressActivity.class);
                intent.putExtra("title", "新建地址");
                startActivity(intent);
                break;

        }
    }

    /**
     * 地址访问网络
     *
     * @param list 地址列表
     * @param position 操作的地址位置
     * @param action 操作类型：默认、删除等
     */
    public void updateAddressInfo(final List<AddressManagment> list, final int position, final String action) {

        Map<String, String> addressMap = new HashMap<>();
        // position must be a valid index into list; the same entry is read again for every field
        // below.
        addressMap.put("id", String.valueOf(list.get(position).id));
        // Delete and set-default send only id, action and isChecked; any other action also sends
        // name, phone number, province, city, district and detail address.
        if (action != actDeleteAddress && action != actDefaultAddress) {
            addressMap.put("username", list.get(position).username);
            addressMap.put("phoneNumber", list.get(position).phoneNumber);
            addressMap.put("province", list.get(position).areaSelection.province);
            addressMap.put("city", list.get(position).areaSelection.city);
            addressMap.put("district", list.get(position).areaSelection.district);
            addressMap.put("detailAddress", list.get(position).detailAddress);
        }
        addressMap.put("action", action);
        // isChecked reflects the entry's current isCheck flag at the time of the request.
        if (list.get(position).isCheck) {
            addressMap.put("isChecked", "true");
        } else {
            addressMap.put("isChecked", "false");
        }

        GsonVolleyLoaderFactory.createListLoader(this, U17NetCfg.addressManagament(this), AddressManagment.class)
                .loadWithParams(new GsonVolleyLoaderForList.GsonListLoaderCallback<AddressManagment>() {
                    @Override
                    public void onError(int serverCode, String httpBrief) {
                        Toast.makeText(AddressManagementActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(List<AddressManagment> data) {
                        // Set-default updates flags locally and ignores the reply's data: every
                        // entry is cleared, then only the chosen one is checked, e.g. choosing
                        // position 2 of four leaves just that entry marked; a true "isChecked"
                        // value is then saved through SPHelper.
                        if (action == actDefaultAddress) {
                            for (AddressManagment addressManagment : list) {
                                addressManagment.isCheck = false;
                            }
                            list.get(position).isCheck = true;
                            adapter.notifyDataSetChanged();
                            SPHelper.put("isChecked", true);
                        } else {
                            // Any other action takes the server's list as the new list and
                            // redisplays it; a null reply changes nothing.
                            if (data != null) {
                                addressManagments.clear();
                                addressManagments = data;
                                displayData();
                            }
                        }
                    }
                }, this, null, addressMap, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//必须反注册
    }

    /**
     * 通过eventBus通信机制重新访问网络
     *
     * @param addressManagementEvent 刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshAddressInfo(AddressManagementEvent addressManagementEvent) {
        //刷新数据,就是重新访问网络。
        initData();
    }
}
