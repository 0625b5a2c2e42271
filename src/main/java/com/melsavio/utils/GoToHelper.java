/*
 * Runs in-app navigation: goTo maps type 1 to 5 onto HANDLERS index type-1, and each handler reads
 * string params and starts an Activity through an intent. Type 1 opens url in an outside viewer, 2
 * opens the HTML activity, 3 comic details, 4 the reader, and 5 a special list page. Null or empty
 * params, or any other type, do nothing.
 */
package com.melsavio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17NetCfg;

import java.util.Map;

/**
 * 跳转工具
 * 
 */
public class GoToHelper {

	//跳转
	public final static IGoTo[] HANDLERS = new IGoTo[]{
		new IGoTo() {
		@Override
		public void handle(Context context, Map<String, String> params) {
			// Type 1: the url is checked again after StringUtil.ensureHttpPrefix before it is
			// used.
			String url = params.get("url");
			if(!TextUtils.isEmpty(url)){
				url = StringUtil.ensureHttpPrefix(url);
				if(!TextUtils.isEmpty(url)){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					// Failures to start, such as no app handling the Uri, are swallowed.
					try {
						context.startActivity(intent);
					} catch (Exception e) {
					}
				}			
			}
		}
	},
		//生成一个HTML页面
		new IGoTo() {
		@Override
		public void handle(Context context, Map<String, String> params) {
			String url = params.get("url");
			if (!TextUtils.isEmpty(url)) {

				String title = "", description = "", cover = "", canToolBarShare = "";

				if (!TextUtils.isEmpty(params.get("title"))) {
					title = params.get("title");
				}

				if (!TextUtils.isEmpty(params.get("description"))) {
					description = params.get("description");
				}

				if (!TextUtils.isEmpty(params.get("cover"))) {
					cover = params.get("cover");
				}

				if (!TextUtils.isEmpty(params.get("canToolBarShare"))) {
					canToolBarShare = params.get("canToolBarShare");
				} else {
					// Share ability travels as the string "true" or "false", not a boolean, and
					// defaults to "false".
					canToolBarShare = "false";
				}

				// URLs under this prefix are rewritten by U17NetCfg.getAppUrlUrl and shown in a
				// named fragment. This branch passes no share content or cover, and it starts
				// without a resolveActivity check.
				if (url.startsWith("http://m.comic.example/cartoon")) {

					url = U17NetCfg.getAppUrlUrl(context, url);
						
					final Intent intent = new Intent();

					intent.putExtra("html_fragment_name", "com.melsavio.comic.phone.fragments.CartoonHtmlFragment");
					intent.putExtra("html_toolbar_title", title);
					intent.putExtra("html_url", url);
					intent.putExtra("html_has_toolbar", "true");
					intent.putExtra("html_toolbar_has_share", canToolBarShare);
					intent.setAction("com.melsavio.comic.phone.activitys.U17HtmlActivity");

					context.startActivity(intent);
				} else {
					final Intent intent = new Intent();

					intent.setAction("com.melsavio.comic.phone.activitys.U17HtmlActivity");
					intent.putExtra("html_url", url);
					intent.putExtra("html_toolbar_title", title);
					intent.putExtra("html_has_toolbar", "true");
					intent.putExtra("html_toolbar_has_share", canToolBarShare);
					intent.putExtra("html_toolbar_share_content", description);
					intent.putExtra("html_toolbar_share_title", title);
					intent.putExtra("html_toolbar_share_url", url);
					intent.putExtra("html_toolbar_share_cover", cover);

					// The other branch starts only when some activity resolves the action, and
					// silently does nothing otherwise.
					if (intent.resolveActivity(context.getPackageManager()) != null) {
						context.startActivity(intent);
					}

				}
			}
		}
	},
		//跳转到漫画详情页面
		new IGoTo() {
		@Override
		public void handle(Context context, Map<String, String> params) {
			try {
				// comicId is parsed with a default of 0, and only positive ids navigate.
				int comicId = DataTypeUtils.parseInt(params
						.get("comicId"), 0);

				if (comicId > 0) {
					Intent intent = new Intent();
					intent.setAction("com.action.activitys.comicdetailactivity");//跳转到漫画详情页
					intent.putExtra("comic_id", String.valueOf(comicId));

					// startActivityForResult needs an Activity; any other Context gets a toast
					// instead.
					if (context instanceof Activity) {
						((Activity) context).startActivityForResult(intent, 0);
					} else {
						//请使用getActivity
						Toast.makeText(context, "请使用getActivity", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
			}
		}
	},
		//跳转到漫画浏览页面
		new IGoTo() {
		@Override
		public void handle(Context context, Map<String, String> params) {
			Integer comicId = DataTypeUtils.parseInt(params
					.get("comicId"), 0);
			Integer chapterId = DataTypeUtils.parseInt(params
					.get("chapterId"), 0);

			if (comicId > 0 && chapterId > 0) {
				Intent intent = new Intent();
				intent.setAction("com.melsavio.phone.read.core.ComicReadActivity");//漫画浏览页面
				// Passing the boxed Integer picks the Serializable putExtra overload, while
				// chapter_id is put as a primitive int.
				intent.putExtra("comic_id", comicId);
				intent.putExtra("chapter_id", chapterId.intValue());
				intent.putExtra("imageIndex", -1 );
				//清除任务栈中位于目标Activity之上的Activity
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}
	},
		new IGoTo() {
		@Override
		public void handle(Context context, Map<String, String> params) {
			// Type 5: specialId and isComment default to 0, and only a positive specialId builds
			// the list URL through U17NetCfg.
			int specialId = DataTypeUtils.parseInt(params
					.get("specialId"), 0);

			if (specialId > 0) {

				int isComment = DataTypeUtils.parseInt(params
						.get("isComment"), 0);

				String title = "", description = "", cover = "", canToolBarShare = "";

				if (!TextUtils.isEmpty(params.get("title"))) {
					title = params.get("title");
				}

				if (!TextUtils.isEmpty(params.get("description"))) {
					description = params.get("description");
				}

				if (!TextUtils.isEmpty(params.get("cover"))) {
					cover = params.get("cover");
				}

				if (!TextUtils.isEmpty(params.get("canToolBarShare"))) {
					canToolBarShare = params.get("canToolBarShare");
				} else {
					canToolBarShare = "false";
				}

				// The same URL is used both as the page and as the share link.
				String url = U17NetCfg.getSpecialComicListV3Url(context, specialId, isComment);
				Intent intent = new Intent();
				intent.setAction("com.melsavio.comic.phone.activitys.U17HtmlActivity");

				intent.putExtra("html_url", url);
				intent.putExtra("html_toolbar_title", title);
				intent.putExtra("html_has_toolbar", "true");
				intent.putExtra("html_toolbar_has_share", canToolBarShare);
				intent.putExtra("html_toolbar_share_content", description);
				intent.putExtra("html_toolbar_share_title", title);
				intent.putExtra("html_toolbar_share_url", url);
				intent.putExtra("html_toolbar_share_cover", cover);

				context.startActivity(intent);
			}
		}
	}
	};
	
	
	/**
	 * 跳转针对处理
	 */
	public static void goTo(Context context, int type, Map<String, String> params) {
		// Type n runs HANDLERS[n - 1]. For example, type 4 with comicId "12" and chapterId "3"
		// opens the reader.
		if (params != null && !params.isEmpty()) {

			switch (type) {
				case 1:
					HANDLERS[0].handle(context, params);
					break;
				case 2:
					HANDLERS[1].handle(context, params);
					break;
				case 3:
					HANDLERS[2].handle(context, params);
					break;
				case 4:
					HANDLERS[3].handle(context, params);
					break;
				case 5:
					HANDLERS[4].handle(context, params);
					break;
			}
		}
	}
}
