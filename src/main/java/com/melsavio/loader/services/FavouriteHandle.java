/*
 * Wraps the favorites database behind one singleton with no state of its own, fetching the
 * GreenDAO-backed manager on every call, and pairs the calls that save or wipe favorites with
 * background removal of cached cover images under the external storage path
 * /melsavio/favorite/cover. Database writes run on the calling thread. Each cover cleanup runs in
 * its own AsyncTask started by that call, so the two are not ordered against each other.
 * refreshFavorites only asks FavouriteService to run a sync action and returns at once.
 */
package com.melsavio.loader.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.melsavio.database.IDatabaseManForFav;
import com.melsavio.database.IFavoriteGroup;
import com.melsavio.database.IFavoriteListItem;
import com.melsavio.database.greendao.DatabaseManGreenDaoImp;
import com.melsavio.database.greendao.DbFavoriteListItem;
import com.melsavio.database.greendao.DbReadRecordItem;
import com.melsavio.loader.imageloader.MD5KeyMaker;
import com.melsavio.loader.imageloader.cache.ImageCache;
import com.melsavio.loader.imageloader.cache.SimpleFileCache;

import java.util.ArrayList;
import java.util.List;

public class FavouriteHandle {
    private FavouriteHandle() {
    }

    private static FavouriteHandle instance = null;

    /**
     * Locks on the class so that concurrent first calls create just one instance; later calls
     * return that same instance.
     */
    public static FavouriteHandle getInstance() {
        synchronized (FavouriteHandle.class) {
            if (instance == null) {
                instance = new FavouriteHandle();
            }
            return instance;
        }
    }

    public IFavoriteListItem loadFavoriteItem(Context context, long id) {
        IDatabaseManForFav dbMan = DatabaseManGreenDaoImp.getInstance(context);
        return dbMan.getFavoriteItem(context, id);
    }

    public DbReadRecordItem loadReadRecordItem2(Context context, int comicId) {
        IDatabaseManForFav dbMan = DatabaseManGreenDaoImp.getInstance(context);
        return dbMan.loadReadRecordItem(context, comicId);
    }

    public void refreshFavorites(Context context){
        // Starts the service with ACTION_FAVORITE_SYNC. Nothing is read or written here; the work
        // happens on the service's own worker thread.
        FavouriteService.startAction(context, FavouriteService.ACTION_FAVORITE_SYNC);
    }

    public void deleteFavorites(Context context, ArrayList<Long> ids) {
        IDatabaseManForFav dbMan = DatabaseManGreenDaoImp.getInstance(context);
        dbMan.deleteFavoritesByKey(context, ids);
    }

    /**
     * The list is saved first and then read again on a background thread, so the caller must not
     * change it after this call returns.
     */
    public void saveFavoriteListItems2(Context context, final List<IFavoriteListItem> items) {
        IDatabaseManForFav dbMan = DatabaseManGreenDaoImp.getInstance(context);
        dbMan.saveFavoriteListItems(context, items);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The cache object is rebuilt on each run. Entries are looked up by
                // ImageCache.hashKeyForDisk of the cover string, the same key scheme in all three
                // cleanups here.
                SimpleFileCache coverCache = new SimpleFileCache(Environment.getExternalStorageDirectory().getPath() + "/melsavio/favorite" + "/cover", new MD5KeyMaker());
                for (IFavoriteListItem item : items) {
                    // Items whose DAO info is not a DbFavoriteListItem are skipped and keep their
                    // cover.
                    if (item.getDaoInfo() instanceof DbFavoriteListItem) {
                        DbFavoriteListItem dbFavoriteListItem = (DbFavoriteListItem) (item.getDaoInfo());
                        String coverKey = ImageCache.hashKeyForDisk(dbFavoriteListItem.getCover());
                        // On save, only type 2 rows lose their cached cover. The exists check
                        // keeps remove from running for covers that were never cached.
                        if (dbFavoriteListItem.getType() == 2 && coverCache.exists(coverKey)) {
                            coverCache.remove(coverKey);
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    public ArrayList<? extends IFavoriteListItem> loadFavoriteListItems2(Context context) {
        IDatabaseManForFav dbMan = DatabaseManGreenDaoImp.getInstance(context);
        return dbMan.loadFavoriteListItems(context);
    }

    public void saveFavoriteGroups(Context context, ArrayList<IFavoriteGroup> groups) {
        IDatabaseManForFav dbMan = DatabaseManGreenDaoImp.getInstance(context);
        dbMan.saveFavoriteGroup(context, groups);
    }

    public boolean isFavoriteExist2(Context context, long id) {
        IDatabaseManForFav dbMan = DatabaseManGreenDaoImp.getInstance(context);
        return dbMan.isFavoriteExist(context, id);
    }


    public void clearFavorites(final Context context) {
        // The list is read before the table is cleared below. execute() returns at once and
        // clearFavorite runs next on this thread, so a list read inside the task could already be
        // empty and leave covers behind.
        final ArrayList<? extends IFavoriteListItem> favoriteListItems = loadFavoriteListItems2(context);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                SimpleFileCache coverCache = new SimpleFileCache(Environment.getExternalStorageDirectory().getPath() + "/melsavio/favorite" + "/cover", new MD5KeyMaker());
                for (IFavoriteListItem item : favoriteListItems) {
                    if (item.getDaoInfo() instanceof DbFavoriteListItem) {
                        DbFavoriteListItem dbFavoriteListItem = (DbFavoriteListItem) (item.getDaoInfo());
                        String coverKey = ImageCache.hashKeyForDisk(dbFavoriteListItem.getCover());
                        // Unlike the save path, every cached cover of every listed item is
                        // removed, whatever its type.
                        if (coverCache.exists(coverKey)) {
                            coverCache.remove(coverKey);
                        }
                    }
                }
                return null;
            }
        }.execute();
        IDatabaseManForFav dbMan = DatabaseManGreenDaoImp.getInstance(context);
        dbMan.clearFavorite(context);
    }

    /**
     * A synchronous query on the caller's thread that returns whatever loadUpdateComicNumber
     * reports.
     */
    public int onPostExecute(Context context) {
        IDatabaseManForFav dbMan = DatabaseManGreenDaoImp.getInstance(context);
        return dbMan.loadUpdateComicNumber(context);
    }

    public void clearNonLocalFavorites(final Context context) {
        final IDatabaseManForFav dbMan = DatabaseManGreenDaoImp.getInstance(context);
        // Same snapshot order as clearFavorites: the list is read before clearFavoriteExceptLocal
        // runs below.
        final ArrayList<? extends IFavoriteListItem> favorites = loadFavoriteListItems2(context);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                SimpleFileCache coverCache = new SimpleFileCache(Environment.getExternalStorageDirectory().getPath() + "/melsavio/favorite" + "/cover", new MD5KeyMaker());
                for (IFavoriteListItem item : favorites) {
                    if (item.getDaoInfo() instanceof DbFavoriteListItem) {
                        DbFavoriteListItem dbFavoriteListItem = (DbFavoriteListItem) (item.getDaoInfo());
                        // Covers of type 0 rows are kept; the cover of every other type is
                        // removed.
                        if (dbFavoriteListItem.getType() != 0) {
                            String coverKey = ImageCache.hashKeyForDisk(dbFavoriteListItem.getCover());
                            if (coverCache.exists(coverKey)) {
                                coverCache.remove(coverKey);
                            }
                        }
                    }
                }
                return null;
            }
        }.execute();
        dbMan.clearFavoriteExceptLocal(context);
    }
}
