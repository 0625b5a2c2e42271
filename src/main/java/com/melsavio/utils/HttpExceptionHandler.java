/*
 * A lazily created singleton that reports failed HTTP calls. Device and app version are captured
 * once at construction. reportHttpException keeps only timeout and IO exceptions, resolves the
 * server IP, adds the user id, and sends a multi-line text through MobclickAgent.reportError when
 * reporting is enabled. The Context of the first getInstance call is kept; a null one leaves every
 * device field unset.
 */
package com.melsavio.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.models.UserEntity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * http异常的实时异常跟踪上报,增加设备型号,操作系统版本号,appversion,可以定位某类设备及相应版本的问题
 * 
 */
public class HttpExceptionHandler {

	private static HttpExceptionHandler instance = null;

	/**
	 * Context
	 */
	private Context context = null;

	/** Android version code */
	private int sdkVersion = 0;
	/** 设备型号 */
	private String model;
    /** 设备制造商*/
	private String brand;
	/** 设备OS代号 */
	private String release;
	/**
	 * Stays 0 if the package lookup fails.
	 */
	private int versionCode = 0;


	private HttpExceptionHandler(Context context) {
		this.context = context;
		initDeviceInfo();
	}


	/**
	 * 单例模式
	 */
	private HttpExceptionHandler() {
	}

	public static HttpExceptionHandler getInstance(Context context) {
		// Only the first call creates the instance, and a context passed later is ignored.
		if (instance == null) {
			if (context == null) {
				instance = new HttpExceptionHandler();
			} else {
				instance = new HttpExceptionHandler(context);
			}
		}
		return instance;
	}

	/**
	 * 初始化设备信息
	 */
	private void initDeviceInfo() {

		this.sdkVersion = Build.VERSION.SDK_INT;
		this.model = Build.MODEL;
		this.brand = Build.BRAND;
		this.release = Build.VERSION.RELEASE;
		// Needs a non-null context, so it is called only from the Context constructor.
		PackageManager packageManager = context.getPackageManager();
		try {
			this.versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public void reportHttpException(Exception exception,
	                                int httpResponseCode,
	                                String url,
	                                long usetime,
	                                String date) {

		if (ContextUtil.isNetworkConnected(this.context)) {

			String exceptionName = "";

			// SocketTimeoutException and ConnectTimeoutException are both IOExceptions, so they
			// must be tested before the general IOException case. Any other exception returns
			// without a report.
			if (exception instanceof SocketTimeoutException) {
				exceptionName = "SocketTimeoutException";
			} else if (exception instanceof ConnectTimeoutException) {
				exceptionName = "ConnectTimeoutException";
			} else if (exception instanceof IOException) {
				exceptionName = "IOException";
			} else {
				return;
			}

			//获取真实IP地址 start

			String realIPAddress = "";
			try {
				// A blocking DNS lookup on the calling thread. An unknown host records
				// "UnknownHostException", and other failures, such as a malformed url in
				// URI.create, leave the IP empty.
				InetAddress inetAddress = InetAddress.getByName(URI.create(url)
						.getHost());
				realIPAddress = inetAddress.getHostAddress();
			} catch (UnknownHostException e) {
				realIPAddress = "UnknownHostException";
			} catch (Exception ex) {

			}

			//增加User 信息 动态添加user ID start
			int userId = 0;
			// userId stays 0 when U17UserCfg.getUser returns null.
			UserEntity userEntity = U17UserCfg.getUser();
			if (userEntity != null) {
				userId = userEntity.getUserId();
			}
			//增加User 信息 end

			//注意格式调整
			exceptionName += " responseCode=" + httpResponseCode + "\n"
					+ "url=" + url + "\n"
					+ "serviceIP=" + realIPAddress + "\n"
					+ "useTime=" + usetime + "\n"
					+ "date=" + date + "\n"
					+ "appVersion=" + this.versionCode + "\n"
					+ "androidVersion=" + this.sdkVersion + "\n"
					+ "productBrand=" + this.brand + "\n"
					+ "productId=" + this.release + "\n"
					+ "productModel=" + this.model + "\n"
					+ "userId=" + userId;

			//上报umeng后台
			if (U17AppCfg.errorReportEnabled) {
				// The report is "key=value" lines; for example the first line is "IOException
				// responseCode=500". productId holds the OS release string. Sending uses
				// U17AppCfg.getAppContext, not the stored context.
				MobclickAgent.reportError(U17AppCfg.getAppContext(), exceptionName);
			}

		}
	}

}
