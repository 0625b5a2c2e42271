/*
 * Holds the static comic response: the comic description, its chapter list, emotion data and other
 * works. setComicStaticChapterList stores the list and calls onDataReady, which builds two
 * transient indexes: chapter id to chapter, and chapter to its list position. Gson and the Parcel
 * constructor assign the list field directly and skip the setter, so onDataReady must be called
 * after either one before any lookup returns data. Only the chapter list and the comic cross a
 * Parcel.
 */
package com.melsavio.loader.entitys.comic;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.melsavio.configs.DataTypeUtils;

import java.util.HashMap;
import java.util.List;

/**
* 接口返回的漫画静态数据，chapter_list 为静态数据中的章节列表
*/
public class ComicStaticReturnData implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list first and then the comic. The Parcel constructor reads them in that same
        // order. Emotion and other works are not parcelled.
        dest.writeTypedList(this.comicStaticChapterList);
        dest.writeParcelable(this.comicStatic, flags);
    }

    public static final Creator<ComicStaticReturnData> CREATOR = new Creator<ComicStaticReturnData>() {
        @Override
        public ComicStaticReturnData createFromParcel(Parcel source) {
            return new ComicStaticReturnData(source);
        }

        @Override
        public ComicStaticReturnData[] newArray(int size) {
            return new ComicStaticReturnData[size];
        }
    };

    public ComicStatic getComicStatic() {
        return comicStatic;
    }

    public void setComicStatic(ComicStatic comicStatic) {
        this.comicStatic = comicStatic;
    }

    public List<ComicStaticChapter> getComicStaticChapterList() {
        return comicStaticChapterList;
    }

    /**
     * The null checks recreate the indexes when they are absent, so the onDataReady call that
     * follows can clear and fill them.
     */
    public void setComicStaticChapterList(List<ComicStaticChapter> comicStaticChapterList) {
        this.comicStaticChapterList = comicStaticChapterList;
        if (comicStaticChapterMap == null) {
            comicStaticChapterMap = new SparseArray<>();
        }
        if (chapterIndexs == null) {
            chapterIndexs = new HashMap<>();
        }
        onDataReady();
    }

    /**
     * Keys use ComicStaticChapter.equals and hashCode, which compare chapter ids only, so a lookup
     * works with any chapter object carrying the same id.
     */
    private transient HashMap<ComicStaticChapter, Integer> chapterIndexs = new HashMap<>();

    /**
     * Finds the chapter through the id index and then its position. For the list [id 5, id 7], id
     * 7 gives 1 and an unknown id 9 gives -1.
     */
    public int getChapterIndexByChapterId(int chapterId) {
        ComicStaticChapter staticChapter = getStaticChapter(chapterId);
        return staticChapter == null ? -1 : chapterIndexs.get(staticChapter);
    }

    /**
     * Both indexes are cleared first, so repeated calls never keep stale entries. If two chapters
     * share an id, the id index keeps the later chapter and the position index ends with the later
     * position.
     */
    public void onDataReady() {
        comicStaticChapterMap.clear();
        chapterIndexs.clear();
        if (!DataTypeUtils.isEmpty(comicStaticChapterList)) {
            int chapterIndex = 0;
            int size = comicStaticChapterList.size();
            for (; chapterIndex < size; chapterIndex++) {
                ComicStaticChapter comicStaticChapter = comicStaticChapterList.get(chapterIndex);
                comicStaticChapterMap.put(comicStaticChapter.getChapterId(), comicStaticChapter);
                chapterIndexs.put(comicStaticChapter, chapterIndex);
            }
        }
    }

    @SerializedName("comic")
    private ComicStatic comicStatic;

    /**
     * Transient, so Gson leaves it alone. The field initializer gives an empty index after Gson or
     * Parcel construction, and it stays empty until onDataReady runs.
     */
    private transient SparseArray<ComicStaticChapter> comicStaticChapterMap = new SparseArray<>();

    @SerializedName("chapter_list")
    private List<ComicStaticChapter> comicStaticChapterList;

    @SerializedName("emotion")
    private ComicStaticEmotion emotion;

    @SerializedName("otherWorks")
    private List<ComicStaticOtherWork> comicStaticOtherWorkList;

    public ComicStaticChapter getStaticChapter(int chapterId) {
        return comicStaticChapterMap.get(chapterId);
    }

    public ComicStaticReturnData(){
    }

    protected ComicStaticReturnData(Parcel in) {
        comicStaticChapterList = in.createTypedArrayList(ComicStaticChapter.CREATOR);
        comicStatic = in.readParcelable(ComicStatic.class.getClassLoader());
    }

    public ComicStaticEmotion getEmotion() {
        return emotion;
    }

    public List<ComicStaticOtherWork> getComicStaticOtherWorkList() {
        return comicStaticOtherWorkList;
    }
}
