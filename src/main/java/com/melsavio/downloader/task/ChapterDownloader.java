/*
 * Downloads one comic chapter as a zip archive and unpacks it into the chapter's image folder.
 * execute first loads the comic's static and realtime detail data under a per-comic lock, looking
 * in a process-wide memory cache, then the entity store, then the network, and downloads the cover
 * and author avatar. Then downloadChapter obtains the chapter's ChapterInfo, hands its zip address
 * to the inherited init and startDownload, and fetches the seal preview image. When the download
 * ends, canComplete unzips the archive, passing each entry to IoUtil.saveFile with the image
 * Encrypt, and on a ZipException restarts with a refresh counter added to the URL; markStopped
 * cancels the requests this instance started.
 */
package com.melsavio.downloader.task;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.core.util.Encrypt;
import com.melsavio.core.util.IoUtil;
import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.downloader.ComicTaskEntry;
import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.File.DownloadEntityHandler;
import com.melsavio.downloader.TaskEntry;
import com.melsavio.downloader.db.DownloadTaskDbHelper;
import com.melsavio.downloader.http.AbstractFileRequest;
import com.melsavio.downloader.http.FileRequest;
import com.melsavio.downloader.http.JsonRequest;
import com.melsavio.downloader.utils.FileUtils;
import com.melsavio.loader.entitys.comic.ChapterInfo;
import com.melsavio.loader.entitys.comic.ComicRealtimeChapter;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStatic;
import com.melsavio.loader.entitys.comic.ComicStaticAuthor;
import com.melsavio.loader.entitys.comic.ComicStaticChapter;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.melsavio.loader.entitys.old.OChapterImageList;
import com.melsavio.loader.imageloader.ImageTools;
import com.melsavio.models.BaseRespons;
import com.melsavio.utils.ZipFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

public class ChapterDownloader extends AbstractDownloader {

	public static final String KEY_COMIC_ID = "comicId";
	public static final String KEY_CHAPTER_ID = "chapterId";
	private static final boolean FORCE_REDOWNLOAD = false;
	private static final boolean USE_NEW_API = true;
	private static final String REFRESH_PARAM = "downloadrefresh";
	private static final String TAG = ChapterDownloader.class.getSimpleName();
	/**
	 * Shared by every instance, so chapters of the same comic reuse detail data already fetched;
	 * filled by loadStaticData, loadRealtimeData and cacheComicData.
	 */
	private static ComicDetailCache comicDetailCache = new ComicDetailCache();
	protected static DownloadTaskDbHelper chapterDbHelper;
	/**
	 * One monitor object per comic id, handed out by getSyncLock so that execute loads a comic's
	 * detail data for one chapter at a time.
	 */
	private static final SparseArray<Object> chapterLocks;
	private JsonRequest<ComicStaticReturnData> staticRequest;
	private JsonRequest<ComicRealtimeReturnData> realtimeRequest;
	private ComicStaticReturnData comicStaticData;
	private ComicRealtimeReturnData comicRealtimeData;
	private JsonRequest<List<ChapterInfo>> chapterListRequest;
	/**
	 * Keyed by URL and holding the latest request for each URL, so markStopped can cancel any file
	 * request still running.
	 */
	private HashMap<String, FileRequest> fileRequests;
	private JsonRequest<ChapterInfo> chapterRequest;
	/**
	 * Taken from the entry's status and passed to resolvePath when the zip path is built.
	 */
	private int chapterType;
	private long comicId;
	private long chapterId;
	/**
	 * Chapter task row loaded at the start of execute; prepareFile writes the total size into it,
	 * so it has to be loaded before a download reports its size.
	 */
	protected DbChapterTaskInfo taskInfo;
	protected DownloadEntityHandler entityHandler;
	private String keyPath;
	private String tempPath;

	/**
	 * Chapter metadata holding the zip address; set from the entity store or the network in
	 * downloadChapter and rewritten by retryWithRefresh.
	 */
	public ChapterInfo chapterInfo;

	static {
		// Resolved once when the class loads, so all instances share the Downloader singleton's
		// helper.
		chapterDbHelper = Downloader.getInstance().getDownloadTaskDbHelper();
		chapterLocks = new SparseArray<Object>();
	}

