/*
 * Decodes the group_list array into GroupInfo objects. Only a getter exists, so the list is null
 * when the key is absent.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @ClassName GroupInfoReturnData
 */

public class GroupInfoReturnData {
    @SerializedName("group_list")
    private List<GroupInfo> groupList;

    public List<GroupInfo> getGroupList() {
        return groupList;
    }
}
