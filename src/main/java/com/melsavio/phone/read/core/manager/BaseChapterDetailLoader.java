package com.melsavio.phone.read.core.manager;

import android.content.Context;
import android.os.Handler;

import com.melsavio.configs.U17UserCfg;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.db.ComicInfoDbHelper;
import com.melsavio.downloader.db.DownloadTaskDbHelper;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.loader.entitys.comic.ChapterImageInfo;
import com.melsavio.loader.entitys.comic.ChapterInfo;
import com.melsavio.loader.entitys.comic.ComicRealtime;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.melsavio.phone.read.core.model.Chapter;
import com.melsavio.phone.read.core.model.ComicDetail;
import com.melsavio.phone.read.core.model.WrappedChapterDetail;

import java.util.List;

/**
 * Base of the chapter detail loaders: access to the download database and the rules that turn a
 * chapter and its (possibly missing) image list into a {@link WrappedChapterDetail} with a page
 * state. Paid (2) and VIP (3) chapters the user may not read get a locked state whatever data is
 * present.
 */
public abstract class BaseChapterDetailLoader<T> extends BaseReadBeanLoader<T> {

    protected int comicId;
    protected DownloadTaskDbHelper chapterTaskHelper;
    protected DownloadTaskDbHelper chapterTaskDao;
    protected ZipTaskDbHelper zipTaskHelper;
    protected ZipTaskDbHelper zipTaskDao;
    protected ComicInfoDbHelper comicInfoHelper;

    public BaseChapterDetailLoader(Context context, Handler handler) {
        super(context, handler);
        Downloader downloader = Downloader.getInstance();
        chapterTaskHelper = downloader.getDownloadTaskDbHelper();
        chapterTaskDao = chapterTaskHelper;
        zipTaskHelper = downloader.getZipTaskDbHelper();
        zipTaskDao = zipTaskHelper;
        comicInfoHelper = downloader.getComicInfoDbHelper();
    }

    /**
     * Joins the chapter again with the comic's current realtime data before it is wrapped.
     */
    protected void prepareChapter(ComicDetail comicDetail, Chapter chapter) {
        if (comicDetail == null || chapter == null) {
            return;
        }
        ComicRealtimeReturnData realtimeData = comicDetail.getRealtimeData();
        if (realtimeData == null) {
            return;
        }
        ComicRealtime realtime = realtimeData.getComic();
        chapter.setRealtime(realtimeData.getRealTimeChapter(chapter.getChapterId()),
                realtime != null && realtime.getIsFree() == 1);
    }

    protected WrappedChapterDetail wrapChapter(ChapterInfo info, Chapter chapter, boolean loaded, boolean downloaded) {
        return wrapChapterDetail(info, chapter, loaded, downloaded);
    }

    /**
     * @param info       the chapter's image list, null when not (yet) available
     * @param loaded     a load of this chapter was attempted, so missing data means it failed
     * @param downloaded the chapter's zip is downloaded and its images are on local storage
     * @return null when chapter is null
     */
    protected WrappedChapterDetail wrapChapterDetail(ChapterInfo info, Chapter chapter, boolean loaded, boolean downloaded) {
        if (chapter == null) {
            return null;
        }
        WrappedChapterDetail detail = new WrappedChapterDetail(comicId, chapter, info, downloaded);
        if (chapter.isLocked()) {
            boolean loggedIn = U17UserCfg.getUser() != null;
            boolean vip = chapter.getPayType() == 3;
            if (!loggedIn && vip) {
                detail.setState(800002);
                detail.setMessage("当前章节是VIP漫画，请先登录");
            } else if (!loggedIn) {
                detail.setState(800003);
                detail.setMessage("当前章节需要付费，请先登录");
            } else if (vip) {
                detail.setState(800004);
                detail.setMessage("当前章节是VIP漫画，请先成为VIP会员");
            } else {
                detail.setState(800005);
                detail.setMessage("前方付费章节出没，请求软妹币支援~");
            }
        } else {
            List<ChapterImageInfo> images = info == null ? null : info.getChapterImageInfoList();
            if (images != null && !images.isEmpty()) {
                detail.setState(800021);
                detail.setMessage("");
            } else if (loaded) {
                detail.setState(800006);
                detail.setMessage("章节加载失败，请点击重试");
            } else {
                detail.setState(800007);
                detail.setMessage("章节加载中...");
            }
        }
        if (detail.hasSealPictures()) {
            List<SealPictureEntity> seals = info == null ? null : info.getSealPictureEntitys();
            if (seals != null && !seals.isEmpty()) {
                detail.setSealState(800021);
                detail.setSealMessage("");
            } else if (loaded && !chapter.isLocked()) {
                detail.setSealState(8000025);
                detail.setSealMessage("封印图加载失败，请点击重试");
            } else {
                detail.setSealState(8000024);
                detail.setSealMessage("封印图加载中...");
            }
        }
        return detail;
    }
}
