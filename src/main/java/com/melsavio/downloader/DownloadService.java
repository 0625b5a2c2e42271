/*
 * Routes download commands from intent extras to one of two facades chosen by position, 0 or 1. It
 * also acts as the DownloadManager's listener, forwarding progress and status callbacks to the
 * facade matching each task's position. A partial wake lock is taken on creation, then released or
 * taken again as the manager's running flag changes, and released on destroy. onBind returns null,
 * so all work arrives through onStartCommand.
 */
package com.melsavio.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.downloader.File.DownloadEntityHandler;
import com.melsavio.downloader.facade.ComicTaskFacade;
import com.melsavio.downloader.facade.DownloadFacade;
import com.melsavio.downloader.facade.GameDownloadFacade;

import java.util.Arrays;

/**
 *  Service that dispatches download requests to the task facades
 *  and holds a wake lock while downloads are running.
 */
public class DownloadService extends Service implements DownloadManager.DownloadStateChangeListener{

	/**
	 * Extra keys and action values shared with DownloadReceiver, which builds its intents with
	 * them.
	 */
	public static final String ACTION_EXTRA="action";
	public static final String TASK_IDS_EXTRA="downloadtaskids";
	public static final String TASK_TYPE_EXTRA="downloadtasktype";
	public static final String COMIC_ID_EXTRA="comicid";
	public static final String ACTION_START="action_start";
	public static final String ACTION_STOP="action_stop";
	public static final String ACTION_DELETE="action_delete";
	public static final String ACTION_RESTART="action_restart";

	private static final boolean DEBUG=false;
	private final static String TAG = DownloadService.class.getSimpleName();
	private DownloadManager downloadManager;
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Keyed by position; get returns null for any key other than 0 and 1.
	 */
	private SparseArray<DownloadFacade> facades=new SparseArray<DownloadFacade>();

	private void acquireWakeLock() {
		// One lock object at a time: calls while a lock is held do nothing, so acquisitions never
		// stack.
		if (wakeLock == null) {
			PowerManager p = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = p.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
			if (wakeLock != null) {
				System.out.println("acquireWakeLock");
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			System.out.println("releaseWakeLock");

			try {
				wakeLock.release();
			} catch (Throwable th) {
				// ignoring this exception, probably wakeLock was already released
			}

			// Clearing the reference lets the next acquireWakeLock create and acquire a fresh
			// lock.
			wakeLock = null;
		}
	}

	/**
	 * registers the comic facade at position 0 and the game facade at position 1;
	 */
	private void initFacades(DownloadEntityHandler entityHandler){
		ComicTaskFacade tf0=new ComicTaskFacade(getApplicationContext(),entityHandler);
		facades.put(0, tf0);

		GameDownloadFacade tf1=new GameDownloadFacade(getApplicationContext(),entityHandler);
		facades.put(1, tf1);
	}


	@Override
	public void dispatchProgress(int position,String taskId, long current) {
		// position must be 0 or 1, the only keys in facades.
		facades.get(position).onChapterProgress(taskId, current);
	}

	@Override
	public void setKeepAwake(int active, boolean b) {
		// Only the flag matters; the active count is not used.
		if (b) {
			acquireWakeLock();
		} else {
			releaseWakeLock();
		}
	}

	@Override
	public void notifyTaskStatus(TaskEntry taskEntry, int msg) {
		if(taskEntry!=null)
			facades.get(taskEntry.getPosition()).onTaskStatus(taskEntry,msg);
	}

	@Override
	public void notifyTaskProgress(TaskEntry taskEntry, long what,int msg) {
		facades.get(taskEntry.getPosition()).onTaskProgress(taskEntry, what, msg);
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG + "onCreate", "now oncreate:");
		// Takes the shared manager from Downloader and registers this service as its listener, so
		// manager callbacks reach the facades from now on.
		downloadManager = Downloader.getInstance().getDownloadManager();
		downloadManager.setListener(this);
		initFacades(downloadManager.getEntityHandler());
		// The lock is taken at creation, before any download starts. It is released when the
		// manager reports that nothing is running, or when the service is destroyed.
		acquireWakeLock();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaching the listener makes the manager's notifications no-ops until another listener
		// is set.
		downloadManager.removeListener();
		releaseWakeLock();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent==null) return super.onStartCommand(intent, flags, startId);
		Bundle bundle=intent.getExtras();
		if(bundle==null) return super.onStartCommand(intent, flags, startId);
		String action=bundle.getString(ACTION_EXTRA);
		String[] downLoadTaskIds=bundle.getStringArray(TASK_IDS_EXTRA);
		// getInt returns 0 when the type extra is absent, so such intents go to facade 0; getLong
		// likewise gives 0 for a missing comic id.
		int position=bundle.getInt(TASK_TYPE_EXTRA);
		long comicId=bundle.getLong(COMIC_ID_EXTRA);
		if(position>-1&&position<=1&&DataTypeUtils.isEmpty(downLoadTaskIds)){
		}

		if(action.equals(ACTION_START)){
			// open the new task start to wait for downloading;
			facades.get(position).submitTasks(Arrays.asList(downLoadTaskIds),comicId);
		}
		else if(action.equals(ACTION_STOP)){
			facades.get(position).pauseTasks(downLoadTaskIds);
		}
		else if(action.equals(ACTION_DELETE)){
			
			facades.get(position).startTasks(downLoadTaskIds, comicId);
		}
		else if(action.equals(ACTION_RESTART)){
			
			facades.get(position).cancelTasks(downLoadTaskIds);
		}

		// The base result is START_STICKY for current targets, so a killed service can be
		// restarted with a null intent, which the first check returns on.
		return super.onStartCommand(intent, flags, startId);
	}

}
