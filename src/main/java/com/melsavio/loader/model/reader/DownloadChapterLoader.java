/*
 * Combines downloaded chapters read from external storage with a network loader's result for the
 * same comic. load starts the network loader with this object as its listener and an AsyncTask
 * that reads each chapter in the download database from its JSON file. Both results land in shared
 * fields, and every arrival calls deliver, which reports to the outer listener as soon as the
 * available results decide the outcome. Downloaded cells point to a local image file when one
 * exists and to the remote URL otherwise.
 */
package com.melsavio.loader.model.reader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsavio.database.IDatabaseManForDownload;
import com.melsavio.database.IDownloadChapter;
import com.melsavio.loader.entitys.comic.ChapterInfo;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.utils.FileUtils;
import com.melsavio.utils.MD5KeyMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadChapterLoader implements IOnReaderCellLoadCompleteListener, IReaderCellInfoLoader {

    private static final String TAG = "dlCptLdr";
    private static final boolean DEBUG = false;
    /**
     * Always true, so load always starts the local task.
     */
    private static final boolean USE_CACHE = true;

    private final int comicId;
    private final IDatabaseManForDownload downloadDb;
    private final IReaderCellInfoLoader networkLoader;
    private final Context context;

    private LoadTask loadTask;
    private IOnReaderCellLoadCompleteListener listener;
    /**
     * Static and resolved lazily, so all instances share one image directory.
     */
    private static File imageDir;

    MD5KeyMaker keyMaker = new MD5KeyMaker();

    /**
     * Shared between the network callbacks and onPostExecute, which AsyncTask runs on the UI
     * thread. deliver reads them to choose an outcome.
     */
    DownloadChapterData remoteData = null;
    DownloadChapterData localData = null;
    ComicStaticReturnData comicData = null;
    String remoteError = null;

    boolean localFailed = false;
    boolean remoteFailed = false;

    public DownloadChapterLoader(Context context, int comicId,
                                 IDatabaseManForDownload downloadDb, IReaderCellInfoLoader networkLoader) {
        this.comicId = comicId;
        this.downloadDb = downloadDb;
        this.networkLoader = networkLoader;
        // Only the application context is kept, so the passed context is not retained after
        // construction.
        this.context = context.getApplicationContext();
    }


    /**
     * Reads the chapter JSON from melsavio/download/chapter/<chapterId>. It is marked downloaded so
     * its cells use image50.
     */
    private ChapterInfo readChapter(File root, Gson gson, long chapterId) {
        File dir = new File(root, "melsavio/download/chapter");
        File file = new File(dir, "" + chapterId);
        String info = FileUtils.readFileToString(file);
        ChapterInfo chapter = gson.fromJson(info, ChapterInfo.class);
        // A null chapter is skipped by LoadTask instead of added.
        if (chapter == null) {
            return null;
        }
        chapter.setDownloaded(true);
        return chapter;
    }

    private String hashKey(String url) {
        // A null URL stays null. Otherwise its MD5 key is the file name of the downloaded image
        // inside its chapter folder.
        return url != null ? new MD5KeyMaker().makeKey(url) : null;
    }

    /**
     * Wraps a network-built cell and delegates everything except the image URL, which it redirects
     * to a local file when one exists.
     */
    class DownloadedChapterCellInfo extends ReaderCellImageBase {

        private ReaderCellImageBase cell;

        public DownloadedChapterCellInfo(ReaderCellImageBase cell) {
            this.cell = cell;
        }

        private String buildPath(int chapterId, String key) {
            StringBuffer buffer = new StringBuffer();
            // Normalizes the key to "/key/" and appends the chapter id, e.g. "abc" and 12 give
            // "/abc/12".
            if (!key.startsWith("/")) {
                key = "/".concat(key);
            }
            if (!key.endsWith("/")) {
                key = key.concat("/");
            }
            buffer.append(key).append(chapterId);
            return buffer.toString();
        }

        @Override
        public CellType getCellType() {
            return cell.getCellType();
        }

        @Override
        public void setTotalTucao(int count) {
            cell.setTotalTucao(count);
        }

        @Override
        public int getWidth() {
            return cell.getWidth();
        }

        @Override
        public int getHeight() {
            return cell.getHeight();
        }

        String imageUrl;

        @Override
        public String getImageUrl() {
            if (imageUrl == null) {
                String originUrl = cell.getImageUrl();
                String id = "" + cell.getImageId();
                // prefer the downloaded image file when it exists
                File file = new File(getImageDir(), getChapterId() + "/" + hashKey(originUrl));
                if (file.isFile()) {
                    imageUrl = "file://" + file.getAbsolutePath();
                } else {
                    imageUrl = originUrl;
                }
            }

            return imageUrl;
        }

        @Override
        public int getIndex() {
            return cell.getIndex();
        }

        @Override
        public int getImageCount() {
            return cell.getImageCount();
        }

        @Override
        public int getTotalTucao() {
            return cell.getTotalTucao();
        }

        @Override
        public int getImageId() {
            return cell.getImageId();
        }

        @Override
        public int getChapterId() {
            return cell.getChapterId();
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    @Override
    public long getComicId() {
        return comicId;
    }

    private static File getImageDir() {
        return imageDir != null ? imageDir : (imageDir = new File(Environment.getExternalStorageDirectory(), "melsavio/download/image"));

    }

    /**
     * Reuses buildCellInfos, so downloaded chapters follow the same cut-off rule, and then wraps
     * each cell.
     */
    public List<ReaderCellImageBase> toDownloadedCells(List<ChapterInfo> chapters) {
        List<ReaderCellImageBase> cells = ChapterImagesLoader.buildCellInfos(chapters);
        ArrayList<ReaderCellImageBase> result = new ArrayList<>();
        for (ReaderCellImageBase cell : cells) {
            DownloadedChapterCellInfo cellInfo = new DownloadedChapterCellInfo(cell);
            result.add(cellInfo);
        }
        return result;
    }


    @Override
    public void load(IOnReaderCellLoadCompleteListener cellLoadCompleteListener) {
        this.listener = cellLoadCompleteListener;
        // The network loader reports back through this object's onError and onComplete, which fill
        // the remote fields.
        networkLoader.load(this);
        loadTask = new LoadTask();
        if (USE_CACHE) loadTask.execute();
    }

    @Override
    public void onError(String errorMsg) {
        remoteError = errorMsg;
        remoteFailed = true;
        deliver();
    }

    @Override
    public void onComplete(List<ChapterInfo> list, List<ReaderCellImageBase> list2) {
        // A null chapter list or cell list counts as a remote failure.
        if (list != null && list2 != null) {
            remoteData = new DownloadChapterData(list, list2);
        } else {
            remoteFailed = true;
        }
        deliver();
    }

    /**
     * Waits while neither localData nor localFailed is set. Local with failed remote gives local
     * only. Local with remote merges. No local gives remote data, or else the error text (or "not
     * found").
     */
    void deliver() {
        if (localData != null) {
            if (remoteFailed) {
                listener.onComplete(localData.chapters, localData.cells);
                return;
            } else if (remoteData != null) {
                // Cells are rebuilt from the merged chapters as downloaded cells, not taken from
                // remoteData.cells.
                List<ChapterInfo> chapters = ChapterInfo.merg(remoteData.chapters, localData.chapters);
                List<ReaderCellImageBase> cells = toDownloadedCells(chapters);
                this.listener.onComplete(chapters, cells);
                return;
            }
        } else if (localFailed) {
            if (remoteData != null) {
                listener.onComplete(remoteData.chapters, remoteData.cells);
            } else if (remoteFailed) {
                if (remoteError != null) listener.onError(remoteError);
                else
                    listener.onError("not found");
            }
        }
    }

    class LoadTask extends AsyncTask<Void, Void, DownloadChapterData> {
        @Override
        protected DownloadChapterData doInBackground(Void... params) {
            // A null result leaves data null, which onPostExecute marks as a local failure. An
            // empty list still gives non-null data with no chapters.
            ArrayList<IDownloadChapter> downloadChapters = downloadDb.loadDownloadedChaptersByComicId(context, comicId);
            DownloadChapterData data = null;
            if (downloadChapters != null) {
                Gson gson = new GsonBuilder().create();
                File root = Environment.getExternalStorageDirectory();
                ArrayList<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
                for (IDownloadChapter id : downloadChapters) {
                    long chapterId = id.getChapterId();
                    // Unreadable chapter files are skipped, so cells cover only the chapters that
                    // parsed.
                    ChapterInfo chapter = readChapter(root, gson, chapterId);
                    if (chapter != null) {
                        chapters.add(chapter);
                    }
                }
                List<ReaderCellImageBase> cells = toDownloadedCells(chapters);
                data = new DownloadChapterData(chapters, cells);
            }
            return data;
        }

        @Override
        protected void onPostExecute(DownloadChapterData downloadChapterData) {
            super.onPostExecute(downloadChapterData);
            localData = downloadChapterData;
            if (localData == null) {
                localFailed = true;
            }
            deliver();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            deliver();
        }
    }

}
