/*
 * Loads one custom Typeface from app assets, keeps it in static state, and applies it to TextViews
 * and Buttons in a view tree. If the disable config file exists under external storage, loading
 * caches the default typeface instead and applyTypeface does nothing. loadCustomTypeface should
 * run before applyTypeface, because fontEnabled starts true and only that method updates it.
 */
package com.melsavio.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

/**
 * 字体管理工具
 * 
 */
public class FontManager {
	private static final String TAG = "FontManager";

	/**
	 * 只要在SDCard创建这么一个文件，就默认关闭字体显示功能
	 */
	public static final String DISABLE_FONT_CONFIG_PATH = "/com.melsavio/disable_font.cfg";
	private static final boolean DEBUG = true;

	private static Typeface customTypeface = null;
	/**
	 * Normal-style system typeface; it is also what gets cached when fonts are disabled.
	 */
	private static Typeface defaultTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
	private static boolean fontEnabled = true;
	
	private FontManager() {
		
	}

	public static Typeface getDefaultTypeface() {
		return defaultTypeface;
	}

	/**
	 * 载入字体
	 */
	public static Typeface loadCustomTypeface(Context context, String fontFullPath) {
		
		//如果字体没有载入过，则判断配置信息，载入字体或者使用默认字体
		if (customTypeface == null) {
			//配置是否启用字体
			File f = new File(Environment.getExternalStorageDirectory(), FontManager.DISABLE_FONT_CONFIG_PATH);
			// The config file is checked only on the first call. Adding or removing it later has
			// no effect while these static fields live.
			fontEnabled = (f.exists() == false);
			
			//启用或者非启用时，处理
			if (fontEnabled) {
				// fontFullPath is a path inside the app assets, not on the file system.
				customTypeface = Typeface.createFromAsset(context.getAssets(), fontFullPath);
			} else {
				customTypeface = getDefaultTypeface();
			}

		}
		return customTypeface;
	}

	/**
	 * Climbs through getParentForAccessibility until it returns null. That call skips parents not
	 * important for accessibility. Below API 16 the child itself is returned.
	 */
	public static View getRootView(View child) {
		View root = child;
		if (Build.VERSION.SDK_INT >= 16) {
			ViewParent parent;
			do {
				parent = root.getParentForAccessibility();
				if (parent != null) {
					root = (View) parent;

					if (DEBUG) {
						Log.i(TAG, "parent = " + parent + " ; root = " + root + " ; instance of " + root.getClass());
					}
				}
				if (parent == null) {
					return root;
				}
			} while (parent != null);
		}
		return root;
	}

	/**
	 * 对视图应用上字体
	 * @param view
	 * @param typeface
	 */
	public static void applyTypeface(View view, Typeface typeface) {

		if (fontEnabled) {
			if (view instanceof ViewGroup) {

				ViewGroup vg = (ViewGroup) view;
				int vgCnt = vg.getChildCount();
				for (int i = 0; i < vgCnt; i++) {
					View v = vg.getChildAt(i);
					// Button extends TextView, so the cast holds. Nested groups are handled by
					// recursion, so the whole subtree gets the typeface.
					if (v instanceof TextView || v instanceof Button) {
						((TextView) v).setTypeface(typeface);
					} else if (v instanceof ViewGroup) {
						applyTypeface(v, typeface);
					}
				}
			} else if (view instanceof TextView || view instanceof Button) {
				((TextView) view).setTypeface(typeface);
			}
		}
	}

}
