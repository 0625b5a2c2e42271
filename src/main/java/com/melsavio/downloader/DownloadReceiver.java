/*
 * On boot completion or a connectivity change, reads the stored zip tasks with status 0 and sends
 * their ids to DownloadService with a start or stop action. On Wi-Fi, or on 2G, 3G or 4G when the
 * stored preference allows mobile use, it asks for a start with task type 1. On mobile without
 * that permission it asks for a stop with type 1. On an Unknown network or with no connection it
 * sends a stop without a type.
 */
package com.melsavio.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsavio.configs.SPHelper;
import com.melsavio.database.dao4download.DbZipTask;
import com.melsavio.utils.ContextUtil;

import java.util.List;

/**
 * Receives various broadcasts and starts a download service as needed.
 */
public class DownloadReceiver extends BroadcastReceiver {
	/**
	 * Preference key for permission to download on a mobile network; read with false as its
	 * default.
	 */
	public static final String USE_CONDITION_HINT_KEY="use_condition_hint";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(android.content.Intent.ACTION_BOOT_COMPLETED)) {
			// Boot completion is handled exactly like a connectivity change.
			handleBootCompleted(context);
		} else if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
			updateDownloadsForNetwork(context);
		}
	}

	private void handleBootCompleted(Context context) {
		updateDownloadsForNetwork(context);
	}

	private void updateDownloadsForNetwork(Context context){
		if(ContextUtil.isNetworkAvailable(context)){
			String netType=ContextUtil.getNetworkType(context);

			// A String switch compares with equals, so the type must match one of these labels
			// exactly; any other value does nothing.
			switch(netType){
			case "2G":
			case "3G":
			case "4G":
				if(!SPHelper.get("com.melsavio.phone.SharedPreferences", USE_CONDITION_HINT_KEY, false)){
					// stop queued tasks on a mobile network unless the user allowed it

					Bundle bundleNotice=new Bundle();
					bundleNotice.putString(DownloadService.ACTION_EXTRA, DownloadService.ACTION_STOP);
					bundleNotice.putInt(DownloadService.TASK_TYPE_EXTRA, 1);
					List<DbZipTask> tasks=Downloader.getInstance().getZipTaskDbHelper()
							.getTasksByStatus(
									new Integer[]{
											0
									});

					// A null list sends nothing; an empty list still starts the service, with an
					// empty id array.
					if(tasks!=null){
						String[] ids=new String[tasks.size()];
						for(int i=0;i<tasks.size();i++){
							ids[i]=tasks.get(i).getTaskId();
						}
						bundleNotice.putStringArray(DownloadService.TASK_IDS_EXTRA, ids);
						Intent intent=new Intent(context,DownloadService.class);
						intent.putExtras(bundleNotice);
						context.startService(intent);
					}
					break;
				}
				// allowed on a mobile network: start like on WIFI
			case "WIFI":
				Bundle bundleNotice=new Bundle();
				bundleNotice.putInt(DownloadService.TASK_TYPE_EXTRA, 1);
				bundleNotice.putString(DownloadService.ACTION_EXTRA, DownloadService.ACTION_START);
				List<DbZipTask> tasks=Downloader.getInstance().getZipTaskDbHelper()
						.getTasksByStatus(
								new Integer[]{
										0
								});

				if(tasks!=null){
					String[] ids=new String[tasks.size()];
					for(int i=0;i<tasks.size();i++){
						ids[i]=tasks.get(i).getTaskId();
					}
					bundleNotice.putStringArray(DownloadService.TASK_IDS_EXTRA, ids);
					Intent intent=new Intent(context,DownloadService.class);
					intent.putExtras(bundleNotice);
					context.startService(intent);
				}
				break;
			case "Unknown":
				// No TASK_TYPE_EXTRA is put here, so the service reads the Bundle default of 0 and
				// routes the stop to the position 0 facade.
				Bundle bundleNotice2=new Bundle();
				bundleNotice2.putString(DownloadService.ACTION_EXTRA, DownloadService.ACTION_STOP);
				List<DbZipTask> tasks2=Downloader.getInstance().getZipTaskDbHelper()
						.getTasksByStatus(new Integer[]{
								0
						});

				if(tasks2!=null){
					String[] ids=new String[tasks2.size()];
					for(int i=0;i<tasks2.size();i++){
						ids[i]=tasks2.get(i).getTaskId();
					}
					bundleNotice2.putStringArray(DownloadService.TASK_IDS_EXTRA, ids);
					Intent intent2=new Intent(context,DownloadService.class);
					intent2.putExtras(bundleNotice2);
					context.startService(intent2);
				}
				break;
			default:
				break;
			}
		}
		else{
			// case disconnect
			Bundle bundleNotice = new Bundle();
			// As in the Unknown case, no type is set, so the service sends this stop to position
			// 0.
			bundleNotice.putString(DownloadService.ACTION_EXTRA, DownloadService.ACTION_STOP);
			List<DbZipTask> tasks = Downloader.getInstance().getZipTaskDbHelper().getTasksByStatus(new Integer[] { 0 });

			if (tasks != null) {
				String[] ids = new String[tasks.size()];
				for (int i = 0; i < tasks.size(); i++) {
					ids[i] = tasks.get(i).getTaskId();
				}
				bundleNotice.putStringArray(DownloadService.TASK_IDS_EXTRA, ids);
				Intent intent = new Intent(context, DownloadService.class);
				intent.putExtras(bundleNotice);
				context.startService(intent);
			}
		}
	}
}
