/*
 * Orders chapter download tasks by the number in their chapter index. compareByChapterIndex strips
 * every non-digit from each index, parses what remains and compares the integers, and the
 * ascending flag sets the direction. A zip task map can be attached through setZipTasks, and in
 * this class only toString reads it.
 */
package com.melsavio.downloader;

import android.text.TextUtils;

import com.melsavio.database.dao4download.DbChapterTaskInfo;
import com.melsavio.database.dao4download.DbZipTask;

import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DbChapterTaskComparatorOfChapterId implements Comparator<DbChapterTaskInfo> {

    /**
     * When true, compareByChapterIndex negates its result, so a larger index sorts first. toString
     * reports the negation of this flag as isasc.
     */
    public boolean ascending;

    /**
     * 保存所有任务数据
     */
    private HashMap<String, DbZipTask> mDbZipTasks;




    public DbChapterTaskComparatorOfChapterId(boolean flag) {
        ascending = flag;
    }

    private String removeNotDigit(String str) {

        String num = "";
        if (TextUtils.isEmpty(str)) {
            return num;
        } else {
            try {

                // All digits are kept together, so "Ch.12-3" becomes "123", not 12. Null or empty
                // input returns "" before any matching.
                Pattern pattern = Pattern.compile("[^0-9]");
                Matcher matcher = pattern.matcher(str);


                num = matcher.replaceAll("");
                num = num.trim();
            }catch (Exception ex)
            {
                ex.printStackTrace();
                num="";
            }
            return  num;
        }

    }

    public int compareByChapterIndex(DbChapterTaskInfo chapterId1, DbChapterTaskInfo chapterId2) {
        int compare=0;
        try {

            // An index with no digits counts as -1, so it sorts before any numbered index when the
            // result is not negated. Digits beyond int range make Integer.valueOf throw.
            int currId1 = (TextUtils.isEmpty(removeNotDigit(chapterId1.getChapterIndex())))? -1 : Integer.valueOf(removeNotDigit(chapterId1.getChapterIndex()));
            int currId2 = (TextUtils.isEmpty(removeNotDigit(chapterId2.getChapterIndex())))? -1 : Integer.valueOf(removeNotDigit(chapterId2.getChapterIndex()));

            if (currId1 < currId2) {
                compare = -1;
            } else if (currId1 > currId2) {
                compare = 1;
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
            // Any failure, including a null task or an oversized number, returns -1 whatever the
            // ascending flag says.
            return -1;
        }
        return  (ascending) ?  -compare : compare;
    }

    public void setZipTasks(HashMap<String, DbZipTask> tasks) {
        mDbZipTasks = tasks;
    }

    @Override
    public String toString() {
        String retStr = "";
        if (mDbZipTasks != null) {
            retStr += "totalSize:" + mDbZipTasks.size();
            retStr += ",isasc:" + (!ascending);
        } else {
            retStr  += " mDbZipTasks = null";
            retStr += ",isasc:" + (!ascending);
        }

        return retStr;
    }

    @Override
    public int compare(DbChapterTaskInfo dbChapterTaskInfo, DbChapterTaskInfo t1) {
        return 0;
    }
}
