/*
 * Keeps an in-memory queue of download tasks keyed by task id: entries enter waitingTasks, move to
 * runningTasks when scheduleDownloads picks them, and run on a six-thread pool. How many tasks may
 * start is capped by priority, with priority 0 and priority 1 counted separately. The counters are
 * rebuilt from runningTasks before each scheduling pass. Queued and stopped tasks are written back
 * to the zip task database in batches, and state changes are pushed to a single listener, which
 * also receives the active count and the running flag. Per-task start and pause times are kept so
 * that the real download time can be reported to analytics.
 */
package com.melsavio.downloader;

import android.content.Context;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.File.DownloadEntityHandler;
import com.melsavio.downloader.db.DownloadTaskDbHelper;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.downloader.task.AbstractDownloader;
import com.melsavio.downloader.task.DownloaderFactory;
import com.melsavio.utils.ULog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {
	public static final boolean DEBUG = false;
	private static DownloadManager instance;
	private static String TAG = DownloadManager.class.getSimpleName();
	private DownloadStateChangeListener listener;

	/**
	 * Per-task timing records, filled by recordStartTime and recordEndTime and read, then removed,
	 * by reportDownloadTime.
	 */
	private ConcurrentHashMap<String, RecordDownloadTimeEntity> timeRecords = new ConcurrentHashMap<String, RecordDownloadTimeEntity>();
	/**
	 * Tasks handed to the executor; enqueueTasks refuses any id already present here or in
	 * waitingTasks.
	 */
	private ConcurrentHashMap<String, AbstractDownloader> runningTasks = new ConcurrentHashMap<String, AbstractDownloader>();
	private ExecutorService executor;
	private ConcurrentHashMap<String, AbstractDownloader> waitingTasks = new ConcurrentHashMap<String, AbstractDownloader>();
	private DownloadEntityHandler entityHandler = new DownloadEntityHandler();
	private DownloaderFactory downloaderFactory = DownloaderFactory.getInstance();

	private static HashSet<String> idSet = new HashSet<String>();

	private static ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger counter = new AtomicInteger(1);

		@Override
		public Thread newThread(final Runnable r) {
			return new Thread(r, "downloadManager #" + counter.getAndIncrement());
		}
	};

	/**
	 * Cleared whenever runningTasks is found empty; passed to the listener, where it decides
	 * whether the wake lock is held.
	 */
	private boolean running = false;
	/**
	 * activeCount counts running tasks, and typeZeroCount and typeOneCount split them into
	 * priority 0 and every other priority; these two gate scheduling, and recountActive resets all
	 * three.
	 */
	private int activeCount = 0;
	private int typeZeroCount = 0;
	private int typeOneCount = 0;

	private ZipTaskDbHelper zipTaskDb;
	private DownloadTaskDbHelper taskDb;

	public DownloadManager() {
		// Six threads matches the cap in scheduleDownloads; Runnables beyond that wait in the
		// pool's own unbounded queue.
		executor = Executors.newFixedThreadPool(6, threadFactory);
		// Both helpers come from the Downloader singleton, so it must be usable before the first
		// construction here.
		zipTaskDb = Downloader.getInstance().getZipTaskDbHelper();
		taskDb=Downloader.getInstance().getDownloadTaskDbHelper();
	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static DownloadManager getInstance() {

		if (instance != null) {
			return instance;
		} else {
			instance = new DownloadManager();
			return instance;
		}
	}

	/**
	 * stop and remove all tasks exist;
	 */
	private void stopAndRemoveAll(ConcurrentHashMap<String, AbstractDownloader> items){
		// ConcurrentHashMap iterators are weakly consistent, so removing keys while iterating does
		// not throw; each removed downloader is marked stopped.
		Iterator<String> iterator=items.keySet().iterator();
		AbstractDownloader downloader;
		while(iterator.hasNext()){
			downloader=items.remove(iterator.next());
			if(downloader!=null){
				downloader.markStopped();
			}
		}
		// Only the flag is cleared here; the listener is not told, so the wake lock is left as it
		// was.
		if(DataTypeUtils.isEmpty(runningTasks)){
			if(running){
				running=false;
			}
		}
	}

	/**
	 * Only entries whose zip task has status 0 or 6 and whose id is in neither map get a
	 * downloader; each is set to status 4, reported with zero progress, and all are saved in one
	 * batch. Example: of three entries, one already waiting and one with status 4, only one
	 * becomes waiting and the update holds one task.
	 */
	private void enqueueTasks(TaskEntry... taskEntrys) {
		ArrayList<DbZipTask> tasks = new ArrayList<DbZipTask>();
		AbstractDownloader downloader;
		long nowstart = System.currentTimeMillis();

		for (TaskEntry taskEntry : taskEntrys) {
			DbZipTask t = taskEntry.getZipTask();
			if(t!=null){
				if(t.getStatus()==0||t.getStatus()==6){
					if (!runningTasks.containsKey(t.getTaskId())
							&& !waitingTasks.containsKey(t.getTaskId())) {
						downloader = downloaderFactory.createDownloader(taskEntry);
						waitingTasks.put(t.getTaskId(), downloader);
						t.setStatus(4);
						tasks.add(t);
						notifyTaskProgress(downloader.getTaskEntry(), 0, 0);
					}
				}
			}
		}
		if (false == DataTypeUtils.isEmpty(tasks))
			zipTaskDb.updateZipTasks(tasks);
	}

	/**
	 * Queues the entries and starts what the limits allow, then reports status 2 for the last
	 * entry in the list only.
	 */
	public void addTasks(List<TaskEntry> task) {
		if (DataTypeUtils.isEmpty(task))
			return;

		long nowOption = System.currentTimeMillis();

		enqueueTasks(task.toArray(new TaskEntry[task.size()]));
		scheduleDownloads();
		instance.notifyTaskStatus(task.get(task.size() - 1),2);
	}

	/**
	 * The counters drop only if the id was running; a waiting-only id is just dropped. Any
	 * remaining waiting tasks are then scheduled into the freed slot.
	 */
	public void removeTask(String id) {
		AbstractDownloader task = runningTasks.get(id);

		if (task != null) {
			if (task.getPriority() == 0)
				typeZeroCount--;
			else
				typeOneCount--;
			activeCount--;
		}

		if (waitingTasks.containsKey(id))
			waitingTasks.remove(id);

		if (runningTasks.containsKey(id))
			runningTasks.remove(id);

		if (!waitingTasks.isEmpty()) {
			scheduleDownloads();
		}
		if (DataTypeUtils.isEmpty(runningTasks)){
			if(running){
				running=false;
			}
		}
		notifyCountChanged();
	}

	/**
	 * Looks in runningTasks first, then waitingTasks, to learn which priority counter to lower.
	 * With scheduleNext false, the freed slot stays empty until the next scheduling pass.
	 */
	public void cancelTask(String taskId, boolean scheduleNext) {
		ULog.log(TAG, "onCancel:" + taskId);
		AbstractDownloader task = runningTasks.get(taskId);
		if (task == null) {
			task = waitingTasks.get(taskId);
		}

		if (task != null) {
			if (task.getPriority() == 0)
				typeZeroCount--;
			else
				typeOneCount--;
		}

		if (waitingTasks.containsKey(taskId))
			waitingTasks.remove(taskId);

		if (runningTasks.containsKey(taskId))
			runningTasks.remove(taskId);

		activeCount--;
		if (DataTypeUtils.isEmpty(runningTasks)){
			if(running){
				running=false;
			}
		}
		if (!waitingTasks.isEmpty() && scheduleNext) {
			scheduleDownloads();
		}
		notifyCountChanged();
	}

	/**
	 * Each id is removed from whichever map holds it and marked stopped, and all stopped zip tasks
	 * are saved together. Tasks taken from the waiting map also get a zero progress notice. Freed
	 * slots are refilled before the status notice.
	 */
	public void stopTasks(String[] ids) {
		if (DataTypeUtils.isEmpty(ids))
			return;

		AbstractDownloader task = null;
		ArrayList<DbZipTask> tasks = new ArrayList<DbZipTask>();
		for (String id : ids) {
			task = null;
			if (runningTasks.containsKey(id)) {
				if((task=runningTasks.remove(id))!=null){
					task.markStopped();
					tasks.add(task.getTask());
				}
			}

			if (waitingTasks.containsKey(id)) {
				if((task=waitingTasks.remove(id))!=null){
					task.markStopped();
					tasks.add(task.getTask());
				}
				
				if (task != null) {
					notifyTaskProgress(task.getTaskEntry(), 0, 0);
				}
			}

		}
		if (!DataTypeUtils.isEmpty(tasks)) {
			zipTaskDb.updateZipTasks(tasks);
		}

		scheduleDownloads();

		// task holds only the result for the last id in ids, so status 1 is sent at most once, for
		// that id, and only when its priority is 0.
		if (task != null&&task.getPriority()==0) {
			notifyTaskStatus(task.getTaskEntry(), 1);
		}
	}

	private void scheduleDownloads() {
		if (waitingTasks.isEmpty())
			return;

		// Rebuild the counters from runningTasks so the limits reflect what is really running, not
		// the totals kept by removeTask and cancelTask.
		recountActive();

		String id;
		AbstractDownloader task;
		int active = runningTasks.size();
		// at most 6 running tasks: up to 3 of priority 0 and 1 of priority 1
		while (active < 6&&waitingTasks.size()>0) {
			id = pickNextTaskId();

			if (!DataTypeUtils.isEmpty(id)) {
				task = waitingTasks.get(id);

				if (task != null) {
					boolean startRunning = false;

					// Priority 0 starts only while fewer than 3 run and priority 1 only while none
					// runs; any other priority is never started here.
					if(task.getPriority()==0){
						if(typeZeroCount<3){
							startRunning=true;
							typeZeroCount++;
						}
					}else if(task.getPriority()==1){
						if(typeOneCount<1){
							startRunning=true;
							typeOneCount++;
						}
					}

					if(startRunning){
						// The task is put in runningTasks before execution and removed from
						// waitingTasks afterwards, so at every moment it is in at least one map.
						runningTasks.put(id, task);
						executor.execute(task);
						waitingTasks.remove(id);
						activeCount++;
						if (!running)
							running = true;
						notifyCountChanged();
					}
				}
			}
			active++;
		}
	}

	/**
	 * Scans waitingTasks for a priority-0 candidate, only while fewer than 3 run, and a priority-1
	 * candidate, only while none runs, replacing a candidate whenever compareTasks on it returns
	 * 1. A priority-0 pick wins over priority 1. Returns an empty string when nothing is eligible
	 * and null if an entry vanishes mid-scan; scheduleDownloads skips both.
	 */
	private String pickNextTaskId() {
		String id;
		Iterator<String> iterator = waitingTasks.keySet().iterator();
		AbstractDownloader temp = null;
		AbstractDownloader max = null;
		AbstractDownloader maxOne = null;
		while (true) {
			if (iterator.hasNext()) {
				id = iterator.next();
			} else {
				break;
			}

			if ((temp = waitingTasks.get(id)) == null) {
				return null;
			}

			if (typeZeroCount < 3 && temp.getPriority() == 0) {
				if (DataTypeUtils.isEmpty(max)) {
					max = temp;
				}

				if (max.compareTasks(temp) == 1) {
					max = temp;
				}
			}

			if (typeOneCount < 1 && temp.getPriority() == 1) {
				if (DataTypeUtils.isEmpty(maxOne)) {
					maxOne = temp;
				}

				if (maxOne.compareTasks(temp) == 1) {
					maxOne = temp;
				}
			}
		}

		if (max != null)
			id = max.getTaskId();
		else if (maxOne != null)
			id = maxOne.getTaskId();
		else
			id="";

		return id;
	}

	/**
	 * A key whose entry vanished during iteration ends the count; every priority other than 0 is
	 * counted as type one.
	 */
	private void recountActive() {
		Iterator<String> iterator = runningTasks.keySet().iterator();
		AbstractDownloader temp = null;

		typeZeroCount = 0;
		typeOneCount = 0;
		activeCount = 0;
		while (iterator.hasNext()) {
			if ((temp = runningTasks.get(iterator.next())) == null) {
				break;
			}
			if (temp.getPriority() == 0)
				typeZeroCount++;
			else
				typeOneCount++;

			activeCount++;
		}
	}

	/**
	 * Applies the same status and duplicate checks as enqueueTasks to one entry, then schedules;
	 * unlike addTasks it sends no status notice.
	 */
	public void addTask(TaskEntry taska){
		DbZipTask task = taska.getZipTask();
		if (task!=null&&(task.getStatus()==6||task.getStatus()==0)) {
			if(task!=null){
				if (!runningTasks.containsKey(task.getTaskId()) && !waitingTasks.containsKey(task.getTaskId())) {
					enqueueTasks(taska);
					scheduleDownloads();
				}
			}
		}
	}

	/**
	 * Each forwarding method here does nothing while no listener is set, as after removeListener.
	 */
	public void dispatchProgress(int position, String taskId, long current) {
		if (listener != null) {
			listener.dispatchProgress(position, taskId, current);
		}
	}

	public void notifyTaskStatus(TaskEntry taskEntry, int msg) {
		if (listener != null) {
			listener.notifyTaskStatus(taskEntry, msg);
		}
	}

	public void notifyTaskProgress(TaskEntry taskEntry, long what,int msg){
		if (listener != null) {
			listener.notifyTaskProgress(taskEntry, what,msg);
		}
	}

	/**
	 * The service listener ignores the count and holds or releases its wake lock by the running
	 * flag.
	 */
	private void notifyCountChanged() {
		if (listener != null) {
			listener.setKeepAwake(activeCount, running);
		}
	}

	public interface DownloadListener {
		void onProgress(long current,long total);
	}

	public void removeListener() {
		listener = null;
	}

	public boolean isDownloading(String taskId) {
		if (runningTasks.containsKey(taskId))
			return true;
		return false;
	}

	public boolean isWaiting(String taskId){
		if(waitingTasks.containsKey(taskId)){
			return true;
		}

		return false;
	}

	/**
	 * Returns the live key view of the map, so it changes as tasks start and finish.
	 */
	public Set<String> getRunningTaskIds(){
		return runningTasks.keySet();
	}
	public Set<String> getWaitingTaskIds(){
		return waitingTasks.keySet();
	}

	/**
	 * Replaces the handler created at field initialization, so anything fetched from
	 * getEntityHandler before init keeps the old one.
	 */
	public void init(Context context) {
		entityHandler = new DownloadEntityHandler();;
		entityHandler.initPaths(context);
	}

	public void setListener(DownloadStateChangeListener downloadListener) {
		this.listener = downloadListener;
	}


	/**
	 * report the real download time, excluding paused time;
	 */
	public void reportDownloadTime(String taskId,long endTime){

		// Real time is the end time minus the start time minus the total paused time. Example:
		// started at 1000, paused at 5000, resumed at 8000 (3000 paused), and ended at 12000 gives
		// 8000. The value is cast to int for the analytics event, and the record is then dropped.
		RecordDownloadTimeEntity record=timeRecords.get(taskId);
		if(record==null){
			record=new RecordDownloadTimeEntity();
		}

		long start=record.getStartTime();
		long pauseTime=record.getPauseTime();

		long real=endTime-start-pauseTime;

		HashMap<String , String> items = new HashMap<String, String>();
		items.put("taskId", taskId);
		MobclickAgent.onEventValue(U17AppCfg.getContext(), "record_download_time", items,(int)real);
		timeRecords.remove(taskId);
	}

	/**
	 * record download start time;
	 */
	public void recordStartTime(String taskId,long start){
		// A start time of 0 means not yet started, so the first call sets it; later calls are
		// resumes and add the gap since the last recordEndTime to the paused total.
		RecordDownloadTimeEntity record=timeRecords.get(taskId);
		if(record==null){
			record=new RecordDownloadTimeEntity();
			record.setStartTime(start);
		}
		else{
			if(record.getStartTime()==0){
				record.setStartTime(start);
			}
			else{
				// pause-->update pauseTime;
				long spend=start-record.getStartPauseTime();
				record.setPauseTime(record.getPauseTime()+spend);
			}
		}
		timeRecords.put(taskId, record);
	}

	/**
	 * record the time the download was paused;
	 */
	public void recordEndTime(String taskId,long end){
		// Only marks when the pause began; the paused span is added on the next recordStartTime.
		RecordDownloadTimeEntity record=timeRecords.get(taskId);
		if(record==null){
			record=new RecordDownloadTimeEntity();
		}
		record.setStartPauseTime(end);
		timeRecords.put(taskId, record);
	}

	public DownloadEntityHandler getEntityHandler() {
		return entityHandler;
	}

	public DownloadEntityHandler getFileManager() {
		return getEntityHandler();
	}


	public interface DownloadStateChangeListener {
		void dispatchProgress(int position, String taskId, long current);
		void setKeepAwake(int active, boolean b);
		void notifyTaskStatus(TaskEntry taskEntry, int msg);
		void notifyTaskProgress(TaskEntry taskEntry,
				long what,int msg);
	}


	/**
	 * stop && remove all tasks when exit the system;
	 */
	public void clearAllTasks(){
		// Stops and removes every task in both maps without saving their state to the database or
		// notifying the listener.
		stopAndRemoveAll(waitingTasks);
		stopAndRemoveAll(runningTasks);
	}

	/**
	 * Both getters return null rather than an empty enumeration when the map is empty, so callers
	 * must check.
	 */
	public Enumeration<AbstractDownloader> getRunningDownloaders() {
		if(DataTypeUtils.isEmpty(runningTasks))
			return null;
		return runningTasks.elements();
	}
	
	public Enumeration<AbstractDownloader> getWaitingDownloaders(){
		if(DataTypeUtils.isEmpty(waitingTasks))
			return null;
		
		return waitingTasks.elements();
	}
}
