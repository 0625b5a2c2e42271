/*
 * Loads a comic's chapter list from the network and turns each chapter's images into reader cells.
 * load always requests the normal list and, when a user is logged in, the VIP list as well. Both
 * callbacks share chapterInfos: the first to arrive stores its list, and the second merges into it
 * and calls onComplete. With no user, the normal list completes on its own. errorReported lets the
 * listener see at most one error per load. SimpleReaderCellInfo picks each image URL from the
 * chapter's download state and the configured quality.
 */
package com.melsavio.loader.model.reader;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.GsonVolleyLoaderFactory;
import com.melsavio.loader.GsonVolleyLoaderForList;
import com.melsavio.loader.LoaderCfg;
import com.melsavio.loader.entitys.comic.ChapterImageInfo;
import com.melsavio.loader.entitys.comic.ChapterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChapterImagesLoader implements IReaderCellInfoLoader {

    private static final String TAG = "CptImgLoader";
    private static final boolean DEBUG = false;
    /**
     * Chapter type (as text) that getCellType treats as a chapter placeholder when a cell has no
     * image URL.
     */
    private static final String PLACEHOLDER_TYPE = "3";

    private Context context;

    private List<ChapterInfo> chapterInfos;

    /**
     * Set by the first reported error and cleared by load, so the second request's failure is not
     * reported again.
     */
    private boolean errorReported;

    private long comicId;

    public ChapterImagesLoader(Context context, long comicId) {
        this.context = context;
        this.comicId = comicId;
    }

    /** Builds one cell per chapter image, stopping a chapter after its first image without a location. **/
    static List<ReaderCellImageBase> buildCellInfos(List<ChapterInfo> list) {
        ArrayList<ReaderCellImageBase> result = new ArrayList<ReaderCellImageBase>();

        for (ChapterInfo chapterInfo : list) {

            // Index is 1-based within each chapter. Example: locations [a, b, "", d] give cells 1,
            // 2, 3. The empty one is still added, and d is skipped.
            int index = 1;
            for (ChapterImageInfo imageInfo : chapterInfo.getChapterImageInfoList()) {
                result.add(new SimpleReaderCellInfo(index, chapterInfo.getChapterId(), imageInfo, chapterInfo));
                if (TextUtils.isEmpty(imageInfo.getLocation())) {
                    break;
                }
                index++;
            }
        }

        return result;
    }

    private void loadChapters(final IOnReaderCellLoadCompleteListener iOnReaderCellLoadCompleteListener) {
        String url = U17NetCfg.getChapterListUrl(context, comicId);
        HashMap<String, String> customizedHeaders = new HashMap<String, String>();
        // Both requests ask for gzip-compressed responses.
        customizedHeaders.put("Accept-Encoding", "gzip");
        GsonVolleyLoaderForList<ChapterInfo> loaderForList = GsonVolleyLoaderFactory.createListLoader(context, url, ChapterInfo.class);
        loaderForList.loadWithHeaders(new GsonVolleyLoaderForList.GsonListLoaderCallback<ChapterInfo>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                reportError(iOnReaderCellLoadCompleteListener, errorMsg);
            }

            @Override
            public void onSuccess(List<ChapterInfo> list) {
                if (list == null) {
                    reportError(iOnReaderCellLoadCompleteListener, "normal chapter info list is null");
                } else {
                    // The first response is stored. If a user is logged in, the VIP callback
                    // merges and completes later. The user is checked at callback time, not at
                    // load time.
                    if (chapterInfos == null) {
                        chapterInfos = list;
                        if (U17UserCfg.getUser() == null) {
                            iOnReaderCellLoadCompleteListener.onComplete(chapterInfos, buildCellInfos(chapterInfos));
                        }
                    } else {
                        // Reached when the VIP response came first, so this one merges and
                        // completes.
                        mergeChapters(list);
                        iOnReaderCellLoadCompleteListener.onComplete(chapterInfos, buildCellInfos(chapterInfos));
                    }
                }
            }
        }, this, customizedHeaders);
    }

    /**
     * Merge chapters from <code>list</code> into the inner {@link #chapterInfos}
     * by chapter order, not append list to inner {@link #chapterInfos} end
     * @param list chapters to merge
     */
    private void mergeChapters(final List<ChapterInfo> list) {
        if (list == null) {
            return;
        }
        if (chapterInfos != null) {
            // do merge process
            ArrayList<ChapterInfo> tmp = new ArrayList<>();
            // Swapping keeps the longer list as chapterInfos. Example: inner 10, given 12 gives
            // inner 12, given 10. Both lists are changed in place, including the caller's.
            if (chapterInfos.size() < list.size()) {
                // if the given list has more chapters than the inner one, swap them
                tmp.addAll(chapterInfos);
                chapterInfos.clear();
                chapterInfos.addAll(list);
                list.clear();
                list.addAll(tmp);
            }
            // Walks from the end and matches by chapterId. A matched entry in list gives its image
            // list to the inner chapter and is removed, so each is used at most once. Chapters
            // found only in list are not added.
            for (int i = chapterInfos.size() - 1; i >= 0; i--) {
                ChapterInfo chapterInfo = chapterInfos.get(i);
                for (int j = list.size() - 1; j >= 0; j--) {
                    ChapterInfo vipChapter = list.get(j);
                    if (vipChapter.getChapterId() == chapterInfo.getChapterId()) {
                        // be careful, this modifies the chapter object held in the inner list
                        chapterInfo.setChapterImageInfoList(vipChapter.getChapterImageInfoList());
                        // removed chapter info
                        list.remove(j);
                        break;
                    }
                }
                // Stops once every chapter in list has been matched.
                if (list.size() <= 0) {
                    break;
                }
            }
        } else {
            chapterInfos = list;
        }
    }

    private void loadUserChapters(final IOnReaderCellLoadCompleteListener iOnReaderCellLoadCompleteListener) {
        String url = U17NetCfg.getVipChapterListUrl(context, comicId);
        HashMap<String, String> customizedHeaders = new HashMap<String, String>();
        customizedHeaders.put("Accept-Encoding", "gzip");
        GsonVolleyLoaderForList<ChapterInfo> loaderForList = GsonVolleyLoaderFactory.createListLoader(context, url, ChapterInfo.class);
        loaderForList.loadWithHeaders(new GsonVolleyLoaderForList.GsonListLoaderCallback<ChapterInfo>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                reportError(iOnReaderCellLoadCompleteListener, errorMsg);
            }

            @Override
            public void onSuccess(List<ChapterInfo> list) {
                if (list == null) {
                    // A null VIP list completes with the normal list if that has arrived.
                    // Otherwise an empty list is stored, so the normal response goes through the
                    // merge branch and completes.
                    if (chapterInfos != null) {
                        iOnReaderCellLoadCompleteListener.onComplete(chapterInfos, buildCellInfos(chapterInfos));
                    } else {
                        chapterInfos = new ArrayList<>();
                    }
                    return;
                }
                if (chapterInfos == null) {
                    // The VIP list came first, and the normal-list callback will merge it and
                    // complete.
                    chapterInfos = list;
                } else {
                    mergeChapters(list);
                    iOnReaderCellLoadCompleteListener.onComplete(chapterInfos, buildCellInfos(chapterInfos));
                }
            }
        }, this, customizedHeaders);
    }

    private void reportError(IOnReaderCellLoadCompleteListener listener, String errorMsg) {
        if (errorReported) {
            return;
        }
        errorReported = true;
        listener.onError(errorMsg);
    }

    @Override
    public long getComicId() {
        return comicId;
    }

    @Override
    public void load(IOnReaderCellLoadCompleteListener iOnReaderCellLoadCompleteListener) {
        // Reset for each load so that a new load can report one error again.
        errorReported = false;
        loadChapters(iOnReaderCellLoadCompleteListener);
        // load vip chapters as well when a user is logged in
        if (U17UserCfg.getUser() != null) {
            loadUserChapters(iOnReaderCellLoadCompleteListener);
        }
    }

    /**
     * Immutable snapshot of one image's size, URL and ids, plus the chapter-wide image count and
     * type. Only totalTucao can change later.
     */
    static class SimpleReaderCellInfo extends ReaderCellImageBase {

        private String imageUrl = null;
        private int width;
        private int height;
        private int index = 0;

        private int chapterId;
        private int totalTucao;
        private int imageId;
        private int imageCount;
        private int chapterType;

        SimpleReaderCellInfo(int index, int chapterId,
                             ChapterImageInfo chapterImageInfo,
                             ChapterInfo chapterInfo) {
            String imageUrl = null;
            // Downloaded chapters always use image50, whatever the quality setting.
            if (chapterInfo.isDownloaded()) {
                imageUrl = chapterImageInfo.getImage50();
            } else {
                imageUrl = pickImageUrl(chapterImageInfo);
            }
            int width = chapterImageInfo.getWidth();
            int height = chapterImageInfo.getHeight();
            int totalTucao = chapterImageInfo.getTotalTucao();
            int imageId = chapterImageInfo.getImageId();

            this.imageUrl = imageUrl;
            this.width = width;
            this.height = height;
            this.index = index;
            this.totalTucao = totalTucao;
            this.imageId = imageId;
            this.chapterId = chapterId;
            // Counts every image in the chapter, including any after the point where
            // buildCellInfos stopped.
            this.imageCount = chapterInfo.getChapterImageInfoList().size();
            this.chapterType = chapterInfo.getType();
        }

        private String pickImageUrl(ChapterImageInfo chapterImageInfo) {
            LoaderCfg.ImageQuality quality = LoaderCfg.getImageQuality();
            String url = null;
            // Ordinal 3 selects image05, and every other ordinal selects image50. When there is no
            // webp, image50 wins anyway, e.g. ordinal 3 without webp gives image50.
            switch (quality.ordinal()) {
                case 1:
                    url = chapterImageInfo.getImage50();
                    break;
                case 2:
                    url = chapterImageInfo.getImage50();
                    break;
                case 3:
                    url = chapterImageInfo.getImage05();
                    break;
                default:
                    url = chapterImageInfo.getImage50();
            }
            if (!chapterImageInfo.hasWebp()) {
                url = chapterImageInfo.getImage50();
            }

            return url;
        }

        @Override
        public CellType getCellType() {
            // A non-empty URL gives Image. Otherwise chapterType as text decides: "3" gives
            // ChapterPlaceHolder and anything else gives CellType.type.
            if(!TextUtils.isEmpty(imageUrl))
                return CellType.Image;
            if(!TextUtils.equals(""+chapterType, PLACEHOLDER_TYPE)){
                return CellType.type;
            }

            return CellType.ChapterPlaceHolder;
        }

        @Override
        public void setTotalTucao(int count) {
            totalTucao = count;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public int getImageCount() {
            return imageCount;
        }

        @Override
        public int getTotalTucao() {
            return totalTucao;
        }

        @Override
        public int getImageId() {
            return imageId;
        }

        @Override
        public int getChapterId() {
            return chapterId;
        }
    }
}
