/*
 * Runs favorite actions on an IntentService worker. It pulls the favorite list from the server and
 * turns each entry into a database row, keeping the newer of the server and local reading
 * positions. It then pushes local adds and deletes back to the server. onHandleIntent picks a
 * fetch, a clear or nothing from the action extra and then always runs the upload step. The
 * upload's reply replaces the local table with the server list plus the rows the server failed to
 * apply. Progress is reported through the preference flag FAVORITE_SERVICING_KEY and through
 * EventBus events carrying 1 on success and 2 on failure.
 */
package com.melsavio.loader.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.IFavoriteListItem;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbFavoriteListItem;
import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.database.greendao.FavoriteListItemWrapper;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForObject;
import com.melsavio.loader.entitys.FavoriteComic;
import com.melsavio.loader.entitys.FavoriteDate;
import com.melsavio.loader.entitys.FavoriteOperateReturnData;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.event.FavoriteReloadEvent;
import com.melsavio.utils.event.SyncFavoriteResultEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FavouriteService extends IntentService{

    private static final String TAG = "FavouriteService";
    public static final String FAVORITE_SERVICING_KEY = "favoriteServicing";

    /**
     * Each family starts at its own base, so favorite actions are 1048577 to 1048579, group
     * actions are 2097153 and 2097154, and the other action is 3145729; no two values overlap.
     */
    public static final int ACTION_FAVORITE_BASE = 1048576;

    public static final int ACTION_FAVORITE_RELOAD = ACTION_FAVORITE_BASE + 1;

    public static final int ACTION_FAVORITE_SYNC = ACTION_FAVORITE_BASE + 2;

    public static final int ACTION_FAVORITE_CLEAR = ACTION_FAVORITE_BASE + 3;

    public static final int ACTION_GROUP_BASE = 2097152;

    public static final int ACTION_GROUP_SYNC = ACTION_GROUP_BASE + 1;

    public static final int ACTION_GROUP_DELETE = ACTION_GROUP_BASE + 2;

    public static final int ACTION_OTHER_BASE = 3145728;

    public static final int ACTION_OTHER_NEXT = ACTION_OTHER_BASE + 1;


    private static final String EXTRA_PARAM_TYPE = "favourite_service_extra_param_type";//类型
    private static final String EXTRA_PARAM_BUNDLE = "favourite_service_extra_param_bundle";//附带数据
    private FavouriteHandle handle;

    public FavouriteService() {
        super("FavouriteService");
        handle = FavouriteHandle.getInstance();
    }

    private DbFavoriteListItem toDbItem(FavoriteComic item) {
        DbFavoriteListItem dbItem = new DbFavoriteListItem();

        /*
            漫画id
         */
        dbItem.setId((long) item.getComicId());

        /*
            封面
         */
        dbItem.setCover(item.getCover());

        /*
            收藏时间
         */
        dbItem.setAddTime(ContextUtil.parseLongSafe(item.getFav_time()));

        // Rows built from server data are marked type 1, and syncFavoritesToServer skips type 1,
        // so these rows are never sent back as adds or deletes.
        dbItem.setType(1);

        /*
            最近一次更新的章节和日期
        */
        dbItem.setLastUpdateChapterName(item.getUpdateChapterName());
        dbItem.setName(item.getName());
        dbItem.setLastUpdateTime(item.getUpdateTime());
        dbItem.setGroupIds(item.getGroupId());
        dbItem.setSort(item.getSort());
        dbItem.setFirstLetter(item.getFirstLetter());
        dbItem.setFlag(item.getFlag());

        dbItem.setChangeState(item.getSort());

        // Decides which reading position the row keeps. With no local read record, the server's
        // chapter, name and image are used as they are.
        DbReadRecordItem readRecord = handle.loadReadRecordItem2(getApplicationContext(), item.getComicId());
        if(DataTypeUtils.isEmpty(readRecord)) {
            dbItem.setLastReadChapterId(item.getReadChapterId());
            dbItem.setLastReadChapterName(item.getReadChapterName());
            dbItem.setLastReadImageId(item.getReadImageId());
        } else {
            // The larger value wins. A local insert value of 500 against a server read time of 400
            // keeps the local position. At 400 against 400 the server's values are kept, so ties
            // go to the server.
            if(readRecord.getInsertData() > item.getReadTime()) {
                dbItem.setLastReadChapterId(readRecord.getReadChapterId().intValue());
                dbItem.setLastReadChapterName(readRecord.getReadChapterName());
                dbItem.setLastReadImageId(readRecord.getImageId());
            } else {
                dbItem.setLastReadChapterId(item.getReadChapterId());
                dbItem.setLastReadChapterName(item.getReadChapterName());
                dbItem.setLastReadImageId(item.getReadImageId());
            }
        }
        return dbItem;
    }

    /**
     * 获取收藏
     */
    private void fetchFavorites() {
        String url = U17NetCfg.getFavIndexUrl(this);

        // Set before the request and cleared in both callbacks. On success it stays true until the
        // comics are saved, so anyone polling it sees true until the rows are written.
        SPHelper.put(FAVORITE_SERVICING_KEY, true);

        GsonVolleyLoaderFactory.createObjectLoader(this, url, FavoriteDate.class).load(new GsonVolleyLoaderForObject.GsonLoaderCallback<FavoriteDate>() {
            @Override
            public void onError(int errorCode, String msg) {
                SPHelper.put(FAVORITE_SERVICING_KEY, false);
                EventBus.getDefault().post(new FavoriteReloadEvent(2, errorCode));
            }

            @Override
            public void onSuccess(FavoriteDate result) {
                // Saving happens inside the callback before the reload event is posted, so
                // listeners that reload on event 1 read the new rows.
                saveFavoriteComics(result.getComics());
                SPHelper.put(FAVORITE_SERVICING_KEY, false);
                EventBus.getDefault().post(new FavoriteReloadEvent(1));
            }
        }, this);
    }

    public static void startAction(Context context, int action) {
        Intent intent = new Intent(context, FavouriteService.class);
        // The action travels as an int extra. onHandleIntent reads it back with -1 as the default,
        // and -1 lands in the fetch branch.
        intent.putExtra(EXTRA_PARAM_TYPE, action);
        context.startService(intent);
    }

    private void saveFavoriteComics(List<FavoriteComic> comic) {
        // clearNonLocalFavorites runs even when the server list is empty or null, so such a reply
        // still clears those favorites and their covers.
        handle.clearNonLocalFavorites(this);
        if(!DataTypeUtils.isEmpty(comic)) {
            ArrayList<DbFavoriteListItem> l = new ArrayList<>();
            for(FavoriteComic item : comic) {
                l.add(toDbItem(item));
            }
            handle.saveFavoriteListItems2(this, (List) FavoriteListItemWrapper.wrapList(l));
        }
    }

    /**
     * Returns a new mutable list, empty for null input, so the caller can append to it.
     */
    private List<DbFavoriteListItem> toDbItems(List<FavoriteComic> favoriteList) {
        ArrayList<DbFavoriteListItem> result = new ArrayList<>();
        if(favoriteList != null) {
            for(FavoriteComic comic : favoriteList) {
                result.add(toDbItem(comic));
            }
        }
        return result;
    }

    private void syncFavoritesToServer() {

        IDatabaseManForFav dbManager = DatabaseManGreenDaoImp.getInstance(this);
        // Builds one record per row that is not type 1, each ending in ^. For id 42 of type 2 at
        // 12,345,678 ms the record is 42|delete|12345|1^. Any type other than 1 or 2 gives add in
        // place of delete.
        ArrayList<? extends IFavoriteListItem> source = dbManager.loadAllFavoriteListItems(this);
        StringBuilder sb = new StringBuilder();
        for(IFavoriteListItem entry : source) {
            // Expects every loaded row to carry a DbFavoriteListItem; any other DAO object makes
            // this cast throw.
            DbFavoriteListItem item = (DbFavoriteListItem)entry.getDaoInfo();
            if(item.getType() == 1) {
                continue;
            } else {
                boolean deletable = false;
                if(item.getType() == 2) {
                    deletable = true;
                }
                long id = item.getId();
                // In seconds, not milliseconds, and read again for each row, so rows in one batch
                // can differ by a second.
                long updateTime = System.currentTimeMillis() / 1000;
                if(!deletable) {
                    sb.append(id).append("|").append("add").append("|").append(updateTime).append("|").append("1").append("^");
                } else {
                    sb.append(id).append("|").append("delete").append("|").append(updateTime).append("|").append("1").append("^");
                }
            }
        }
        String data = sb.toString();
        // With no rows to send, no request is made and no SyncFavoriteResultEvent is posted.
        if(!TextUtils.isEmpty(data)) {
            HashMap<String, String> props = new HashMap<>();
            // The whole joined string is sent as Base64 in the data field, with query set to 1.
            props.put("data", Base64.encodeToString(data.getBytes(), Base64.DEFAULT));
            props.put("query", "1");

            GsonVolleyLoaderFactory.createObjectLoader(this, U17NetCfg.getFavIndexUrl(this), FavoriteOperateReturnData.class).
                    loadWithHeaderPair(new GsonVolleyLoaderForObject.GsonLoaderCallback<FavoriteOperateReturnData>() {
                        @Override
                        public void onError(int errorCode, String msg) {
                            EventBus.getDefault().post(new SyncFavoriteResultEvent(2));
                        }

                        @Override
                        public void onSuccess(FavoriteOperateReturnData result) {
                            if(result != null) {
                                ArrayList<DbFavoriteListItem> l = new ArrayList<>();
                                for(Long id : result.getFailList()) {
                                    // Rows the server failed to apply are read back from the local
                                    // table before clearFavorites wipes it, so they survive the
                                    // replacement below.
                                    IFavoriteListItem item = handle.loadFavoriteItem(getApplicationContext(), id);
                                    if(item != null) {
                                        l.add((DbFavoriteListItem) item.getDaoInfo());
                                    }
                                }
                                List<DbFavoriteListItem> l2 = toDbItems(result.getFavoriteList());
                                // Server rows come first and failed local rows after. If one id
                                // appears in both lists, both copies are passed to the save.
                                l2.addAll(l);
                                handle.clearFavorites(getApplicationContext());
                                handle.saveFavoriteListItems2(getApplicationContext(), (List) FavoriteListItemWrapper.wrapList(l2));
                            }
                            // Posted as success even when the reply object is null and nothing was
                            // replaced.
                            EventBus.getDefault().post(new SyncFavoriteResultEvent(1));
                        }
                    }, this, null, props);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "=>onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "=>onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int action = intent.getIntExtra(EXTRA_PARAM_TYPE, -1);
        // Case order has no effect here. SYNC does nothing, and CLEAR wipes the table and its
        // covers. Any other value, including RELOAD and -1, fetches from the server.
        switch (action) {
            case ACTION_FAVORITE_SYNC:
                break;
            default:
                fetchFavorites();
                break;
            case ACTION_FAVORITE_CLEAR:
                FavouriteHandle.getInstance().clearFavorites(this);
                break;
        }
        // Runs for every intent, whatever the action, after the chosen branch returns.
        syncFavoritesToServer();

    }
}
