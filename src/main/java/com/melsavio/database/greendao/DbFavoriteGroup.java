/*
 * Holds one row of the DB_FAVORITE_GROUP table as a mutable bean that DbFavoriteGroupDao reads and
 * writes. id is the database row key; it is left null for a new group and filled in by the DAO
 * after insert. groupId is a separate column with no key role.
 */
package com.melsavio.database.greendao;
/**
 * Entity mapped to table "DB_FAVORITE_GROUP".
 */
public class DbFavoriteGroup {
    private Long id;
    private Integer groupId;
    private String groupName;

    public DbFavoriteGroup() {
    }

    public DbFavoriteGroup(Long id) {
        this.id = id;
    }

    public DbFavoriteGroup(Long id, Integer groupId, String groupName) {
        this.id = id;
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

}
