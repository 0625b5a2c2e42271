/*
 * Builds MD5 hex keys from fixed prefixes plus ids. apkFileName returns an empty string for an
 * empty URL.
 */
package com.melsavio.utils;

import com.melsavio.configs.DataTypeUtils;

public class KeyGenerator {

    public static String gameTaskKey(int taskId) {
        return MD5.hash("game_task_id" + taskId);
    }

    public static String chapterTaskKey(long chapterId, long taskId) {
        // The "_" separator keeps pairs apart: ids 1 and 23 differ from ids 12 and 3.
        return  MD5.hash("chapter_task_id" + chapterId + "_" + taskId);
    }

    public static String apkFileName(String url) {
        return !DataTypeUtils.isEmpty(url) ? MD5.hash(url) + ".apk" : "";
    }
}
