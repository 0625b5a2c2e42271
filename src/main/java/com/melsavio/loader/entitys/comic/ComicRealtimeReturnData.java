/*
 * Holds the realtime part of a comic response: the comic, its chapter list, the last-read record
 * and comment data, mapped by Gson from the JSON keys in the annotations. Only the comic and the
 * chapter list cross a Parcel. The chapter-id index and the locked-chapter flag are transient.
 * They stay empty or false until onRealTimeDataReady runs, so call it after the chapter list is
 * set or unparcelled and before getRealTimeChapter or isHasLockedChapter.
 */
package com.melsavio.loader.entitys.comic;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.ComicCommentRD;
import com.melsavio.loader.entitys.ComicReadHistory;

import java.util.List;

public class ComicRealtimeReturnData implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two fields are written. lastRead, comicCommentRD, isLocal and the derived
        // index do not survive a parcel round trip. The order must match the Parcel constructor.
        dest.writeParcelable(comic, flags);
        dest.writeTypedList(chapterList);
    }

    public static final Creator<ComicRealtimeReturnData> CREATOR = new Creator<ComicRealtimeReturnData>() {
        @Override
        public ComicRealtimeReturnData createFromParcel(Parcel source) {
            return new ComicRealtimeReturnData(source);
        }

        @Override
        public ComicRealtimeReturnData[] newArray(int size) {
            return new ComicRealtimeReturnData[size];
        }
    };

    public ComicRealtime getComic() {
        return comic;
    }

    public void setComic(ComicRealtime comic) {
        this.comic = comic;
    }

    public List<ComicRealtimeChapter> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<ComicRealtimeChapter> chapterList) {
        this.chapterList = chapterList;
    }

    @SerializedName("comment")
    private ComicCommentRD comicCommentRD;

    @Override
    public String toString() {
        return "ComicRealtimeReturnData{" +
                "comic=" + comic +
                ", chapterList=" + chapterList   +
                ", lastRead=" + lastRead  +
                ", comicCommentRD=" + comicCommentRD  +
                '}';
    }

    public ComicRealtimeReturnData() {
        chapterMap = new SparseArray<>();
    }

    /**
     * Reads in the same order as writeToParcel. The index starts empty, so lookups return null
     * until onRealTimeDataReady rebuilds it.
     */
    protected ComicRealtimeReturnData(Parcel in) {
        chapterMap = new SparseArray<>();
        isHasLockedChapter = false;
        comic = in.readParcelable(ComicRealtime.class.getClassLoader());
        chapterList = in.createTypedArrayList(ComicRealtimeChapter.CREATOR);
    }

    /**
     * Marked transient, so Gson neither fills nor writes it. It is built only from chapterList,
     * keyed by chapter id.
     */
    private transient SparseArray<ComicRealtimeChapter> chapterMap;

    /**
     * Returns null for any id not indexed, including every id before onRealTimeDataReady has run.
     */
    public ComicRealtimeChapter getRealTimeChapter(int chapterId) {
        return chapterMap.get(chapterId);
    }

    private transient boolean isHasLockedChapter;

    public boolean isHasLockedChapter() {
        return isHasLockedChapter;
    }

    public void setHasLockedChapter(boolean hasLockedChapter) {
        isHasLockedChapter = hasLockedChapter;
    }

    /**
     * Rebuilds the index and the locked flag from scratch on each call, so repeated calls are
     * harmless. With chapters (id 3, isFree 1) and (id 4, isFree 0), the map holds 3 and 4 and the
     * flag ends true. If two chapters share an id, the later one replaces the earlier one in the
     * map. A null or empty list leaves the map empty and the flag false.
     */
    public void onRealTimeDataReady() {
        if (chapterMap == null) {
            chapterMap = new SparseArray<>();
        }
        chapterMap.clear();
        isHasLockedChapter = false;
        if (!DataTypeUtils.isEmpty(chapterList)) {
            for (ComicRealtimeChapter realtimeChapter : chapterList) {
                // A single chapter with isFree equal to 0 is enough to set the flag, and nothing
                // clears it again inside the loop.
                if (realtimeChapter.getIsFree() == 0) {
                   isHasLockedChapter = true;
                }
                chapterMap.put(realtimeChapter.getChapterId(), realtimeChapter);
            }
        }
    }

    public ComicReadHistory getLastRead() {
        return lastRead;
    }

    public void setLastRead(ComicReadHistory lastRead) {
        this.lastRead = lastRead;
    }

    public ComicCommentRD getComicCommentRD() {
        return comicCommentRD;
    }

    public void setComicCommentRD(ComicCommentRD comicCommentRD) {
        this.comicCommentRD = comicCommentRD;
    }

    public ComicRealtime comic;
    @SerializedName("chapter_list")
    public List<ComicRealtimeChapter> chapterList;
    @SerializedName("last_read")
    public ComicReadHistory lastRead;
    /**
     * Transient and absent from the parcel, so it is false unless set through setLocal on this
     * instance.
     */
    private transient boolean isLocal = false;

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }
}
