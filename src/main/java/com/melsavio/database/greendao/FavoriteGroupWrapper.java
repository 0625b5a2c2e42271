/*
 * Wraps a DbFavoriteGroup behind IFavoriteGroup. The interface id is taken from the entity's group
 * id, and the name is passed through unchanged. wrapList turns a list of entities into interface
 * objects in the same order.
 */
package com.melsavio.database.greendao;

import android.support.annotation.NonNull;

import com.melsavio.database.DatabaseInfoWrapperBase;
import com.melsavio.database.IFavoriteGroup;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGroupWrapper extends DatabaseInfoWrapperBase<DbFavoriteGroup> implements IFavoriteGroup {
    protected FavoriteGroupWrapper(DbFavoriteGroup favoriteGroup) {
        super(favoriteGroup);
    }

    @Override
    public int getId() {
        // The interface id is the group id stored in the entity, so two wrappers of the same row
        // report the same id.
        return getDbFavoriteGroup().getGroupId();
    }

    @Override
    public String getGroupName() {
        return getDbFavoriteGroup().getGroupName();
    }


    /**
     * Returns the entity held by the base class under its concrete type.
     */
    private DbFavoriteGroup getDbFavoriteGroup(){
        return getDaoInfo();
    }

    @NonNull
    public static ArrayList<IFavoriteGroup> wrapList(@NonNull List<DbFavoriteGroup> dbFavoriteGroups){
        // An empty input gives an empty list, never null.
        ArrayList<IFavoriteGroup> result = new ArrayList<>();
        for(DbFavoriteGroup dbFavoriteGroup:dbFavoriteGroups){
            result.add(new FavoriteGroupWrapper(dbFavoriteGroup));
        }

        return result;
    }

}