	/**
	 * The entry must be a ComicTaskEntry, otherwise the cast throws ClassCastException; comic id,
	 * chapter id and chapter type all come from it.
	 */
	public ChapterDownloader(int priority, TaskEntry entry) {
		super(priority, entry);
		fileRequests = new HashMap<String, FileRequest>();
		chapterType = 0;
		taskInfo = null;

		entityHandler = downloadManager.getEntityHandler();

		ComicTaskEntry comicEntry = (ComicTaskEntry) entry;

		this.comicId = comicEntry.getComicId();
		this.chapterId = comicEntry.getChapterId();
		this.chapterType = comicEntry.getStatus();

	}

	/**
	 * Needs comicStaticData loaded; returns downloadFile's result, or false when the task is
	 * already cancelled.
	 */
	private boolean downloadCover() {
		boolean state = false;
		if (!this.isCancelled()) {
			String coverUrl = this.comicStaticData.getComicStatic().getCover();
			state = downloadFile(coverUrl, entityHandler.getCoverUri(coverUrl));
		}

		return state;

	}

	/**
	 * A comic without author data gives false without any request; the avatar is stored at the
	 * seal-picture URI derived from its URL.
	 */
	private boolean downloadAuthorAvatar() {
		boolean state = false;
		if (!this.isCancelled()) {
			ComicStaticAuthor comicAuthor = this.comicStaticData
					.getComicStatic().getComicStaticAuthor();
			if (comicAuthor != null) {
				String comicAvatarUrl = comicAuthor.getAvatar();
				state = downloadFile(comicAvatarUrl,
						entityHandler.getSealPictureUri(comicAvatarUrl));

			}

		}

		return state;

	}

	/**
	 * Handles free comics only (isVip "0"). Looks for a stored ChapterInfo first; when none is
	 * found and the static chapter type is 0, requests the comic's whole chapter list, keeps the
	 * entry for this chapter, and saves each entry that has a zip address and resolves to type 0
	 * through getChapterType, unless deleteEntity for OChapterImageList returns true for it.
	 */
	@Deprecated
	private void fetchChapterList() {
		if (isCancelled()) {
			return;
		}
		ComicStatic comic = this.comicStaticData.getComicStatic();
		if (chapterId == -1 || comic == null) {
			onError(-2);
			return;
		}
		boolean isFree = "0".equals(comic.getIsVip());
		if (!isFree) {
			return;
		}
		if (entityHandler.deleteEntity("" + chapterId, ChapterInfo.class)) {
			chapterInfo = entityHandler.readEntity("" + chapterId,
					ChapterInfo.class);

		}
		ComicStaticChapter schapter = this.comicStaticData
				.getStaticChapter((int) chapterId);
		if (schapter == null) {
			onError(-4);
			return;
		}
		int csType = schapter.getType();
		if (chapterInfo == null && csType == 0) {
			// 没有下载过的话, 获取章节图片数据列表
			String url = U17NetCfg.getChapterListUrl(Downloader.getInstance().getContext(), comicId);

			TypeToken<BaseRespons<List<ChapterInfo>>> type = new TypeToken<BaseRespons<List<ChapterInfo>>>() {
			};
			chapterListRequest = new JsonRequest<List<ChapterInfo>>(Downloader.getInstance().getContext(),
					url, type, this);
			chapterListRequest.execute();
			List<ChapterInfo> resultList = chapterListRequest.getResult();
			if (DataTypeUtils.isEmpty(resultList)) {
				if (!isCancelled()) {
					onError(-4);
				}
			} else {

				for (ChapterInfo info : resultList) {
					int type1 = getChapterType(info.getChapterId());
					String address = info.getZipHighWebpAddress();
					if (!TextUtils.isEmpty(address) && type1 == 0) {
						if (info.getChapterId() == (int) chapterId) {
							chapterInfo = info;
						}
						if (!entityHandler.deleteEntity("" + info.getChapterId(),
								OChapterImageList.class)) {
							entityHandler.saveEntity(info,
									"" + info.getChapterId(), 0l);

						}

					}

				}

			}

		}

	}

