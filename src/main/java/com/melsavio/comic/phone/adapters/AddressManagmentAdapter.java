/*
 * Shows a list of saved delivery addresses, one row per entry with name, phone, region, detail
 * text and a default-address checkbox. When the list is set, the first entry flagged isCheck moves
 * to the top. Most row actions are not handled here: the checkbox and the delete link report a
 * position to listeners that the host registers. The edit link itself opens NewAddressActivity
 * with the whole list and the row's position. Positions handed out are indexes into the reordered
 * list, so the host has to read them against getAddressManagments rather than its own earlier
 * order.
 */
package com.melsavio.comic.phone.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.NewAddressActivity;
import com.melsavio.loader.entitys.AddressManagment;

import java.io.Serializable;
import java.util.List;

public class AddressManagmentAdapter extends BaseAdapter {

    private Context context;
    private List<AddressManagment> addressManagments;

    public AddressManagmentAdapter(Context context) {
        this.context = context;
    }


    private int clickPosition = -1;


    /**
     * 当填充数据源时择优选择
     *
     * @param addressManagments
     */
    public void setAddressManagments(List<AddressManagment> addressManagments) {
        // Scans for the first entry with isCheck set; if none is found, position ends at the list
        // size, which is why isTrue guards the move. Example: [A, B(checked), C(checked)] stops at
        // 1 and becomes [B, A, C], and C stays where it was.
        int position = 0;
        boolean isTrue = false;
        for (AddressManagment addressManagment : addressManagments) {
            if (addressManagment.isCheck) {
                isTrue = true;
                break;
            }
            position++;
        }

        // The move is made on the caller's own list object, which is then kept by reference, so
        // the caller sees the new order too.
        if (isTrue) {
            AddressManagment addressManagment1 = addressManagments.get(position);
            addressManagments.remove(position);
            addressManagments.add(0, addressManagment1);
        }
        this.addressManagments = addressManagments;
    }


    public List<AddressManagment> getAddressManagments() {
        return addressManagments;
    }

    @Override
    public int getCount() {
        // Reports zero until a list has been set, so no rows are requested before then.
        return addressManagments == null ? 0 : addressManagments.size();
    }

    @Override
    public Object getItem(int position) {
        return addressManagments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change whenever the list is reordered.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder viewHolder;
        final AddressManagment addressManagment = addressManagments.get(position);
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.username = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.phoneNumber = (TextView) convertView.findViewById(R.id.tv_phone_number);
            viewHolder.districtAddress = (TextView) convertView.findViewById(R.id.tv_district_address);
            viewHolder.detailAddress = (TextView) convertView.findViewById(R.id.tv_detail_address);
            viewHolder.settingDefaultAddress = (CheckBox) convertView.findViewById(R.id.setting_default_address);
            viewHolder.editeAdress = (TextView) convertView.findViewById(R.id.tv_edite_adress);
            viewHolder.deleteAdress = (TextView) convertView.findViewById(R.id.tv_delete_adress);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();


        // Listeners are set again on every bind because a recycled row would otherwise keep the
        // listener, and the captured position, of the entry it showed before.
        viewHolder.settingDefaultAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CompoundButton checkBox = (CompoundButton) v;
                // isChecked here is the state after the tap has already toggled the box.
                if (onAddressSeleted != null) onAddressSeleted.onAddressSeleted(position, checkBox.isChecked());

            }
        });
        // setChecked does not fire the OnClickListener, so restoring the saved state does not
        // report a selection.
        viewHolder.settingDefaultAddress.setChecked(addressManagments.get(position).isCheck);

        viewHolder.username.setText(addressManagment.username);
        viewHolder.phoneNumber.setText(addressManagment.phoneNumber);
        String provice = addressManagment.areaSelection.province;
        String city = addressManagment.areaSelection.city;
        String district = addressManagment.areaSelection.district;
        // Joins province, city and district with no separator between them.
        viewHolder.districtAddress.setText(provice + city + district);
        viewHolder.detailAddress.setText(addressManagment.detailAddress);
        viewHolder.editeAdress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, NewAddressActivity.class);
                // The cast requires the list's runtime type to implement Serializable; the full
                // list travels with the position so the editor can find the entry being edited.
                intent.putExtra("addressManagments", (Serializable) addressManagments);
                intent.putExtra("title", "编辑收货人");
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });
        viewHolder.deleteAdress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is left to the host; without a registered listener the delete link does
                // nothing.
                if (onShowDeleteAddressInfoListener != null) {
                    onShowDeleteAddressInfoListener.showDeleteAddressInfo(position);
                }

            }
        });


        return convertView;
    }

    private OnShowDeleteAddressInfoListener onShowDeleteAddressInfoListener;

    public void setOnShowDeleteAddressInfoListener(OnShowDeleteAddressInfoListener onShowDeleteAddressInfoListener) {
        this.onShowDeleteAddressInfoListener = onShowDeleteAddressInfoListener;
    }

    private OnAddressSeleted onAddressSeleted;

    public void setOnAddressSeleted(OnAddressSeleted onAddressSeleted) {
        this.onAddressSeleted = onAddressSeleted;
    }

    public interface OnShowDeleteAddressInfoListener {
        void showDeleteAddressInfo(int position);
    }

    public interface OnAddressSeleted {
        void onAddressSeleted(int position, boolean isChecked);
    }

    class ViewHolder {
        TextView username;
        TextView phoneNumber;
        TextView districtAddress;
        TextView detailAddress;
        CheckBox settingDefaultAddress;
        TextView editeAdress;
        TextView deleteAdress;
    }


}
