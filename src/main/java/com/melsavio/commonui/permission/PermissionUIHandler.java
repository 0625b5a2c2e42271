/*
 * Contract for showing missing-permission items and requesting given permission strings.
 */
package com.melsavio.commonui.permission;

import java.util.List;

/**
 * 显示权限对话框
 */
public interface PermissionUIHandler {
    void showPermissionItems(List<PermissionItem> items);

    void requestPermissions(String[] permissions);
}
