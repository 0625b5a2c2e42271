/*
 * Binds a list of PermissionItem objects to RecyclerView rows, each showing the item's icon and
 * title. FirstPermissionDialog creates it with the missing-permission list and lays the rows out
 * horizontally.
 */
package com.melsavio.commonui.permission;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.configs.DataTypeUtils;

import java.util.List;

/**
 * @Description : 权限列表adapter
 */
public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {
    private Context context;
    private List<PermissionItem> items;

    /**
     * Looks up the icon and title views once per inflated row so binding only sets their content.
     */
    public class PermissionViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;
        public PermissionViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.permission_icon);
            nameView = (TextView) itemView.findViewById(R.id.permission_name);
        }
    }

    public PermissionAdapter(Context context, List<PermissionItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(context, R.layout.permission_item, null);
        PermissionViewHolder holder = new PermissionViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(PermissionViewHolder holder, int position) {
        // The position is within the list because getItemCount reports items.size() for a
        // non-empty list.
        PermissionItem item = items.get(position);
        holder.nameView.setText(item.title);
        // iconRes is filled by PermissionUtils.createPermissionItem only for the storage-write and
        // phone-state permissions.
        holder.iconView.setImageResource(item.iconRes);
    }

    @Override
    public int getItemCount() {
        // Reports 0 whenever DataTypeUtils.isEmpty says the list is empty, otherwise the list
        // size.
        return !DataTypeUtils.isEmpty(items) ? items.size() : 0;
    }
}
