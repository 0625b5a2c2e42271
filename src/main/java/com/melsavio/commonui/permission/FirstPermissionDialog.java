/*
 * Shows the first-run permission prompt: a non-dismissable-by-outside-touch dialog listing the
 * missing permissions as a horizontal row of icons and titles, with a single "下一步" button.
 * Pressing the button closes the dialog and asks PermissionUtils to request every required
 * permission still missing, so the system prompt follows. The back key hands off to
 * PermissionUtils.restartApplication instead.
 */
package com.melsavio.commonui.permission;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.melsavio.comic.phone.R;
import com.melsavio.commonui.BaseActivity;
import com.melsavio.commonui.dialog.DialogSingleButton;

import java.util.List;
import java.util.Objects;

/**
 * @Description : 首次权限弹框
 */
public class FirstPermissionDialog extends DialogSingleButton {

    @Override
    protected Objects getClickArgs() {
        return null;
    }

    /**
     * Kept so the button handler can pass a BaseActivity to
     * PermissionUtils.checkAndRequestPermissions.
     */
    private BaseActivity activity;
    private List<PermissionItem> permissionItems;

    public FirstPermissionDialog(BaseActivity activity, List<PermissionItem> items) {
        super(activity);
        this.activity = activity;
        permissionItems = items;
        // Outside touches do not dismiss the dialog, so it is only left through the button or the
        // back key.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onButtonClick(Objects objects) {
        // The dialog is closed first, then the system request is made for whichever required
        // permissions are still not granted.
        FirstPermissionDialog.this.dismiss();
        PermissionUtils.checkAndRequestPermissions(activity);
    }

    @Override
    protected View createButtonView() {
        View permissionView = getLayoutInflater().inflate(R.layout.dialog_first_permission, null);
        RecyclerView permissionListView = (RecyclerView) permissionView.findViewById(R.id.id_permission_list);
        PermissionAdapter adapter =
                new PermissionAdapter(getContext(), permissionItems);

        permissionListView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        permissionListView.setAdapter(adapter);
        // The back key calls restartApplication and returns false, leaving the event unconsumed.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    PermissionUtils.restartApplication();
                }
                return false;
            }
        });
        return permissionView;
    }

    @Override
    protected String getButtonText() {
        return "下一步";
    }
}
