/*
 * Holds one row of the DB_ZIP_TASK table and can be flattened into an Android Parcel, so an
 * instance can travel inside an Intent or a Bundle. DbZipTaskDao fills and reads it through the
 * constructors, getters and setters. writeToParcel and the protected Parcel constructor form a
 * pair that must write and read the eight fields in the same order. Numeric fields are boxed, so
 * each one can be null both in the table and in a Parcel.
 */
package com.melsavio.database.dao4download;

import android.os.Parcel;
import android.os.Parcelable;
/**
 * Entity mapped to table "DB_ZIP_TASK"; Parcelable so that broadcasts can carry it.
 */
public class DbZipTask implements Parcelable {
    private String taskId;
    private Long groupId;
    private Integer status;
    private Integer type;
    private Long currBytes;
    private Long totalBytes;
    private Integer errorCode;
    private String errorInfo;

    public DbZipTask() {
    }

    /**
     * readValue restores the type tag that writeValue wrote, so a null boxed field comes back as
     * null rather than 0; a reordered read would hand one field's value to another.
     */
    protected DbZipTask(Parcel in) {
        taskId = in.readString();
        groupId = (Long) in.readValue(Long.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        currBytes = (Long) in.readValue(Long.class.getClassLoader());
        totalBytes = (Long) in.readValue(Long.class.getClassLoader());
        errorCode = (Integer) in.readValue(Integer.class.getClassLoader());
        errorInfo = in.readString();
    }

    /**
     * Parcelable requires this public static field named CREATOR; Android looks it up by name to
     * rebuild objects from a Parcel and to allocate typed arrays.
     */
    public static final Creator<DbZipTask> CREATOR = new Creator<DbZipTask>() {
        public DbZipTask createFromParcel(Parcel source) {
            return new DbZipTask(source);
        }

        public DbZipTask[] newArray(int size) {
            return new DbZipTask[size];
        }
    };

    public DbZipTask(String taskId) {
        this.taskId = taskId;
    }

    public DbZipTask(String taskId, Long groupId, Integer status, Integer type, Long currBytes, Long totalBytes, Integer errorCode, String errorInfo) {
        this.taskId = taskId;
        this.groupId = groupId;
        this.status = status;
        this.type = type;
        this.currBytes = currBytes;
        this.totalBytes = totalBytes;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getCurrBytes() {
        return currBytes;
    }

    public void setCurrBytes(Long currBytes) {
        this.currBytes = currBytes;
    }

    public Long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(Long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }


    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Same order as the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and writeValue each accept null, so no field needs a default before
        // parceling.
        dest.writeString(taskId);
        dest.writeValue(groupId);
        dest.writeValue(status);
        dest.writeValue(type);
        dest.writeValue(currBytes);
        dest.writeValue(totalBytes);
        dest.writeValue(errorCode);
        dest.writeString(errorInfo);
    }
}
