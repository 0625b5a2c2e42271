/*
 * Holds one permission string with its display title and icon.
 */
package com.melsavio.commonui.permission;

/**
 * 获取权限 item
 */
public class PermissionItem {
    public String permission;
    public String title;
    public int iconRes;
}