	/**
	 * Obtains ChapterInfo in this order: the field, the entity store when deleteEntity returns
	 * true for the chapter id, then the chapter request. A fetched result is saved with timestamp
	 * 0 before the zip download starts; a null result reports -4 unless the task was cancelled.
	 * The seal picture is fetched after prepareZipFile returns.
	 */
	private void downloadChapter() {
		if (this.isCancelled()) {
			return;
		}
		if (this.chapterId == -1) {
			onError(-2);
			return;
		}
		if (chapterInfo == null) {
			if (entityHandler.deleteEntity("" + this.chapterId,
					ChapterInfo.class)) {
				this.chapterInfo = entityHandler.readEntity(""
						+ this.chapterId, ChapterInfo.class);

			}

		}
		ChapterInfo c;
		if (chapterInfo == null) {
			// 没有下载过的话, 获取章节图片数据列表
			String url = U17NetCfg.getChapterNewUrl(Downloader.getInstance().getContext(), comicId, chapterId);

			TypeToken<BaseRespons<ChapterInfo>> type = new TypeToken<BaseRespons<ChapterInfo>>() {
			};
			this.chapterRequest = new JsonRequest<ChapterInfo>(Downloader.getInstance().getContext(), url,
					type, this);
			this.chapterRequest.execute();
			chapterInfo = this.chapterRequest.getResult();
			c = this.chapterInfo;
			if (c != null) {
				entityHandler.saveEntity(this.chapterInfo, "" + this.chapterId,
						0l);
				prepareZipFile();
				downloadSealPicture(chapterInfo);

			} else {
				if (!this.isCancelled()) {
					onError(-4);
				}
			}

		} else {
			prepareZipFile();
			downloadSealPicture(chapterInfo);
		}

	}

	/**
	 * The zip is named after the task id inside the chapter's image folder, e.g. folder /x/123 and
	 * task id 9 give file:/x/123/9.zip; canComplete later unpacks into the zip's own folder, so
	 * the images land in that same folder. When resolvePath returns empty, init receives a null
	 * URI.
	 */
	private void prepareZipFile() {
		if (this.isCancelled()) {
			return;
		}
		URI zipPathUri = null;
		String imagePath = entityHandler.resolvePath("" + chapterId,
				chapterType);

		if (!TextUtils.isEmpty(imagePath)) {
			zipPathUri = URI.create("file:" + imagePath + File.separator + ""
					+ this.taskId + ".zip");

		}

		if (this.init(zipPathUri, this.chapterInfo.getZipHighWebpAddress())) {
			startDownload();

		}

	}

	/**
	 * Called with the total size reported for the zip; stores it in the chapter row and reports
	 * progress 0 of that size.
	 */
	@Override
	public void prepareFile(String url, long totalbytes) {
		taskInfo.setTotalbytes(totalbytes);
		chapterDbHelper.updateChapter(taskInfo);
		downloadManager.dispatchProgress(0, url, totalbytes);
	}

	/**
	 * Discards the partial zip, resets the current bytes and saves the task before any URL change,
	 * so the restarted download begins from zero.
	 */
	private void retryWithRefresh() {
		this.cancelChildren();
		FileUtils.deleteFile(uri.getPath());
		this.task.setCurrBytes(0l);
		dbHelper.addZipTask(task);
		notifyProgress(0l, 0);
		if (this.isCancelled()) {
			return;
		}
		// The counter goes from absent to 1, then 2, then 3; a URL already at 3 reports -203
		// instead of retrying. A counter that does not parse leaves num at -1, so it becomes 0.
		Uri u = Uri.parse(this.url);
		String str = u.getQueryParameter(REFRESH_PARAM);
		if (TextUtils.isEmpty(str)) {
			str = "1";
		} else {

			int num = -1;
			try {
				num = Integer.parseInt(str);
				if (num == 3) {
					this.onError(-203);
					return;
				}

			} catch (Exception e) {
			}
			str = "" + (num + 1);
		}

		// The rebuilt URL keeps only scheme, authority, path, update_time and the counter; any
		// other query parameter is dropped.
		String scheme = u.getScheme();
		String host = u.getAuthority();
		String path = u.getPath();
		String timeStr = u.getQueryParameter("update_time");
		String finalPath = new StringBuffer().append(scheme).append("://")
				.append(host).append(path).append("?").append("update_time")
				.append("=").append(timeStr).append("&").append(REFRESH_PARAM)
				.append("=").append(str).toString();

		// The new address is saved to the entity store under the chapter id before the zip
		// download is prepared again.
		this.chapterInfo.setZipHighWebpAddress(finalPath);
		entityHandler.saveEntity(this.chapterInfo, "" + chapterId, 0l);
		prepareZipFile();

	}

