/*
 * Holds one chapter download-task row and carries it between Android components as a Parcelable.
 * The Parcel constructor reads the seven fields in exactly the order writeToParcel writes them,
 * and CREATOR rebuilds instances through that constructor. The seven-argument constructor takes
 * its values in the table's column order, which DbChapterTaskInfoDao.readEntity relies on when it
 * builds an entity from a cursor. Every field is a boxed type, so any of them can be null, both in
 * the database and across a parcel.
 */
package com.melsavio.database.dao4download;

import android.os.Parcel;
import android.os.Parcelable;

public class DbChapterTaskInfo implements Parcelable {

    /**
     * Primary key; DbChapterTaskInfoDao writes the new row id back here after an insert.
     */
    private Long chapterId;
    private Long comicId;
    private String taskId;
    private String chapterIndex;
    private String name;
    private Long totalbytes;
    private Integer totalmages;

    public DbChapterTaskInfo() {
    }
    /**
     * The read order must match writeToParcel exactly; a swapped line would put, for example,
     * comicId into chapterId. readValue is used for the boxed numbers so that a null written by
     * writeValue comes back as null.
     */
    protected DbChapterTaskInfo(Parcel in) {
        chapterId = (Long) in.readValue(Long.class.getClassLoader());
        comicId = (Long) in.readValue(Long.class.getClassLoader());
        taskId = in.readString();
        chapterIndex = in.readString();
        name = in.readString();
        totalbytes = (Long) in.readValue(Long.class.getClassLoader());
        totalmages = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to unparcel the class; createFromParcel defers to
     * the Parcel constructor.
     */
    public static final Creator<DbChapterTaskInfo> CREATOR = new Creator<DbChapterTaskInfo>() {
        public DbChapterTaskInfo createFromParcel(Parcel source) {
            return new DbChapterTaskInfo(source);
        }

        public DbChapterTaskInfo[] newArray(int size) {
            return new DbChapterTaskInfo[size];
        }
    };

    /**
     * Sets only the key; the other six fields stay null until set.
     */
    public DbChapterTaskInfo(Long chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * The argument order matches the column order 0 to 6 that DbChapterTaskInfoDao.readEntity
     * passes in.
     */
    public DbChapterTaskInfo(Long chapterId, Long comicId, String taskId, String chapterIndex, String name, Long totalbytes, Integer totalmages) {
        this.chapterId = chapterId;
        this.comicId = comicId;
        this.taskId = taskId;
        this.chapterIndex = chapterIndex;
        this.name = name;
        this.totalbytes = totalbytes;
        this.totalmages = totalmages;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public Long getChapterId() {
        return chapterId;
    }

    public String getChapterIndex() {
        return chapterIndex;
    }

    public Long getComicId() {
        return comicId;
    }

    public String getName() {
        return name;
    }

    public String getTaskId() {
        return taskId;
    }

    public Long getTotalbytes() {
        return totalbytes;
    }

    public Integer getTotalmages() {
        return totalmages;
    }

    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterIndex(String chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setComicId(Long comicId) {
        this.comicId = comicId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTotalbytes(Long totalbytes) {
        this.totalbytes = totalbytes;
    }

    public void setTotalmages(Integer totalmages) {
        this.totalmages = totalmages;
    }

    /**
     * Strings use writeString, while the boxed numbers use writeValue, which records a type tag so
     * that null survives the round trip.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(chapterId);
        dest.writeValue(comicId);
        dest.writeString(taskId);
        dest.writeString(chapterIndex);
        dest.writeString(name);
        dest.writeValue(totalbytes);
        dest.writeValue(totalmages);
    }
}
