/*
 * Test screen that seeds game download tasks and lists every zip task stored in the download
 * database with live progress. Pressing the create button registers a fixed set of game tasks
 * through the Downloader singleton. The adapter loads all zip tasks once when it is built, and
 * afterwards only changes them through progress broadcasts handled by ProgressReceiver. Start,
 * pause and remove buttons on each row send intents to DownloadService with that row's task id and
 * task type 1. Downloader must already be initialised, because onCreate takes its zip task helper
 * before building the adapter.
 */
package com.melsavio.downloader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.comic.phone.R;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.database.dao4download.DbGameTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.downloader.db.ZipTaskDbHelper;
import com.melsavio.downloader.utils.BroadCastHelper;
import com.melsavio.utils.KeyGenerator;
import com.melsavio.utils.SoundPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DownloadTestActivity extends Activity {
	private ZipTaskDbHelper zipTaskDbHelper;
	private Button createButton;
	private static final String TAG = DownloadTestActivity.class
			.getSimpleName();
	private static final boolean DEBUG = false;
	private ListView listView;
	private DownloadAdapter adapter;
	private ProgressReceiver progressReceiver = new ProgressReceiver();
	/**
	 * Shared across presses of the create button and never cleared; the registration loop walks
	 * the whole list, so entries from earlier presses are handed to addGameTask again on each
	 * press.
	 */
	private List<DbGameTaskInfo> taskList = new ArrayList<DbGameTaskInfo>();

	/**
	 * Builds seven game task records, each with an id, a package, a key, a URL, a display name and
	 * a total size in bytes. Each one is then registered through Downloader.addGameTask, which
	 * writes a game task row and a zip task row with status 0.
	 */
	private void createTestTasks() {
		DbGameTaskInfo dbGameTaskInfo = new DbGameTaskInfo("6",
				"com.muka.shipwar01", "zhanjianshaonv", "", "6",
				"http://tracker.example/ly1i/click_Mjc4XzE3MTJfMTg5NA==_MTkyMCoxMDgw",
				"", "战舰少女", 165773312L);
		taskList.add(dbGameTaskInfo);

		dbGameTaskInfo = new DbGameTaskInfo("8",
				"com.happyelements.miraclecn.u17", "meilu", "", "8",
				"http://tracker.example/86o9/click_MjY2XzE2MTZfMTc5Mw==_MTkyMCoxMDgw",
				"", "梅露可物语", 169485783L);
		taskList.add(dbGameTaskInfo);

		dbGameTaskInfo = new DbGameTaskInfo("29", "com.ljapps.p1726.lj8",
				"gualixingbaiwan", "", "29",
				"http://tracker.example/4z7n/click_MzA3XzE5NThfMjE3Ng==_MTkyMCoxMDgw",
				"", "乖离性百万亚瑟王", 51362352L);
		taskList.add(dbGameTaskInfo);
		dbGameTaskInfo = new DbGameTaskInfo("44", "com.tencent.KiHan",
				"huoyingrenzhe", "", "44",
				"http://tracker.example/rpqi/click_MzE2XzIyMzNfMjQ2Mg==_MTY4MCoxMDUw",
				"", "火影忍者", 380008113l);
		taskList.add(dbGameTaskInfo);

		dbGameTaskInfo = new DbGameTaskInfo("27", "com.muka.shipwar",
				"baijiangxing", "", "27",
				"http://tracker.example/27d0/click_MzEwXzIwMDhfMjIyNQ==_MTkyMCoxMDgw",
				"", "百将行", 277053440L);
		taskList.add(dbGameTaskInfo);

		dbGameTaskInfo = new DbGameTaskInfo("15",
				"com.gameduchy.ENCRYPTTank2014xMobile", "jizhitanke", "", "15",
				"http://tracker.example/fl0a/click_MjkzXzE4MjBfMjAyMg==_MTkyMCoxMDgw",
				"", "机战坦克", 84819968L);
		taskList.add(dbGameTaskInfo);

		dbGameTaskInfo = new DbGameTaskInfo("16", "com.melsavio.comic",
				"manhua", "", "15",
				"http://static.example/app/zip/18417.zip", "", "章节",
				2357616L);
		taskList.add(dbGameTaskInfo);

		// The file name is derived from the URL and set before addGameTask, so the game record
		// that gets saved already carries it.
		for (DbGameTaskInfo taskInfo : taskList) {
			taskInfo.setFileName(KeyGenerator.apkFileName(taskInfo.getGameUrl()));
			Downloader.getInstance().addGameTask(taskInfo);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fetched before the adapter is created, because the adapter constructor reads all zip
		// tasks from this helper straight away.
		zipTaskDbHelper = Downloader.getInstance().getZipTaskDbHelper();
		setContentView(R.layout.download_test);

		createButton = (Button) findViewById(R.id.bt_create);
		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolManager.getInstance().play(getApplicationContext());
				// New tasks are not pushed into the adapter here; updateTask ignores ids that are
				// missing from its index, so these tasks only show up when a new adapter loads
				// them from the database.
				createTestTasks();
			}
		});

		listView = (ListView) findViewById(R.id.id_list);
		// Each local broadcast on this action that carries a DbZipTask under the "task" extra is
		// routed to adapter.updateTask.
		BroadCastHelper.registerReceiver(
				LocalBroadcastManager.getInstance(this), this,
				progressReceiver, "com.melsavio.comic.ComicLoadService.Load.game.file");
		adapter = new DownloadAdapter();
		listView.setAdapter(adapter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the same receiver instance that onCreate registered, so no further progress
		// broadcasts reach the adapter.
		BroadCastHelper.unregisterReceiver(
				LocalBroadcastManager.getInstance(this), Downloader
						.getInstance().getContext(), progressReceiver);

	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView nameView;
		public TextView statusView;
		public Button startButton;
		public Button pauseButton;
		public ProgressBar progressBar;
		public Button removeButton;
	}

	public class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			DbZipTask task = intent.getParcelableExtra("task");
			// Broadcasts without a parcelable "task" extra are ignored.
			if (task != null) {
				adapter.updateTask(task);
			}
		}
	}

	/**
	 * Keeps zip tasks in the order set by ZipTaskComparator, with taskIndex mapping each task id
	 * to its position in zipTasks. Every reordering must be followed by rebuildIndex, or
	 * updateTask would patch the wrong row.
	 */
	class DownloadAdapter extends BaseAdapter {
		private List<DbZipTask> zipTasks = new ArrayList<DbZipTask>();
		private HashMap<String, Integer> taskIndex = new HashMap<String, Integer>();
		private ZipTaskComparator comparator = new ZipTaskComparator();

		public DownloadAdapter() {
			loadTasks();
		}

		/**
		 * Replaces the list contents with the current database rows and logs each one. When the
		 * query returns nothing, both the list and the index stay empty.
		 */
		private void loadTasks() {
			List<DbZipTask> tasks = zipTaskDbHelper.getAllZipTasks();
			if (zipTasks != null) {
				zipTasks.clear();
			}

			taskIndex.clear();

			if (!DataTypeUtils.isEmpty(tasks)) {
				zipTasks.addAll(tasks);
				rebuildIndex();
			}

			if (zipTasks != null) {
				Log.d("DownloadTest", "downloadList!=null");

				Iterator iterator = zipTasks.iterator();
				while (iterator.hasNext()) {
					DbZipTask task = (DbZipTask) iterator
							.next();
					Log.d("DownloadTest", task.toString());
				}
			} else {
				Log.d("DownloadTest", "downloadList==null");
			}
		}

		/**
		 * Sorts with ZipTaskComparator.compare, which orders rows by descending task id hash code
		 * rather than by status, then records each position. For example, an id whose hash is 9
		 * lands at position 0 ahead of one whose hash is 5 at position 1.
		 */
		public void rebuildIndex() {
			taskIndex.clear();
			if (!DataTypeUtils.isEmpty(zipTasks)) {
				Collections.sort(zipTasks, comparator);
				DbZipTask task;
				int count = zipTasks.size();
				for (int i = 0; i < count; i++) {
					task = zipTasks.get(i);
					taskIndex.put(task.getTaskId(), i);
				}
			}
		}

		/**
		 * Only tasks already in the index are updated; unknown ids are dropped. When both the old
		 * and new states are active (status 2, 3 or 5), status and byte count are copied in place
		 * and only the view refreshes. Otherwise the fields are copied, and the list re-sorted,
		 * only when the state group changes, for example from 4 to 0. An update within the same
		 * inactive group, such as 0 to 0, is ignored entirely, including its byte count.
		 */
		public void updateTask(DbZipTask zipTask) {
			String taskId = zipTask.getTaskId();
			Integer pos;
			DbZipTask oldTask;
			pos = taskIndex.get(taskId);
			if (pos != null) {
				oldTask = zipTasks.get(pos);
				if (ZipTaskComparator.isActive(oldTask)
						&& ZipTaskComparator.isActive(zipTask)) {
					oldTask.setStatus(zipTask.getStatus());
					oldTask.setCurrBytes(zipTask.getCurrBytes());
					notifyDataSetChanged();
				} else {
					if (!comparator.sameStateGroup(zipTask, oldTask)) {
						oldTask.setStatus(zipTask.getStatus());
						oldTask.setCurrBytes(zipTask.getCurrBytes());
						rebuildIndex();
						notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		public int getCount() {
			return zipTasks == null ? 0 : zipTasks.size();
		}

		@Override
		public Object getItem(int position) {
			return zipTasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they shift whenever rebuildIndex reorders the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(DownloadTestActivity.this,
						R.layout.download_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.id_name);
				holder.startButton = (Button) convertView
						.findViewById(R.id.id_start);
				holder.pauseButton = (Button) convertView
						.findViewById(R.id.id_pause);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.id_progress);
				holder.statusView = (TextView) convertView
						.findViewById(R.id.id_status);
				holder.removeButton = (Button) convertView
						.findViewById(R.id.id_remove);
				convertView.setTag(holder);
			}

			final DbZipTask task = (DbZipTask) getItem(position);

			holder.nameView.setText("ID:" + task.getTaskId());

			// Statuses 0, 1, 2, 4 and 6 get labels. Any other value keeps this default, including
			// 3 and 5, which isActive treats as active.
			String statusText = "未开始";
			switch (task.getStatus()) {
			case 0:
				statusText = "暂停";
				break;
			case 1:
				statusText = "下载完成";
				break;
			case 2:
				statusText = "下载中";
				break;
			case 4:
				statusText = "等待下载";
				break;
			case 6:
				statusText = "下载失败";
				break;
			}
			holder.statusView.setText(statusText);
			// Both byte counts are converted with intValue, so the bar's range is the stored total
			// size in bytes.
			holder.progressBar.setMax(task.getTotalBytes().intValue());
			holder.progressBar.setProgress(task.getCurrBytes().intValue());

			// Listeners are reassigned on every bind because recycled rows still hold the previous
			// task's listeners; each one captures the task bound at this position. Start sends
			// action_start with a one-element id array and type 1, the same game type Downloader
			// uses.
			holder.startButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SoundPoolManager.getInstance().play(
							getApplicationContext());
					String id = task.getTaskId();
					Intent intent = new Intent(DownloadTestActivity.this,
							DownloadService.class);
					intent.putExtra("action", "action_start");
					intent.putExtra("downloadtaskids",
							new String[] { id });
					intent.putExtra("downloadtasktype", 1);
					startService(intent);
				}
			});

			// Same intent shape as start, with action_stop.
			holder.pauseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SoundPoolManager.getInstance().play(
							getApplicationContext());
					String id = task.getTaskId();
					Intent intent = new Intent(DownloadTestActivity.this,
							DownloadService.class);
					intent.putExtra("action", "action_stop");
					intent.putExtra("downloadtaskids",
							new String[] { id });
					intent.putExtra("downloadtasktype", 1);
					startService(intent);
				}
			});

			// Same intent shape as start, with action_delete.
			holder.removeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SoundPoolManager.getInstance().play(
							getApplicationContext());
					String id = task.getTaskId();
					Intent intent = new Intent(DownloadTestActivity.this,
							DownloadService.class);
					intent.putExtra("action", "action_delete");
					intent.putExtra("downloadtaskids",
							new String[] { id });
					intent.putExtra("downloadtasktype", 1);
					startService(intent);
				}
			});

			return convertView;
		}
	}

}