	@Override
	public void handleErrorCode(int code) {
	}

	public long getComicId() {
		return this.comicId;
	}

	@Override
	public int compareTo(@NonNull AbstractDownloader loader) {
		return compareTasks(loader);
	}

	/**
	 * Returns -1 when the other task's id is larger, so smaller comic ids, then smaller chapter
	 * ids, sort first; equal ids give 1, and a non-chapter downloader compares as 0.
	 */
	@Override
	public int compareTasks(AbstractDownloader comparedTask) {

		if (!(comparedTask instanceof ChapterDownloader)) {
			return 0;
		}
		ChapterDownloader preLoader = (ChapterDownloader) comparedTask;

		long chapterId = preLoader.chapterId;
		long comicId = preLoader.getComicId();

		if (comicId == this.getComicId()) {
			if (chapterId > this.chapterId) {
				return -1;
			} else {
				return 1;
			}

		} else {
			if (comicId > getComicId()) {
				return -1;
			} else {
				return 1;
			}

		}

	}

	/**
	 * Lets callers seed the shared cache; ignored unless the id and both data objects are present,
	 * and once static data for the comic is cached neither map is replaced.
	 */
	public static void cacheComicData(int comicId, ComicStaticReturnData sdata,
			ComicRealtimeReturnData rdata) {
		if (comicId == -1 || sdata == null || rdata == null) {
			return;
		}
		if (comicDetailCache.containsStatic(comicId)) {
			return;
		}

		comicDetailCache.putStatic(comicId, sdata);
		comicDetailCache.putRealtime(comicId,
				rdata);

	}

	/**
	 * Only the first seal entity is used, and only when its state is 1; returns false when there
	 * is nothing to download.
	 */
	private boolean downloadSealPicture(ChapterInfo chapter) {
		if (chapter == null) {
			return false;
		}
		List<SealPictureEntity> entityList = chapter.getSealPictureEntitys();
		if (DataTypeUtils.isEmpty(entityList)) {
			return false;
		}
		SealPictureEntity entity = entityList.get(0);
		if (entity == null || entity.getState() != 1) {
			return false;
		}
		String imgUrl = entity.getPreview_image_url();

		return downloadFile(imgUrl, entityHandler.getSealPictureUri(imgUrl));

	}

