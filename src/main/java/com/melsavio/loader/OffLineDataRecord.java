package com.melsavio.loader;

import android.content.Context;

import com.melsavio.configs.SPHelper;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbUserMessageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Data the user produced on this device: comments liked (kept in the preferences) and user
 * messages already read (kept in the favourites database).
 */
public class OffLineDataRecord {
    private static final String KEY_LIKED_COMMENT_IDS = "liked_comment_ids";
    private static final String KEY_NOW_TIME = "offline_now_time";

    private static OffLineDataRecord instance;
    private final Context context;

    private OffLineDataRecord(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OffLineDataRecord getInstance(Context context) {
        if (instance == null) {
            instance = new OffLineDataRecord(context);
        }
        return instance;
    }

    public static OffLineDataRecord from(Context context) {
        return getInstance(context);
    }

    private IDatabaseManForFav getDatabase() {
        return DatabaseManGreenDaoImp.getInstance(context);
    }

    public ArrayList<Integer> getLikedCommentIds() {
        return SPHelper.getList(KEY_LIKED_COMMENT_IDS, Integer.class);
    }

    /**
     * Records the like locally and sends it to the server (comment/onLineLike).
     */
    public void addLikedComment(Context context, int commentId, String commentIdText) {
        ArrayList<Integer> ids = getLikedCommentIds();
        if (!ids.contains(commentId)) {
            ids.add(commentId);
            SPHelper.putList(KEY_LIKED_COMMENT_IDS, ids);
        }
        GsonVolleyLoaderFactory.createObjectLoader(context, U17NetCfg.onLineLike(context, commentIdText), Object.class)
                .load(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                }, this);
    }

    public void recordLike(Context context, int commentId, String commentIdText) {
        addLikedComment(context, commentId, commentIdText);
    }

    public void saveUserMessageItems(ArrayList<DbUserMessageItem> items) {
        getDatabase().saveUserMessageItems(items);
    }

    /**
     * Number of read messages of the user within 90 days before the time (seconds).
     */
    public long getMessageCount(int userId, long time) {
        return getDatabase().getUserMessageRecordsCount(userId, time);
    }

    /**
     * Ids of the messages the user read within 90 days before the time (seconds).
     */
    public List<Integer> getMessageIds(int userId, long time) {
        List<Integer> ids = new ArrayList<Integer>();
        List<DbUserMessageItem> items = getDatabase().loadUserMessageItems(userId, time);
        if (items != null) {
            for (DbUserMessageItem item : items) {
                ids.add(item.getMessageId());
            }
        }
        return ids;
    }

    /**
     * Keeps the server time of the last message count.
     */
    public void saveNowTime(long nowTime) {
        SPHelper.put(KEY_NOW_TIME, nowTime);
    }
}
