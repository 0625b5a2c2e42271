/*
 * Holds one comic's download record: identity, name, cover, chapter count, task counts, byte
 * counts, status, local directory and start time. It passes between Android components as a
 * Parcelable, with the Parcel constructor reading fields in the same order writeToParcel writes
 * them. The getters for the chapter count, both task sizes, both byte counts and the status turn a
 * null field into zero, so callers can unbox those safely. The getters for comicId, name, cover,
 * localDir and startTime return the raw field and may return null. toString prints the raw fields,
 * so it shows null where those getters report 0.
 */
package com.melsavio.database.dao4download;

import android.os.Parcel;
import android.os.Parcelable;

public class DbComicInfo implements Parcelable {
    private Long comicId;
    private String name;
    private Integer comicChapterCount;
    private String cover;
    private Integer loadingTaskSize;
    private Integer loadedTaskSize;
    private Long loadingBytes;
    private Long loadedBytes;
    private Integer status;
    private String localDir;
    private Long startTime;

    public DbComicInfo() {
    }

    /**
     * The read order must match writeToParcel; readValue is used for the boxed numbers so that a
     * null field comes back as null rather than as 0.
     */
    protected DbComicInfo(Parcel in) {
        comicId = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        comicChapterCount = (Integer) in.readValue(Integer.class.getClassLoader());
        cover = in.readString();
        loadingTaskSize = (Integer) in.readValue(Integer.class.getClassLoader());
        loadedTaskSize = (Integer) in.readValue(Integer.class.getClassLoader());
        loadingBytes = (Long) in.readValue(Long.class.getClassLoader());
        loadedBytes = (Long) in.readValue(Long.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        localDir = in.readString();
        startTime = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Only the id is set; the other fields start null, so the defaulting getters report 0 until a
     * setter runs.
     */
    public DbComicInfo(Long comicId) {
        this.comicId = comicId;
    }

    /**
     * Takes all eleven fields in the same order they are declared and parceled.
     */
    public DbComicInfo(Long comicId, String name, Integer comicChapterCount, String cover, Integer loadingTaskSize, Integer loadedTaskSize, Long loadingBytes, Long loadedBytes, Integer status, String localDir, Long startTime) {
        this.comicId = comicId;
        this.name = name;
        this.comicChapterCount = comicChapterCount;
        this.cover = cover;
        this.loadingTaskSize = loadingTaskSize;
        this.loadedTaskSize = loadedTaskSize;
        this.loadingBytes = loadingBytes;
        this.loadedBytes = loadedBytes;
        this.status = status;
        this.localDir = localDir;
        this.startTime = startTime;
    }

    /**
     * Android finds this static CREATOR to unparcel the class; createFromParcel defers to the
     * Parcel constructor.
     */
    public static final Creator<DbComicInfo> CREATOR = new Creator<DbComicInfo>() {
        @Override
        public DbComicInfo createFromParcel(Parcel in) {
            return new DbComicInfo(in);
        }

        @Override
        public DbComicInfo[] newArray(int size) {
            return new DbComicInfo[size];
        }
    };

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getComicChapterCount() {
        // A null count reads as 0; for example, new DbComicInfo(5L).getComicChapterCount() returns
        // 0, not null.
        return comicChapterCount == null ? 0 : comicChapterCount;
    }

    public Long getComicId() {
        return this.comicId;
    }

    public String getCover() {
        return cover;
    }

    /**
     * A null byte count reads as 0L, so code that sums or compares the two byte counts never
     * unboxes null through this getter.
     */
    public Long getLoadedBytes() {
        return loadedBytes == null ? 0L : loadedBytes;
    }

    /**
     * A null loaded task size reads as 0.
     */
    public Integer getLoadedTaskSize() {
        return loadedTaskSize == null ? 0 : loadedTaskSize;
    }

    public Long getLoadingBytes() {
        return loadingBytes == null ? 0L : loadingBytes;
    }

    /**
     * A null pending task size reads as 0.
     */
    public Integer getLoadingTaskSize() {
        return loadingTaskSize == null ? 0 : loadingTaskSize;
    }

    public String getLocalDir() {
        return localDir;
    }
    public String getName() {
        return name;
    }

    /**
     * Unlike the counters, startTime has no default, so unboxing a null return into a long throws
     * NullPointerException.
     */
    public Long getStartTime() {
        return startTime;
    }

    /**
     * A null status reads as 0, so an unset status and an explicit 0 look the same through this
     * getter.
     */
    public Integer getStatus() {
        return status == null ? 0 : status;
    }

    /**
     * Setters store null as given; only the defaulting getters map it to zero.
     */
    public void setComicChapterCount(Integer comicChapterCount) {
        this.comicChapterCount = comicChapterCount;
    }

    public void setComicId(Long comicId) {
        this.comicId = comicId;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setLoadedBytes(Long loadedBytes) {
        this.loadedBytes = loadedBytes;
    }

    public void setLoadedTaskSize(Integer loadedTaskSize) {
        this.loadedTaskSize = loadedTaskSize;
    }

    public void setLoadingBytes(Long loadingBytes) {
        this.loadingBytes = loadingBytes;
    }

    public void setLoadingTaskSize(Integer loadingTaskSize) {
        this.loadingTaskSize = loadingTaskSize;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Prints the raw fields, so an unset counter shows as null here while its getter returns 0.
     */
    @Override
    public String toString() {
        return "DbComicInfo{" +
                "comicId=" + comicId +
                ", name='" + name + '\'' +
                ", comicChapterCount=" + comicChapterCount +
                ", cover='" + cover + '\'' +
                ", loadingTaskSize=" + loadingTaskSize +
                ", loadedTaskSize=" + loadedTaskSize +
                ", loadingBytes=" + loadingBytes +
                ", loadedBytes=" + loadedBytes +
                ", status=" + status +
                ", localDir='" + localDir + '\'' +
                ", startTime=" + startTime +
                '}';
    }

    /**
     * The write order must match the Parcel constructor. writeValue is used for the boxed numbers
     * and writeString for the strings, so each null field survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(comicId);
        dest.writeString(name);
        dest.writeValue(comicChapterCount);
        dest.writeString(cover);
        dest.writeValue(loadingTaskSize);
        dest.writeValue(loadedTaskSize);
        dest.writeValue(loadingBytes);
        dest.writeValue(loadedBytes);
        dest.writeValue(status);
        dest.writeString(localDir);
        dest.writeValue(startTime);
    }
}