	/**
	 * Downloads only when the target file is missing: parent folders and an empty file are created
	 * first, then any earlier request for the same URL is cancelled and replaced in fileRequests.
	 * A null URI or an existing file counts as success; a cancel, a result code other than 1, or
	 * any exception gives false.
	 */
	private boolean downloadFile(String url, URI uri) {
		if (uri != null) {
			File f = new File(uri);
			if (f == null || !f.exists()) {
				{
					File p = f.getParentFile();
					if (!p.exists()) {
						p.mkdirs();
					}

				}
				try {
					if (!f.exists()) {
						f.createNewFile();
					}
					FileRequest request = this.fileRequests.get(url);
					if (request != null) {
						request.cancel();
					}
					request = new FileRequest(Downloader.getInstance()
							.getContext(), url, uri, 1, (AbstractFileRequest.RequestListener) null, false);
					int code = request.download();

					this.fileRequests.put(url, request);
					if (this.isCancelled()) {
						return false;
					}
					if (code != 1) {
						return false;
					}

				} catch (Exception exp) {
					Log.e("exp", String.valueOf(exp.getMessage()));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Drops only realtime data, so the next load of that comic goes to the store or the network
	 * for it while static data stays cached.
	 */
	public static void clearRealtimeCache(long comicId) {
		if (comicId == -1 || comicDetailCache.getRealtimeData(comicId) == null) {
			return;
		}
		comicDetailCache.removeRealtime(comicId);
	}

	/**
	 * Synchronized so two threads asking for the same id receive the same monitor; execute casts
	 * the long comic id to int before calling.
	 */
	private static synchronized Object getSyncLock(int comicId) {
		Object lock = chapterLocks.get(comicId);
		if (lock == null) {
			lock = new Object();
			chapterLocks.put(comicId, lock);
		}
		return lock;
	}

	/**
	 * Removes the comic from both maps, but only when realtime data is cached for it.
	 */
	public static void removeComicCache(long comicId) {
		if (comicId == -1 || comicDetailCache.getRealtimeData(comicId) == null) {
			return;
		}
		comicDetailCache.removeAll(comicId);
	}

	/**
	 * Returns -1 when either detail set lacks the chapter; otherwise the static type, replaced by
	 * 0 when realtime data has isView 1, e.g. static type 2 with isView 1 gives 0.
	 */
	private int getChapterType(int chapterID) {
		int type = 0;
		ComicStaticChapter sChapter = this.comicStaticData
				.getStaticChapter(chapterID);
		ComicRealtimeChapter rChapter = this.comicRealtimeData
				.getRealTimeChapter(chapterID);
		if (sChapter == null || rChapter == null) {
			return -1;
		}
		type = sChapter.getType();
		if (rChapter.getIsView() == 1) {
			type = 0;
		}
		return type;
	}

	/**
	 * Looks in the memory cache, then the entity store, then the network. A network result goes to
	 * both the store, with the comic's last update time (0 when ComicStatic is absent), and the
	 * memory cache; data found only in memory is written to the store. Returns false on cancel, a
	 * -1 comic id or a failed request, which stops execute before realtime data is loaded.
	 */
	private boolean loadStaticData() {
		if (isCancelled()) {
			return false;
		}
		if (this.comicId == -1) {
			this.onError(-1);
			return false;
		}
		// The result decides whether the stored copy is read back below; false sends the method to
		// the network whenever memory has no data.
		boolean hasCachedRealtimeData = entityHandler.deleteEntity(""
				+ comicId, ComicStaticReturnData.class);
		// 2.获取漫画静态数据信息
		comicStaticData = comicDetailCache.getStaticData(comicId);
		if (comicStaticData == null) {
			if (hasCachedRealtimeData) {
				comicStaticData = entityHandler.readEntity("" + comicId,
						ComicStaticReturnData.class);
				if (comicStaticData != null) {
					comicStaticData.onDataReady();
				}

			}
			if (!hasCachedRealtimeData || comicStaticData == null) {
				long cid = Long.parseLong("" + comicId);

				String url = U17NetCfg.getComicDetailStaticNewUrl(Downloader.getInstance().getContext(), cid);

				TypeToken<BaseRespons<ComicStaticReturnData>> type = new TypeToken<BaseRespons<ComicStaticReturnData>>() {
				};
				this.staticRequest = new JsonRequest<ComicStaticReturnData>(
						Downloader.getInstance().getContext(), url, type, this);
				this.staticRequest.execute();
				this.comicStaticData = this.staticRequest.getResult();
				// A cancel during the request ends through onStop rather than onError.
				if (isCancelled()) {
					this.onStop();
					return false;
				} else if (this.comicStaticData != null) {
					// 数据返回正常的话则缓存这份数据
					this.comicStaticData.onDataReady();
					ComicStatic cs = this.comicStaticData.getComicStatic();
					long lastUpdateTime = 0;
					if (cs != null) {
						lastUpdateTime = cs.getLastUpdateTime();

					}
					entityHandler.saveEntity(this.comicStaticData, "" + comicId,
							lastUpdateTime);
					comicDetailCache.putStatic(comicId, this.comicStaticData);

				} else {
					if (!this.isCancelled()) {
						this.onError(-5);
					}

					return false;
				}

			}

		} else if (!hasCachedRealtimeData) {
			// 内存中有数据但本地没有时, 保存到本地
			ComicStatic cs = this.comicStaticData.getComicStatic();
			long lastUpdateTime = 0;
			if (cs != null) {
				lastUpdateTime = cs.getLastUpdateTime();
			}
			entityHandler.saveEntity(this.comicStaticData, "" + comicId,
					lastUpdateTime);
		}
		return true;
	}

	/**
	 * Follows the same memory, store, network order as loadStaticData, but stores with timestamp 0
	 * and calls onRealTimeDataReady on store and network copies.
	 */
	private boolean loadRealtimeData() {
		if (isCancelled()) {
			return false;
		}
		comicRealtimeData = comicDetailCache.getRealtimeData(comicId);
		boolean hasCachedRealtimeData = entityHandler.deleteEntity(""
				+ comicId, ComicRealtimeReturnData.class);
		if (comicRealtimeData != null) {
			if (!hasCachedRealtimeData) {
				entityHandler.saveEntity(this.comicRealtimeData, "" + comicId,
						0l);

			}
			return true;
		}
		if (hasCachedRealtimeData) {
			this.comicRealtimeData = entityHandler.readEntity("" + comicId,
					ComicRealtimeReturnData.class);
			if (this.comicRealtimeData != null) {
				this.comicRealtimeData.onRealTimeDataReady();
			}

		}

		if (comicRealtimeData == null) {
			String url = U17NetCfg.getComicRealtimeUrl(Downloader.getInstance().getContext(), this.comicId);
			TypeToken<BaseRespons<ComicRealtimeReturnData>> type = new TypeToken<BaseRespons<ComicRealtimeReturnData>>() {
			};
			this.realtimeRequest = new JsonRequest<ComicRealtimeReturnData>(
					Downloader.getInstance().getContext(), url, type, this);
			this.realtimeRequest.execute();

			this.comicRealtimeData = this.realtimeRequest.getResult();
			if (this.comicRealtimeData != null) {
				this.comicRealtimeData.onRealTimeDataReady();
				entityHandler.saveEntity(this.comicRealtimeData, "" + comicId,
						0l);
				comicDetailCache.putRealtime(comicId,
						this.comicRealtimeData);

			} else {
				if (!this.isCancelled()) {
					this.onError(-5);
				} else {
					return false;
				}

			}

		}
		return true;
	}

	/**
	 * Two concurrent maps keyed by comic id; the put methods ignore id -1 and null data, and
	 * removing one kind leaves the other in place.
	 */
	public static class ComicDetailCache {
		private ConcurrentHashMap<Long, ComicStaticReturnData> staticDataMap;
		private ConcurrentHashMap<Long, ComicRealtimeReturnData> realtimeDataMap;

		public ComicDetailCache() {
			staticDataMap = new ConcurrentHashMap<Long, ComicStaticReturnData>();
			realtimeDataMap = new ConcurrentHashMap<Long, ComicRealtimeReturnData>();
		}

		public void putStatic(long comicId, ComicStaticReturnData data) {
			if (comicId != -1 && data != null) {
				this.staticDataMap.put(comicId, data);
			}

		}

		public void clearAll() {
			this.staticDataMap.clear();
			this.realtimeDataMap.clear();
		}

		public void putRealtime(long comicId, ComicRealtimeReturnData data) {
			if (comicId != -1 && data != null) {
				this.realtimeDataMap.put(comicId, data);
			}
		}

		public ComicStaticReturnData getStaticData(long comicId) {
			return staticDataMap.get(comicId);
		}

		public ComicRealtimeReturnData getRealtimeData(long comicId) {
			return realtimeDataMap.get(comicId);
		}

		public boolean containsStatic(long comicId) {
			return staticDataMap.containsKey(comicId);
		}

		public void removeRealtime(long comicId) {
			realtimeDataMap.remove(comicId);

		}

		public void removeAll(long comicId) {
			realtimeDataMap.remove(comicId);
			staticDataMap.remove(comicId);

		}

	}

	/**
	 * Caps the read buffer at 100 KiB or the total size, whichever is smaller: a 40000-byte zip
	 * gives 40000, a 5 MB one gives 102400.
	 */
	@Override
	protected long getBufferSize() {
		return Math.min(102400L, task.getTotalBytes().longValue());
	}

	@Override
	public void startChildDownloaders() {
		super.startChildDownloaders();
		if (taskInfo == null) {

		}

	}

	/**
	 * The lock covers only detail loading and the cover and avatar, so chapters of the same comic
	 * wait for one another there but fetch their zips outside it; the zip starts only when both
	 * detail loads returned true.
	 */
	@Override
	public void execute() {
		taskInfo = chapterDbHelper.getChapterByTaskId(task.getTaskId());
		if (!isCancelled()) {
			int lockId = (int) comicId;
			Object lock = getSyncLock(lockId);
			boolean dataLoaded = false;
			synchronized (lock) {
				if (this.loadStaticData()) {
					dataLoaded = this.loadRealtimeData();
					if (dataLoaded) {
						downloadCover();
						downloadAuthorAvatar();

					}

				}

			}
			if (dataLoaded) {
				downloadChapter();
			}

		}
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public void reset() {
		super.reset();
	}

	/**
	 * Cancels every request this instance may have started, including the file requests kept by
	 * downloadFile, before the inherited stop runs.
	 */
	@Override
	public void markStopped() {
		if (this.staticRequest != null) {
			staticRequest.cancel();
		}
		if (realtimeRequest != null) {
			realtimeRequest.cancel();
		}
		for (String url : this.fileRequests.keySet()) {
			if (!TextUtils.isEmpty(url)) {
				FileRequest request = this.fileRequests.get(url);
				if (request != null) {
					request.cancel();
				}
			}
		}
		this.fileRequests.clear();

		if (this.chapterListRequest != null) {
			this.chapterListRequest.cancel();
		}
		if (this.chapterRequest != null) {
			this.chapterRequest.cancel();
		}

		super.markStopped();
	}

	/**
	 * Unpacks the zip into its own folder and deletes it on success. A ZipException restarts the
	 * download through retryWithRefresh, any other failure reports -203, and both paths return
	 * false.
	 */
	@Override
	public boolean canComplete() {
		File f = new File(this.uri);
		if (f == null) {
			this.onError(-202);
			return false;
		}
		File parent = f.getParentFile();
		try {
			ZipFileUtil.unzip(f, parent.getPath(), new ComicUnzipFileHandler());
			f.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ZipException) {
				// the downloaded zip file may be corrupted;
				this.retryWithRefresh();
			} else {
				this.onError(-203);
			}

		}

		return false;
	}

	/**
	 * Called by ZipFileUtil for each entry; an entry is kept only when its name resolves inside
	 * the target folder, and is saved with the Encrypt from ImageTools.
	 */
	class ComicUnzipFileHandler extends ZipFileUtil.UnzipFileHandlerBase {
		Encrypt encrypt = ImageTools.getEncrypt();

		@Override
		public void handleEntry(InputStream is, String path, ZipEntry ze) throws IOException {
			writeEntry(is, path, ze);

		}

		/**
		 * Buffers the whole entry in memory in 100-byte reads, then saves it under its entry name;
		 * an empty entry writes nothing.
		 */
		private void writeEntry(InputStream is, String path, ZipEntry ze) throws IOException {
			final int BUFFER = 100;

			String targetName = ze.getName();
			if (!isInsideFolder(path, targetName)) {
				return;
			}

			ByteArrayOutputStream bos = null;
			byte[] data = null;
			int count;
			try {
				bos = new ByteArrayOutputStream();
				byte[] buff = new byte[BUFFER];
				while ((count = is.read(buff)) > 0) {
					bos.write(buff, 0, count);
				}

				data = bos.toByteArray();
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} catch (Exception exp) {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (data != null) {
						return;
					}

				}
				// A broken entry fails the whole unzip, so canComplete retries or reports it
				// instead of completing without its images.
				throw exp;

			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (data != null && data.length > 0) {
				IoUtil.saveFile(path, targetName, data, false, encrypt);
			}

		}

		/**
		 * Compares canonical paths, so a name that resolves outside path, e.g. through .. parts,
		 * gives false, as do a null name and an IOException. The added separator keeps a sibling
		 * such as /a/bc/x from matching base /a/b.
		 */
		private boolean isInsideFolder(String path, String name) {
			if (name == null) {
				return false;
			}
			try {
				String base = new File(path).getCanonicalPath();
				String target = new File(path, name).getCanonicalPath();
				return target.startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

	}
}
